/*
 * Supplies a tabbed pager with two pages, a chat page at position 0 and an announcement page at
 * every other position, creating each fragment once and then reusing it. Tab count and titles come
 * from the list given to setData. enterChatRoom either enters the live room with the stored room
 * id or, for a recording, asks the chat page to pull recorded messages. In both cases the chat
 * page's progress indicator is hidden once the result arrives. Room entry needs setRoomId to have
 * run, and the chat page must already exist for its room id or records to be set.
 */
package com.youdao.ydliveplayer.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.youdao.ydchatroom.fragment.AnnouncementFragment;
import com.youdao.ydchatroom.fragment.ChatFragment;
import com.youdao.ydchatroom.manager.YDChatRoomManager;

import java.util.List;

/**
 * 聊天ViewPager适配器
 *
 */
public class ChatFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> data;
    private ChatFragment chatFragment;
    private AnnouncementFragment announcementFragment;
    private String roomId;

    // 直播和回放标志位
    private boolean isLive;
    // courseId和lessonId
    private String courseId;
    private String lessonId;
    private Handler handler;

    public ChatFragmentPagerAdapter(boolean isLive, String courseId, String lessonId,
                                    FragmentManager fm, Handler handler) {
        super(fm);
        this.isLive = isLive;
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.handler = handler;
        // At this point roomId and chatFragment are still null, so this call enters no room and
        // pulls nothing; only a later call after setRoomId and getItem(0) has an effect.
        enterChatRoom();
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            if (chatFragment == null) {
                // The room id is read only when the fragment is first created; a later setRoomId
                // reaches it only through enterChatRoom.
                chatFragment = ChatFragment.newInstance(isLive, roomId, courseId, lessonId, handler);
            }
            fragment = chatFragment;
        } else {
            if (announcementFragment == null) {
                announcementFragment = AnnouncementFragment.newInstance(courseId, lessonId);
                announcementFragment.setLive(isLive);
            }
            fragment = announcementFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Zero until setData is called, so the pager shows no pages before then.
        return data != null ? data.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position);
    }

    public void enterChatRoom() {
        YDChatRoomManager.OnEnterChatRoomListener listener = new YDChatRoomManager.OnEnterChatRoomListener() {
            @Override
            public void onSuccess() {
                // Success and error are handled alike: both only hide the chat page's progress
                // indicator, and nothing else is shown here.
                if (chatFragment != null) {
                    chatFragment.hideProgress();
                }
            }

            @Override
            public void onError() {
                if (chatFragment != null) {
                    chatFragment.hideProgress();
                }
            }
        };
        if (isLive) {
            if (roomId != null) {
                if (chatFragment != null) {
                    chatFragment.setRoomId(roomId);
                    chatFragment.setLive(isLive);
                }
                YDChatRoomManager.getInstance().setRoomId(roomId);
                YDChatRoomManager.getInstance().enterChatRoom(listener);
            }
        } else {
            if (chatFragment != null) {
                chatFragment.pullRecordMessages(listener);
            }
        }
    }
}
