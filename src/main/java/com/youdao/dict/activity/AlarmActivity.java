/*
 * Full-screen alarm that vibrates and loops the default alarm ringtone when it opens, then lets
 * the user either jump into a live lesson or dismiss it. User, lesson and video details come from
 * intent extras and are passed unchanged to LiveActivity. The back key is ignored, so leaving goes
 * through one of the two actions, and every finish uses a fade transition. onDestroy releases the
 * player and stops the vibration.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.player.video.LiveActivity;
import com.youdao.dict.statistics.Stats;

public class AlarmActivity extends Activity {
    private String mCourseId = "1011";
    private String mLessonId = "9";
    private String mSubLessonId = "7";
    private String mTechUserId;
    private String mNickName;
    private String mChannel;
    private String mPostId;
    private String mTopicId;

    private String mVideoUrl;

    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        mMediaPlayer = new MediaPlayer();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Stats.doStatistics(new Stats.Builder().put("action", "alarm_live").build());

        Intent di = getIntent();
        // Each extra replaces its field, so a missing key leaves that field null even where a
        // default was set above.
        if (di != null) {
            mTechUserId = di.getStringExtra("userId");
            mNickName = di.getStringExtra("nickName");
            mChannel = di.getStringExtra("channel");
            mCourseId = di.getStringExtra("courseId");
            mLessonId = di.getStringExtra("lessonId");
            mSubLessonId = di.getStringExtra("subLessonId");
            mPostId = di.getStringExtra("postId");
            mTopicId = di.getStringExtra("topicId");
            mVideoUrl = di.getStringExtra("videoUrl");
        }
        vibrate();
        ring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
        mVibrator.cancel();
    }

    private void vibrate() {
        // 600 * 1000 ms is ten minutes of vibration unless onDestroy cancels it first.
        mVibrator.vibrate(600 * 1000);
    }

    private void ring() {
        if (!mMediaPlayer.isPlaying() && !mMediaPlayer.isLooping()) {
            try {
                Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                mMediaPlayer.setDataSource(this, ringtone);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The ringtone plays only when the notification stream is audible, and it loops on
                // that stream until the player is released.
                if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
            }
        }
    }

    public void openToLiveRoom(View view) {
        // Without a user id no live room is opened, but the alarm still closes.
        if (mTechUserId != null) {
            LiveActivity.startToLiveActivity(this, mTechUserId, mNickName, mChannel,
                    mCourseId, mLessonId, mSubLessonId, mVideoUrl, mTopicId, mPostId);
        }
        finish();
    }

    public void cancel(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
    }
}
