package com.youdao.vocabulary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.proxyAllTo;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.wordbook.model.Wordbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;

/**
 * A wordbook group is imported as a new vocabulary book: the book is created through the
 * vocabulary server and the "my vocabulary" screen then lists it. The code names the server's
 * host; for the test the JVM's proxy setting sends every web request to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportWordsCategoryActivityTest {

    private final ProxySelector system = ProxySelector.getDefault();
    private HttpServer server;
    private int createStatus = 200;
    private String createRequest;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wordbook/vocab", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String answer = "";
                int status = 200;
                if (query.contains("method=create")) {
                    createRequest = read(exchange.getRequestBody());
                    status = createStatus;
                    answer = "{\"code\":0,\"type\":\"create\",\"data\":\"u7_fruit\",\"msg\":\"ok\"}";
                } else if (query.contains("method=getcr")) {
                    answer = "{\"code\":0,\"data\":[{\"name\":\"u7_fruit\",\"title\":\"fruit\",\"creator\":\"u7\","
                            + "\"num\":1,\"timestamp\":1}]}";
                }
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        proxyAllTo(server);
        User.getInstance().setUserid("u7");
        DictNotesController notes = new DictNotesController(RuntimeEnvironment.getApplication());
        notes.setToNote("apple", "n. 苹果", "");
        notes.addToNote("fruit");
    }

    @After
    public void stopServer() {
        DictNotesController notes = new DictNotesController(RuntimeEnvironment.getApplication());
        notes.setToNote("apple", null, null);
        notes.removeFromNote();
        User.getInstance().setUserid(null);
        ProxySelector.setDefault(system);
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return java.net.URLDecoder.decode(bytes.toString("UTF-8"), "UTF-8");
    }

    /** Opens the import screen as the "my vocabulary" screen does and imports the "fruit" group. */
    private ImportWordsCategoryActivity importFruit() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        ImportWordsCategoryActivity.startImportWordsCategoryActivity(from, MyVocabActivity.REQUEST_CODE_IMPORT_FROM_NOTE);
        ImportWordsCategoryActivity screen = Robolectric.buildActivity(ImportWordsCategoryActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.import_word_category_list);
        idleUntil(() -> list.getAdapter() != null);
        int fruit = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Wordbook && "fruit".equals(((Wordbook) item).tag)) {
                fruit = i;
            }
        }
        View row = list.getAdapter().getView(fruit, null, list);
        assertTrue(row.findViewById(R.id.item_import_category_parent).performClick());
        assertTrue(screen.findViewById(R.id.toolbar_import).performClick());
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_content)).setText("fruit");
        assertTrue(nameDialog.findViewById(R.id.tv_ok).performClick());
        return screen;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void importedBookIsCreatedAndListed() throws Exception {
        final ImportWordsCategoryActivity screen = importFruit();
        idleUntil(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("u7_fruit", shadowOf(screen).getResultIntent().getStringExtra(ImportWordsCategoryActivity.KEY_DICT_NAME));
        assertTrue(createRequest, createRequest.contains("title=fruit") && createRequest.contains("\"apple\""));

        MyVocabActivity.goToMyVocabActivity(RuntimeEnvironment.getApplication(), "u7");
        final MyVocabActivity mine = Robolectric.buildActivity(MyVocabActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final View content = mine.findViewById(android.R.id.content);
        idleUntil(() -> shows(content, "fruit"));
        assertTrue(shows(content, "fruit"));
    }

    @Test
    public void serverErrorKeepsTheImportScreenAndSaysTryLater() throws Exception {
        createStatus = 500;
        final ImportWordsCategoryActivity screen = importFruit();
        idleUntil(() -> createRequest != null && ShadowToast.getLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(String.format(screen.getString(R.string.vocab_import_try_later), "导入"),
                R.id.tv_toast));
    }
}
