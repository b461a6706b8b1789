package com.youdao.ydliveplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.ydchatroom.fragment.ChatFragment;
import com.youdao.ydchatroom.manager.NIMAccountPreferences;
import com.youdao.ydchatroom.manager.YDChatRoomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * The live screen's chat room (what YDLiveFragment.connectChatRoom does): with saved IM credentials
 * the manager logs in, the IM stand-in refuses the log-in, and the chat page drops its progress bar
 * and shows the failure in its message list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentPagerAdapterTest {

    @Test
    public void failedLogInShowsTheErrorInTheChatList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        activity.setContentView(frame);

        YDChatRoomManager.init(activity, null, false);
        NIMAccountPreferences.saveUserAccount("student-1");
        NIMAccountPreferences.saveUserToken("token-1");

        ChatFragmentPagerAdapter adapter = new ChatFragmentPagerAdapter(true, "course-1", "lesson-1",
                activity.getSupportFragmentManager(), null);
        adapter.setData(Arrays.asList("chat", "announcement"));
        ChatFragment chat = (ChatFragment) adapter.getItem(0);
        activity.getSupportFragmentManager().beginTransaction().add(frame.getId(), chat).commitNow();
        View page = chat.getView();
        assertEquals(View.VISIBLE, page.findViewById(com.youdao.ydchatroom.R.id.rl_progress_bar_chat_room).getVisibility());

        adapter.setRoomId("room-1");
        adapter.enterChatRoom();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, page.findViewById(com.youdao.ydchatroom.R.id.rl_progress_bar_chat_room).getVisibility());
        RecyclerView list = (RecyclerView) page.findViewById(com.youdao.ydchatroom.R.id.rv_message);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity.getString(com.youdao.ydchatroom.R.string.enter_chat_room_error), findText(holder.itemView));
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findText(group.getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }
}
