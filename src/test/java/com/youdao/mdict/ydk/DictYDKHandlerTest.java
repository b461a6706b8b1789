package com.youdao.mdict.ydk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A page asks for an image; it is downloaded through FetchImageHelper from a server on 127.0.0.1 and its local id answered. */
@RunWith(RobolectricTestRunner.class)
public class DictYDKHandlerTest {

    private static final byte[] IMAGE = {9, 8, 7, 6};

    private String askPage(String path) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.jpg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, IMAGE.length);
                OutputStream out = exchange.getResponseBody();
                out.write(IMAGE);
                out.close();
            }
        });
        server.start();
        try {
            WebView webView = new WebView(RuntimeEnvironment.getApplication());
            YDKManager manager = new YDKManager(RuntimeEnvironment.getApplication(), null, webView);
            manager.setHandlerCallback(new DictYDKHandler(null, manager));
            JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            bridge.send("{\"handlerName\":\"downloadImage\",\"callbackId\":\"cb1\",\"data\":{\"serverId\":\"" + url + "\"}}");
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String answer = shadowOf(webView).getLastLoadedUrl();
                if (answer != null && answer.contains("\"responseId\":\"cb1\"")) {
                    return answer;
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no answer");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theImageIsDownloadedAndItsLocalIdAnswered() throws Exception {
        String answer = askPage("/a.jpg");
        Matcher localId = Pattern.compile("\"localId\":\"wx://([^\"]+)\"").matcher(answer);
        assertTrue(answer, localId.find());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File("/" + localId.group(1)).toPath()));
    }

    @Test
    public void aMissingImageIsAnsweredWithAnError() throws Exception {
        String answer = askPage("/missing.jpg");
        assertTrue(answer, answer.contains("\"errMsg\":\"error\"") && !answer.contains("localId"));
    }

    @Test
    public void aPostWithImagesButNoDataIsAnsweredWithAnError() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        YDKManager manager = new YDKManager(RuntimeEnvironment.getApplication(), null, webView);
        manager.setHandlerCallback(new DictYDKHandler(null, manager));
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);
        bridge.send("{\"handlerName\":\"ajax\",\"callbackId\":\"cb2\",\"data\":{\"type\":\"POST_WITH_IMG\",\"url\":\"http://127.0.0.1:9/post\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = String.valueOf(shadowOf(webView).getLastLoadedUrl());
        assertTrue(answer, answer.contains("\"responseId\":\"cb2\"") && answer.contains("\"errMsg\":\"error\""));
    }
}
