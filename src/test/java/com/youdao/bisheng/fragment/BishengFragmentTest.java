package com.youdao.bisheng.fragment;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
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
}
