package com.netease.mam.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.mam.agent.db.StoredData;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.util.DataType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;

/** The monitoring agent records an HTTP call the app makes into its database. */
@RunWith(RobolectricTestRunner.class)
public class MamAgentTest {

    @Test
    public void recordsAnHttpCallIntoItsDatabase() throws Exception {
        final byte[] body = "hello".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            MamAgent agent = MamAgent.setProductKey("test-key").withUploadBatchSize(1)
                    .withDataHandler(new DataHandler() {
                        @Override
                        public void handle(Map<String, String> headers, String strData) {
                            // the collector is not reachable: the row stays for a later upload
                            throw new RuntimeException("not sent");
                        }
                    });
            agent.start(RuntimeEnvironment.getApplication());

            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url));
            InputStream in = conn.getInputStream();
            while (in.read() != -1) {
            }
            in.close();

            StoredData data = agent.getConfig().getDbManager().getTop();
            for (int i = 0; i < 100 && data.getId() < 0; i++) {
                Thread.sleep(50);
                data = agent.getConfig().getDbManager().getTop();
            }
            assertEquals(DataType.HTTPDATA.name(), data.getType());
            JSONObject state = new JSONArray(data.getContent()).getJSONObject(0);
            assertEquals(url, state.getString("url"));
            assertEquals(200, state.getInt("statusCode"));
            assertEquals(body.length, state.getLong("receivedBytes"));
            assertTrue(state.getLong("readEndTime") >= state.getLong("requestStartTime"));
            agent.stop();
        } finally {
            server.stop(0);
        }
    }
}
