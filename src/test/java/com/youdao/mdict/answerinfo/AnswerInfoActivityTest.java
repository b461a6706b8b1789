package com.youdao.mdict.answerinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * A question link opens the answer screen, which loads the question and its answers from the wenda
 * server (here on 127.0.0.1) and shows them; an answer it cannot read is told as a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerInfoActivityTest {

    private final String wendaUrl = DictSetting.WENDA_GET_URL;
    private String askedPath;

    @After
    public void restoreUrl() {
        DictSetting.WENDA_GET_URL = wendaUrl;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private AnswerInfoActivity openQuestion(final String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wenda/question", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                askedPath = exchange.getRequestURI().toString();
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        DictSetting.WENDA_GET_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/wenda";
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            QuestionOpener.open(host, new UriIntent("yddict://question/answer?qid=7"));
            Intent intent = shadowOf(host).getNextStartedActivity();
            final AnswerInfoActivity screen = Robolectric.buildActivity(AnswerInfoActivity.class, intent).setup().get();
            final View bar = screen.findViewById(R.id.answer_bar);
            idleUntil(() -> bar.getVisibility() == View.GONE);
            return screen;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theQuestionAndItsAnswersAreShown() throws Exception {
        AnswerInfoActivity screen = openQuestion("{\"id\":\"7\",\"title\":\"Why?\",\"answer\":2,\"follow\":1,"
                + "\"user\":{\"uid\":\"9\",\"username\":\"ann\"},"
                + "\"answers\":[{\"id\":\"1\",\"content\":\"one\",\"user\":{\"uid\":\"3\"}},"
                + "{\"id\":\"2\",\"content\":\"two\",\"user\":{\"uid\":\"4\"}}]}");

        assertEquals("/wenda/question?id=7", askedPath);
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
        AnswerInfoActivity screen = openQuestion("");
        ListView list = (ListView) screen.findViewById(R.id.answer_list);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
    }
}
