/*
 * Runs audio playback as a bound and started service. It handles command intents, drives a
 * MusicPlayback, and reports its events both to in-process observers and as local broadcasts.
 * Commands arrive in onStartCommand as ACTION_CMD intents whose CMD_NAME extra picks the
 * operation, and the service turns them into calls on mPlayback. MusicPlayback reports back
 * through PlaybackCallback, which updates the shared state (onPlayItem, mLastPlaybackState, the
 * list position). The callback then fans each event out through the static MusicPlayObservable and
 * sendPlayStateBroadcast. When a list is loaded, finishing one item plays the next one, and
 * network changes can pause playback or ask for a warning on mobile data.
 */
package com.youdao.dict.player.audio;

import android.app.Service;
import android.content.Intent;
import android.database.Observable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.WarningDialogActivity;
import com.youdao.dict.controller.NetworkStateManager;
import com.youdao.dict.player.model.PlaybackState;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.MusicStats;
import com.youdao.dict.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 音频播放通知服务
 */
public class MusicService extends Service implements MusicPlayback.SeekAfterPrepared,
        NetworkStateManager.NetworkStateListener {

    private static final String TAG = "MusicService";
    /**
     * Returned from onBind so that bound clients can call play, seekTo and the other public
     * methods directly.
     */
    private final IBinder mMusicBinder = new MusicBinder();
    private MusicPlayback mPlayback;
    /**
     * Registered on mPlayback in onCreate; each playback event reaches the observers and the
     * broadcasts only through this object.
     */
    private final PlaybackCallback mPlaybackCallback = new PlaybackCallback();
    private NetworkStateManager mNetworkStateManager;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * PLAY_STATE is the broadcast extra whose value is one of the STATE_ON_* names; that name
     * decides which ARG_* extras sendPlayStateBroadcast adds.
     */
    public static final String PLAY_STATE = "PLAY_STATE";
    public static final String STATE_ON_PROGRESS = "STATE_ON_PROGRESS";
    public static final String STATE_ON_PLAYBACK_STATUS_CHANGED = "STATE_ON_PLAYBACK_STATUS_CHANGED";
    public static final String STATE_ON_METADATA_CHANGED = "STATE_ON_METADATA_CHANGED";
    public static final String STATE_ON_COMPLETION = "STATE_ON_COMPLETION";
    public static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    public static final String STATE_ON_RESUME = "STATE_ON_RESUME";

    /**
     * Incoming intents are acted on only when their action equals ACTION_CMD; CMD_NAME holds one
     * of the CMD_* values, and CMD_PARAM and CMD_POSITION carry its arguments.
     */
    public static final String ACTION_CMD = "com.youdao.dict.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PLAY = "CMD_PLAY";
    public static final String CMD_STOP = "CMD_STOP";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String CMD_SEEK_TO = "CMD_SEEK_TO";
    /**
     * Senders match on the string value "CMD_STATE", so they should use this constant rather than
     * its name.
     */
    public static final String CMD_RESUME = "CMD_STATE";
    public static final String CMD_SEEK_TO_AND_PLAY = "CMD_SEEK_TO_AND_PLAY";
    public static final String CMD_STOP_SELF = "CMD_STOP_SELF";
    public static final String CMD_PARAM = "CMD_PARAM";
    public static final String CMD_POSITION = "CMD_POSITION";
    public static final String CMD_PLAY_LIST = "CMD_PLAY_LIST";
    public static final String CMD_PLAY_NEXT = "CMD_PLAY_NEXT";
    public static final String CMD_PLAY_PRE = "CMD_PLAY_PRE";
    public static final String CMD_SET_LIST = "CMD_SET_LIST";


    /**
     * Action of every local broadcast the service sends; it is delivered through
     * LocalBroadcastManager, so only receivers in this process see it.
     */
    public static final String ACTION_PLAY_STATE_CHANGED = "com.youdao.dict.ACTION_PLAY_STATE_CHANGED";
    public static final String ARG_STATE = "arg_state";
    public static final String ARG_MEDIA_ID = "arg_media_id";
    public static final String ARG_MEDIA_ITEM = "arg_media_item";
    public static final String ARG_CURRENT_POSITION = "arg_current_position";
    public static final String ARG_DURATION = "arg_duration";
    public static final String ARG_ERROR = "arg_error";
    public static final String ARG_TAG = "arg_tag";
    public static final String ARG_WARNING = "arg_warning";

    /**
     * Created on the thread that constructs the service, which is the thread onCreate runs on;
     * progress ticks from the executor are posted here so that updateProgress runs on that thread.
     */
    private final Handler mHandler = new Handler();

    public static final String ARG_PLAYING = "arg_playing";

    private MusicListManager mMusicListManager;
    /**
     * Position set by the seek-style commands and handed out exactly once by getLastPosition,
     * which resets it to 0.
     */
    private int mCurrentPosition = 0;
    /**
     * Rewritten from the ARG_WARNING extra on every ACTION_CMD intent, defaulting to true; while
     * true, playing on a non-Wi-Fi connection opens the warning dialog instead of playing.
     */
    private boolean mIsWarning;

    /**
     * Static, so observers registered here keep receiving events from whichever service instance
     * is running.
     */
    private static MusicPlayObservable mMusicPlayObservable = new MusicPlayObservable();

    /**
     * A single scheduler thread whose only task is the progress ticks; it is shut down in
     * onDestroy.
     */
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds the one active progress timer, so that stopSeekbarUpdate can cancel it before a new
     * one is started.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Stays null until the first status change, and updateProgress does nothing while it is null.
     */
    private PlaybackState mLastPlaybackState;

    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Progress is reported every 1000 ms, with the first tick 100 ms after scheduling.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    /**
     * Item last handed to mPlayback.play that has not yet reached state 3, a stop or an error;
     * play uses it to reject repeat requests for the same media.
     */
    private QueueItem onPlayItem;

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.d(TAG, "onCreate");

        // The playback object is built and wired before start() is called, so the
        // seek-after-prepare hook and the callback are in place for its first event.
        mPlayback = new MusicPlayback(this);
        mPlayback.setSeekAfterPreparedListener(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        mPlayback.setState(0);
        mPlayback.setCallback(mPlaybackCallback);
        mPlayback.start();

        // Registers for network changes, which arrive at onWifiConnect, onMobileDataConnect and
        // onNetworkDisConnect; onDestroy unregisters.
        initNetworkState();
    }

    private void initNetworkState() {
        mNetworkStateManager = new NetworkStateManager();
        mNetworkStateManager.registerNetworkListener(this, this);
    }

    /**
     * Dispatches one command per intent, and intents with another action or no CMD_NAME are
     * ignored; START_NOT_STICKY means the system does not restart the service with a null intent
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMD_NAME);

            if (ACTION_CMD.equals(action)) {
                mIsWarning = intent.getBooleanExtra(ARG_WARNING, true);
                if (CMD_PAUSE.equals(cmd)) {
                    // Pause is sent only while playing, so a pause while paused or stopped
                    // produces no state change.
                    if (mPlayback != null && mPlayback.isPlaying()) {
                        pause();
                    }

                } else if (CMD_PLAY.equals(cmd)) {
                    if (mPlayback != null) {

                        QueueItem mediaItem = intent
                                .getParcelableExtra(CMD_PARAM);
                        play(mediaItem);
                    }
                } else if (CMD_STOP.equals(cmd)) {
                    if (mPlayback != null) {
                        mPlayback.stop(true);
                    }
                } else if (CMD_SEEK_TO.equals(cmd)) {
                    if (mPlayback != null) {
                        // The value is stored as well as applied, so getLastPosition can still
                        // return it if the player seeks again after it prepares.
                        mCurrentPosition = intent.getIntExtra(CMD_PARAM, 0);
                        mPlayback.seekTo(mCurrentPosition);
                    }
                } else if (CMD_STOP_SELF.equals(cmd)) {
                    mPlayback.stop(true);

                    MusicStats.doStats(getCurrntItem(), "audio_end_play", "close");

                    // 停止当前service
                    stopSelf();

                } else if (CMD_SEEK_TO_AND_PLAY.equals(cmd)) {
                    if (mPlayback != null) {
                        QueueItem mediaItem = intent
                                .getParcelableExtra(CMD_PARAM);
                        int curPosition = intent.getIntExtra(CMD_POSITION, 0);
                        // A different or newly given media is started fresh and the seek target is
                        // saved for after preparation. The same media seeks at once when it is
                        // playing, and otherwise is replayed and then seeked. For example, a
                        // current item with URI "a" and a target with no URI compare as equal, so
                        // the current item is seeked.
                        if (unEqualURi(getCurrntItem(), mediaItem)) {
                            play(mediaItem);
                            // Set after play, so the position is waiting for getLastPosition once
                            // the new item is prepared.
                            mCurrentPosition = curPosition;
                        } else {
                            if (mPlayback.isPlaying()) {
                                mPlayback.seekTo(curPosition);
                            }else{
                                play(getCurrntItem());
                                mPlayback.seekTo(curPosition);
                            }
                        }
                    }
                } else if (CMD_RESUME.equals(cmd)) {
                    // Replies with a snapshot of the current state, and echoes the caller's tag so
                    // the caller can pick out its own reply.
                    String tag = intent.getStringExtra(ARG_TAG);
                    if (mPlayback == null) {
                        sendPlayStateBroadcast(STATE_ON_RESUME, false, -1L, -1L, null,
                                null, tag);
                    } else {
                        long currentPosition = mPlayback
                                .getCurrentStreamPosition();
                        long duration = getDuration();
                        QueueItem mediaItem = getCurrntItem();
                        if (mediaItem != null) {
                            sendPlayStateBroadcast(STATE_ON_RESUME,
                                    mPlayback.isPlaying(), currentPosition,
                                    duration, tag);
                        } else {
                            sendPlayStateBroadcast(STATE_ON_RESUME, false, -1L,
                                    -1L, tag);
                        }
                    }
                } else if (CMD_PLAY_LIST.equals(cmd)) {
                    // Replaces any existing list and starts at the given index, for example a list
                    // of 3 with position 1 plays the second item.
                    ArrayList<QueueItem> musicList = intent
                            .getParcelableArrayListExtra(CMD_PARAM);
                    int position = intent.getIntExtra(CMD_POSITION, 0);
                    // Only positions 0 to size-1 are accepted; any other leaves the list and
                    // playback unchanged.
                    if (musicList != null && !musicList.isEmpty() && position >= 0 && position < musicList.size()) {
                        mMusicListManager = new MusicListManager(musicList, position);
                        QueueItem currentItem = mMusicListManager.getCurrentItem();
                        if (currentItem != null) {
                            play(mMusicListManager.getCurrentItem());
                        }
                    }
                } else if (CMD_PLAY_NEXT.equals(cmd)) {
                    // Next and previous act only after a list was loaded; the item the manager
                    // returns goes through play, with all its network checks.
                    if (mMusicListManager != null) {
                        play(mMusicListManager.getNext());
                    }
                } else if (CMD_PLAY_PRE.equals(cmd)) {
                    if (mMusicListManager != null) {
                        play(mMusicListManager.getPre());
                    }
                } else if (CMD_SET_LIST.equals(cmd)) {
                    // Installs a new list without changing what plays, then points the list at the
                    // current item if it is found, so that next, previous and auto-advance
                    // continue from there.
                    ArrayList<QueueItem> musicList = intent
                            .getParcelableArrayListExtra(CMD_PARAM);
                    mMusicListManager = new MusicListManager(musicList);
                    QueueItem currentItem = getCurrntItem();
                    int index = mMusicListManager.indexOfMedia(currentItem);
                    if (index != -1) {
                        mMusicListManager.setCurrentItem(index);
                    }
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns true when the source has no usable URI (the item, its description or its URI is null
     * or empty). When the source has one and the target does not, it returns false. Otherwise it
     * compares the two URI strings, so "x" and "x" give false and "x" and "y" give true.
     */
    public static boolean unEqualURi(final QueueItem source, final QueueItem target) {
        boolean isUnEqual = true;
        if (source != null && source.getDescription() != null
                && source.getDescription().getMediaUri() != null
                && !TextUtils.isEmpty(source.getDescription().getMediaUri().toString())) {
            if (target != null && target.getDescription() != null
                    && target.getDescription().getMediaUri() != null
                    && !TextUtils.isEmpty(target.getDescription().getMediaUri().toString())) {
                isUnEqual = !TextUtils.equals(target.getDescription().getMediaUri().toString(), source.getDescription().getMediaUri().toString());
            } else {
                isUnEqual = false;
            }
        }
        return isUnEqual;
    }

    /**
     * Shutting down the executor makes scheduleSeekbarUpdate skip scheduling from any late
     * callback after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mPlayback.stop(true);
        mExecutorService.shutdown();
        mNetworkStateManager.unRegisterNetworkListener(this);

        // cancel the notification
        MusicNotification.clearNotification(this);
    }

    /**
     * Checks run in a fixed order. With no network it shows a toast. On mobile data with warnings
     * on it shows the warning dialog. Media different from the pending item is played, and media
     * equal to the pending item gets a playing_warning toast.
     */
    public void play(QueueItem item) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, this.getString(R.string.video_ad_play_no_network),
                    Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isConnectWifi(this) && mIsWarning) {
            musicWarning(item);
        } else if (onPlayItem == null || !QueueItem.isEqualMedia(onPlayItem, item)) {
            // Stopping the current stream with false keeps the stop from being sent to listeners
            // while it is replaced.
            if (mPlayback.isPlaying()) {
                mPlayback.stop(false);
            }
            // onPlayItem guards against repeat requests only until state 3, a stop or an error is
            // reported, which clears it.
            onPlayItem = item;
            mPlayback.play(item);
        } else {
            Toast.makeText(this, R.string.playing_warning, Toast.LENGTH_SHORT).show();
        }
    }

    public void stop() {
        mPlayback.stop(true);
    }

    public void pause() {
        mPlayback.pause();
    }

    /**
     * Restarts the progress timer so that the new position is reported within 100 ms.
     */
    public void seekTo(int position) {
        mPlayback.seekTo(position);
        scheduleSeekbarUpdate();

    }

    /**
     * Reads through to mPlayback on every call, so broadcasts and stats always use the item the
     * player currently holds.
     */
    public QueueItem getCurrntItem() {
        return mPlayback.getCurrntItem();
    }

    public int getDuration() {
        return mPlayback.getDuration();
    }

    public int getCurrentPosition() {
        return mPlayback.getCurrentStreamPosition();
    }

    /**
     * Cancels any existing timer first so that at most one periodic tick is active; nothing is
     * scheduled after the executor has been shut down.
     */
    private void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the scheduler thread and only posts, so the work in
                            // updateProgress happens on the handler's thread.
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // With false, a tick already running is not interrupted; a tick that was already
            // posted to the handler can still run once.
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Sends the same position and duration to observers and as a STATE_ON_PROGRESS broadcast.
     */
    private void updateProgress() {
        if (mLastPlaybackState == null) {
            return;
        }
        // Widened to long because sendPlayStateBroadcast unboxes progress values with a (long)
        // cast, which needs Long objects.
        long currentPosition = mPlayback.getCurrentStreamPosition();
        long duration = getDuration();

        mMusicPlayObservable.onProgress(currentPosition, duration);

        sendPlayStateBroadcast(STATE_ON_PROGRESS, currentPosition, duration);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMusicBinder;
    }

    /**
     * Local binder that hands out the service instance itself, so it serves only clients in the
     * same process.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * 监听播放状态改变
     */
    public class PlaybackCallback implements Playback.Callback {
        /**
         * Stops progress updates, then notifies observers. If the finished item has a media URI,
         * it broadcasts completion, records stats and, when a list is loaded and contains the
         * item, plays the list's next item automatically.
         */
        @Override
        public void onCompletion() {

            stopSeekbarUpdate();
            mMusicPlayObservable.onCompletion();
            QueueItem item = getCurrntItem();

            if(item != null && item.getDescription() != null){
                if(item.getDescription().getMediaUri() != null){

                    sendPlayStateBroadcast(STATE_ON_COMPLETION);

                    MusicStats.doStats(getCurrntItem(), "audio_end_play", "finish");
                    MusicStats.doStats(getCurrntItem(), "sw_audio_play_finish", null);

                    if (mMusicListManager != null) {
                        int index = mMusicListManager.indexOfMedia(item);
                        if (index != -1) {
                            mMusicListManager.setCurrentItem(index);
                            QueueItem nextMedia = mMusicListManager.getNext();

                            // Auto-advance goes through play, so on mobile data with warnings on
                            // it raises the warning dialog instead of continuing.
                            play(nextMedia);

                            MusicStats.doStats(nextMedia, "index_detail", "auto_audio");
                            MusicStats.doStats(nextMedia, "sw_audio_play_start", "auto_audio");

                        }
                    }
                }
            }

        }

        /**
         * Records the state with the current position at rate 1.0, takes per-state actions, then
         * notifies observers and broadcasts the state number.
         */
        @Override
        public void onPlaybackStatusChanged(int state) {

            mLastPlaybackState = new PlaybackState.Builder()
                    .setState(state, getCurrentPosition(), 1.0f).build();

            switch (state) {
                // State 3 syncs the list index to the item now playing, clears the pending item so
                // it can be requested again, and starts the progress timer.
                case 3:

                    if(mMusicListManager != null){

                        if(QueueItem.isContainMedia(getCurrntItem())){
                            int index = mMusicListManager.indexOfMedia(getCurrntItem());
                            if (index != -1) {
                                mMusicListManager.setCurrentItem(index);
                            }
                        }
                    }

                    onPlayItem = null;
                    scheduleSeekbarUpdate();
                    break;
                case 1:
                    // a stop ends the pending item too, so asking for it again plays it
                    onPlayItem = null;
                // Deliberate fall-through: state 1 also runs the state 2 pause stat and the timer
                // stop, state 2 records the stat and stops the timer, and states 0 and 6 only stop
                // the timer.
                case 2:
                    MusicStats.doStats(getCurrntItem(), "audio_end_play", "pause");
                case 0:
                case 6:
                    stopSeekbarUpdate();
                    break;
                default:
                    YLog.d(TAG, "Unhandled state " + state);
                    break;
            }

            mMusicPlayObservable.onPlaybackStatusChanged(state);

            sendPlayStateBroadcast(STATE_ON_PLAYBACK_STATUS_CHANGED, state);
        }


        /**
         * Records the failure, stops progress and clears the pending item before observers and
         * receivers are told, so any of them can retry at once.
         */
        @Override
        public void onError(String error) {
            MusicStats.doStats(getCurrntItem(), "audio_end_play", "fail");
            stopSeekbarUpdate();
            // the failed item is no longer pending, so asking for it again plays it
            onPlayItem = null;

            mMusicPlayObservable.onError(error);

            sendPlayStateBroadcast(STATE_ON_ERROR, error);

            QueueItem item = getCurrntItem();
            if(item != null && item.getDescription() != null){
                if(item.getDescription().getMediaUri() == null){
                }
            }
        }

        /**
         * Records an "other" end-of-play stat for the item the player holds when the media id
         * changes, then forwards the new id.
         */
        @Override
        public void onMetadataChanged(String mediaId) {
            MusicStats.doStats(getCurrntItem(), "audio_end_play", "other");

            mMusicPlayObservable.onMetadataChanged(mediaId);

            sendPlayStateBroadcast(STATE_ON_METADATA_CHANGED, mediaId);
        }
    }

    /**
     * Implements the SeekAfterPrepared hook registered on mPlayback: a stored 30000 is returned
     * once, and later calls return 0 until a command sets a new position.
     */
    @Override
    public int getLastPosition() {
        int tmp = mCurrentPosition;
        // 每次用完之后清零
        mCurrentPosition = 0;
        return tmp;
    }

    @Override
    public void onWifiConnect() {

    }

    /**
     * When playback moves to mobile data mid-stream and warnings are on, playback is paused and
     * the warning dialog opens for the current item.
     */
    @Override
    public void onMobileDataConnect() {
        if (mPlayback != null && mPlayback.isPlaying()) {
            QueueItem item = getCurrntItem();
            if (QueueItem.isContainMedia(item)) {
                if (mIsWarning) {
                    musicWarning(item);
                }
            }
        }
    }

    /**
     * Losing the network while media is playing pauses it and shows the no-network toast; nothing
     * resumes it when the connection returns.
     */
    @Override
    public void onNetworkDisConnect() {
        if (mPlayback != null && mPlayback.isPlaying()) {
            QueueItem item = getCurrntItem();
            if (QueueItem.isContainMedia(item)) {
                MusicManager.pause(this);
                Toast.makeText(this, getString(R.string.video_ad_play_no_network),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pause comes first, so audio stops while the dialog asks the user about playing on mobile
     * data.
     */
    private void musicWarning(QueueItem item) {
        MusicManager.pause(this);
        WarningDialogActivity.startWarningDialogActivity(this, item);
    }

    /**
     * Forwards each playback event to every registered observer while holding the lock on the
     * observer list.
     */
    public static class MusicPlayObservable extends
            Observable<MusicPlayObserver> {

        public void onProgress(float currentPosition, float duration) {
            synchronized (mObservers) {
                // Walking from the end means an observer that unregisters itself inside its
                // callback does not make the loop skip the next observer.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onProgress(currentPosition, duration);
                }
            }
        }

        public void onCompletion() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onCompletion();
                }
            }
        }

        void onPlaybackStatusChanged(int state) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onPlaybackStatusChanged(state);
                }
            }
        }

        void onError(String error) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onError(error);
                }
            }
        }

        void onMetadataChanged(String mediaId) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onMetadataChanged(mediaId);
                }
            }
        }
    }

    /**
     * Observers get the playback callbacks plus progress values, which arrive as floats widened
     * from the long millisecond values.
     */
    public interface MusicPlayObserver extends Playback.Callback {

        void onProgress(float currentPosition, float duration);
    }

    /**
     * The params must match the name: an error takes a String, progress takes two Longs, a status
     * change takes an Integer, metadata takes a String id, and resume takes a Boolean, two Longs
     * and a String tag. The casts throw ClassCastException on other types.
     */
    private void sendPlayStateBroadcast(String name, Object... params) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAY_STATE_CHANGED);
        intent.putExtra(PLAY_STATE, name);
        Bundle extras = new Bundle();

        // Every branch also attaches the current item, so receivers know which media the event
        // belongs to.
        if (STATE_ON_ERROR.equals(name)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_ERROR, (String) params[0]);
        } else if (STATE_ON_PROGRESS.equals(name)) {
            intent.putExtra(ARG_CURRENT_POSITION, (long) params[0]);
            intent.putExtra(ARG_DURATION, (long) params[1]);
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
        } else if (STATE_ON_PLAYBACK_STATUS_CHANGED.equals(name)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_STATE, (int) params[0]);
        } else if (STATE_ON_METADATA_CHANGED.equals(name)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_MEDIA_ID, (String) params[0]);
        } else if (STATE_ON_COMPLETION.equals(name)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
        } else if (STATE_ON_RESUME.equals(name)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_PLAYING, (boolean) params[0]);
            intent.putExtra(ARG_CURRENT_POSITION, (long) params[1]);
            intent.putExtra(ARG_DURATION, (long) params[2]);
            intent.putExtra(ARG_TAG, (String) params[3]);
        }
        intent.putExtras(extras);
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
