package com.youdao.bisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/** A book's detail page opens from the intent ActivityUtils sends and shows the book the server answers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDetailActivityTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;
    private HttpServer server;

    @After
    public void tearDown() {
        WebRequestManager.SERVER_URL = serverUrl;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void showsTheBookTheServerAnswers() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                // The book's own request is answered with the book; the others (recommendations,
                // comments) with a failed status.
                boolean library = body.contains("library");
                Protos.MsgApiStatus.newBuilder().setCode(library ? 0 : 2).build().writeDelimitedTo(answer);
                if (library) {
                    Protos.MsgLibInfo.newBuilder().setId("42").setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder()
                            .setTitle("Small Book").setAuthor("An Author").setAmount("0"))
                            .build().writeDelimitedTo(answer);
                }
                exchange.sendResponseHeaders(200, answer.size());
                OutputStream out = exchange.getResponseBody();
                out.write(answer.toByteArray());
                out.close();
            }
        });
        server.start();
        WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();

        ActivityUtils.viewOnlineDetail(app, "42");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineDetailActivity.class.getName(), intent.getComponent().getClassName());
        OnlineDetailActivity detail = Robolectric.buildActivity(OnlineDetailActivity.class, intent).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.text_view_detail_name);
        TextView author = (TextView) detail.findViewById(R.id.bisheng_author);

        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Small Book", name.getText().toString());
        assertEquals("An Author", author.getText().toString());
    }
}
