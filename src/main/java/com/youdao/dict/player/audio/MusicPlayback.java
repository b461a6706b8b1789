package com.youdao.dict.player.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.player.model.MediaMetadata;
import com.youdao.dict.player.model.QueueItem;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * IjkMediaPlayer-based playback tied to audio focus, the becoming-noisy broadcast and a Wifi lock.
 * State codes are listed at mState.
 */
public class MusicPlayback implements Playback, AudioManager.OnAudioFocusChangeListener,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {

	private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
	private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
	private static final int AUDIO_FOCUSED = 2;
	/**
	 * Ducking drops to 0.001, which is close to silent rather than merely quieter.
	 */
	public static final float VOLUME_DUCK = 0.001f;
	public static final float VOLUME_NORMAL = 1.0f;

	private final MusicService mService;
	private final WifiManager.WifiLock mWifiLock;
	/**
	 * Starts unfocused. Only tryToGetAudioFocus and onAudioFocusChange raise it.
	 */
	private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
	private final AudioManager mAudioManager;
	private IjkMediaPlayer mMediaPlayer;

	/**
	 * Position in milliseconds. It is reported while no player exists and used as the seek target
	 * when playback resumes.
	 */
	private volatile int mCurrentPosition;
	private volatile String mCurrentMediaId;

	private Callback mCallback;
	private final static String TAG = "LocalPlayback";
	private final IntentFilter mAudioNoisyIntentFilter =
			new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private volatile boolean mAudioNoisyReceiverRegistered;
	// playback state: 1 stopped, 2 paused, 3 playing, 6 buffering
	private int mState;

	/**
	 * Set by onPrepared and cleared at the end of every configMediaPlayerState. It lets the first
	 * pass after preparing start the player.
	 */
	private boolean isPrepared = false;
	/**
	 * Set by play and by a non-duckable focus loss while playing. configMediaPlayerState consumes
	 * it once focus allows.
	 */
	private boolean mPlayOnFocusGain;

	public MusicPlayback(MusicService service) {
		mService = service;
		mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		WifiManager wifiManager = (WifiManager) service.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
	}

	@Override
	public void start() {

	}

	@Override
	public void stop(boolean notifyListeners) {
		mState = 1;
		if (notifyListeners && mCallback != null) {
			mCallback.onPlaybackStatusChanged(mState);
		}
		mCurrentPosition = getCurrentStreamPosition();
		// Give up Audio focus
		giveUpAudioFocus();
		unregisterAudioNoisyReceiver();
		// Relax all resources
		relaxResources(true);
		// Stop shows the notification in its paused form; it is removed only for items without the
		// notification flag.
		configureNotification(false);
	}

	@Override
	public void setState(int state) {
		this.mState = state;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentStreamPosition() {
		return mMediaPlayer != null ?
				(int) mMediaPlayer.getCurrentPosition() : mCurrentPosition;
	}

	@Override
	public int getDuration() {
		return mMediaPlayer != null ?
				(int) mMediaPlayer.getDuration() : 0;
	}

	@Override
	public void play(QueueItem item) {
		mItem = item;
		mPlayOnFocusGain = true;
		tryToGetAudioFocus();
		registerAudioNoisyReceiver();

		String mediaId = item.getDescription().getMediaId();
		// TextUtils.equals treats two nulls as equal. A new id restarts from position 0.
		boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);
		if (mediaHasChanged) {
			mCurrentPosition = 0;
			mCurrentMediaId = mediaId;
		}

		// Resumes in place only from paused with the same media and a live player. Every other
		// case prepares the source again.
		if (mState == 2 && !mediaHasChanged && mMediaPlayer != null) {
			configMediaPlayerState();
		} else {
			mState = 1;
			relaxResources(false); // release the Wifi lock and keep the current MediaPlayer for reuse
			// getMediaUri() must be non-null here, or toString() throws.
			MediaMetadata track = new MediaMetadata.Builder()
					.putString("android.media.metadata.MEDIA_ID",item.getDescription().getMediaId())
					.putString("__SOURCE__",item.getDescription().getMediaUri().toString())
					.build();
			String source = track.getString("__SOURCE__");

			try {
				createMediaPlayerIfNeeded();

				// Buffering (6) holds until onPrepared. Listeners are told only after prepareAsync
				// was issued.
				mState = 6;

				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(source);

				// Starts preparing the media player in the background. When it's done, it will call
				// our OnPreparedListener (that is, the onPrepared() method on this class, since we set
				// the listener to 'this').
				mMediaPlayer.prepareAsync();
				// If we are streaming from the internet, we want to hold a
				// Wifi lock, which prevents the Wifi radio from going to
				// sleep while the song is playing.
				mWifiLock.acquire();
				if (mCallback != null) {
					mCallback.onPlaybackStatusChanged(mState);
				}
			} catch (IOException ex) {
				YLog.e(TAG, "Exception playing song");
				giveUpAudioFocus();
				if (mCallback != null) {
					mCallback.onError(ex.getMessage());
				}
			}
		}
	}

	@Override
	public void pause() {
		// Only a playing state touches the player. State becomes paused (2) in every case.
		// relaxResources(false) keeps mMediaPlayer, so a later play() of the same item or a focus
		// gain resumes the paused player from the saved mCurrentPosition.
		if (mState == 3) {
			// Pause the media player.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentPosition = (int) mMediaPlayer.getCurrentPosition();
			}
			// while paused, give up the Wifi lock and audio focus
			relaxResources(false);
			giveUpAudioFocus();
		}
		mState = 2;
		if (mCallback != null) {
			mCallback.onPlaybackStatusChanged(mState);
		}
		unregisterAudioNoisyReceiver();
		configureNotification(false);
	}

	@Override
	public void seekTo(int position) {
		YLog.d(TAG, "seekTo called with " + position);
		if (mMediaPlayer == null) {
			// If we do not have a current media player, simply update the current position
			mCurrentPosition = position;
		} else {
			// A seek while playing moves to buffering, and onSeekComplete then restarts the
			// player. A seek while paused stays paused.
			if (mMediaPlayer.isPlaying()) {
				mState = 6;
			}
			mMediaPlayer.seekTo(position);
			if (mCallback != null) {
				mCallback.onPlaybackStatusChanged(mState);
			}
		}
	}

	@Override
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	private QueueItem mItem;

	@Override
	public QueueItem getCurrntItem() {
		return mItem;
	}

	@Override
	public void setCurrentStreamPosition(int pos) {
		this.mCurrentPosition = pos;
	}

	@Override
	public void setCurrentMediaId(String mediaId) {
		this.mCurrentMediaId = mediaId;
	}

	@Override
	public String getCurrentMediaId() {
		return mCurrentMediaId;
	}

	/**
	 * Try to get the system audio focus.
	 */
	private void tryToGetAudioFocus() {
		YLog.d(TAG, "tryToGetAudioFocus");
		if (mAudioFocus != AUDIO_FOCUSED) {
			int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocus = AUDIO_FOCUSED;
			}
		}
	}

	/**
	 * Give up the audio focus.
	 */
	private void giveUpAudioFocus() {
		YLog.d(TAG, "giveUpAudioFocus");
		if (mAudioFocus == AUDIO_FOCUSED) {
			// The state is lowered only if the system grants the abandon request.
			if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
			}
		}
	}

	private void configMediaPlayerState() {
		YLog.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);
		// Without focus and without ducking nothing is started. mPlayOnFocusGain stays set, so a
		// later focus gain resumes playback.
		if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
			// If we don't have audio focus and can't duck, we have to pause,
			if (mState == 3) {
				pause();
			}
		} else {  // we have audio focus:
			if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK && mMediaPlayer != null) {
				mMediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
			} else {
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
				}
			}
			// If we were playing when we lost focus, we need to resume playing.
			if (mPlayOnFocusGain) {
				// Starts when the player is idle, or on the first pass after onPrepared.
				if (mMediaPlayer != null && (!mMediaPlayer.isPlaying()||isPrepared)) {
					YLog.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " +
							mCurrentPosition);
					int tmpSeekPostion = 0;
					// A positive position from the SeekAfterPrepared listener takes priority over
					// mCurrentPosition.
					if (mListener != null) {
						tmpSeekPostion = mListener.getLastPosition();
					}
					if (tmpSeekPostion > 0) {
						mMediaPlayer.seekTo(tmpSeekPostion);
						mState = 6;
					} else {
						// Starts directly only when the player already sits at the saved position.
						// Otherwise it seeks, and onSeekComplete starts from state 6. Example:
						// saved 30000 ms on a freshly prepared player at 0 gives a seek to 30000.
						if (mCurrentPosition == mMediaPlayer.getCurrentPosition()) {
							mMediaPlayer.start();
							mState = 3;
						} else {
							mMediaPlayer.seekTo(mCurrentPosition);
							mState = 6;
						}
					}
					configureNotification(true);
				}

				// Cleared even when there was no player to start.
				mPlayOnFocusGain = false;
			}
		}
		isPrepared = false;
		if (mCallback != null) {
			mCallback.onPlaybackStatusChanged(mState);
		}
	}

	private void configureNotification(boolean show) {
		// Without a media item the notification is left as it is.
		if (QueueItem.isContainMedia(mItem)) {
			if (mItem.getDescription().hasNotification()) {
				MusicNotification.showNotification(mService, show, mItem);
			} else {
				MusicNotification.clearNotification(mService);
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		YLog.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			// We have gained focus:
			mAudioFocus = AUDIO_FOCUSED;

		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
				focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
				focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			// We have lost focus. If we can duck (low playback volume), we can keep playing.
			// Otherwise, we need to pause the playback.
			boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
			mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

			// If we are playing, we need to reset media player by calling configMediaPlayerState
			// with mAudioFocus properly set.
			if (mState == 3 && !canDuck) {
				// If we don't have audio focus and can't duck, we save the information that
				// we were playing, so that we can resume playback once we get the focus back.
				mPlayOnFocusGain = true;
			}
		} else {
			YLog.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
		}
		// Runs for every focus change, including ignored codes.
		configMediaPlayerState();
	}

	/**
	 * Called when MediaPlayer has completed a seek
	 *
	 * @param mp the MediaPlayer that issued the seek operation
	 */
	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		YLog.d(TAG, "onSeekComplete from MediaPlayer:" + mp.getCurrentPosition());
		mCurrentPosition = (int) mp.getCurrentPosition();
		// Only a seek issued while buffering resumes playback.
		if (mState == 6) {
			mMediaPlayer.start();
			mState = 3;
		}
		if (mCallback != null) {
			mCallback.onPlaybackStatusChanged(mState);
		}
	}

	/**
	 * Called when media is ready to be played
	 *
	 * @param mp the MediaPlayer that is ready for playback
	 */
	@Override
	public void onPrepared(IMediaPlayer mp) {
		YLog.d(TAG, "onPrepared from MediaPlayer");
		isPrepared = true;
		configMediaPlayerState();
	}

	/**
	 * Called when we've finished playing the current song.
	 *
	 * @param mp the MediaPlayer that reached the end of the file
	 */
	@Override
	public void onCompletion(IMediaPlayer mp) {
		YLog.d(TAG, "onCompletion from MediaPlayer");
		// The media player finished playing the current song, so we release it.
		relaxResources(true);
		giveUpAudioFocus();
		// notify that playback has completed
		if (mCallback != null) {
			mCallback.onCompletion();
		}
		// relaxResources(true) has reset the position to 0, so replaying the same item starts from
		// the beginning unless the listener supplies a position.
		configureNotification(false);
	}

	/**
	 * Called when there's an error playing media. We give up audio focus
	 * and report the error to the callback.
	 *
	 * @param mp the MediaPlayer that had the error
	 * @param what the type of error that has occurred
	 * @param extra an extra code, specific to the error. Typically
	 * implementation dependant
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		YLog.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
		giveUpAudioFocus();
		// Notify the user
		if (mCallback != null) {
			mCallback.onError("MediaPlayer error " + what + " (" + extra + ")");
		}
		configureNotification(false);
		// Returning true reports the error as handled.
		return true;
	}

	private void createMediaPlayerIfNeeded() {
		YLog.d(TAG, "createMediaPlayerIfNeeded. needed? " + (mMediaPlayer == null));
		if (mMediaPlayer == null) {
			mMediaPlayer = new IjkMediaPlayer();
			// Make sure the media player will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to sleep while the
			// song is playing, causing playback to stop.
			mMediaPlayer.setWakeMode(mService.getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's ready preparing,
			// and when it's done playing:
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
		} else {
			// Returns the reused player to idle so setDataSource can be called again.
			mMediaPlayer.reset();
		}
	}

	/**
	 * Releases resources used for playback: the Wifi lock and possibly
	 * the MediaPlayer. The MediaPlayer reference is dropped only when it is released.
	 *
	 * @param releaseMediaPlayer Indicates whether the Media Player should also
	 * be released or not
	 */
	private void relaxResources(boolean releaseMediaPlayer) {
		YLog.d(TAG, "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);
		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mMediaPlayer != null) {
			mMediaPlayer.stop();
			releaseMediaPlayer(mMediaPlayer);
			// A released player loses its position.
			mCurrentPosition = 0;
			mMediaPlayer = null;
		}
		// we can also release the Wifi lock, if we're holding it
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	/**
	 * Reset and release run on a separate thread. The caller has already cleared the field, so
	 * this instance is not used again.
	 */
	private void releaseMediaPlayer(final IjkMediaPlayer player) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				player.reset();
				player.release();
			}
		}).start();
	}

	private void registerAudioNoisyReceiver() {
		// The flag prevents registering twice; unregistering a receiver that is not registered
		// throws.
		if (!mAudioNoisyReceiverRegistered) {
			mService.registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
			mAudioNoisyReceiverRegistered = true;
		}
	}

	private void unregisterAudioNoisyReceiver() {
		if (mAudioNoisyReceiverRegistered) {
			mService.unregisterReceiver(mAudioNoisyReceiver);
			mAudioNoisyReceiverRegistered = false;
		}
	}

	/**
	 * Helper class for listening for when headphones are unplugged (or the audio
	 * will otherwise cause playback to become "noisy").
	 */
	private final BroadcastReceiver mAudioNoisyReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
						YLog.d(TAG, "Headphones disconnected.");
						// The pause goes through MusicService as the same CMD_PAUSE command the
						// notification button sends.
						if (isPlaying() ) {
							// Pause the playback
							Intent i = new Intent(context, MusicService.class);
							i.setAction("com.youdao.dict.ACTION_CMD");
							i.putExtra("CMD_NAME", "CMD_PAUSE");
							mService.startService(i);
						}
					}
				}
	};


	/**
	 * Supplies the position to seek to once the player is prepared. Values of 0 or below mean
	 * none.
	 */
	public interface SeekAfterPrepared{
		public int getLastPosition();
	}

	private SeekAfterPrepared mListener;

	public void setSeekAfterPreparedListener(SeekAfterPrepared listener) {
		this.mListener = listener;
	}

}
