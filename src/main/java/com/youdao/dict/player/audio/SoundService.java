/*
 * Runs audio playback in an Android service that owns one SoundPlayback and reports everything it
 * does through in-process local broadcasts. Commands arrive either as start intents with action
 * ACTION_SOUND_CMD and a CMD_NAME extra, or as direct calls from clients that bind through
 * SoundBinder. PlaybackCallback receives events from the playback, records the last state and
 * starts or stops a progress ticker. The ticker runs on a single-thread scheduler but only posts
 * to mHandler, so each progress broadcast is built on the handler's thread. Every broadcast has
 * action ACTION_SOUND_PLAY_STATE_CHANGED and names its event in the PLAY_STATE extra.
 */
package com.youdao.dict.player.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.common.log.YLog;
import com.youdao.dict.player.model.PlaybackState;
import com.youdao.dict.player.model.QueueItem;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SoundService extends Service {
    private static final String TAG = "SoundService";
    /**
     * Delay before the first progress tick and period between ticks, both in milliseconds: ticks
     * land at 100, 1100, 2100 ms and so on after scheduling.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Event names carried in the PLAY_STATE extra; sendPlayStateBroadcast picks the extras to add
     * by matching these strings.
     */
    public static final String STATE_ON_PROGRESS = "STATE_ON_PROGRESS";
    public static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    public static final String STATE_ON_PLAYBACK_STATUS_CHANGED = "STATE_ON_PLAYBACK_STATUS_CHANGED";
    public static final String STATE_ON_METADATA_CHANGED = "STATE_ON_METADATA_CHANGED";
    public static final String STATE_ON_COMPLETION = "STATE_ON_COMPLETION";
    public static final String STATE_ON_STATE = "STATE_ON_STATE";
    public static final String STATE_ON_PLAYING = "STATE_ON_PLAYING";


    /**
     * Extra keys that sendPlayStateBroadcast writes into the outgoing intent.
     */
    public static final String ARG_ERROR = "arg_error";
    public static final String ARG_MEDIA_ITEM = "arg_media_item";
    public static final String ARG_MEDIA_ID = "arg_media_id";
    public static final String ARG_STATE = "arg_state";
    public static final String ARG_CURRENT_POSITION = "arg_current_position";
    public static final String ARG_VOICE_URL = "arg_voice_url";
    public static final String ARG_PLAYING = "arg_playing";
    public static final String ARG_DURATION = "arg_duration";
    public static final String ARG_CONTAIN_NOTIFICATION = "arg_contain_notification";
    public static final String ARG_TAG = "arg_tag";
    public static final String ARG_WARNING = "arg_warning";

    public static final String PLAY_STATE = "PLAY_STATE";

    public static final String ACTION_SOUND_PLAY_STATE_CHANGED = "com.youdao.dict.ACTION_SOUND_PLAY_STATE_CHANGED";

    /**
     * Command names expected in the CMD_NAME extra; the value sent for CMD_STATE is the string
     * CMD_RESUME, so senders must use the constant rather than its name.
     */
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String CMD_PLAY = "CMD_PLAY";
    public static final String CMD_STOP = "CMD_STOP";
    public static final String CMD_STOP_SELF = "CMD_STOP_SELF";
    public static final String CMD_PARAM = "CMD_PARAM";
    public static final String CMD_POSITION = "CMD_POSITION";
    public static final String CMD_SEEK_TO = "CMD_SEEK_TO";
    public static final String CMD_STATE = "CMD_RESUME";

    public static final String ACTION_SOUND_CMD = "com.youdao.dict.ACTION_SOUND_CMD";

    private SoundPlayback mPlayback;
    private final IBinder mSoundBinder = new SoundBinder();

    private final PlaybackCallback mPlaybackCallback = new PlaybackCallback();
    /**
     * Stays null until the first onPlaybackStatusChanged, and updateProgress sends nothing while
     * it is null.
     */
    private PlaybackState mLastPlaybackState;
    /**
     * Handler() binds to the looper of the thread that constructs the service, which is where
     * mUpdateProgressTask runs.
     */
    private final Handler mHandler = new Handler();
    /**
     * The ticker currently scheduled; each scheduleSeekbarUpdate cancels it before replacing it,
     * so at most one runs.
     */
    private ScheduledFuture<?> mScheduleFuture;
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * One thread means ticks never overlap; it is shut down in onDestroy, after which
     * scheduleSeekbarUpdate does nothing.
     */
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.d(TAG, "onCreate");
        mPlayback = new SoundPlayback(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The initial state and callback are set before start is called, so anything start reports
        // reaches PlaybackCallback.
        mPlayback.setState(0);
        mPlayback.setCallback(mPlaybackCallback);
        mPlayback.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action is ignored and the service simply returns
        // START_NOT_STICKY.
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMD_NAME);

            if (ACTION_SOUND_CMD.equals(action)){
                if (CMD_PAUSE.equals(cmd)) {
                    // Pause is only forwarded while playing, so a pause sent while idle has no
                    // effect.
                    if (mPlayback != null && mPlayback.isPlaying()) {
                        pause();
                    }
                } else if (CMD_PLAY.equals(cmd)) {
                    if (mPlayback != null) {
                        QueueItem item = intent.getParcelableExtra(CMD_PARAM);
                        // A missing position extra starts playback from 0.
                        int position = intent.getIntExtra(CMD_POSITION, 0);
                        play(item,position);
                    }
                } else if (CMD_STOP.equals(cmd)) {
                    if (mPlayback != null) {
                        mPlayback.stop(true);
                    }
                } else if (CMD_SEEK_TO.equals(cmd)) {
                    if (mPlayback != null) {
                        int tmp_position = intent.getIntExtra(CMD_POSITION,0);
                        mPlayback.seekTo(tmp_position);
                    }
                } else if (CMD_STOP_SELF.equals(cmd)) {
                    mPlayback.stop(true);
                    stopSelf();
                } else if (CMD_STATE.equals(cmd)) {
                    // Replies with a STATE_ON_STATE snapshot that echoes the caller's tag, so
                    // several requesters can tell their replies apart.
                    String tag = intent.getStringExtra(ARG_TAG);
                    if (mPlayback == null) {
                        sendPlayStateBroadcast(STATE_ON_STATE,false,-1L,-1L,null,null,tag);
                    } else {
                        // Both numbers are held in long locals so they box to Long, the type
                        // sendPlayStateBroadcast casts to at ARG_CURRENT_POSITION and
                        // ARG_DURATION.
                        long current_position = mPlayback.getCurrentStreamPosition();
                        long duration = getDuration();
                        QueueItem item = getCurrntItem();
                        if (item != null) {
                            sendPlayStateBroadcast(STATE_ON_STATE, mPlayback.isPlaying(), current_position, duration,
                                    tag);
                        } else {
                            // With no current item the reply reports not playing and -1 for both
                            // position and duration.
                            sendPlayStateBroadcast(STATE_ON_STATE, false, -1L, -1L, tag);
                        }
                    }
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver commands.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped first, then the ticker cancelled, then the executor shut down so no
        // later scheduling can start a new one.
        mPlayback.stop(true);
        stopSeekbarUpdate();
        mExecutorService.shutdown();
    }

    /**
     * Starts playback of the given item at the given position.
     */
    public void play(QueueItem queueItem,int position) {
        mPlayback.play(queueItem,position);
    }


    /**
     * Stops the playback.
     */
    public void stop() {
        mPlayback.stop(true);
    }

    /**
     * Pauses the playback.
     */
    public void pause() {
        mPlayback.pause();
    }

    /**
     * Seeking restarts the ticker even when paused, so a progress broadcast follows about 100 ms
     * later; it keeps ticking until a status change stops it.
     */
    public void seekTo(int position) {
        mPlayback.seekTo(position);
        scheduleSeekbarUpdate();
    }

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
     * The executor thread only posts mUpdateProgressTask to mHandler, so updateProgress and its
     * broadcast always run on the handler's thread.
     */
    private void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // cancel(false) lets a tick already running finish, and removeCallbacks then drops any
            // post it left queued.
            mScheduleFuture.cancel(false);
            mHandler.removeCallbacks(mUpdateProgressTask);
        }
    }

    /**
     * Positions are read as long so they box to Long for the casts in sendPlayStateBroadcast.
     */
    private void updateProgress() {
        if (mLastPlaybackState != null) {
            long currentPosition = mPlayback.getCurrentStreamPosition();
            long duration = getDuration();
            sendPlayStateBroadcast(STATE_ON_PROGRESS,currentPosition,duration);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSoundBinder;
    }


    /**
     * Receives events from SoundPlayback and turns each into ticker changes plus one broadcast.
     */
    public class PlaybackCallback implements Playback.Callback{


        @Override
        public void onCompletion() {
            // Completion is only broadcast when the current item has a media URI, the same test as
            // QueueItem.isContainMedia.
            stopSeekbarUpdate();
            QueueItem queueItem = getCurrntItem();
            if (queueItem != null && queueItem.getDescription() != null &&
                    queueItem.getDescription().getMediaUri() != null) {
                sendPlayStateBroadcast(STATE_ON_COMPLETION);
            }

        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            // Snapshot of the new state, with the current position and a speed of 1.0.
            mLastPlaybackState = new PlaybackState.Builder()
                    .setState(state, getCurrentPosition(), 1.0f)
                    .build();

            // States 0, 1, 2 and 6 stop the ticker and 3 starts it; any other value is only logged
            // and leaves the ticker as it was.
            switch (state) {
                case 0:
                case 1:
                case 2:
                case 6:
                    stopSeekbarUpdate();
                    break;
                case 3:
                    // playing: keep the progress updates running
                    scheduleSeekbarUpdate();
                    break;
                default:
                    YLog.d(TAG,"Unhandled state " + state);
            }

            // Sent for every state, handled or not; the int boxes to Integer, matching the cast in
            // sendPlayStateBroadcast.
            sendPlayStateBroadcast(STATE_ON_PLAYBACK_STATUS_CHANGED,state);
        }

        @Override
        public void onError(String error) {
            stopSeekbarUpdate();
            sendPlayStateBroadcast(STATE_ON_ERROR,error);
        }

        @Override
        public void onMetadataChanged(String mediaId) {
            sendPlayStateBroadcast(STATE_ON_METADATA_CHANGED,mediaId);
        }
    }

    /**
     * Lets a client bound in the same process get the service object and call its methods
     * directly.
     */
    public class SoundBinder extends Binder {

        public SoundService getService(){
            return SoundService.this;
        }
    }


    /**
     * values are read by position, and their types depend on the event: error and metadata take a
     * String; progress takes two Longs; status change takes an Integer; STATE_ON_STATE takes
     * Boolean, Long, Long, String. A wrong type throws ClassCastException and too few values throw
     * ArrayIndexOutOfBoundsException. Events with no branch get only PLAY_STATE.
     */
    private void sendPlayStateBroadcast(String state, Object... values){
        Intent intent = new Intent();
        intent.setAction(ACTION_SOUND_PLAY_STATE_CHANGED);
        intent.putExtra(PLAY_STATE,state);
        Bundle extras = new Bundle();
        if (STATE_ON_ERROR.equals(state)){
            intent.putExtra(ARG_MEDIA_ITEM,getCurrntItem());
            intent.putExtra(ARG_ERROR, (String)values[0]);
        }else if (STATE_ON_PROGRESS.equals(state)){
            intent.putExtra(ARG_CURRENT_POSITION,((Long)values[0]).longValue());
            intent.putExtra(ARG_DURATION, ((Long)values[1]).longValue());
            intent.putExtra(ARG_MEDIA_ITEM,getCurrntItem());
        }else if (STATE_ON_PLAYBACK_STATUS_CHANGED.equals(state)){
            intent.putExtra(ARG_MEDIA_ITEM,getCurrntItem());
            intent.putExtra(ARG_STATE, ((Integer) values[0]).intValue());
        }else if (STATE_ON_METADATA_CHANGED.equals(state)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_MEDIA_ID, (String) values[0]);
        } else if (STATE_ON_COMPLETION.equals(state)){
            intent.putExtra(ARG_MEDIA_ITEM,getCurrntItem());
        } else if (STATE_ON_STATE.equals(state)){
            intent.putExtra(ARG_MEDIA_ITEM,getCurrntItem());
            intent.putExtra(ARG_PLAYING, ((Boolean) values[0]).booleanValue());
            intent.putExtra(ARG_CURRENT_POSITION, ((Long) values[1]).longValue());
            intent.putExtra(ARG_DURATION, ((Long) values[2]).longValue());
            intent.putExtra(ARG_TAG, (String) values[3]);
        }
        intent.putExtras(extras);
        // LocalBroadcastManager delivers only to receivers registered inside this process.
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
