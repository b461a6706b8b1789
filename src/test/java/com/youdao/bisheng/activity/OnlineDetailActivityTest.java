package com.youdao.bisheng.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.web.download.Decompressor;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/** A book's detail page opens from the intent ActivityUtils sends and shows the book the server answers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDetailActivityTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;
    private final String actUrl = WebRequestManager.SERVER_URL_FOR_ACT;
    private HttpServer server;

    @After
    public void tearDown() {
        WebRequestManager.SERVER_URL = serverUrl;
        WebRequestManager.SERVER_URL_FOR_ACT = actUrl;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void showsTheBookTheServerAnswers() throws Exception {
        serveTheBook();
        Application app = RuntimeEnvironment.getApplication();

        ActivityUtils.viewOnlineDetail(app, "42");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(OnlineDetailActivity.class, intent).setup().get();

        View page = detail.getWindow().getDecorView();
        assertEquals("Small Book", textOnceSet(page, R.id.text_view_detail_name));
        assertEquals("An Author", textOnceSet(page, R.id.bisheng_author));
        // the detail's pages are built once the download button in its group is set up
        assertTrue(((ViewGroup) page.findViewById(R.id.detail_info)).getChildCount() > 0);
    }

    @Test
    public void payScreenOnTheSameLayoutShowsTheBook() throws Exception {
        serveTheBook();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDetailPayActivity.class)
                .putExtra("com.youdao.bisheng.book_id", "42");
        Activity pay = Robolectric.buildActivity(OnlineDetailPayActivity.class, intent).setup().get();

        // the pay screen shows its own header, which it adds to the layout's book_pay_layout
        assertEquals("Small Book", textOnceSet(pay.findViewById(R.id.book_pay_layout), R.id.text_view_detail_name));
    }

    @Test
    public void commentsThatCannotBeFetchedAreToldAsAFailure() throws Exception {
        serveTheBook();
        // nothing listens where the comments are asked for
        WebRequestManager.SERVER_URL_FOR_ACT = "http://127.0.0.1:1/act?";
        Application app = RuntimeEnvironment.getApplication();
        ActivityUtils.viewOnlineDetail(app, "42");
        Activity detail = Robolectric.buildActivity(OnlineDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        textOnceSet(detail.getWindow().getDecorView(), R.id.text_view_detail_name);

        detail.findViewById(R.id.button_comment).performClick();
        String failed = detail.getString(R.string.bisheng_web_exception_connection_failed);
        idleUntil(() -> ShadowToast.showedToast(failed));
        assertTrue(ShadowToast.showedToast(failed));
    }

    @Test
    public void aClosedPayScreenIsToldNothingOfAnUnzip() throws Exception {
        serveTheBook();
        // the screens the other tests left open are listening to the singleton too
        ReflectionHelpers.setStaticField(Decompressor.class, "instance", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDetailPayActivity.class)
                .putExtra("com.youdao.bisheng.book_id", "42");
        Robolectric.buildActivity(OnlineDetailPayActivity.class, intent).setup().destroy();
        ShadowToast.reset();

        // no archive was downloaded for this book, so its unzip fails; listeners are told in order
        final boolean[] told = new boolean[1];
        Decompressor.getInstance().addCallback((id, success) -> told[0] = true);
        Decompressor.getInstance().decompressEpubAsync("43");
        idleUntil(() -> told[0]);
        assertTrue(told[0]);
        assertFalse(ShadowToast.showedToast("解压缩失败，请检查磁盘空间是否不足！"));
    }

    /** Answers the book's own request with the book, the others (user item, recommendations, comments) with a failed status. */
    private void serveTheBook() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                if (body.contains("library")) {
                    Protos.MsgApiStatus.newBuilder().setCode(0).build().writeDelimitedTo(answer);
                    Protos.MsgLibInfo.newBuilder().setId("42").setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder()
                            .setTitle("Small Book").setAuthor("An Author").setAmount("0"))
                            .build().writeDelimitedTo(answer);
                }
                Protos.MsgApiStatus.newBuilder().setCode(2).build().writeDelimitedTo(answer);
                exchange.sendResponseHeaders(200, answer.size());
                OutputStream out = exchange.getResponseBody();
                out.write(answer.toByteArray());
                out.close();
            }
        });
        server.start();
        WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String textOnceSet(View root, int id) throws Exception {
        TextView view = (TextView) root.findViewById(id);
        idleUntil(() -> view.getText().length() > 0);
        return view.getText().toString();
    }
}
