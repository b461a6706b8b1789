package com.youdao.mdict.webapp;

import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import com.youdao.dict.fragment.H5AdWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A web fragment added to a screen that is closed before it starts is destroyed without ever getting its view. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebAppFragmentTest {

    @Test
    public void aFragmentWithoutViewIsDestroyedQuietly() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        H5AdWebFragment fragment = H5AdWebFragment.newInstance("http://127.0.0.1/ad");
        screen.get().getSupportFragmentManager().beginTransaction().add(fragment, "ad").commitNow();

        screen.destroy();

        assertNull(fragment.getView());
    }
}
