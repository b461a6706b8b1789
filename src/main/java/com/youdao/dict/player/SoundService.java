/*
 * Runs an Android service that owns one SoundPlayback and reports its activity to the app through
 * local broadcasts. Commands arrive either as ACTION_SOUND_CMD intents in onStartCommand or as
 * direct calls through SoundBinder, and both are forwarded to mPlayback. SoundPlayback reports
 * back through PlaybackCallback, which starts or cancels a repeating progress task and turns each
 * event into an ACTION_SOUND_PLAY_STATE_CHANGED broadcast built by sendPlayStateBroadcast. The
 * progress task ticks on a single scheduler thread but posts each tick to mHandler, so
 * updateProgress and its broadcasts run on the main thread that created the service.
 */
package com.youdao.dict.player;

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

public class SoundService extends Service implements SoundPlayback.SeekAfterPrepared {
    private static final String TAG = "SoundService";
    /**
     * Intent action that onStartCommand accepts. The command itself is the CMD_NAME extra, and its
     * argument, if there is one, is the CMD_PARAM extra.
     */
    public static final String ACTION_SOUND_CMD = "com.youdao.dict.ACTION_SOUND_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PARAM = "CMD_PARAM";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String CMD_PLAY = "CMD_PLAY";
    public static final String CMD_POSITION = "CMD_POSITION";
    public static final String CMD_SEEK_TO = "CMD_SEEK_TO";
    public static final String CMD_STOP = "CMD_STOP";
    public static final String CMD_STOP_SELF = "CMD_STOP_SELF";
    /**
     * Requests a STATE_ON_STATE broadcast with the playing flag, position and duration. The string
     * value differs from the constant's name, so senders must use the constant rather than its
     * name.
     */
    public static final String CMD_STATE = "CMD_RESUME";
    /**
     * Every outgoing broadcast carries one of the STATE_ON_* values under this key. Which ARG_*
     * extras come with it depends on that value, as sendPlayStateBroadcast shows.
     */
    public static final String PLAY_STATE = "PLAY_STATE";
    public static final String STATE_ON_STATE = "STATE_ON_STATE";
    public static final String STATE_ON_PROGRESS = "STATE_ON_PROGRESS";
    public static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    public static final String STATE_ON_PLAYING = "STATE_ON_PLAYING";
    public static final String STATE_ON_PLAYBACK_STATUS_CHANGED = "STATE_ON_PLAYBACK_STATUS_CHANGED";
    public static final String STATE_ON_METADATA_CHANGED = "STATE_ON_METADATA_CHANGED";
    public static final String STATE_ON_COMPLETION = "STATE_ON_COMPLETION";
    public static final String ACTION_SOUND_PLAY_STATE_CHANGED = "com.youdao.dict.ACTION_SOUND_PLAY_STATE_CHANGED";
    public static final String ARG_CURRENT_POSITION = "arg_current_position";
    public static final String ARG_DURATION = "arg_duration";
    public static final String ARG_STATE = "arg_state";
    public static final String ARG_ERROR = "arg_error";
    public static final String ARG_WARNING = "arg_warning";
    public static final String ARG_MEDIA_ID = "arg_media_id";
    public static final String ARG_PLAYING = "arg_playing";
    public static final String ARG_VOICE_URL = "arg_voice_url";
    public static final String ARG_CONTAIN_NOTIFICATION = "arg_contain_notification";
    public static final String ARG_TAG = "arg_tag";
    public static final String ARG_MEDIA_ITEM = "arg_media_item";
    private final IBinder mSoundBinder = new SoundBinder();
    private final PlaybackCallback mPlaybackCallback = new PlaybackCallback();
    private SoundPlayback mPlayback;
    /**
     * Stays null until the first onPlaybackStatusChanged, and until then updateProgress sends
     * nothing.
     */
    private PlaybackState mLastPlaybackState;
    private LocalBroadcastManager mLocalBroadcastManager;
    private final Handler mHandler = new Handler();
    /**
     * getLastPosition hands this out and resets it to 0, and nothing else in this class assigns
     * it.
     */
    private int mCurrentPosition = 0;
    /**
     * Progress broadcasts start 100 ms after scheduling and then repeat every 1000 ms.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;
    /**
     * Each scheduler tick posts this to mHandler, so the broadcast is built on the handler's
     * thread rather than on the executor thread.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {

        @Override
        public void run() {
            SoundService.this.updateProgress();
        }
    };
    /**
     * One worker thread. scheduleSeekbarUpdate cancels the old task before scheduling a new one,
     * so mScheduleFuture holds at most one live progress task.
     */
    private final ScheduledExecutorService mExecutorService = Executors
            .newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mScheduleFuture;

    /**
     * onBind returns this, so bound clients in the same process can call play, pause, seekTo and
     * the getters directly.
     */
    public class SoundBinder extends Binder {
        public SoundService getService() {
            return SoundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.d(TAG, "onCreate");
        mPlayback = new SoundPlayback(this);
        mPlayback.setSeekAfterPreparedListener(this);
        // Must be set before any callback fires, because every event ends in
        // mLocalBroadcastManager.sendBroadcast.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mPlayback.setState(0);
        mPlayback.setCallback(mPlaybackCallback);
        mPlayback.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. Only intents with action ACTION_SOUND_CMD are handled, and an
        // unknown CMD_NAME does nothing.
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMD_NAME);
            if (ACTION_SOUND_CMD.equals(action)) {
                // Pauses only while something is playing, so a pause command while idle makes no
                // call to the playback.
                if (CMD_PAUSE.equals(cmd)) {
                    if (mPlayback != null && mPlayback.isPlaying()) {
                        pause();
                    }
                } else if (CMD_PLAY.equals(cmd)) {
                    if (mPlayback != null) {
                        // The item comes from the CMD_PARAM extra. A playing item is stopped first
                        // so that the new one replaces it.
                        QueueItem mSong = intent.getParcelableExtra(CMD_PARAM);
                        if (mPlayback.isPlaying()) {
                            stop();
                        }
                        play(mSong);
                    }
                } else if (CMD_STOP.equals(cmd)) {
                    if (mPlayback != null) {
                        mPlayback.stop(true);
                    }
                } else if (CMD_SEEK_TO.equals(cmd)) {
                    if (mPlayback != null && mPlayback.isPlaying()) {
                        // This path seeks through mPlayback directly, so unlike seekTo() it does
                        // not reschedule the progress task. The seek is dropped when nothing is
                        // playing.
                        int position = intent.getIntExtra(CMD_PARAM, 0);
                        mPlayback.seekTo(position);
                    }
                } else if (CMD_STOP_SELF.equals(cmd)) {
                    // Playback is stopped before stopSelf, and onDestroy then stops it again and
                    // shuts down the scheduler.
                    mPlayback.stop(true);
                    stopSelf();
                } else if (CMD_STATE.equals(cmd)) {
                    String tag = intent.getStringExtra(ARG_TAG);
                    if (mPlayback == null) {
                        sendPlayStateBroadcast(STATE_ON_STATE, false, (long) -1, (long) -1, null,
                                null, tag);
                    } else {
                        // pos and duration are long locals so they box to Long, which the casts in
                        // sendPlayStateBroadcast require. The same reason explains why the -1
                        // values are cast to long.
                        long pos = mPlayback.getCurrentStreamPosition();
                        long duration = getDuration();
                        QueueItem song = getCurrntItem();
                        // With no current item, the reply reports not playing and -1 for both
                        // position and duration.
                        if (song != null) {
                            sendPlayStateBroadcast(STATE_ON_STATE, mPlayback.isPlaying(), pos,
                                    duration, tag);
                        } else {
                            sendPlayStateBroadcast(STATE_ON_STATE, false, (long) -1, (long) -1, tag);
                        }
                    }
                }
            }
        }
        // If the system kills the service, it is not asked to recreate it just to deliver a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped first and the scheduler shut down after. From then on
        // scheduleSeekbarUpdate sees isShutdown and schedules nothing.
        mPlayback.stop(true);
        mExecutorService.shutdown();
    }

    public void play(QueueItem mSong) {
        mPlayback.play(mSong);
    }

    public void stop() {
        mPlayback.stop(true);
    }

    public void pause() {
        mPlayback.pause();
    }

    /**
     * Unlike the CMD_SEEK_TO path, this restarts the progress task, so the new position is
     * reported about 100 ms later.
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
     * Cancelling first keeps only one repeating task alive. The isShutdown check avoids scheduling
     * on an executor that onDestroy has shut down, which would be rejected with an exception.
     */
    private void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(mUpdateProgressTask);
                }
            }, PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // Passing false lets a tick that is already running finish, so one more
            // mUpdateProgressTask may already be posted and can still broadcast.
            mScheduleFuture.cancel(false);
        }
    }

    private void updateProgress() {
        if (mLastPlaybackState == null) {
            return;
        }
        // These are kept as long so the values box to Long for the casts in
        // sendPlayStateBroadcast. An Integer there would throw ClassCastException.
        long currentPosition = mPlayback.getCurrentStreamPosition();
        long currentDuration = getDuration();
        sendPlayStateBroadcast(STATE_ON_PROGRESS, currentPosition, currentDuration);
    }

    public class PlaybackCallback implements Playback.Callback {

        @Override
        public void onCompletion() {
            // Progress updates stop on completion. The completion broadcast is sent only when the
            // current item has a description with a media URI.
            stopSeekbarUpdate();
            QueueItem song = getCurrntItem();
            if (song != null && song.getDescription() != null
                    && song.getDescription().getMediaUri() != null) {
                sendPlayStateBroadcast(STATE_ON_COMPLETION);
            }
        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            // Records the new state together with the current stream position before deciding
            // whether progress updates keep running.
            mLastPlaybackState = new PlaybackState.Builder().setState(state,
                    getCurrentPosition(), 1.0f).build();
            // State 3 starts the repeating progress task, and states 0, 1, 2 and 6 cancel it. Any
            // other state is only logged and leaves the task as it was. Every state is broadcast
            // afterwards.
            switch (state) {
                case 3: {
                    scheduleSeekbarUpdate();
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 6: {
                    stopSeekbarUpdate();
                    break;
                }
                default:
                    YLog.d(TAG, "Unhandled state " + state);
            }
            sendPlayStateBroadcast(STATE_ON_PLAYBACK_STATUS_CHANGED, state);
        }

        @Override
        public void onError(String error) {
            // Progress updates stop on error. The broadcast carries the error text and the current
            // item.
            stopSeekbarUpdate();
            sendPlayStateBroadcast(STATE_ON_ERROR, error);
        }

        @Override
        public void onMetadataChanged(String mediaId) {
            sendPlayStateBroadcast(STATE_ON_METADATA_CHANGED, mediaId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSoundBinder;
    }

    @Override
    public int getLastPosition() {
        // Read-once value for SoundPlayback: returns the stored position and resets it to 0, so a
        // second call with no new value in between returns 0.
        int tmp = mCurrentPosition;
        mCurrentPosition = 0;
        return tmp;
    }

    /**
     * args are positional and must match the state. STATE_ON_ERROR takes a String error,
     * STATE_ON_PROGRESS takes a Long position and a Long duration,
     * STATE_ON_PLAYBACK_STATUS_CHANGED takes an Integer state, and STATE_ON_METADATA_CHANGED takes
     * a String id. STATE_ON_STATE takes a Boolean playing flag, a Long position, a Long duration
     * and a String tag, and STATE_ON_COMPLETION takes none. Each handled state also adds
     * ARG_MEDIA_ITEM from getCurrntItem().
     */
    private void sendPlayStateBroadcast(String state, Object... args) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SOUND_PLAY_STATE_CHANGED);
        intent.putExtra(PLAY_STATE, state);
        Bundle data = new Bundle();
        if (STATE_ON_ERROR.equals(state)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_ERROR, (String) args[0]);
        } else if (STATE_ON_PROGRESS.equals(state)) {
            intent.putExtra(ARG_CURRENT_POSITION, ((Long) args[0]).longValue());
            intent.putExtra(ARG_DURATION, ((Long) args[1]).longValue());
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
        } else if (STATE_ON_PLAYBACK_STATUS_CHANGED.equals(state)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_STATE, ((Integer) args[0]).intValue());
        } else if (STATE_ON_METADATA_CHANGED.equals(state)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_MEDIA_ID, (String) args[0]);
        } else if (STATE_ON_COMPLETION.equals(state)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
        } else if (STATE_ON_STATE.equals(state)) {
            intent.putExtra(ARG_MEDIA_ITEM, getCurrntItem());
            intent.putExtra(ARG_PLAYING, ((Boolean) args[0]).booleanValue());
            intent.putExtra(ARG_CURRENT_POSITION, ((Long) args[1]).longValue());
            intent.putExtra(ARG_DURATION, ((Long) args[2]).longValue());
            intent.putExtra(ARG_TAG, (String) args[3]);
        }
        intent.putExtras(data);
        // LocalBroadcastManager delivers this only inside this process, to receivers registered
        // for ACTION_SOUND_PLAY_STATE_CHANGED.
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
