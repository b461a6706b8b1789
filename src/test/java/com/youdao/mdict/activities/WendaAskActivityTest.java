package com.youdao.mdict.activities;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The user's questions are listed from the wenda server (here on 127.0.0.1); a question opens its answers. */
@RunWith(RobolectricTestRunner.class)
public class WendaAskActivityTest {

    private final String wendaUrl = DictSetting.WENDA_GET_URL;

    @After
    public void restoreUrl() {
        DictSetting.WENDA_GET_URL = wendaUrl;
    }

    @Test
    public void theAskedQuestionsAreListedAndOpenTheirAnswers() throws Exception {
        final byte[] body = ("[{\"id\":11,\"title\":\"Why?\",\"follow\":1,\"answer\":2},"
                + "{\"id\":12,\"title\":\"How?\",\"follow\":0,\"answer\":0}]").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wenda/user/ask", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        DictSetting.WENDA_GET_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/wenda";
        try {
            WendaAskActivity screen = Robolectric.buildActivity(WendaAskActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WendaAskActivity.class)).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.wenda_ask_list);
            idleUntil(() -> list.getAdapter() != null);
            ListAdapter questions = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, questions.getCount());
            assertEquals(screen.getString(R.string.wenda_ask_title, 2), screen.getSupportActionBar().getTitle().toString());

            assertTrue(questions.getView(1, null, list).findViewById(R.id.wenda_ask_item_layout).performClick());
            Intent answers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AnswerInfoActivity.class.getName(), answers.getComponent().getClassName());
            assertEquals(12L, answers.getLongExtra("qid", 0));
        } finally {
            server.stop(0);
        }
    }
}
