package com.youdao.bisheng.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;
import com.youdao.dict.TestLoops;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The online library opens from the intent ActivityUtils sends, asks the server for its first page
 * and lists the books it answers (a picked one opens its detail page), or tells the user when the
 * connection fails.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibActivityTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;

    @After
    public void restoreUrl() {
        WebRequestManager.SERVER_URL = serverUrl;
    }

    @Test
    public void refusedConnectionIsToldToTheUser() throws Exception {
        // Nothing listens on this port of this machine.
        WebRequestManager.SERVER_URL = "http://127.0.0.1:9";
        Application app = RuntimeEnvironment.getApplication();

        ActivityUtils.viewOnlineLib(app, "7", "novels");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineLibActivity.class.getName(), intent.getComponent().getClassName());
        OnlineLibActivity lib = Robolectric.buildActivity(OnlineLibActivity.class, intent).setup().get();
        assertEquals("商城-novels", lib.getTitle().toString());

        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.bisheng_web_exception_connection_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheServersBooksAndOpensAPickedOne() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                Protos.MsgApiStatus.newBuilder().setCode(0).build().writeDelimitedTo(answer);
                Protos.MsgDomain.newBuilder().setId("7").setName("novels").addChildren(Protos.MsgEntry.newBuilder()
                        .setType(Protos.MsgEntry.Type.LIB).setLibInfo(Protos.MsgLibInfo.newBuilder().setId("42")
                                .setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder().setTitle("Small Book"))))
                        .build().writeDelimitedTo(answer);
                exchange.sendResponseHeaders(200, answer.size());
                OutputStream out = exchange.getResponseBody();
                out.write(answer.toByteArray());
                out.close();
            }
        });
        server.start();
        try {
            WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            ActivityUtils.viewOnlineLib(app, "7", "novels");
            OnlineLibActivity lib = Robolectric.buildActivity(OnlineLibActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            ListView list = (ListView) lib.findViewById(R.id.list_view);
            idleUntil(() -> list.getAdapter().getCount() >= 2);
            shadowOf(list).populateItems();
            // row 0 is the header of top categories
            assertEquals("Small Book", ((TextView) list.getChildAt(1).findViewById(R.id.text_view_title))
                    .getText().toString());

            shadowOf(list).performItemClick(1);
            Intent detail = shadowOf(lib).getNextStartedActivity();
            assertEquals(OnlineDetailActivity.class.getName(), detail.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anErrorStatusOfTheServerIsToldToTheUser() throws Exception {
        HttpServer server = TestLoops.serve("/", exchange -> {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            Protos.MsgApiStatus.newBuilder().setCode(1).build().writeDelimitedTo(answer);   // unknown error
            TestLoops.answer(exchange, 200, answer.toByteArray());
        });
        try {
            WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            ActivityUtils.viewOnlineLib(app, "7", "novels");
            Robolectric.buildActivity(OnlineLibActivity.class, shadowOf(app).getNextStartedActivity()).setup();

            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.bisheng_web_exception_server_error),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    /** The store's categories: a request that fails does not stop the next refresh from being sent. */
    @Test
    public void theCategoriesAreAskedAgainAfterAFailedRequest() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        HttpServer server = TestLoops.serve("/", exchange -> {
            if (IOUtils.toString(exchange.getRequestBody(), "UTF-8").contains("category")) {
                asked.incrementAndGet();
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            Protos.MsgApiStatus.newBuilder().setCode(1).build().writeDelimitedTo(answer);   // unknown error
            TestLoops.answer(exchange, 200, answer.toByteArray());
        });
        try {
            WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            ActivityUtils.viewOnlineCategory(app);
            CategoryActivity store = Robolectric.buildActivity(CategoryActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // refreshed until one is sent: each is dropped while the first request is under way
            idleUntil(() -> {
                store.refresh();
                return asked.get() == 2;
            });
            assertEquals(2, asked.get());
        } finally {
            server.stop(0);
        }
    }

    /** The store's category rows: a row whose books failed to come is asked for them again when shown again. */
    @Test
    public void aCategorysBooksAreAskedAgainAfterAFailedRequest() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        HttpServer server = TestLoops.serve("/", exchange -> {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (IOUtils.toString(exchange.getRequestBody(), "UTF-8").contains("listlibs")) {
                asked.incrementAndGet();
                Protos.MsgApiStatus.newBuilder().setCode(1).build().writeDelimitedTo(answer);   // unknown error
            } else {
                Protos.MsgApiStatus.newBuilder().setCode(0).build().writeDelimitedTo(answer);
                Protos.MsgCategories.newBuilder().addCates(Protos.MsgCategory.newBuilder().setId("c1").setCate("Novels"))
                        .build().writeDelimitedTo(answer);
            }
            TestLoops.answer(exchange, 200, answer.toByteArray());
        });
        try {
            WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            ActivityUtils.viewOnlineCategory(app);
            CategoryActivity store = Robolectric.buildActivity(CategoryActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            ListView list = store.getListView();
            idleUntil(() -> asked.get() == 1);
            // the rows drawn again, as when the list scrolls back to them
            idleUntil(() -> {
                list.requestLayout();
                shadowOf(list).populateItems();
                return asked.get() >= 2;
            });
            assertTrue(asked.get() >= 2);
        } finally {
            server.stop(0);
        }
    }
}
