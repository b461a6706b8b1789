package com.youdao.bisheng.fragment;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.bisheng.activity.BishengActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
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

import java.util.ArrayList;
import java.util.List;

/** The bookshelf opens from the intent ActivityUtils sends and shows the books kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class BishengFragmentTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;

    @After
    public void restoreUrl() {
        WebRequestManager.SERVER_URL = serverUrl;
    }

    @Test
    public void shelfShowsAKeptBook() throws Exception {
        // Nothing listens on this port of this machine: the shelf's update checks fail.
        WebRequestManager.SERVER_URL = "http://127.0.0.1:9";
        Application app = RuntimeEnvironment.getApplication();
        DataProvider.saveBook(BookItem.buildBookItem(Protos.MsgLibInfo.newBuilder().setId("42")
                .setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder().setTitle("Small Book")).build()));

        ActivityUtils.viewDetail(app, (String) null);   // no id: the bookshelf
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BishengActivity.class.getName(), intent.getComponent().getClassName());
        Activity shelf = Robolectric.buildActivity(BishengActivity.class, intent).setup().get();
        GridView grid = (GridView) shelf.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter().getCount() >= 2);
        shadowOf(grid).populateItems();
        TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.text_view_title);
        assertEquals("Small Book", title.getText().toString());
    }

    @Test
    public void shelfKeepsTheOrderOfBooksKeptAMonthApart() throws Exception {
        WebRequestManager.SERVER_URL = "http://127.0.0.1:9";
        Application app = RuntimeEnvironment.getApplication();
        BookItem old = BookItem.buildBookItem(Protos.MsgLibInfo.newBuilder().setId("43")
                .setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder().setTitle("Old Book")).build());
        DataProvider.saveBook(old);
        // kept 30 days before the other book: of two unread books the earlier kept comes first
        old.getDownload().setTime(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        DataProvider.saveBook(old);
        DataProvider.saveBook(BookItem.buildBookItem(Protos.MsgLibInfo.newBuilder().setId("44")
                .setMeta(Protos.MsgLibInfo.MsgLibMeta.newBuilder().setTitle("New Book")).build()));
        try {
            ActivityUtils.viewDetail(app, (String) null);   // no id: the bookshelf
            Activity shelf = Robolectric.buildActivity(BishengActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            GridView grid = (GridView) shelf.findViewById(R.id.grid_view);
            idleUntil(() -> grid.getAdapter().getCount() >= 3);
            shadowOf(grid).populateItems();
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.text_view_title);
                titles.add(title == null ? null : title.getText().toString());
            }
            assertTrue(titles.toString(), titles.contains("Old Book") && titles.contains("New Book")
                    && titles.indexOf("Old Book") < titles.indexOf("New Book"));
        } finally {
            // the shelf's cache outlives the test
            DataProvider.deleteBook(new String[]{"43", "44"}, null);
        }
    }
}
