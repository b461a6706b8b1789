package com.youdao.vocabulary.ui;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.proxyAllTo;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.R;
import com.youdao.dict.widget.DictQueryInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Vocabulary search. The code names the server's host; the JVM's proxy setting sends the requests
 * to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyQueryActivityTest {

    @Test
    public void aSearchClearedWhileLoadingDoesNotStopTheNextSearch() throws Exception {
        final AtomicInteger searches = new AtomicInteger();
        final CountDownLatch slow = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/wordbook/vocab", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("method=search")
                    && searches.incrementAndGet() == 1) {
                try {
                    slow.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            answer(exchange, 200, "{\"code\":0,\"data\":[]}");
        });
        server.start();
        ProxySelector system = ProxySelector.getDefault();
        proxyAllTo(server);
        try {
            VocabularyQueryActivity screen = Robolectric.setupActivity(VocabularyQueryActivity.class);
            DictQueryInputView input = (DictQueryInputView) screen.findViewById(R.id.search_input_box);
            input.setQuery("fruit");
            screen.findViewById(R.id.search_tv).performClick();
            idleUntil(() -> searches.get() == 1);

            // the input is emptied while the first search still loads, then the word is searched again
            input.setQuery("");
            input.setQuery("fruit");
            screen.findViewById(R.id.search_tv).performClick();
            final int[] rounds = {0};
            idleUntil(() -> searches.get() > 1 || ++rounds[0] > 40);
            assertEquals(2, searches.get());
        } finally {
            slow.countDown();
            ProxySelector.setDefault(system);
            server.stop(0);
        }
    }
}
