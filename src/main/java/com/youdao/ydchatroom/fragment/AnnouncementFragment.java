/*
 * Shows a lesson's announcements in one list, filled from a one-time HTTP history request and from
 * announcements pushed through the chat room manager singleton. onCreateView first builds the
 * adapter, then registers the push callback, then starts the history request. Both paths add to
 * the same adapter, notify the optional AnnouncementListener and call refreshView to switch
 * between the list and the empty placeholder. The push callback is set back to null in
 * onDestroyView.
 */
package com.youdao.ydchatroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.youdao.commoninfo.Env;
import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.adapter.AnnouncementAdapter;
import com.youdao.ydchatroom.consts.ChatroomHttpConsts;
import com.youdao.ydchatroom.interfaces.AnnouncementListener;
import com.youdao.ydchatroom.interfaces.OnLinkClickListener;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydchatroom.model.AnnouncementItem;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvolley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播公告内容
 */
public class AnnouncementFragment extends Fragment {

    private RecyclerView rvMessage;
    private LinearLayoutManager mgr;

    private AnnouncementAdapter adapter;

    private String courseId;
    private String lessonId;
    /**
     * Sent as the third format argument of the history URL when the request builds it, so setLive
     * affects only requests made after it is called.
     */
    private boolean isLive = false;

    private final String TAG = "AnnouncementFragment";

    private OnLinkClickListener mOnLinkClickListener;

    private RelativeLayout tvNoAnnouncement;

    private AnnouncementListener mAnnouncementListener;

    /**
     * Listeners are held only in fields, not in the arguments Bundle, so a fragment the system
     * recreates gets its ids back in onCreate but no listeners until the setters are called again.
     */
    public static AnnouncementFragment newInstance(String courseId, String lessonId, AnnouncementListener announcementListener, OnLinkClickListener onLinkClickListener) {
        AnnouncementFragment announcementFragment = newInstance(courseId, lessonId);
        announcementFragment.mAnnouncementListener = announcementListener;
        announcementFragment.mOnLinkClickListener = onLinkClickListener;
        return announcementFragment;
    }

    public static AnnouncementFragment newInstance(String courseId, String lessonId, AnnouncementListener announcementListener) {
        AnnouncementFragment announcementFragment = newInstance(courseId, lessonId);
        announcementFragment.mAnnouncementListener = announcementListener;
        return announcementFragment;
    }

    /**
     * The ids are kept in fields for immediate use and also in the arguments Bundle, which
     * onCreate reads back after recreation.
     */
    public static AnnouncementFragment newInstance(String courseId, String lessonId) {
        AnnouncementFragment announcementFragment = new AnnouncementFragment();
        announcementFragment.courseId = courseId;
        announcementFragment.lessonId = lessonId;
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putString("lessonId", lessonId);
        announcementFragment.setArguments(args);
        return announcementFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            courseId = args.getString("courseId");
            lessonId = args.getString("lessonId");
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the manager's callback stops later pushes from touching the adapter and views
        // of a view that no longer exists.
        YDChatRoomManager.getInstance().setOnReceiveAnnouncement(null);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdk_announcement, container, false);
        rvMessage = (RecyclerView) view.findViewById(R.id.rv_message);
        tvNoAnnouncement = (RelativeLayout) view.findViewById(R.id.rl_no_announcement);
        // initView must run first, because both the push callback and the history response use
        // adapter and rvMessage.
        initView();
        initMsgObserver();
        loadHistoryAnnouncement();
        return view;
    }


    private void initView() {
        mgr = new LinearLayoutManager(getContext());
        rvMessage.setLayoutManager(mgr);
        adapter = new AnnouncementAdapter(getContext());

        // The link listener is handed over only here, so calling setOnLinkClickListener after the
        // view exists does not reach the current adapter.
        if (mOnLinkClickListener != null) {
            adapter.setOnLinkClickListener(mOnLinkClickListener);
        }

        rvMessage.setAdapter(adapter);
        refreshView();
    }

    /**
     * Zero items, or no adapter yet, shows the placeholder and hides the list; one or more items
     * does the reverse.
     */
    private void refreshView() {
        if (adapter != null && adapter.getItemCount() > 0) {
            rvMessage.setVisibility(View.VISIBLE);
            tvNoAnnouncement.setVisibility(View.GONE);
        } else {
            rvMessage.setVisibility(View.GONE);
            tvNoAnnouncement.setVisibility(View.VISIBLE);
        }
    }

    private void initMsgObserver() {
        initAnnouncementObserver();
    }

    private void initAnnouncementObserver() {
        YDChatRoomManager.getInstance().setOnReceiveAnnouncement(new YDChatRoomManager.OnReceiveAnnouncement() {
            @Override
            public void onEvent(List<ChatRoomMessage> messages) {
                if (adapter != null) {
                    adapter.addAnnouncements(messages);
                    // After new pushed items are added, the list scrolls to position 0.
                    rvMessage.smoothScrollToPosition(0);
                }
                if (mAnnouncementListener != null) {
                    mAnnouncementListener.onNewAnnouncement();
                }
                refreshView();
            }
        });
    }

    private void loadHistoryAnnouncement() {
        Log.d(TAG, "loadHistoryAnnouncement");

        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // Formats courseId, lessonId and "true" or "false" into the template, then appends
                // the shared common-info string.
                return String.format(ChatroomHttpConsts.HISTORY_ANNOUNCEMENTS, courseId, lessonId, String.valueOf(isLive))
                        + Env.agent().getCommonInfo();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Uses the chat room manager's cookie header so the request carries the same
                // session as the chat room.
                Map<String, String> header = YDChatRoomManager.getInstance().getCookieHeader();
                return header;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, result);
                parseHistoryAnnouncements(result);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Failures are only logged, so the list keeps whatever it showed, possibly the
                // empty placeholder.
                Log.d(TAG, "onError");
            }
        });
    }

    /**
     * Expects a JSON object with a "value" array. The listener is told once that array is present,
     * whether or not it parses to a list. A missing key changes nothing, and any exception is
     * caught and logged.
     */
    private void parseHistoryAnnouncements(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("value")) {
                JSONArray array = object.getJSONArray("value");
                List<AnnouncementItem> announcementList = YJson.getList(array.toString(), AnnouncementItem[].class);
                if (mAnnouncementListener != null) {
                    mAnnouncementListener.onNewAnnouncement();
                }
                if (announcementList != null && adapter != null) {
                    adapter.addHistoryAnnouncements(announcementList);
                    refreshView();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseHistoryAnnouncements failed", e);
        }
    }

    public void setAnnouncementListener(AnnouncementListener announcementListener) {
        this.mAnnouncementListener = announcementListener;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.mOnLinkClickListener = listener;
    }

    public void setLive(boolean live) {
        isLive = live;
    }
}
