package com.youdao.dict.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The home feed's ad slots get no ad (the ad service is not here) and the feed is shown without them. */
@RunWith(RobolectricTestRunner.class)
public class AdDataHandlerTest {

    private ArrayList<JSONObject> shown;

    @Test
    public void adSlotsWithoutAnAdLeaveTheFeed() throws Exception {
        ArrayList<JSONObject> feed = new ArrayList<JSONObject>();
        feed.add(new JSONObject("{\"id\":11,\"style\":\"article\",\"title\":\"Words of the week\"}"));
        feed.add(new JSONObject("{\"id\":0,\"style\":\"adv\",\"slotId\":\"slot-a\"}"));
        feed.add(new JSONObject("{\"id\":12,\"style\":\"article\",\"title\":\"Idioms\"}"));
        feed.add(new JSONObject("{\"id\":0,\"style\":\"adv_big\",\"slotId\":\"slot-b\"}"));
        AdDataHandler.getInstance().handleAdData(RuntimeEnvironment.getApplication(), feed,
                new AdDataHandler.OnAdChangeCallback() {
                    @Override
                    public void onAdChanged(ArrayList<JSONObject> newJsonObjects) {
                        shown = newJsonObjects;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, shown.size());
        assertEquals(11, shown.get(0).getLong("id"));
        assertEquals(12, shown.get(1).getLong("id"));
    }
}
