/*
 * A clickable view plays one local or online AAC audio through AACPlayer and toggles play and stop
 * on each tap. It animates an icon and counts seconds while playing. Player callbacks set
 * mIsPlaying and post messages to mHandler, which does all animation and timer text work. setAudio
 * must be called before taps do anything, and setAudioLength sets the duration shown when idle and
 * the limit of the count. Saved state is a plain Bundle, and restoring rebuilds the player from
 * the saved target without resuming playback.
 */
package com.youdao.publish.view;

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

import com.youdao.publish.R;
import com.youdao.ysdk.media.AACPlayer;
import com.youdao.ysdk.media.AACPlayerCallback;
import com.youdao.ysdk.media.AACPlayerConfig;

public class PublishAudioPlayer extends RelativeLayout {

	private AACPlayer mPlayer;
	
	private ImageView mAudio;
	private TextView mTimer;
	
	private IAudioPlayerActionListener mActionListener;
	
	/**
	 * Set only by the player callbacks, so it follows what the player reports, not what was asked.
	 */
	private boolean mIsPlaying = false;
	/**
	 * Seconds shown while playing; reset to 0 on each play and capped by mAudioLength.
	 */
	private long mSeconds = 0;
	
	private AnimationDrawable mAudioAnim;
	
	private static final int MSG_UPDATE_TIME = 1;
	private static final int MSG_STOP_ANIM = 2;
	private static final int MSG_START_ANIM = 3;
	private static final int MSG_RESET_TIME = 4;
	
	private String mAudioTarget;
	private boolean mIsOnlineTarget;
	
	/**
	 * While 0, the timer never counts up.
	 */
	private long mAudioLength = 0;
	
	public PublishAudioPlayer(Context context) {
		super(context);
		init();
	}

	public PublishAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PublishAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setBackgroundResource(R.drawable.ic_publish_player_bg);
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_audio_player, this, true);
		mAudio = (ImageView) findViewById(R.id.audio);
		mTimer = (TextView) findViewById(R.id.timer);
		// The layout's image must carry an AnimationDrawable for this cast; it starts stopped so
		// an idle view is still.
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
	 * Does nothing before setAudio; it only asks the player, and mIsPlaying changes when the
	 * callbacks arrive.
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
	
	/**
	 * Each call makes a new AACPlayer whose callbacks update this view.
	 */
	public void setAudio(final String audioTarget, final boolean isOnline) {
		mAudioTarget = audioTarget;
		mIsOnlineTarget = isOnline;
		
		AACPlayerConfig config = new AACPlayerConfig(audioTarget, isOnline);
		config.setPlayerCallback(new AACPlayerCallback() {
			
			@Override
			public void playerStopped(int perf) {
				mIsPlaying = false;
				// Stopping halts the animation and, through MSG_RESET_TIME, shows the full length
				// again.
				mHandler.sendEmptyMessage(MSG_STOP_ANIM);
				mHandler.sendEmptyMessage(MSG_RESET_TIME);
				// A local copy means the null check and the call see the same listener.
				IAudioPlayerActionListener listener = mActionListener;
				if (listener != null) {
					listener.onAudioStop();
				}
			}
			
			@Override
			public void playerStarted() {
				mIsPlaying = true;
				mHandler.sendEmptyMessage(MSG_START_ANIM);
				// Removing a pending tick first keeps a repeat start from running two one-second
				// tick chains.
				mHandler.removeMessages(MSG_UPDATE_TIME);
				mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
				IAudioPlayerActionListener listener = mActionListener;
				if (listener != null) {
					listener.onAudioPlay();
				}
			}
			
			@Override
			public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
			}
			
			@Override
			public void playerException(Throwable t) {
				// A failure is handled like a stop, then logged.
				mIsPlaying = false;
				mHandler.sendEmptyMessage(MSG_STOP_ANIM);
				mHandler.sendEmptyMessage(MSG_RESET_TIME);
				IAudioPlayerActionListener listener = mActionListener;
				if (listener != null) {
					listener.onAudioStop();
				}
				Log.e(PublishAudioPlayer.class.getSimpleName(), "error occured while playing audio", t);
			}
		});
		
		mPlayer = new AACPlayer(config);
	}
	
	private void increateTime() {
		// E.g. length 5: ticks show 1" to 5", then the text stays at 5".
		if (mSeconds < mAudioLength) {
			mSeconds++;
			updateTime(mSeconds);
		}
	}
	
	private void updateTime(long seconds) {
		mTimer.setText(seconds + "\"");
	}
	
	public void setAudioLength(long audioLength) {
		this.mAudioLength = audioLength;
		// While playing, the running count is not overwritten.
		if (!mIsPlaying) {
			updateTime(mAudioLength);
		}
	}
	
	/**
	 * The no-argument Handler uses the looper of the thread that builds the view, so view updates
	 * run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIME: {
				// The first tick, sent at start, shows 1". The tick then reschedules every 1000 ms
				// until mIsPlaying is false.
				if (mIsPlaying) {
					increateTime();
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
				}
				break;
			}
			case MSG_STOP_ANIM: {
				mAudioAnim.stop();
				break;
			}
			case MSG_START_ANIM: {
				mAudioAnim.start();
				break;
			}
			case MSG_RESET_TIME: {
				// mIsPlaying is already false here, so this shows the full length.
				setAudioLength(mAudioLength);
				break;
			}
			}
		}
	};
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is dropped and this Bundle is returned instead.
		super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putLong("seconds", mSeconds);
		state.putLong("audioLength", mAudioLength);
		state.putBoolean("isPlaying", mIsPlaying);
		state.putString("audioTarget", mAudioTarget);
		state.putBoolean("isOnlineTarget", mIsOnlineTarget);
		return state;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A Bundle is not a View saved state, so null goes to the superclass in its place.
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle bundle = (Bundle) state;
			mSeconds = bundle.getLong("seconds");
			mAudioLength = bundle.getLong("audioLength");
			// Playback is not resumed, so forcing false makes setAudioLength show the full length.
			mIsPlaying = false;
			mAudioTarget = bundle.getString("audioTarget");
			mIsOnlineTarget = bundle.getBoolean("isOnlineTarget");
			
			// The player object is not saved, so it is rebuilt from the saved target.
			setAudio(mAudioTarget, mIsOnlineTarget);
			setAudioLength(mAudioLength);
		}
	}

	public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
		this.mActionListener = l;
	}
	
	
}
