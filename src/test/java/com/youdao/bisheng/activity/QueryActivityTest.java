package com.youdao.bisheng.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.view.adapter.BaseListAdapter;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/** The book search sends the typed words to the server and lists the books it answers. */
@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;
    private HttpServer server;
    private volatile String asked;

    @After
    public void tearDown() {
        WebRequestManager.SERVER_URL = serverUrl;
        server.stop(0);
    }

    @Test
    public void searchListsTheServersBooks() throws Exception {
        QueryActivity search = search("small", body -> Protos.MsgDomain.newBuilder().addChildren(Protos.MsgEntry
                .newBuilder().setType(Protos.MsgEntry.Type.LIB).setLibInfo(Protos.MsgLibInfo.newBuilder().setId("42")
                        .setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder().setTitle("Small Book")))));

        ListView results = (ListView) search.findViewById(R.id.list_view);
        idleUntil(() -> results.getAdapter().getCount() > 0);
        assertTrue(asked, asked.contains("search") && asked.contains("small"));
        shadowOf(results).populateItems();
        assertEquals("Small Book", ((TextView) results.getChildAt(0).findViewById(R.id.text_view_title))
                .getText().toString());
    }

    @Test
    public void anEmptyLaterPageKeepsTheFirstPage() throws Exception {
        final AtomicInteger pages = new AtomicInteger();
        QueryActivity search = search("book", body -> {
            // the first page of the search is full (21 books), the next one is empty
            boolean first = body.contains("search") && pages.getAndIncrement() == 0;
            Protos.MsgDomain.Builder domain = Protos.MsgDomain.newBuilder();
            for (int i = 0; first && i < 21; i++) {
                domain.addChildren(Protos.MsgEntry.newBuilder().setType(Protos.MsgEntry.Type.LIB)
                        .setLibInfo(Protos.MsgLibInfo.newBuilder().setId("" + i)
                                .setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder().setTitle("Book " + i))));
            }
            return domain;
        });

        ListView results = (ListView) search.findViewById(R.id.list_view);
        BaseListAdapter<?> books = (BaseListAdapter<?>) results.getAdapter();
        idleUntil(() -> books.getItemCount() > 0);
        // the load-more row, once shown, asks for the next page
        shadowOf(results).populateItems();
        TextView noResult = (TextView) search.findViewById(R.id.no_available_result);
        idleUntil(() -> !books.isShowAppendView() || noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(20, books.getItemCount());
    }

    /**
     * Starts the server, which keeps each request (decoded) in asked and answers it with a good status
     * and the books booksFor gives for it; then opens the search and sends words.
     */
    private QueryActivity search(String words, Function<String, Protos.MsgDomain.Builder> booksFor)
            throws Exception {
        server = serve("/", exchange -> {
            asked = URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(),
                    "UTF-8");
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            Protos.MsgApiStatus.newBuilder().setCode(0).build().writeDelimitedTo(answer);
            booksFor.apply(asked).build().writeDelimitedTo(answer);
            answer(exchange, 200, answer.toByteArray());
        });
        WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();

        ActivityUtils.openQueryActivity(app);
        QueryActivity search = Robolectric.buildActivity(QueryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.input_box)).setText(words);
        search.findViewById(R.id.go).performClick();
        return search;
    }
}
