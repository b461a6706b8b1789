package com.youdao.mdict.activities;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.mdict.opener.QuestionOpener;
import com.youdao.mdict.opener.UriIntent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The search screen's "ask" row opens the edit screen with the query as the question; the question
 * is posted to the wenda server (here on 127.0.0.1), and the edit and search screens close; a
 * refusal of the server is told and the edit screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionEditActivityTest {

    private final String postUrl = DictSetting.WENDA_POST_URL;
    private String posted;
    private QuestionSearchActivity search;
    private ShadowActivity.IntentForResult edit;

    @After
    public void restoreUrl() {
        DictSetting.WENDA_POST_URL = postUrl;
    }

    private QuestionEditActivity ask(final String answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wenda/addquestion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                posted = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        DictSetting.WENDA_POST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/wenda";
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            QuestionOpener.open(host, new UriIntent("yddict://question/search?query=Why"));
            search = Robolectric.buildActivity(QuestionSearchActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
            // The list's first row asks the query as a new question.
            ListView results = (ListView) search.findViewById(R.id.search_result);
            assertTrue(results.getAdapter().getView(0, null, results).performClick());
            edit = shadowOf(search).getNextStartedActivityForResult();
            QuestionEditActivity screen = Robolectric.buildActivity(QuestionEditActivity.class, edit.intent).setup().get();
            assertEquals("Why", ((EditText) screen.findViewById(R.id.question_edit_title)).getText().toString());
            ((EditText) screen.findViewById(R.id.question_edit_summary)).setText("So");
            assertTrue(shadowOf(screen).clickMenuItem(R.id.answer_done));
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(posted, posted.contains("title=Why") && posted.contains("summary=So"));
            return screen;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theQuestionIsPostedAndTheScreenCloses() throws Exception {
        QuestionEditActivity screen = ask("{\"error\":\"false\"}");
        assertEquals(screen.getString(R.string.question_post_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(QuestionEditActivity.RESULT_POSTED, shadowOf(screen).getResultCode());
        shadowOf(search).receiveResult(edit.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void aRefusedQuestionIsToldAndTheScreenStays() throws Exception {
        QuestionEditActivity screen = ask("{\"error\":\"true\"}");
        assertEquals(screen.getString(R.string.question_post_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
