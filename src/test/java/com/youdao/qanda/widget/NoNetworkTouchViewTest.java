package com.youdao.qanda.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.youdao.qanda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Q&A no-network hint, once shown, stays shown when its message is changed. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTouchViewTest {

    @Test
    public void aShownHintKeepsShowingWithItsNewText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoNetworkTouchView hint = new NoNetworkTouchView(activity);
        hint.show();
        hint.setText(R.string.get_fail);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.get_fail), ((TextView) hint.findViewById(R.id.text)).getText().toString());
    }
}
