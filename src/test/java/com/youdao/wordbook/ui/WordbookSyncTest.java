package com.youdao.wordbook.ui;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.TestLoops;
import com.youdao.dict.common.User;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.wordbook.adapter.WordListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in user's sync button uploads the two local words to the notes sync server on 127.0.0.1
 * (its address setting); the word that the server's reply adds joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WordbookSyncTest {

    private final String syncServer = DictSetting.DICT_NOTE_SYNC_SERVER;
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;

    @Before
    public void twoLocalWordsOfASignedInUser() throws Exception {
        TestLoops.freshNotesStores();
        Application app = RuntimeEnvironment.getApplication();
        for (String word : new String[] {"apple", "book"}) {
            DictNotesController control = new DictNotesController(app);
            control.setToNote(word, "n. " + word, "");
            control.addToNote();
        }
        User.getInstance().setValue("u7@example", "u7", "pc", "sess", "login", "urstoken", null);
    }

    @After
    public void signOut() {
        User.getInstance().setValue(null, null, null, null, null, null, null);
        DictSetting.DICT_NOTE_SYNC_SERVER = syncServer;
        server.stop(0);
    }

    /** Taps the list's sync button with the server answering status; returns the list and the toast's text. */
    private String sync(final int status, WordListAdapter[] shown) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(new String(org.apache.commons.io.IOUtils.toByteArray(exchange.getRequestBody()), "UTF-8"));
            }
            byte[] body = ("<response><errcode>0</errcode><maxServerTimestamp>5</maxServerTimestamp>"
                    + "<maxRemServerTimestamp>5</maxRemServerTimestamp><actionlist><action type=\"add\">"
                    + "<word>pear</word><trans>n. 梨</trans><addtime>1400000000</addtime></action></actionlist>"
                    + "</response>").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        DictSetting.DICT_NOTE_SYNC_SERVER = "http://127.0.0.1:" + server.getAddress().getPort() + "/wordbook/api";

        WordListActivity screen = Robolectric.buildActivity(WordListActivity.class).setup().get();
        final WordListAdapter adapter = (WordListAdapter) ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
        idleUntil(() -> adapter.getWordCount() == 2);
        ShadowToast.reset();
        assertTrue(screen.findViewById(R.id.toolbar_sync_btn).performClick());
        idleUntil(() -> ShadowToast.getLatestToast() != null && !DictApplication.getInstance().isSync());
        idleUntil(() -> status != 200 || adapter.getWordCount() == 3);
        shown[0] = adapter;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void theServersWordJoinsTheList() throws Exception {
        WordListAdapter[] shown = new WordListAdapter[1];
        String toast = sync(200, shown);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_note_list_sync_success), toast);
        assertEquals(3, shown[0].getWordCount());
        boolean pear = false;
        for (int i = 0; i < shown[0].getCount(); i++) {
            pear |= "pear".equals(shown[0].getItem(i).getWord());
        }
        assertTrue(pear);
    }

    @Test
    public void aServerErrorKeepsTheListAndSaysSyncFailed() throws Exception {
        WordListAdapter[] shown = new WordListAdapter[1];
        String toast = sync(500, shown);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_note_list_sync_failed), toast);
        assertEquals(2, shown[0].getWordCount());
    }
}
