/*
 * Hosts a live video room: it reads teacher, nickname, channel, course, lesson, topic and post ids
 * from the launching intent, picks the stream address and checks the network before adding a
 * VideoFragment. On Wi-Fi the video starts at once. On another available network a dialog asks
 * first, and with no network an error dialog closes the screen. Fragments report back through
 * onFragmentInteraction: the rendered video size chooses which chat list to show, and a quit
 * message replaces everything with an EndFragment and restyles the toolbar.
 */
package com.youdao.dict.player.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.AlarmActivity;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;

public class LiveActivity extends AppCompatActivity implements OnFragmentInteractionListener{

    /**
     * Message codes passed as what to onFragmentInteraction. VideoFragment sends
     * INTERACTION_VIDEO_LOADED with width and height as the two extra arguments.
     */
    public static final int INTERACTION_QUIT = 10004;
    public static final int INTERACTION_VIDEO_LOADED = 10005;

    /**
     * Stored in mType. TYPE_VIDEO_XUETANG is chosen when all three course ids are present;
     * otherwise the type stays TYPE_VIDEO_OTHER.
     */
    public static final int TYPE_VIDEO_XUETANG = 20000;
    public static final int TYPE_VIDEO_OTHER = 20001;

    /**
     * Holds three %s placeholders, filled in order with course id, lesson id and sub-lesson id.
     * Both startToLiveActivity and onCreate build the stream address from it.
     */
    public static final String XUETANG_VIDEO_PUSH = "rtmp://videopush.dictionary.example/pushstation/%s_%s_%s_screen";

    private EndFragment mEndFragment;
    private VideoFragment mVideoFragment;
    private Fragment mMessageListFragment;

    private String mTechUserId;// 老师 user id
    private String mNickName;// 用户 nick name
    private String mChannel;

    /**
     * When getIntent returns an intent, onCreate overwrites these defaults with its extras, which
     * are null for missing keys.
     */
    private String mCourseId = "1011";// 课程 id
    private String mLessonId = "9";// 大课 id
    private String mSubLessonId = "7";// 小课 id

    private String mTopicId;
    private String mPostId;

    private String mVideoUrl;

    private int mType = TYPE_VIDEO_OTHER;

    protected Toolbar mToolbar;

    /**
     * Starts the activity with every argument stored as an extra under the keys onCreate reads,
     * then reports an openLive event. The reported address repeats onCreate's choice: the
     * formatted push address when all three course ids are non-empty, otherwise liveUrl. The
     * source is from_alarm when the caller is an AlarmActivity and page otherwise.
     */
    public static void startToLiveActivity(Context context, String userId, String nickName,
                                           String channel, String courseId, String lessonId, String subLessonId,
                                           String liveUrl, String topicId, String postId) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("channel", channel);
        intent.putExtra("courseId", courseId);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("subLessonId", subLessonId);
        intent.putExtra("videoUrl", liveUrl);
        intent.putExtra("topicId", topicId);
        intent.putExtra("postId", postId);

        context.startActivity(intent);

        String videoUrl = null;
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(subLessonId)) {
            videoUrl = String.format(XUETANG_VIDEO_PUSH, courseId, lessonId, subLessonId);
        }
        Stats.doLiveStatistics("openLive", videoUrl != null ? videoUrl : liveUrl, topicId,
                context instanceof AlarmActivity ? "from_alarm" : "page");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        setupToolbar();


        Intent intent = getIntent();
        if (intent != null) {
            mTechUserId = intent.getStringExtra("userId");
            mNickName = intent.getStringExtra("nickName");
            mChannel = intent.getStringExtra("channel");

            mCourseId = intent.getStringExtra("courseId");
            mLessonId = intent.getStringExtra("lessonId");
            mSubLessonId = intent.getStringExtra("subLessonId");

            mVideoUrl = intent.getStringExtra("videoUrl");

            mTopicId = intent.getStringExtra("topicId");
            mPostId = intent.getStringExtra("postId");
        }

        // When course, lesson and sub-lesson ids are all non-empty, the formatted address replaces
        // any videoUrl extra; for example, ids 1011, 9 and 7 give an address ending in
        // 1011_9_7_screen. If the ids are incomplete and videoUrl is empty too, mType keeps its
        // default, and VideoFragment gets an empty address and shows its error dialog.
        if (! TextUtils.isEmpty(mCourseId) && ! TextUtils.isEmpty(mLessonId)
                && !TextUtils.isEmpty(mSubLessonId)) {
            mVideoUrl = String.format(XUETANG_VIDEO_PUSH, mCourseId, mLessonId, mSubLessonId);
            mType = TYPE_VIDEO_XUETANG;
        } else if (!TextUtils.isEmpty(mVideoUrl)){
            mType = TYPE_VIDEO_OTHER;
        }

        // There are three cases. Mobile data (available but not Wi-Fi) asks first through
        // showTipsDialog, Wi-Fi plays at once, and no network at all shows an error dialog that
        // closes the activity.
        if (!Env.agent().connectedAsWifi() && Env.agent().isNetWorkAvailable()) {

            showTipsDialog();

        } else if (Env.agent().connectedAsWifi()){

            initFragment();
        } else {
            // 显示"网络错误"的对话框
            showNetworkErrorDialog();

        }
    }

    private boolean isXueTangPush() {
        return mType == TYPE_VIDEO_XUETANG;
    }

    /**
     * Creates the VideoFragment for mVideoUrl and places it in video_container, where replace
     * drops whatever fragment the container held. It is called from onCreate on Wi-Fi or from the
     * tips dialog's positive button.
     */
    private void initFragment() {
        mVideoFragment = VideoFragment.newInstance(mVideoUrl);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.video_container, mVideoFragment);

        trans.commit();
    }

    /**
     * Picks the chat list from the video size reported on rendering start, and only while the
     * activity is in portrait; in landscape nothing changes. A wide video (width > height) gets a
     * MessageListFragment sized by the video height. A tall one hides the toolbar and gets a
     * NewsPortraitMessageListFragment for the topic. For example, 640x360 gives
     * MessageListFragment, while 360x640 gives the portrait list.
     */
    private void setupMessageList(int width, int height) {
        if (Utils.isPortrait(this)) {
            // new width and height
            if (width > height) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

                // The earlier list is removed in the same transaction before the new one is added,
                // so repeated size reports leave a single list.
                if (mMessageListFragment != null) {
                    trans.remove(mMessageListFragment);
                }

                mMessageListFragment = MessageListFragment.newInstance(mTechUserId, mNickName, mChannel,
                        mCourseId, mLessonId, mSubLessonId, height);
                trans.replace(R.id.interact_container, mMessageListFragment);
                trans.commit();
            } else {
                mToolbar.setVisibility(View.GONE);

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

                if (mMessageListFragment != null) {
                    trans.remove(mMessageListFragment);
                }

                mMessageListFragment = NewsPortraitMessageListFragment.newInstance(mTopicId, mTechUserId, mChannel);
                trans.replace(R.id.interact_container, mMessageListFragment);
                trans.commit();
            }
        }
    }

    /**
     * Binds the toolbar, if the layout has one, as the action bar. Its navigation view closes the
     * activity and reports a click_live_close event.
     */
    protected void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            View navigateView = mToolbar.findViewById(R.id.toolbar_navigation);
            if (navigateView != null) {
                navigateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Stats.doLiveStatistics("click_live_close", "", "", "xuetang");

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatch point for messages from child fragments. For INTERACTION_VIDEO_LOADED, obj must
     * hold width then height as Integer values or the casts fail. Unknown codes are ignored.
     */
    @Override
    public void onFragmentInteraction(int what, Object... obj) {
        switch (what) {
            case INTERACTION_QUIT:
                onLiveEnd();
                break;

            case INTERACTION_VIDEO_LOADED:
                int width = (int) obj[0];
                int height = (int) obj[1];
                setupMessageList(width, height);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the live session in one transaction. It removes the chat list, the video fragment and
     * any earlier end fragment, then shows a new EndFragment with teacher, nickname, topic and
     * post ids in end_container.
     */
    private void onLiveEnd() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (mMessageListFragment != null) {
            trans.remove(mMessageListFragment);
        }
        if (mVideoFragment != null) {
            trans.remove(mVideoFragment);
        }
        if (mEndFragment != null) {
            trans.remove(mEndFragment);
        }

        mEndFragment = EndFragment.newInstance(mTechUserId, mNickName, mTopicId, mPostId);
        trans.replace(R.id.end_container, mEndFragment);

        trans.commit();

        // Made visible again because setupMessageList hides the toolbar for a tall video. It then
        // gets the primary color, the navigation icon and the room title.
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setBackgroundColor(getResources().getColor(R.color.v6_colorPrimary));
            ImageButton button = (ImageButton) mToolbar.findViewById(R.id.toolbar_navigation);
            button.setImageResource(R.drawable.icon_toolbar_navigation);

            TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            title.setText("视频直播间");
        }

    }

    /**
     * 显示流量提醒的对话框
     */
    private void showTipsDialog() {
        // Mobile data prompt. The positive button dismisses the dialog and starts playback through
        // initFragment; the negative button dismisses it and closes the activity. Both dialogs in
        // this class use the tag QuitDialog.
        final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle("流量提醒");
        reviewDianlog.setContent("您现在在非WIFI网络，是否继续观看直播？");
        reviewDianlog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode, String msg, int pos) {
                reviewDianlog.dismiss();
                // 开始播放
                initFragment();
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String msg) {
                reviewDianlog.dismiss();
                // 关闭直播间
                finish();
            }
        });
        reviewDianlog.show(getSupportFragmentManager(), "QuitDialog");
    }

    /**
     * 显示网络错误的对话框
     */
    private void showNetworkErrorDialog() {
        // Both buttons behave the same, dismissing the dialog and closing the activity, since
        // nothing can play without a network.
        final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle("网络提醒");
        reviewDianlog.setContent("您现在的网络不可以哦，请检查您的网络设置");
        reviewDianlog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode, String msg, int pos) {
                reviewDianlog.dismiss();
                // 关闭直播间
                finish();
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String msg) {
                reviewDianlog.dismiss();
                // 关闭直播间
                finish();
            }
        });
        reviewDianlog.show(getSupportFragmentManager(), "QuitDialog");
    }
}
