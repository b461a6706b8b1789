/*
 * Gives the app one entry point for driving the music playback service and for hearing back from
 * it. Each static command method builds an explicit intent for MusicService with action
 * com.youdao.dict.ACTION_CMD. It names the command in the CMD_NAME extra and delivers it with
 * startService, so the caller gets no result. Results flow the other way: the service's local
 * broadcasts with action ACTION_PLAY_STATE_CHANGED reach the MusicReceiver registered by
 * registerLister, which turns each PLAY_STATE value into a MusicListener callback. A static list
 * of InfolineElement is also held here as process-wide state that any caller can set, read or
 * clear.
 */
package com.youdao.dict.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;

import com.youdao.common.log.YLog;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.List;

public class MusicManager extends IMusic {

    private static final String TAG = "MusicManager";
    private BroadcastReceiver mReceiver;
    /**
     * Static, so it is shared by all MusicManager instances; the setter stores the caller's list
     * reference as given, and the getter returns null until it is set or after it is cleared.
     */
    private static List<InfolineElement> infoDetailElements;

    @Override
    public void registerLister(Context context, MusicListener musicListener) {
        // A null listener is rejected up front because MusicReceiver calls it on every broadcast
        // without checking.
        if (musicListener == null) {
            throw new IllegalArgumentException("musicListener should not be null");
        }
        // Only the most recent receiver is kept, so an earlier one is unregistered first.
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        mReceiver = new MusicReceiver(musicListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.youdao.dict.ACTION_PLAY_STATE_CHANGED");
        // LocalBroadcastManager only delivers broadcasts sent through it inside this process, so
        // the receiver hears only in-app state broadcasts and never system-wide ones.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void unRegisterListener(Context context) {
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
    }

    public static void setInfoDetailElements(List<InfolineElement> infoDetailElements) {
        MusicManager.infoDetailElements = infoDetailElements;
    }

    public static void clearInfoDetailElements() {
        infoDetailElements = null;
    }

    public static List<InfolineElement> getInfoDetailElements() {
        return infoDetailElements;
    }

    /**
     * Sends a single QueueItem in CMD_PARAM; QueueItem is Parcelable, since lists of it go through
     * putParcelableArrayListExtra. No arg_warning extra is added, so whatever default the service
     * uses for a missing value applies.
     */
    public static void play(Context context, QueueItem queueItem) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_PARAM", queueItem);
        intent.putExtra("CMD_NAME", "CMD_PLAY");
        context.startService(intent);
    }

    /**
     * Same command as play, but with arg_warning explicitly set to false.
     */
    public static void playWithoutWarning(Context context, QueueItem queueItem) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_PARAM", queueItem);
        intent.putExtra("CMD_NAME", "CMD_PLAY");
        intent.putExtra("arg_warning", false);
        context.startService(intent);
    }

    /**
     * The target position is sent as an int in CMD_PARAM, while progress broadcasts report
     * positions as long values.
     */
    public static void seekTo(Context context, int pos) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_PARAM", pos);
        intent.putExtra("CMD_NAME", "CMD_SEEK_TO");
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_NAME", "CMD_STOP");
        context.startService(intent);
    }

    public static void pause(Context context) {
        Intent notificationIntent = new Intent(context, MusicService.class);
        notificationIntent.setAction("com.youdao.dict.ACTION_CMD");
        notificationIntent.putExtra("CMD_NAME", "CMD_PAUSE");
        context.startService(notificationIntent);
    }

    public static void stopSelf(Context context) {
        Intent notificationIntent = new Intent(context, MusicService.class);
        notificationIntent.setAction("com.youdao.dict.ACTION_CMD");
        notificationIntent.putExtra("CMD_NAME", "CMD_STOP_SELF");
        context.startService(notificationIntent);
    }

    /**
     * The arg_tag extra sent here uses the same key that the STATE_ON_RESUME branch of the
     * receiver reads and passes to getMediaState, so the tag lets a caller recognise the state it
     * asked for.
     */
    public static void getState(Context context, String tag) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("arg_tag", tag);
        intent.putExtra("CMD_NAME", "CMD_STATE");
        context.startService(intent);
    }

    /**
     * CMD_PARAM carries a whole list here but a single item or an int in other commands, so the
     * service has to read it according to CMD_NAME; startIndex travels separately in CMD_POSITION.
     */
    public static void play(Context context, ArrayList<QueueItem> mediaList, int startIndex) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_POSITION", startIndex);
        intent.putParcelableArrayListExtra("CMD_PARAM", mediaList);
        intent.putExtra("CMD_NAME", "CMD_PLAY_LIST");
        context.startService(intent);
    }

    public static void playNext(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_NAME", "CMD_PLAY_NEXT");
        context.startService(intent);
    }

    public static void playPre(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_NAME", "CMD_PLAY_PRE");
        context.startService(intent);
    }

    /**
     * Combines a queue position in CMD_POSITION with the item in CMD_PARAM and an explicit warning
     * choice, unlike play, which leaves arg_warning unset.
     */
    public static void seekToAndPlay(Context context, int index, QueueItem queueItem, boolean withWarning) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_POSITION", index);
        intent.putExtra("CMD_PARAM", queueItem);
        intent.putExtra("CMD_NAME", "CMD_SEEK_TO_AND_PLAY");
        intent.putExtra("arg_warning", withWarning);
        context.startService(intent);
    }

    /**
     * Sends only the list, with no CMD_POSITION, unlike the list form of play.
     */
    public static void setList(Context context, ArrayList<QueueItem> mediaList) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.youdao.dict.ACTION_CMD");
        intent.putExtra("CMD_NAME", "CMD_SET_LIST");
        intent.putParcelableArrayListExtra("CMD_PARAM", mediaList);
        context.startService(intent);
    }

    /**
     * An inner, non-static class, so each receiver keeps a reference to the MusicManager that
     * created it as well as to its listener.
     */
    private class MusicReceiver extends BroadcastReceiver {

        private MusicListener musicListener;

        public MusicReceiver(MusicListener musicListener) {
            this.musicListener = musicListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.youdao.dict.ACTION_PLAY_STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("PLAY_STATE");
                // The media item is read before the branch and passed to every callback as is; if
                // the broadcast carries no item, listeners receive null.
                QueueItem queueItem = intent.getParcelableExtra("arg_media_item");
                if ("STATE_ON_ERROR".equals(state)) {
                    String errorMsg = intent.getStringExtra("arg_error");
                    musicListener.onError(queueItem, errorMsg);

                } else if ("STATE_ON_PROGRESS".equals(state)) {
                    // A value of -1 means the broadcast lacked that extra, so listeners should
                    // treat negative positions or durations as unknown.
                    long pos = intent.getLongExtra("arg_current_position", -1);
                    long duration = intent.getLongExtra("arg_duration", -1);
                    musicListener.onProgress(queueItem, pos, duration);

                } else if ("STATE_ON_PLAYBACK_STATUS_CHANGED".equals(state)) {
                    // A missing arg_state gives -1, which matches no case and lands in the default
                    // branch. Only STOPPED, PAUSED and PLAYING reach the listener; any other
                    // PlaybackStateCompat state, such as buffering, is just logged.
                    int stateInt = intent.getIntExtra("arg_state", -1);
                    switch (stateInt) {
                        case PlaybackStateCompat.STATE_STOPPED:
                            musicListener.onStop(queueItem);
                            break;

                        case PlaybackStateCompat.STATE_PAUSED:
                            musicListener.onPause(queueItem);
                            break;

                        case PlaybackStateCompat.STATE_PLAYING:
                            musicListener.onPlay(queueItem);
                            YLog.d(TAG, "music playing state ");
                            break;

                        default:
                            YLog.d(TAG, "Unhandled state " + stateInt);
                    }

                } else if ("STATE_ON_METADATA_CHANGED".equals(state)) {
                    String mediaId = intent.getStringExtra("arg_media_id");
                    musicListener.onMetadataChanged(queueItem, mediaId);

                } else if ("STATE_ON_COMPLETION".equals(state)) {
                    musicListener.onCompletion(queueItem);
                } else if ("STATE_ON_RESUME".equals(state)) {

                    // This branch answers a CMD_STATE request with a playing flag, position,
                    // duration and the echoed tag in one callback. A PLAY_STATE value matching
                    // none of the branches is dropped without notice.
                    boolean isPlaying = intent.getBooleanExtra("arg_playing", false);
                    long pos = intent.getLongExtra("arg_current_position", -1);
                    long duration = intent.getLongExtra("arg_duration", -1);
                    String tag = intent.getStringExtra("arg_tag");
                    musicListener.getMediaState(queueItem,isPlaying,pos,duration,tag);
                }
            }
        }
    }

}
