package com.youdao.bisheng.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import sun.misc.Unsafe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The user's own built books, fetched a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class BookMineBuildedActivityTest {

    private final String api = WebRequestManager.OPERATOR_SYSTEM_MINE_ITEMS_API;
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        setApi(api);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aPageThatFailsIsToldAndAskedAgainFromTheFirstItemNotShown() throws Exception {
        final List<String> starts = Collections.synchronizedList(new ArrayList<String>());
        final AtomicBoolean down = new AtomicBoolean();
        server = serve("/", exchange -> {
            if (down.get()) {
                exchange.close(); // the connection drops with no answer (the client tries again)
                return;
            }
            String start = exchange.getRequestURI().getQuery().replaceAll(".*start=", "");
            starts.add(start);
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < (start.equals("0") ? 20 : 1); i++) {
                list.append(i > 0 ? "," : "").append("{\"id\":\"b").append(i).append("\"}");
            }
            answer(exchange, 200, "{\"list\":[" + list + "]}");
        });
        setApi("http://127.0.0.1:" + server.getAddress().getPort() + "/act?m=myListLibs&len=20&start=");
        BookMineBuildedActivity mine = Robolectric.buildActivity(BookMineBuildedActivity.class).setup().get();
        ListView list = mine.getListView();
        idleUntil(() -> list.getAdapter().getCount() == 20); // 19 books and the load-more row

        // the load-more row shown asks for the next page, whose connection fails
        down.set(true);
        ListAdapter adapter = list.getAdapter();
        View more = adapter.getView(adapter.getCount() - 1, null, list);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());

        down.set(false);
        more.findViewById(R.id.button_append).performClick();
        idleUntil(() -> starts.size() == 2);
        assertEquals("[0, 19]", starts.toString());
    }

    /** The address is a constant built from SERVER_URL when the class loads: only Unsafe writes it. */
    private static void setApi(String url) throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field api = WebRequestManager.class.getField("OPERATOR_SYSTEM_MINE_ITEMS_API");
        unsafe.putObject(unsafe.staticFieldBase(api), unsafe.staticFieldOffset(api), url);
    }
}
