package com.youdao.ydliveplayer.fragment;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.proxyAllTo;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.ydchatroom.fragment.ChatFragment;
import com.youdao.ydchatroom.manager.NIMAccountPreferences;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydliveplayer.model.ValidateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ProxySelector;

/**
 * The live screen opens for a free class that is on now: the live panel shows, the record panel is
 * hidden, and connecting the chat room ends in the IM stand-in's refused log-in, shown in the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class YDLiveFragmentTest {

    @Test
    public void freeLiveClassOpensAndShowsTheFailedChatLogIn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        activity.setContentView(frame);
        YDChatRoomManager.init(activity, null, false);
        NIMAccountPreferences.saveUserAccount("student-1");
        NIMAccountPreferences.saveUserToken("token-1");

        YDLiveFragment fragment = YDLiveFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
        ValidateInfo info = new ValidateInfo();
        info.setTeachingNow(true);
        info.setFreeCourse(true);
        info.setUserNickName("Ann");
        fragment.initYDLiveFragment(info, "course-1", "lesson-1", new YDLiveFragment.OnFinishCreatePlayerListener() {
            @Override
            public void init() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getPlayerView());

        fragment.connectChatRoom("room-1");
        shadowOf(Looper.getMainLooper()).idle();

        ChatFragment chat = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                chat = (ChatFragment) f;
            }
        }
        assertNotNull(chat);
        assertEquals(View.GONE, chat.getView().findViewById(com.youdao.ydchatroom.R.id.rl_progress_bar_chat_room).getVisibility());
        RecyclerView list = (RecyclerView) chat.getView().findViewById(com.youdao.ydchatroom.R.id.rv_message);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A recorded class shows the chat records of the server, also one whose sender has no role. */
    @Test
    public void recordedClassShowsItsChatRecords() throws Exception {
        HttpServer server = serve("/", exchange -> answer(exchange, 200,
                "{\"value\":[{\"type\":1,\"value\":\"hello\",\"senderNickName\":\"Ann\",\"sendTime\":1}]}"));
        ProxySelector system = ProxySelector.getDefault();
        proxyAllTo(server);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FrameLayout frame = new FrameLayout(activity);
            frame.setId(View.generateViewId());
            activity.setContentView(frame);
            YDChatRoomManager.init(activity, null, false);
            YDLiveFragment fragment = YDLiveFragment.newInstance();
            activity.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
            ValidateInfo info = new ValidateInfo();
            info.setUserNickName("Ann");
            fragment.initYDLiveFragment(info, "course-1", "lesson-1", new YDLiveFragment.OnFinishCreatePlayerListener() {
                @Override
                public void init() {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();

            fragment.connectChatRoom("room-1");
            ChatFragment chat = (ChatFragment) fragment.getChildFragmentManager().getFragments().get(0);
            final RecyclerView list = (RecyclerView) chat.getView().findViewById(com.youdao.ydchatroom.R.id.rv_message);
            idleUntil(() -> list.getChildCount() > 0);
            assertEquals("Ann: hello", ((TextView) list.getChildAt(0).findViewById(com.youdao.ydchatroom.R.id.tv_content))
                    .getText().toString());
        } finally {
            ProxySelector.setDefault(system);
            server.stop(0);
        }
    }
}
