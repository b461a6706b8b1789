/*
 * Hosts a player view, a course-info header and a two-tab chat area, and switches the header
 * between a live-info and a record-info binding according to isFreeCourse. Setup needs the fields
 * from newInstance or initYDLiveFragment plus the views found in onCreateView. Whichever of those
 * two runs while a create listener is set calls the listener, then initCourseView and
 * initChatView. Later calls from outside push lesson and teacher data, join a room and toggle
 * following a teacher. Lifecycle callbacks pause and resume the player and leave the chat room
 * when the fragment is destroyed.
 */
package com.youdao.ydliveplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.youdao.commoninfo.Env;
import com.youdao.tools.StringUtils;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydchatroom.model.YDChatRoomUserInfo;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydliveplayer.R;
import com.youdao.ydliveplayer.adapter.ChatFragmentPagerAdapter;
import com.youdao.ydliveplayer.databinding.FragmentYdliveBinding;
import com.youdao.ydliveplayer.databinding.ViewLiveInfoBinding;
import com.youdao.ydliveplayer.databinding.ViewRecordInfoBinding;
import com.youdao.ydliveplayer.manager.YDLiveManager;
import com.youdao.ydliveplayer.model.BaseNaiveModel;
import com.youdao.ydliveplayer.model.LessonInfo;
import com.youdao.ydliveplayer.model.TagInfo;
import com.youdao.ydliveplayer.model.ValidateInfo;
import com.youdao.ydliveplayer.view.ResizeLayout;
import com.youdao.ydplayerview.YDPlayerView;
import com.youdao.ydvolley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YDLiveFragment extends Fragment {

    private final static String TAG = "YDLiveFragment";

    private Context mContext;
    private ViewRecordInfoBinding viewRecordInfo;
    private ViewLiveInfoBinding viewLiveInfo;
    private YDPlayerView playerView;
    private YDChatRoomUserInfo ydChatRoomUserInfo;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout flCourseInfo;
    /**
     * Message code that uiHandler handles by hiding the course-info frame; the chat pager adapter
     * receives that handler.
     */
    private static final int HIDE_INFO = 1;
    private ResizeLayout llChatRoom;
    private ChatFragmentPagerAdapter fragmentPagerAdapter;
    private RelativeLayout rlContainer;

    private FragmentYdliveBinding mBinding;
    private String courseId;
    private String lessonId;
    private boolean isLive;
    private boolean isFreeCourse;
    private TagInfo tagInfo;
    private LessonInfo lessonInfo;
    private OnFinishCreatePlayerListener finishCreateViewListener;
    /**
     * Request code passed to the login flow and matched in onActivityResult to retry following.
     */
    public static final int YD_LIVE_LOGIN_CODE = 29381;

    public YDPlayerView getPlayerView() {
        return playerView;
    }

    public interface TeacherAvatarListener {
        void onClick(Context context, TagInfo tagInfo);
    }

    /**
     * Copied from YDLiveManager when the fragment is constructed, so a listener assigned there
     * later is not seen by this fragment.
     */
    private TeacherAvatarListener teacherAvatarListener = YDLiveManager.avatarListener;

    public static YDLiveFragment newInstance() {
        YDLiveFragment fragment = new YDLiveFragment();

        return fragment;
    }

    /**
     * Leaves isFreeCourse false, so a fragment made here shows the record-info header.
     */
    public static YDLiveFragment newInstance(boolean isLive, String cId, String lId, OnFinishCreatePlayerListener listener) {
        YDLiveFragment fragment = new YDLiveFragment();
        fragment.isLive = isLive;
        fragment.courseId = cId;
        fragment.lessonId = lId;
        fragment.finishCreateViewListener = listener;

        return fragment;
    }

    public void initYDLiveFragment(ValidateInfo validateInfo, String cId, String lId, OnFinishCreatePlayerListener listener) {
        // Treats a lesson as live when teaching is in progress or when it is a video; isLive is
        // later passed to the chat pager adapter.
        this.isLive = validateInfo.isTeachingNow() || validateInfo.isVideo();
        this.isFreeCourse = validateInfo.isFreeCourse();
        this.courseId = cId;
        this.lessonId = lId;
        this.finishCreateViewListener = listener;

        // Keeps a chat identity that already has a nickname; otherwise it builds one from the
        // validated user's nickname and avatar. The local variable shadows the field, and
        // setChatRole stores it into the field.
        if (ydChatRoomUserInfo == null || TextUtils.isEmpty(ydChatRoomUserInfo.getNick())) {
            YDChatRoomUserInfo ydChatRoomUserInfo = new YDChatRoomUserInfo(validateInfo.getUserNickName(), validateInfo.getUserAvatar());
            setChatRole(ydChatRoomUserInfo);
        }
        // Runs view setup directly, so onCreateView must already have run; before that,
        // viewRecordInfo and the other view fields are still null.
        if (listener != null) {
            listener.init();
            initCourseView();
            initChatView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");


        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_ydlive, container, false);
        View view = mBinding.getRoot();
        mContext = getContext();

        playerView = (YDPlayerView) view.findViewById(R.id.player_view);
        flCourseInfo = (FrameLayout) view.findViewById(R.id.fl_course_info);

        viewLiveInfo = mBinding.viewLiveInfo;
        viewRecordInfo = mBinding.viewRecordInfo;
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        llChatRoom = (ResizeLayout) view.findViewById(R.id.ll_chat_room);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        viewLiveInfo.rlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribeORNotTeacher();
            }
        });

        viewLiveInfo.ivTeacherAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (teacherAvatarListener != null) {
                    teacherAvatarListener.onClick(getContext(), tagInfo);
                }
            }
        });

        // Runs setup only for fragments given a listener through newInstance; otherwise
        // initYDLiveFragment does it after the view exists.
        if (finishCreateViewListener != null) {
            finishCreateViewListener.init();
            initCourseView();
            initChatView();
        }


        return view;
    }

    /**
     * 界面上半部课程信息的显示
     */
    private void initCourseView() {
        // Leaves exactly one header visible. Free courses keep the live-info view, with a default
        // avatar for loading and error; other courses keep the record-info view.
        if (isFreeCourse) {
            viewRecordInfo.getRoot().setVisibility(View.GONE);
            viewLiveInfo.ivTeacherAvatar.setDefaultImageResId(R.drawable.ic_avatar_default);
            viewLiveInfo.ivTeacherAvatar.setErrorImageResId(R.drawable.ic_avatar_default);

        } else {
            viewLiveInfo.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * 界面下半部聊天室的使用
     */
    private void initChatView() {
        // Built here rather than in onCreateView because it needs isLive, courseId and lessonId,
        // which are set before setup runs.
        fragmentPagerAdapter = new ChatFragmentPagerAdapter(isLive, courseId, lessonId, getChildFragmentManager(),
                this.uiHandler);

        llChatRoom.setmListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Restores the course info when the chat area grows from a height under 500.
                // Example: 400 to 900 shows it, while 600 to 900 or 900 to 400 does not.
                if (h > oldh && oldh < 500) {
                    flCourseInfo.setVisibility(View.VISIBLE);
                    rlContainer.requestFocus();
                }
            }
        });

// 配置tabs
        List<String> l = new ArrayList<>();
        l.add(getResources().getString(R.string.chat_room));
        l.add(getResources().getString(R.string.announcement));
        // Titles go to the adapter before it is attached, in tab order: chat room first,
        // announcement second.
        fragmentPagerAdapter.setData(l);

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Links the tabs and the pager both ways: page swipes move the tab indicator, and tab taps
        // change the page.
        tabLayout.setupWithViewPager(viewPager);
    }


    public void setChatRole(YDChatRoomUserInfo ydChatRoomUserInfo) {
        this.ydChatRoomUserInfo = ydChatRoomUserInfo;
        // Also hands the identity to the shared chat-room manager.
        YDChatRoomManager.getInstance().setUserInfo(ydChatRoomUserInfo);
    }

    public void pause() {
        Log.d(TAG, "pause player");
        if (playerView != null) {
            playerView.pause();
        }
    }


    /**
     * 进聊天室
     */
    public void connectChatRoom(String roomId) {
        // Does nothing until initChatView has created the adapter, so a room id passed too early
        // is dropped.
        if (fragmentPagerAdapter != null) {
            fragmentPagerAdapter.setRoomId(roomId);
            fragmentPagerAdapter.enterChatRoom();
        }
    }

    private boolean interruptedOnPlayingState = false;

    @Override
    public void onPause() {
        if (playerView != null && playerView.isPlaying()) {
            // Remembers that playback was interrupted, so onResume restarts only a player that was
            // playing.
            interruptedOnPlayingState = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (interruptedOnPlayingState) {
            interruptedOnPlayingState = false;
            playerView.start();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.stop();
        }
        YDChatRoomManager.getInstance().leaveChatRoom();
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed the
     * fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_INFO:
                    flCourseInfo.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 若lesson中没有title，则使用传入的title显示
     */
    public void setTitle(String title) {
        // setLessonInfo stores into the lessonInfo field, so this check sees the lesson last
        // shown. The title is added to it, or to a new LessonInfo when none was set.
        if (lessonInfo == null || StringUtils.isEmpty(lessonInfo.getTitle())) {
            if (lessonInfo == null) lessonInfo = new LessonInfo();
            lessonInfo.setTitle(title);
            setLessonInfo(lessonInfo);
        }
    }

    /**
     * 设置课程信息
     */
    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
        // Sends the lesson to the header that initCourseView left visible.
        if (isFreeCourse) {//免费课直播
            viewLiveInfo.setLesson(lessonInfo);
        } else {
            viewRecordInfo.setLesson(lessonInfo);
        }
    }

    public void setTagInfo(TagInfo tagInfo) {
        // Stored for every course type, because the avatar click and subscribeORNotTeacher read
        // it. Only free courses show the teacher and load the avatar image.
        this.tagInfo = tagInfo;
        if (isFreeCourse) {
            viewLiveInfo.setTeacher(tagInfo);
            viewLiveInfo.ivTeacherAvatar.setImageUrl(tagInfo.getImg(), VolleyManager.getInstance().getImageLoader());
        }
    }

    /**
     * 关注或者取消关注老师
     */
    public void subscribeORNotTeacher() {
        // Logs the click before the login check, so it is recorded even when login is still
        // needed. The flag is 1 when following and 0 when unfollowing, judged by the state before
        // the request.
        if (tagInfo != null && tagInfo.getId() != null) {
            Map<String, String> m = new HashMap<>();
            m.put("click", "follow_click");
            m.put("resource_id", tagInfo.getId());
            m.put("flag", tagInfo.isSubscribed() ? "0" : "1");
            m.put("type", "talk_live");
            YDChatRoomManager.getmLogInterface().logMap(mContext, m);
        }


        // Three outcomes: a logged-in user sends the request; a logged-out user starts login with
        // YD_LIVE_LOGIN_CODE, and onActivityResult then calls this method again; with no account
        // info, nothing happens.
        if (YDChatRoomManager.getAccountInfo() != null && YDChatRoomManager.getAccountInfo().isLogin()) {

            if (tagInfo != null) {
                VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                                                                @Override
                                                                public String getURL() {
                                                                    String url;
                                                                    // The endpoint is chosen from the current
                                                                    // subscription flag. The tag id and tag type fill
                                                                    // the query, followed by the common parameters.
                                                                    if (tagInfo.isSubscribed()) {//添加
                                                                        url = String.format("https://courses.example/course3/api/user/tag/add?id=%s&tagType=%s", tagInfo.getId(), tagInfo.getTagType()) + Env.agent().getCommonInfo();
                                                                    } else {//移除
                                                                        url = String.format("https://courses.example/course3/api/user/tag/del?id=%s&tagType=%s", tagInfo.getId(), tagInfo.getTagType()) + Env.agent().getCommonInfo();
                                                                    }
                                                                    return url;
                                                                }

                                                                @Override
                                                                public Map<String, String> getHeaders() {
                                                                    // Sends the chat manager's cookie header with the
                                                                    // request.
                                                                    return YDChatRoomManager.getInstance().getCookieHeader();
                                                                }
                                                            }, new VolleyManager.Listener<String>() {
                                                                @Override
                                                                public void onSuccess(String result) {
                                                                    Log.d(TAG, "Lesson info : " + result);
                                                                    try {
                                                                        BaseNaiveModel baseNaiveModel = YJson.getObj(result, BaseNaiveModel.class);
                                                                        // The local flag flips only on a successful
                                                                        // response, after which setTagInfo refreshes the
                                                                        // header. A parse failure is caught and printed,
                                                                        // leaving the state unchanged.
                                                                        if (baseNaiveModel.isSucc()) {
                                                                            tagInfo.reverseSubscription();
                                                                            if (!tagInfo.isSubscribed()) {
                                                                                Toast.makeText(getContext(), "请到“我的精品课”查看已感兴趣的老师", Toast.LENGTH_LONG).show();
                                                                            }
                                                                            setTagInfo(tagInfo);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }


                                                                @Override
                                                                public void onError(VolleyError volleyError) {
                                                                    Log.e(TAG, "getLiveUrl: " + volleyError.toString());
                                                                }
                                                            }
                );
            }
        } else if (YDChatRoomManager.getAccountInfo() != null) {
            YDChatRoomManager.getAccountInfo().loginForResult(getActivity(), YD_LIVE_LOGIN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only after a successful login started with this fragment's request code.
        if (requestCode == YD_LIVE_LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            subscribeORNotTeacher();
        }
    }

    public interface OnFinishCreatePlayerListener {
        void init();
    }
}
