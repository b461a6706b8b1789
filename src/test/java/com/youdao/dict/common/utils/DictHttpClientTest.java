package com.youdao.dict.common.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.TestLoops;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared HTTP client, against a server on 127.0.0.1 that answers "page" with status 200
 * on /ok and with status 404 elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class DictHttpClientTest {

    @Test
    public void aPageStillLoadsAfterErrorAnswers() throws Exception {
        HttpServer server = TestLoops.serve("/", exchange -> TestLoops.answer(exchange,
                "/ok".equals(exchange.getRequestURI().getPath()) ? 200 : 404, "page"));
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Future<String> page = background.submit(() -> {
                for (int i = 0; i < 3; i++) {
                    DictHttpClient.getString(base + "/missing", null, null);
                }
                return DictHttpClient.getString(base + "/ok", null, null);
            });
            assertEquals("page", page.get(10, TimeUnit.SECONDS));
        } finally {
            background.shutdownNow();
            server.stop(0);
        }
    }
}
