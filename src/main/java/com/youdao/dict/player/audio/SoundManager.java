/*
 * Sends playback commands to SoundService and turns its local state broadcasts back into
 * MusicListener callbacks. Each static helper builds an explicit intent for SoundService with
 * action "com.youdao.dict.ACTION_SOUND_CMD", names the command in the CMD_NAME extra, and delivers
 * it with startService; none of them waits for a result. Results come back later as
 * "com.youdao.dict.ACTION_SOUND_PLAY_STATE_CHANGED" broadcasts on LocalBroadcastManager, which
 * reach whichever MusicReceiver registerLister installed in mReceiver. The PLAY_STATE extra of
 * each broadcast picks the listener method to call. getState sends a tag with CMD_RESUME, and
 * STATE_ON_STATE broadcasts hand their arg_tag extra to getMediaState.
 */
package com.youdao.dict.player.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;

import com.youdao.common.log.YLog;
import com.youdao.dict.player.model.QueueItem;

public class SoundManager extends IMusic{
    private static final String TAG = "MusicManager";
    private BroadcastReceiver mReceiver;

    @Override
    public void registerLister(Context context, final MusicListener musicListener) {

        // The receiver calls the listener without null checks, so a null listener is rejected here
        // rather than failing later inside onReceive.
        if(musicListener == null){
            throw new IllegalArgumentException("musicListener should not be null");
        }
        // Each call replaces mReceiver, so the earlier receiver is unregistered first.
        if(mReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        }
        // The inner receiver keeps this listener, so the listener stays reachable for as long as
        // the receiver is registered.
        mReceiver = new MusicReceiver(musicListener);
        IntentFilter filter = new IntentFilter();
        // Only this action is delivered to the receiver; onReceive checks the same string again
        // before reading any extras.
        filter.addAction("com.youdao.dict.ACTION_SOUND_PLAY_STATE_CHANGED");
        // LocalBroadcastManager only delivers broadcasts sent through it inside this process, so
        // system or other-app broadcasts never reach the receiver.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(mReceiver,filter);
    }

    @Override
    public void unRegisterListener(Context context) {
        // Does nothing if registerLister has never been called on this instance.
        if(mReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            lbm.unregisterReceiver(mReceiver);
        }
    }

    /**
     * The service reads the start offset from CMD_POSITION and the item to play from CMD_PARAM;
     * startService also creates SoundService if it is not running.
     */
    public static void play(Context context, QueueItem queueItem, int seekPosition){
        Intent intent = new Intent(context,SoundService.class);
        intent.setAction("com.youdao.dict.ACTION_SOUND_CMD");
        intent.putExtra("CMD_POSITION",seekPosition);
        intent.putExtra("CMD_PARAM",queueItem);
        intent.putExtra("CMD_NAME", "CMD_PLAY");
        context.startService(intent);
    }

    /**
     * Carries the same extras as play and differs only in CMD_NAME; note the parameter order, with
     * the position before the item.
     */
    public static void seekTo(Context context,int seekPosition,QueueItem queueItem) {
        Intent intent = new Intent(context,SoundService.class);
        intent.setAction("com.youdao.dict.ACTION_SOUND_CMD");
        intent.putExtra("CMD_POSITION", seekPosition);
        intent.putExtra("CMD_PARAM",queueItem);
        intent.putExtra("CMD_NAME", "CMD_SEEK_TO");
        context.startService(intent);
    }

    /**
     * Stop, pause and stopSelf send no extras besides CMD_NAME.
     */
    public static void stop(Context context){
        Intent intent = new Intent(context,SoundService.class);
        intent.setAction("com.youdao.dict.ACTION_SOUND_CMD");
        intent.putExtra("CMD_NAME", "CMD_STOP");
        context.startService(intent);
    }

    public static void pause(Context context){
        Intent intent = new Intent(context,SoundService.class);
        intent.setAction("com.youdao.dict.ACTION_SOUND_CMD");
        intent.putExtra("CMD_NAME", "CMD_PAUSE");
        context.startService(intent);
    }

    public static void stopSelf(Context context){
        Intent intent = new Intent(context,SoundService.class);
        intent.setAction("com.youdao.dict.ACTION_SOUND_CMD");
        intent.putExtra("CMD_NAME", "CMD_STOP_SELF");
        context.startService(intent);
    }

    /**
     * Asks for the current state through CMD_RESUME; the tag travels under "arg_tag" so the answer
     * can be told apart from other callers' requests.
     */
    public static void getState(Context context , String tag){
        Intent intent = new Intent(context,SoundService.class);
        intent.setAction("com.youdao.dict.ACTION_SOUND_CMD");
        intent.putExtra("arg_tag", tag);
        intent.putExtra("CMD_NAME", "CMD_RESUME");
        context.startService(intent);
    }

    /**
     * Inner class, so it is tied to the SoundManager instance that registered it.
     */
    private class MusicReceiver extends BroadcastReceiver{

        private MusicListener musicListener;
        public MusicReceiver(MusicListener musicListener){
            this.musicListener = musicListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if("com.youdao.dict.ACTION_SOUND_PLAY_STATE_CHANGED".equals(action)){
                // 从intent获取播放相关的作用
                String state = intent.getStringExtra("PLAY_STATE");
                // Read for every state and passed to each callback; it is null when the sender
                // left the extra out.
                QueueItem arg_media_item = intent.getParcelableExtra("arg_media_item");
                if("STATE_ON_ERROR".equals(state)){
                    String args_error = intent.getStringExtra("arg_error");
                    musicListener.onError(arg_media_item, args_error);
                }else if("STATE_ON_PROGRESS".equals(state)){
                    // Both values are -1 when the extras are missing, so listeners must treat
                    // negative numbers as unknown.
                    long arg_current_position = intent.getLongExtra("arg_current_position", -1);
                    long arg_duration = intent.getLongExtra("arg_duration", -1);
                    musicListener.onProgress(arg_media_item, arg_current_position, arg_duration);
                }else if("STATE_ON_PLAYBACK_STATUS_CHANGED".equals(state)){
                    // Holds a PlaybackStateCompat constant; a missing extra gives -1, which falls
                    // through to the default branch.
                    int playbackState = intent.getIntExtra("arg_state", -1);
                    switch (playbackState){
                        case PlaybackStateCompat.STATE_PLAYING:
                            musicListener.onPlay(arg_media_item);
                            YLog.d(TAG,"music playing state ");
                            break;
                        case PlaybackStateCompat.STATE_PAUSED:
                            musicListener.onPause(arg_media_item);
                            break;
                        case PlaybackStateCompat.STATE_STOPPED:
                            musicListener.onStop(arg_media_item);
                            break;
                        // Other states, such as STATE_BUFFERING, are only logged and reach no
                        // listener method.
                        default:
                            YLog.d(TAG,"Unhandled state " + playbackState);
                            break;
                    }
                }else if("STATE_ON_METADATA_CHANGED".equals(state)){
                    String arg_media_id = intent.getStringExtra("arg_media_id");
                    musicListener.onMetadataChanged(arg_media_item,arg_media_id);
                }else if("STATE_ON_COMPLETION".equals(state)){
                    musicListener.onCompletion(arg_media_item);
                }else if("STATE_ON_STATE".equals(state)){
                    // Defaults to false when the extra is missing, so a broadcast without it
                    // reports not playing.
                    boolean arg_playing = intent.getBooleanExtra("arg_playing", false);
                    long arg_current_position = intent.getLongExtra("arg_current_position", -1);
                    long arg_duration = intent.getLongExtra("arg_duration", -1);
                    String arg_tag =intent.getStringExtra("arg_tag");
                    musicListener.getMediaState(arg_media_item, arg_playing, arg_current_position, arg_duration, arg_tag);
                }

            }
        }
    }

}
