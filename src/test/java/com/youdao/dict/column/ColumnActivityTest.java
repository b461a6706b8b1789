package com.youdao.dict.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.databinding.ActivityColumnBinding;
import com.youdao.dict.databinding.FragmentColumnListBinding;
import com.youdao.dict.fragment.ColumnDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** The columns screen as a personal page opens it: bound through the data-binding runtime. */
@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest {

    @Test
    public void columnsOfAnotherUserShowInTheBoundViews() {
        Application app = RuntimeEnvironment.getApplication();
        ColumnActivity.open(app, "someone", new ArrayList<String>(Arrays.asList("daily", "travel")), "ta_uc", "ta_uc");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ColumnActivity.class.getName(), next.getComponent().getClassName());

        ColumnActivity screen = Robolectric.buildActivity(ColumnActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityColumnBinding binding = DataBindingUtil.getBinding(
                (View) screen.findViewById(R.id.column_container).getParent());
        assertSame(screen.findViewById(R.id.column_container), binding.columnContainer);
        assertEquals("TA的专栏", binding.toolbarTitle.getText().toString());
        assertEquals(View.VISIBLE, binding.toolbar.getVisibility());

        Fragment list = screen.getSupportFragmentManager().findFragmentById(R.id.column_container);
        assertTrue(list instanceof ColumnsListFragment);
        FragmentColumnListBinding listBinding = DataBindingUtil.getBinding(list.getView());
        assertSame(list.getView().findViewById(R.id.view_pager), listBinding.viewPager);
        // one page a column, set on the bound pager
        assertEquals(2, listBinding.viewPager.getAdapter().getCount());
    }

    @Test
    public void ownColumnsKeepTheirTitleAfterRotation() {
        Application app = RuntimeEnvironment.getApplication();
        User.getInstance().setUserid("me");
        try {
            ColumnActivity.open(app, "me", new ArrayList<String>(Arrays.asList("daily", "travel")), "uc", "uc");
            Intent next = shadowOf(app).getNextStartedActivity();
            ActivityController<ColumnActivity> controller = Robolectric.buildActivity(ColumnActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();

            // a page dragged down after the rotation shows the screen's toolbar again
            ColumnActivity screen = controller.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            screen.showToolbar();
            ActivityColumnBinding binding = DataBindingUtil.getBinding(
                    (View) screen.findViewById(R.id.column_container).getParent());
            assertEquals("我的专栏", binding.toolbarTitle.getText().toString());
        } finally {
            User.getInstance().setUserid(null);
        }
    }

    @Test
    public void columnDetailGoesBackToTheFirstColumnWhenItIsShownAgain() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ColumnDetailFragment detail = ColumnDetailFragment.newInstance("http://127.0.0.1:9/column?id=1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        WebView web = (WebView) detail.getView().findViewById(R.id.webview);
        String first = shadowOf(web).getLastLoadedUrl();

        assertTrue(detail.setNewUrl("http://127.0.0.1:9/column?id=2"));
        assertTrue(detail.setNewUrl("http://127.0.0.1:9/column?id=1"));
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
    }
}
