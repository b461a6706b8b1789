package com.netease.mam.agent;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/** The monitoring agent records an HTTP call the app makes into its database and uploads it to its state URL. */
@RunWith(RobolectricTestRunner.class)
public class MamAgentTest {

    @Test
    public void recordsAnHttpCallAndUploadsIt() throws Exception {
        final byte[] body = "hello".getBytes("UTF-8");
        final AtomicReference<String> uploaded = new AtomicReference<>();
        final AtomicReference<String> productKey = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                if (exchange.getRequestURI().getPath().equals("/state")) {
                    // the agent's upload: gzip JSON with its product key in a header
                    InputStream in = new GZIPInputStream(exchange.getRequestBody());
                    ByteArrayOutputStream read = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        read.write(b);
                    }
                    productKey.set(exchange.getRequestHeaders().getFirst("X-MAM-ProductKey"));
                    uploaded.set(read.toString("UTF-8"));
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            MamAgent agent = startedAgent(base + "/state");

            String url = base + "/hello";
            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url));
            InputStream in = conn.getInputStream();
            while (in.read() != -1) {
            }
            in.close();

            idleUntil(() -> uploaded.get() != null);
            assertEquals("test-key", productKey.get());
            JSONObject state = new JSONArray(uploaded.get()).getJSONObject(0);
            assertEquals(url, state.getString("url"));
            assertEquals(200, state.getInt("statusCode"));
            assertEquals(body.length, state.getLong("receivedBytes"));
            assertTrue(state.getLong("readEndTime") >= state.getLong("requestStartTime"));
            // a sent row leaves the database
            idleUntil(() -> agent.getConfig().getDbManager().getTop().getId() < 0);
            assertTrue(agent.getConfig().getDbManager().getTop().getId() < 0);
            agent.stop();
        } finally {
            server.stop(0);
        }
    }

    /** Stopped and started again, the agent uploads the requests recorded after the new start. */
    @Test
    public void uploadsAgainAfterARestart() throws Exception {
        final List<String> uploads = new CopyOnWriteArrayList<>();
        HttpServer server = agentServer(uploads, exchange -> answer(exchange, 200, "hello"));
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            MamAgent agent = startedAgent(base + "/state");
            readAndWaitForUpload(base + "/first", uploads);
            idleUntil(() -> agent.getConfig().getDbManager().getTop().getId() < 0);
            agent.stop();
            agent.start(RuntimeEnvironment.getApplication());
            readAndWaitForUpload(base + "/second", uploads);
            assertTrue(uploads.toString().contains(base + "/second"));
            agent.stop();
        } finally {
            server.stop(0);
        }
    }

    /** With an HTTP DNS, a request that the server refuses (404) through the ip is sent once. */
    @Test
    public void aRefusedRequestThroughTheDnsIpIsSentOnce() throws Exception {
        final List<String> uploads = new CopyOnWriteArrayList<>();
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = agentServer(uploads, exchange -> {
            requests.incrementAndGet();
            answer(exchange, 404, "not here");
        });
        MamAgent agent = startedAgent("http://127.0.0.1:" + server.getAddress().getPort() + "/state");
        agent.getConfig().setDns(host -> Collections.singletonList("127.0.0.1"));
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/missing";
            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url));
            try {
                conn.getInputStream();
                fail();
            } catch (FileNotFoundException expected) {
            }
            assertEquals(404, conn.getResponseCode());
            assertEquals("not here", IOUtils.toString(conn.getErrorStream(), "UTF-8"));
            assertEquals(1, requests.get());
            idleUntil(() -> uploads.toString().contains(url));
        } finally {
            agent.getConfig().setDns(null);
            agent.stop();
            server.stop(0);
        }
    }

    private static void readAndWaitForUpload(String url, List<String> uploads) throws Exception {
        InputStream in = HttpInstrumentation.openConnection(new URL(url)).getInputStream();
        IOUtils.toByteArray(in);
        in.close();
        idleUntil(() -> uploads.toString().contains(url));
    }

    /** The agent, started with its uploads going to stateUrl, one request a batch. */
    private static MamAgent startedAgent(String stateUrl) {
        MamAgent agent = MamAgent.setProductKey("test-key").withUploadBatchSize(1);
        agent.getConfig().setStateUrl(stateUrl);
        agent.getConfig().setUploadDelay(1);
        agent.start(RuntimeEnvironment.getApplication());
        return agent;
    }

    /** A server whose /state keeps the agent's uploads (JSON text) and whose other paths page answers. */
    private static HttpServer agentServer(final List<String> uploads, final HttpHandler page) throws IOException {
        return serve("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/state")) {
                uploads.add(IOUtils.toString(new GZIPInputStream(exchange.getRequestBody()), "UTF-8").replace("\\/", "/"));
                answer(exchange, 200, "");
            } else {
                page.handle(exchange);
            }
        });
    }
}
