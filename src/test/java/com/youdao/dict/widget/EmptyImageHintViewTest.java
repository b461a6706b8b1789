package com.youdao.dict.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The empty hint of the purchased list (activity_my_purchased) sets no text; showing it shows the
 * hint without one.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyImageHintViewTest {

    @Test
    public void showsWithoutText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyImageHintView hint = new EmptyImageHintView(activity);
        hint.show();
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
