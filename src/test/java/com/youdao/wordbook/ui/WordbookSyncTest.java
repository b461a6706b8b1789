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
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.WordbookDataStore;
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

/**
 * A signed-in user's sync button uploads the two local words to the notes sync server on 127.0.0.1
 * (its address setting); the word that the server's reply adds joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WordbookSyncTest {

    private final String syncServer = DictSetting.DICT_NOTE_SYNC_SERVER;
    private HttpServer server;
    private WordListAdapter adapter;
    /** The server drops the connection of each upload ("commit") request without answering. */
    private boolean uploadsLost;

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
        // The local words are already merged, so the list starts no sync of its own when it opens
        // (its merge check would) and the tap's sync is the only one.
        PreferenceUtil.putBoolean("wordbook.local_merge_finished", true);
    }

    @After
    public void signOut() throws Exception {
        User.getInstance().setValue(null, null, null, null, null, null, null);
        // the notes stores made again open the next test's own file, without these words
        TestLoops.freshNotesStores();
        DictSetting.DICT_NOTE_SYNC_SERVER = syncServer;
        server.stop(0);
    }

    private String sync(final int status) throws Exception {
        return sync(status, "");
    }

    /** Taps the list's sync button with the server answering status; returns the toast's text. */
    private String sync(final int status, String extra) throws Exception {
        server = TestLoops.serve("/", exchange -> {
            if (uploadsLost && new String(exchange.getRequestBody().readAllBytes(), "UTF-8").contains("commit")) {
                exchange.close();
                return;
            }
            TestLoops.answer(exchange, status, "<response><errcode>0</errcode><maxServerTimestamp>5</maxServerTimestamp>"
                + "<maxRemServerTimestamp>5</maxRemServerTimestamp><actionlist><action type=\"add\">"
                + "<word>pear</word><trans>n. 梨</trans>" + extra + "<addtime>1400000000</addtime></action></actionlist>"
                + "</response>");
        });
        DictSetting.DICT_NOTE_SYNC_SERVER = "http://127.0.0.1:" + server.getAddress().getPort() + "/wordbook/api";

        WordListActivity screen = Robolectric.buildActivity(WordListActivity.class).setup().get();
        adapter = (WordListAdapter) ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
        idleUntil(() -> adapter.getWordCount() == 2);
        ShadowToast.reset();
        assertTrue(screen.findViewById(R.id.toolbar_sync_btn).performClick());
        idleUntil(() -> ShadowToast.getLatestToast() != null && !DictApplication.getInstance().isSync());
        idleUntil(() -> status != 200 || uploadsLost || adapter.getWordCount() == 3);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void theServersWordJoinsTheList() throws Exception {
        String toast = sync(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_note_list_sync_success), toast);
        assertEquals(3, adapter.getWordCount());
        boolean pear = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            pear |= "pear".equals(adapter.getItem(i).getWord());
        }
        assertTrue(pear);
    }

    @Test
    public void theServersWordKeepsTheWordbookItsTagsEndWith() throws Exception {
        sync(200, "<tags>GRE;</tags>");
        assertEquals("GRE", WordbookDataStore.getInstance().getTagByWord("pear"));
    }

    @Test
    public void aServerErrorKeepsTheListAndSaysSyncFailed() throws Exception {
        String toast = sync(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_note_list_sync_failed), toast);
        assertEquals(2, adapter.getWordCount());
    }

    @Test
    public void aLostUploadSaysSyncFailed() throws Exception {
        uploadsLost = true;
        String toast = sync(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_note_list_sync_failed), toast);
    }
}
