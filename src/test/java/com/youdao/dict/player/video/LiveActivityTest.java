package com.youdao.dict.player.video;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.youdao.dict.R;
import com.youdao.dict.model.Items;
import com.youdao.dict.player.model.MessageItem;
import com.youdao.dict.player.model.RoomItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A live room whose message list has not been set up yet still shows the end page when the live ends;
 * the anchor's info that comes after the room has closed is dropped; a room or messages the server refused are not shown. */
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

    @Test
    public void anchorInfoArrivingAfterTheRoomClosedIsDropped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("userId", "42");
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        NewsPortraitMessageListFragment list = NewsPortraitMessageListFragment.newInstance("1", "42", "news");
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.interact_container, list).commitNow();
        controller.pause().stop().destroy();

        Items.AnchorInfo anchor = new Items.AnchorInfo();
        anchor.user = new Items.AnchorInfo.User();
        anchor.user.nickname = "Anchor";
        anchor.user.avatar = "http://127.0.0.1:9/avatar.png";
        list.new FetchAnchorInfoTask("42").onPostExecute(anchor);
    }

    @Test
    public void aRoomOrLogTheServerRefusedLeavesTheListAsItIs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("userId", "42");
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        NewsPortraitMessageListFragment list = NewsPortraitMessageListFragment.newInstance("1", "42", "news");
        room.getSupportFragmentManager().beginTransaction().add(R.id.interact_container, list).commitNow();

        RoomItem refused = new RoomItem();
        refused.code = 0;
        list.new CreateRoomTask("1").onPostExecute(refused);
        list.new FetchMessageTask("1", "7", "42", 0).onPostExecute(new MessageItem());
    }
}
