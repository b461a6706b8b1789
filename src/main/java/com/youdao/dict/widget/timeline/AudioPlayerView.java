/*
 * A clickable view that plays one AAC audio target and shows an animated speaker icon with a
 * seconds counter. setAudio builds an AACPlayer whose callbacks set mIsPlaying, tell the listener,
 * and post messages to mHandler, which starts or stops the animation and updates the timer text.
 * While playing, the counter counts up once a second from zero and stops at the set length. When
 * playback stops or fails, the timer shows the full length again. Tapping the view toggles
 * playback, and the saved state lets the player be rebuilt after a restore.
 */
package com.youdao.dict.widget.timeline;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.ysdk.media.AACPlayer;
import com.youdao.ysdk.media.AACPlayerCallback;
import com.youdao.ysdk.media.AACPlayerConfig;

public class AudioPlayerView extends RelativeLayout {

    public interface IAudioPlayerActionListener {
        void onAudioPlay();
        void onAudioStop();
    }

    /**
     * Message codes for mHandler. The player callbacks post these so that the animation and timer
     * text are only changed from the handler's thread.
     */
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_STOP_ANIM   = 2;
    private static final int MSG_START_ANIM  = 3;
    private static final int MSG_RESET_TIME  = 4;

    private IAudioPlayerActionListener mActionListener;

    private ImageView mAudio;
    private TextView mTimer;
    private AACPlayer mPlayer;
    private boolean mIsPlaying = false;
    private long mSeconds = 0;
    private long mAudioLength = 0;
    private String mAudioTarget;
    private boolean mIsOnlineTarget;

    private AnimationDrawable mAudioAnim;
    /**
     * The MSG_UPDATE_TIME message posts itself again every 1000 ms, but only while mIsPlaying is
     * true, so the tick loop ends at the first tick after playback stops.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    if (mIsPlaying) {
                        increateTime();
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    }
                    break;
                case MSG_STOP_ANIM:
                    mAudioAnim.stop();
                    break;
                case MSG_START_ANIM:
                    mAudioAnim.start();
                    break;
                case MSG_RESET_TIME:
                    setAudioLength(mAudioLength);
                    break;
            }
        }
    };

    public AudioPlayerView(Context context) {
        super(context);
        init();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_audio_player, this, true);

        mAudio = (ImageView) findViewById(R.id.audio);
        mTimer = (TextView) findViewById(R.id.timer);

        // The layout's audio ImageView must hold an AnimationDrawable, or this cast throws. The
        // animation is stopped so the icon stays still until playback starts.
        mAudioAnim = (AnimationDrawable) mAudio.getDrawable();
        mAudioAnim.stop();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrStop();
            }
        });
    }

    /**
     * Does nothing until setAudio has created a player. mIsPlaying is not changed here; the player
     * callbacks set it. The counter is reset to zero before a start so it counts up from 0.
     */
    private synchronized void playOrStop() {
        if (mPlayer != null) {
            if (mIsPlaying) {
                mPlayer.stop();
            } else {
                mSeconds = 0;
                mPlayer.start();
            }
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void setAudio(String target, boolean isOnlineTarget) {
        mAudioTarget = target;
        mIsOnlineTarget = isOnlineTarget;
        final AACPlayerConfig config = new AACPlayerConfig(target, isOnlineTarget);
        config.setPlayerCallback(new AACPlayerCallback() {

            @Override
            public void playerStopped(int perf) {
                mIsPlaying = false;
                mHandler.sendEmptyMessage(MSG_STOP_ANIM);
                mHandler.sendEmptyMessage(MSG_RESET_TIME);
                // The listener is copied into a local so the null check and the call use the same
                // reference even if it is replaced in between.
                IAudioPlayerActionListener l = mActionListener;
                if (null != l) {
                    l.onAudioStop();
                }
            }

            @Override
            public void playerStarted() {
                mIsPlaying = true;
                mHandler.sendEmptyMessage(MSG_START_ANIM);
                // Pending ticks are removed first. Otherwise a quick restart could leave two tick
                // loops running, and the counter would move twice per second.
                mHandler.removeMessages(MSG_UPDATE_TIME);
                mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                IAudioPlayerActionListener l = mActionListener;
                if (null != l) {
                    l.onAudioPlay();
                }
            }

            @Override
            public void playerException(Throwable t) {
                mIsPlaying = false;
                mHandler.sendEmptyMessage(MSG_STOP_ANIM);
                mHandler.sendEmptyMessage(MSG_RESET_TIME);
                IAudioPlayerActionListener l = mActionListener;
                if (null != l) {
                    l.onAudioStop();
                }
                Log.e("PublishAudioPlayer", "error occured while playing audio", t);
            }

            @Override
            public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {

            }
        });

        // Any earlier player is stopped before it is replaced, so two targets never play at once.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayer = new AACPlayer(config);
    }

    /**
     * The counter stops at the length. With length 3, the ticks show 1, 2, 3 and then stay at 3
     * while playback goes on.
     */
    private void increateTime() {
        if (mSeconds < mAudioLength) {
            mSeconds++;
            updateTime(mSeconds);
        }
    }

    private void updateTime(long seconds) {
        // Shows the number followed by a double quote, for example 12".
        mTimer.setText(seconds + "\"");
    }

    public void setAudioLength(long seconds) {
        mAudioLength = seconds;
        // While playing, the tick loop owns the text. A new length appears once playback stops,
        // through MSG_RESET_TIME.
        if (!mIsPlaying) {
            updateTime(mAudioLength);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is thrown away. Only this Bundle of playback fields is returned,
        // and it comes back as the Parcelable in onRestoreInstanceState.
        super.onSaveInstanceState();

        Bundle args = new Bundle();
        args.putLong("seconds", mSeconds);
        args.putLong("audioLength", mAudioLength);
        args.putBoolean("isPlaying", mIsPlaying);
        args.putString("audioTarget", mAudioTarget);
        args.putBoolean("isOnlineTarget", mIsOnlineTarget);
        return args;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle args = (Bundle) state;
            mSeconds = args.getLong("seconds");
            mAudioLength = args.getLong("audioLength");
            // The fresh player built below is idle, so the view starts out not playing.
            mIsPlaying = false;
            mAudioTarget = args.getString("audioTarget");
            mIsOnlineTarget = args.getBoolean("isOnlineTarget");
            // The player is rebuilt from the saved target. Because mIsPlaying is false,
            // setAudioLength then shows the full length. The restored mSeconds is reset to zero on
            // the next play.
            setAudio(mAudioTarget, mIsOnlineTarget);
            setAudioLength(mAudioLength);
        }
    }

    /**
     * The listener is called from the player callbacks whenever playback starts, stops or fails.
     */
    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mActionListener = l;
    }
}
