package com.youdao.dict.player.video;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A live room whose message list has not been set up yet still shows the end page when the live ends. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Test
    public void liveEndWithoutMessageListShowsEndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("userId", "42");
        intent.putExtra("nickName", "Anchor");
        intent.putExtra("videoUrl", "http://127.0.0.1:9/live.m3u8");
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();

        room.onFragmentInteraction(LiveActivity.INTERACTION_QUIT);
        ShadowLooper.idleMainLooper();

        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.end_container) instanceof EndFragment);
    }
}
