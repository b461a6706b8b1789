package com.youdao.dict.ad;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An ad click is reported to its monitors: a monitoring vendor's url goes to the MMA SDK (which has no vendor
 * settings here and reports nothing), any other url is called directly, here a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoggerTest {

    @Test
    public void clickMonitorsAreCalled() throws Exception {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(200, 2);
                OutputStream out = exchange.getResponseBody();
                out.write("ok".getBytes("UTF-8"));
                out.close();
            }
        });
        server.start();
        try {
            String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/click?ad=1";
            AdLogger.logAdClick(Arrays.asList("http://v.admaster.example/c?ad=1", local));
            for (int i = 0; i < 200 && asked.isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertEquals(Collections.singletonList("/click?ad=1"), asked);
        } finally {
            server.stop(0);
        }
    }
}
