/*
 * Plays one audio item at a time through an IjkMediaPlayer on behalf of SoundService, handling
 * audio focus, a Wi-Fi lock, a partial wake lock and a headphones-unplugged receiver, and reports
 * each state change to a Callback. play either resumes a paused player of the same media by
 * seeking, or resets the player and prepares the new source with prepareAsync. Playback always
 * starts through a seek: onPrepared or a focus gain seeks to mCurrentPosition and sets
 * STATE_BUFFERING, and onSeekComplete is the only place in the class that calls start() and moves
 * to STATE_PLAYING. mPlayOnFocusGain records a pending start, and hasAudioFocus both answers the
 * focus question and sets the volume or pauses as a side effect.
 */
package com.youdao.dict.player.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.common.log.YLog;
import com.youdao.dict.player.model.MediaMetadata;
import com.youdao.dict.player.model.QueueItem;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SoundPlayback implements Playback, AudioManager.OnAudioFocusChangeListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener{

    private static final String TAG = "LocalPlayback";
    // we don't have audio focus, and can't duck (play at a low volume)
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    // we don't have focus, but can play at a low volume
    // ("ducking")
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    // we have full audio focus
    private static final int AUDIO_FOCUSED = 2;

    /**
     * A new source is prepared at this near-silent level; hasAudioFocus raises it to VOLUME_NORMAL
     * once full focus is confirmed.
     */
    public static final float VOLUME_DUCK = 0.001f;
    public static final float VOLUME_NORMAL = 1.0f;

    private final SoundService mService;
    private final WifiManager.WifiLock mWifiLock;
    private final AudioManager mAudioManager;
    private IjkMediaPlayer mMediaPlayer;
    /**
     * Compared in play to choose between resume and reload; relaxResources(true) sets it to null,
     * so the next play after a release always reloads.
     */
    private volatile String mCurrentMediaId;

    //tracker current MediaItem
    private QueueItem mItem;

    // Type of audio focus we have:
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Keeps register and unregister calls paired, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private volatile boolean mAudioNoisyReceiverRegistered;

    //effective position
    private volatile int mCurrentPosition;
    /**
     * True while a start is pending; set by play and by losing focus while playing, and cleared
     * once the seek that leads to start() has been issued.
     */
    private boolean mPlayOnFocusGain;
    private Callback mCallback;
    /**
     * Holds PlaybackStateCompat constants; it starts at 0, which is STATE_NONE.
     */
    private int mState;

    private final IntentFilter mAudioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                YLog.d(TAG  , "Headphones disconnected.");
                if (isPlaying()) {
                    // Pauses through a CMD_PAUSE intent to SoundService, the same command
                    // SoundManager.pause sends, rather than calling pause() directly.
                    Intent i = new Intent(context, SoundService.class);
                    i.setAction("com.youdao.dict.ACTION_SOUND_CMD");
                    i.putExtra("CMD_NAME", "CMD_PAUSE");
                    mService.startService(i);
                }
            }
        }
    };


    public SoundPlayback(SoundService soundService) {
        this.mService = soundService;
        this.mAudioManager = (AudioManager) soundService.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) soundService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Held from prepareAsync until relaxResources releases it.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"uAmp_lock");
    }

    @Override
    public void start() {

    }

    @Override
    public void stop(boolean notifyListeners) {
        // The STOPPED state is reported before the player is released, so listeners are notified
        // while the player still exists.
        mState = PlaybackStateCompat.STATE_STOPPED;
        //回调执行状态  stop
        if(notifyListeners && mCallback != null){
            mCallback.onPlaybackStatusChanged(mState);
        }

        // When no player exists this keeps the stored position; when one exists,
        // relaxResources(true) below sets mCurrentPosition back to 0.
        mCurrentPosition = getCurrentStreamPosition();
        //释放audioFocus
        this.giveUpAudioFocus();
        //取消广播接收
        this.unregisterAudioNoisyReceiver();
        //清理资源
        this.relaxResources(true);
    }

    @Override
    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public int getState() {
        return this.mState;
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
        // Falls back to the last stored position when no player exists, for example after a seekTo
        // with no player.
        return mMediaPlayer != null ? (int) mMediaPlayer.getCurrentPosition() : mCurrentPosition;
    }

    @Override
    public int getDuration() {
        // Returns 0 when no player exists; the player's long duration in milliseconds is narrowed
        // to int.
        return mMediaPlayer != null ? (int)mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void play(QueueItem queueItem) {

    }

    public void play(QueueItem queueItem, int currentPosition) {
        this.mItem = queueItem;
        this.mCurrentPosition = currentPosition;
        // Set before asking for focus, so a focus grant or the later onPrepared knows playback
        // should start.
        mPlayOnFocusGain = true;
        //声音焦点
        this.tryToGetAudioFocus();
        //广播接收声音变化
        this.registerAudioNoisyReceiver();
        String mediaId = queueItem.getDescription().getMediaId();
        // TextUtils.equals treats two nulls as equal; after a release mCurrentMediaId is null, so
        // any non-null media id counts as changed.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);
        if(mediaHasChanged){
            mCurrentMediaId = mediaId;
        }
        // Resume path: needs a paused state, the same media and a surviving player; pause() keeps
        // the player, but stop() and onCompletion do not.
        if(mState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && mMediaPlayer !=null){
            // Without focus nothing happens here and mPlayOnFocusGain stays true, so a later
            // AUDIOFOCUS_GAIN resumes playback.
            if(hasAudioFocus()){
                if(mPlayOnFocusGain){
                    // Seeks instead of starting; BUFFERING makes onSeekComplete call start() once
                    // the seek lands.
                    if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                        mMediaPlayer.seekTo(mCurrentPosition);
                        mState = PlaybackStateCompat.STATE_BUFFERING;
                    }
                    mPlayOnFocusGain = false;
                }
                if(mCallback != null){
                    mCallback.onPlaybackStatusChanged(mState);
                }
            }
        }else{
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            mState = PlaybackStateCompat.STATE_STOPPED;
            // With false this only releases the Wi-Fi lock; the player is reset in
            // createMediaPlayerIfNeeded instead.
            relaxResources(false); // release everything except MediaPlayer

            // The item must carry a media URI; a null URI throws NullPointerException here,
            // outside the try block.
            MediaMetadata source = new MediaMetadata.Builder()
                    .putString("android.media.metadata.MEDIA_ID", queueItem.getDescription().getMediaId())
                    .putString("__SOURCE__", queueItem.getDescription().getMediaUri().toString())
                    .build();

            try{
                // After stop() above the player is not playing, so an existing player is reset and
                // can accept a new data source.
                createMediaPlayerIfNeeded();
                mMediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
                mState = PlaybackStateCompat.STATE_BUFFERING;
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(source.getString("__SOURCE__"));
                // Returns at once; playback continues in onPrepared when preparation finishes.
                mMediaPlayer.prepareAsync();
                mWifiLock.acquire();
                mMediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
                if(mCallback!=null){
                    mCallback.onPlaybackStatusChanged(mState);
                }
            }catch (IOException ex){
                YLog.e(TAG, "Exception playing song");
                // 释放声音焦点
                giveUpAudioFocus();
                if(mCallback != null){
                    mCallback.onError(ex.getMessage());
                }
            }

        }
    }

    @Override
    public void pause() {
        // The position is saved only if the player was actually playing, so pausing during
        // buffering keeps the earlier stored position.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentPosition = (int) mMediaPlayer.getCurrentPosition();
        }
        // Keeps the player so that a later play of the same media can resume by seeking.
        relaxResources(false);
        giveUpAudioFocus();
        mState = PlaybackStateCompat.STATE_PAUSED;
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
        unregisterAudioNoisyReceiver();
    }

    @Override
    public void seekTo(int range) {
        YLog.d(TAG ,"seekTo called with " + range);

        // With no player the position is only stored and is reported by getCurrentStreamPosition.
        if(mMediaPlayer == null){
            mCurrentPosition = range;
        }else{
            // Only a playing seek switches to BUFFERING, so onSeekComplete calls start() again;
            // seeking while paused leaves the player paused.
            if(mMediaPlayer.isPlaying()){
                mState = PlaybackStateCompat.STATE_BUFFERING;
            }
            mMediaPlayer.seekTo(range);
            if(mCallback != null){
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public QueueItem getCurrntItem() {
        return this.mItem;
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
        return this.mCurrentMediaId;
    }

    private void tryToGetAudioFocus() {
        YLog.d(TAG  , "tryToGetAudioFocus");
        if (mAudioFocus != AUDIO_FOCUSED) {
            // Asks for transient focus that lets others duck; if the request is denied,
            // mAudioFocus keeps its old value.
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_FOCUSED;
            }
        }
    }

    private void giveUpAudioFocus() {
        YLog.d(TAG , "giveUpAudioFocus");
        if (mAudioFocus == AUDIO_FOCUSED) {
            // The field changes only when abandoning succeeds, so a refused abandon leaves
            // AUDIO_FOCUSED.
            if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }


    /**
     * Called by AudioManager on audio focus changes.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        YLog.d(TAG , "onAudioFocusChange. focusChange=" + focusChange);
        // Only full AUDIOFOCUS_GAIN is handled; transient gain codes fall into the final else and
        // are only logged.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // 获得音频焦点
            mAudioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // For example, LOSS_TRANSIENT_CAN_DUCK gives AUDIO_NO_FOCUS_CAN_DUCK, so hasAudioFocus
            // below keeps playing at VOLUME_DUCK; LOSS or LOSS_TRANSIENT gives
            // AUDIO_NO_FOCUS_NO_DUCK.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // 失去音频焦点
            if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                mPlayOnFocusGain = true;
            }
        } else {
            YLog.e(TAG , "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }

        // Trace of a loss while playing: mPlayOnFocusGain becomes true and hasAudioFocus calls
        // pause(); focus is not abandoned, because mAudioFocus is no longer AUDIO_FOCUSED. A later
        // GAIN seeks to the saved position, BUFFERING follows, and onSeekComplete restarts
        // playback.
        if (this.hasAudioFocus() && mPlayOnFocusGain ) {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " +
                        mCurrentPosition);
                mMediaPlayer.seekTo(mCurrentPosition);
                mState = PlaybackStateCompat.STATE_BUFFERING;
            }
            mPlayOnFocusGain = false;
        }
        // Reports on every focus change, even when mState has not changed.
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Makes sure the media player exists and has been reset. This will create the media player
     * if needed, or reset the existing media player if one already exists.
     */
    private void createMediaPlayerIfNeeded() {
        YLog.d(TAG , "createMediaPlayerIfNeeded. needed? "+ (mMediaPlayer==null));
        // Listeners and wake mode are set only when the player is created; a reset keeps them.
        if (mMediaPlayer == null) {
            mMediaPlayer = new IjkMediaPlayer();
            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mMediaPlayer.setWakeMode(mService.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
        } else {
            if (!mMediaPlayer.isPlaying()) {
                // Returns the player to its idle state so that setDataSource can follow; a playing
                // player is left untouched.
                mMediaPlayer.reset();
            }
        }
    }

    private void relaxResources(boolean releaseMediaPlayer) {
        YLog.d(TAG , "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);
        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mMediaPlayer != null) {
            // The field is cleared right away while the actual release runs elsewhere, so later
            // calls create a fresh player.
            mMediaPlayer.stop();
            releaseMediaPlayer(mMediaPlayer);
            mCurrentPosition = 0;
            mCurrentMediaId = null;
            mMediaPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private void releaseMediaPlayer(final IjkMediaPlayer player){
        // Reset and release run on a new thread, so the caller does not wait for them; the player
        // was captured before the field was cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                player.reset();
                player.release();
            }
        }).start();
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            // Registered on the service context, not LocalBroadcastManager, because
            // ACTION_AUDIO_BECOMING_NOISY is a system broadcast.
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
     * Called when media player is done playing current song.
     *
     * @see IMediaPlayer.OnCompletionListener
     */
    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        YLog.d(TAG , "onCompletion from MediaPlayer");

        // stop everything!
        relaxResources(true);
        giveUpAudioFocus();
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    /**
     * Called when media player is done preparing.
     *
     * @see IMediaPlayer.OnPreparedListener
     */
    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        YLog.d(TAG , "onPrepared from MediaPlayer");
        YLog.d(TAG , "onPrepared.");

        // For example, after play(item, 5000) with focus granted, this seeks to 5000 ms, and
        // onSeekComplete starts playback there. Without focus the prepared player stays muted at
        // VOLUME_DUCK until a gain arrives.
        if (this.hasAudioFocus() && mPlayOnFocusGain ) {
            // If we were playing when we lost focus, we need to resume playing.
            if (mMediaPlayer != null) {
                Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " +
                        mCurrentPosition);
                mMediaPlayer.seekTo(mCurrentPosition);
                mState = PlaybackStateCompat.STATE_BUFFERING;
            }
            mPlayOnFocusGain = false;
        }

        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Has side effects: with no focus it pauses a playing player, and with focus it sets the
     * volume to ducked or normal.
     */
    private boolean hasAudioFocus(){
        boolean has = false;
        if(mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK){
            if(mState == PlaybackStateCompat.STATE_PLAYING){
                pause();
            }
        }else  {
            has = true;
            // If we have audio focus but are ducking, we lower the volume
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK && mMediaPlayer != null) {
                mMediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
            } else if(mMediaPlayer != null) {
                mMediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
            }
        }
        return has;
    }
    /**
     * Called when there's an error playing media. Gives up audio focus and
     * reports the error to the callback.
     *
     * @see IMediaPlayer.OnErrorListener
     */
    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        YLog.e(TAG , "Media player error: what=" + what + ", extra=" + extra);

        // Neither the player nor mState changes here; what 1 and extra 2 would reach the callback
        // as "MediaPlayer error 1 (2)".
        this.giveUpAudioFocus();

        if (mCallback != null) {
            mCallback.onError("MediaPlayer error " + what + " (" + extra + ")");
        }
        return true; // true indicates we handled the error
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        YLog.d(TAG , "onSeekComplete from MediaPlayer:" + iMediaPlayer.getCurrentPosition());
        // Keeps the stored position in step with where the seek landed, which
        // getCurrentStreamPosition and later resumes use.
        mCurrentPosition = (int) iMediaPlayer.getCurrentPosition();
        // BUFFERING marks a pending start set by play, seekTo, onPrepared or a focus gain; in any
        // other state the seek only reports status.
        if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            mMediaPlayer.start();
            mState = PlaybackStateCompat.STATE_PLAYING;
        }

        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }
}
