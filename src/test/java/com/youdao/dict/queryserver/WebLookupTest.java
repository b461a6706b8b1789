package com.youdao.dict.queryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.env.Env;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A word looked up on the web dictionary, its address pointed at a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WebLookupTest {

    @Test
    public void webDictionaryAnswerIsParsed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] asked = new String[1];
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestURI().getRawQuery();
                byte[] body = "{\"input\":\"hello\",\"ec\":{\"word\":[{\"trs\":[{\"tr\":\"int. 喂\"}]}]}}"
                        .getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            Env.init(RuntimeEnvironment.getApplication());
            DictSetting.DICT_QUERY_FORMAT = "http://127.0.0.1:" + server.getAddress().getPort() + "/jsonapi?q=";
            JSONObject result = QueryServerManager.getWebQueryServer().queryWord("hello", "ec", "");
            assertTrue(asked[0], asked[0].startsWith("q=hello&dicts="));
            assertEquals("hello", result.getString("input"));
            assertEquals("int. 喂", result.getJSONObject("ec").getJSONArray("word").getJSONObject(0)
                    .getJSONArray("trs").getJSONObject(0).getString("tr"));
        } finally {
            server.stop(0);
        }
    }
}
