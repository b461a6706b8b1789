package com.youdao.mdict.answerinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.youdao.dict.TestLoops.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.mdict.opener.QuestionOpener;
import com.youdao.mdict.opener.UriIntent;

import org.junit.After;
import org.junit.Before;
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
import java.util.ArrayList;
import java.util.List;

/**
 * A question link opens the answer screen, which loads the question and its answers from the wenda
 * server (here on 127.0.0.1) and shows them; an unreadable answer is told as a network error. An
 * answer written in the input screen is posted to the server and the question reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerInfoActivityTest {

    private static final String QUESTION = "{\"id\":\"7\",\"title\":\"Why?\",\"answer\":2,\"follow\":1,"
            + "\"user\":{\"uid\":\"9\",\"username\":\"ann\"},"
            + "\"answers\":[{\"id\":\"1\",\"content\":\"one\",\"user\":{\"uid\":\"3\"}},"
            + "{\"id\":\"2\",\"content\":\"two\",\"user\":{\"uid\":\"4\"}}]}";

    private final String getUrl = DictSetting.WENDA_GET_URL;
    private final String postUrl = DictSetting.WENDA_POST_URL;
    private final List<String> asked = new ArrayList<>();
    private String question = QUESTION;
    private String posted;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wenda/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.add(exchange.getRequestURI().toString());
                String body = question;
                if (exchange.getRequestURI().getPath().equals("/wenda/addanswer")) {
                    ByteArrayOutputStream in = new ByteArrayOutputStream();
                    InputStream request = exchange.getRequestBody();
                    for (int b; (b = request.read()) != -1; ) {
                        in.write(b);
                    }
                    posted = URLDecoder.decode(in.toString("UTF-8"), "UTF-8");
                    body = "{\"error\":\"false\"}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/wenda";
        DictSetting.WENDA_GET_URL = base;
        DictSetting.WENDA_POST_URL = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
        DictSetting.WENDA_GET_URL = getUrl;
        DictSetting.WENDA_POST_URL = postUrl;
    }

    private AnswerInfoActivity openQuestion() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionOpener.open(host, new UriIntent("yddict://question/answer?qid=7"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        AnswerInfoActivity screen = Robolectric.buildActivity(AnswerInfoActivity.class, intent).setup().get();
        View bar = screen.findViewById(R.id.answer_bar);
        idleUntil(() -> bar.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void theQuestionAndItsAnswersAreShown() throws Exception {
        AnswerInfoActivity screen = openQuestion();

        assertEquals("/wenda/question?id=7", asked.get(0));
        ListView list = (ListView) screen.findViewById(R.id.answer_list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(2, adapter.getWrappedAdapter().getCount());
        assertEquals("two", ((Answer) adapter.getWrappedAdapter().getItem(1)).content);
        View header = adapter.getView(0, null, list);
        assertEquals("Why?", ((TextView) header.findViewById(R.id.answer_header_title)).getText().toString());
        assertEquals("ann", ((TextView) header.findViewById(R.id.answer_header_name)).getText().toString());
        assertEquals("2人回答", ((TextView) header.findViewById(R.id.answer_header_num)).getText().toString());
    }

    @Test
    public void anUnreadableAnswerIsToldAsANetworkError() throws Exception {
        question = "";
        AnswerInfoActivity screen = openQuestion();
        ListView list = (ListView) screen.findViewById(R.id.answer_list);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingMoreBeforeTheQuestionArrivedAsksNothing() throws Exception {
        question = "";
        AnswerInfoActivity screen = openQuestion();
        screen.onListViewLoadMore();
        assertEquals(1, asked.size());
    }

    @Test
    public void loadingMoreAppendsTheNextAnswersToTheShownOnes() throws Exception {
        AnswerInfoActivity screen = openQuestion();
        question = QUESTION.substring(0, QUESTION.indexOf("\"answers\""))
                + "\"answers\":[{\"id\":\"3\",\"content\":\"three\",\"user\":{\"uid\":\"5\"}}]}";
        screen.onListViewLoadMore();
        ListView list = (ListView) screen.findViewById(R.id.answer_list);
        final ListAdapter answers = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        idleUntil(() -> "three".equals(((Answer) answers.getItem(answers.getCount() - 1)).content));
        assertEquals("/wenda/question?id=7&startpos=2", asked.get(1));
        assertEquals(3, answers.getCount());
        assertEquals("one", ((Answer) answers.getItem(0)).content);
    }

    @Test
    public void aWrittenAnswerIsPostedAndTheQuestionReloaded() throws Exception {
        AnswerInfoActivity screen = openQuestion();
        assertTrue(screen.findViewById(R.id.answer_btn).performClick());
        ShadowActivity.IntentForResult write = shadowOf(screen).getNextStartedActivityForResult();
        final AnswerInputActivity input = Robolectric.buildActivity(AnswerInputActivity.class, write.intent).setup().get();

        assertTrue(shadowOf(input).clickMenuItem(R.id.answer_done));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        ((EditText) input.findViewById(R.id.answer_edit)).setText("because");
        assertTrue(shadowOf(input).clickMenuItem(R.id.answer_done));
        idleUntil(input::isFinishing);
        assertTrue(posted, posted.contains("qid=7") && posted.contains("content=because"));
        assertEquals(input.getString(R.string.answer_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

        shadowOf(screen).receiveResult(write.intent, Activity.RESULT_OK, null);
        idleUntil(() -> asked.size() == 3);
        assertEquals("/wenda/question?id=7", asked.get(2));
    }
}
