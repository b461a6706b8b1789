package com.netease.atm.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.atm.sdk.meta.GameCenterData;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.SSPUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The game center lists the games a server on 127.0.0.1 offers; an incomplete game is left out. */
@RunWith(RobolectricTestRunner.class)
public class GameDataFetcherTest {

    private String requestBody;

    @Test
    public void listsTheGamesOfTheServer() throws Exception {
        final byte[] body = ("{\"code\":\"200\",\"adList\":["
                + "{\"adId\":\"7\",\"title\":\"Stars\",\"downloadUrl\":\"http://127.0.0.1/stars.apk\","
                + "\"icon\":\"http://127.0.0.1/stars.png\",\"androidPackageName\":\"com.example.stars\","
                + "\"bytesSize\":2048,\"version\":\"1.0\"},"
                + "{\"adId\":\"8\",\"title\":\"No size\"}]}").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    request.write(buffer, 0, n);
                }
                requestBody = request.toString("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            AppUtil.setApplicationContext(RuntimeEnvironment.getApplication());
            SSPUtil.sspId = "ssp-1";
            GameDataFetcher.setServerHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");

            GameCenterData data = GameDataFetcher.fetchAds();

            assertEquals(1, data.gameList.size());
            assertEquals("Stars", data.gameList.get(0).getTitle());
            assertTrue(requestBody, requestBody.contains("\"sspId\":\"ssp-1\""));
        } finally {
            server.stop(0);
        }
    }
}
