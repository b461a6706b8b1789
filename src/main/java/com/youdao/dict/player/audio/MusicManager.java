/*
 * Acts as the client side of the music playback service. Each static method packs a CMD_NAME and
 * its arguments into an Intent with the ACTION_CMD action and starts MusicService with it, so
 * every command is a separate startService call. On the instance side, a receiver is registered
 * with LocalBroadcastManager for ACTION_PLAY_STATE_CHANGED, and each broadcast's PLAY_STATE string
 * is turned into one MusicListener callback. A static list of InfolineElement is also kept and is
 * shared by all callers in the process.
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
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.List;

public class MusicManager extends IMusic {

	private static final String TAG = "MusicManager";
	/**
	 * Each instance owns at most one receiver at a time. registerLister replaces it.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Static, so it is shared across instances and kept until it is cleared or replaced. The
	 * setter stores the given list itself, not a copy.
	 */
	private static List<InfolineElement> infoDetailElements;

	@Override
	public void registerLister(Context context, MusicListener musicListener) {
		// A null listener is refused here, so MusicReceiver never holds a null listener.
		if (musicListener == null)
			throw new IllegalArgumentException("musicListener should not be null");
		// The earlier receiver is removed first, so one instance never delivers events to two
		// listeners.
		if (mReceiver != null)
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
		mReceiver = new MusicReceiver(musicListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youdao.dict.ACTION_PLAY_STATE_CHANGED");
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
	}

	@Override
	public void unRegisterListener(Context context) {
		if (mReceiver != null)
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
	}
	
	public static void setInfoDetailElements(List<InfolineElement> infoLineElements){
		infoDetailElements = infoLineElements;
	}
	
	public static void clearInfoDetailElements(){
		infoDetailElements = null;
	}
	
	public static List<InfolineElement> getInfoDetailElements(){
		return infoDetailElements;
	}

	/**
	 * Sends one item under CMD_PARAM. arg_warning is left unset, so the service's default applies.
	 */
	public static void play(final Context context, final QueueItem media) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_PARAM", media);
		intent.putExtra("CMD_NAME", "CMD_PLAY");
		context.startService(intent);
	}

	public static void playWithoutWarning(final Context context, final QueueItem media) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_PARAM", media);
		intent.putExtra("CMD_NAME", "CMD_PLAY");
		// Same as play, except that arg_warning is explicitly false.
		intent.putExtra("arg_warning", false);
		context.startService(intent);
	}

	public static void seekTo(final Context context, final int pos) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		// The position is sent as an int under CMD_PARAM. seekToAndPlay uses CMD_POSITION for it
		// instead.
		intent.putExtra("CMD_PARAM", pos);
		intent.putExtra("CMD_NAME", "CMD_SEEK_TO");
		context.startService(intent);
	}
	
	public static void stop(final Context context) {		
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_NAME", "CMD_STOP");
		context.startService(intent);
	}
	
	public static void pause(final Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_NAME", "CMD_PAUSE");
		context.startService(intent);
	}

	public static void stopSelf(final Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_NAME", "CMD_STOP_SELF");
		context.startService(intent);
	}

	/**
	 * The position goes under CMD_POSITION and the item under CMD_PARAM, so the service reads both
	 * from one intent.
	 */
	public static void seekToAndPlay(final Context context, final int pos, QueueItem item, boolean warning) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_POSITION", pos);
		intent.putExtra("CMD_PARAM", item);
		intent.putExtra("CMD_NAME", "CMD_SEEK_TO_AND_PLAY");
		intent.putExtra("arg_warning", warning);
		context.startService(intent);
	}

	/**
	 * The tag is sent under arg_tag, and receivers read the same key back from STATE_ON_RESUME
	 * broadcasts. This lets a caller recognize its own answer.
	 */
	public static void getState(final Context context, String tag) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("arg_tag", tag);
		intent.putExtra("CMD_NAME", "CMD_STATE");
		context.startService(intent);
	}

	public static void play(Context context, ArrayList<QueueItem> mediaItemList, int i) {
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		// CMD_POSITION carries the index of the item to start from. For example, i = 2 with a list
		// of five items asks for the third item.
		intent.putExtra("CMD_POSITION", i);
		// putParcelableArrayListExtra requires QueueItem to be Parcelable, and the list is sent
		// under the same CMD_PARAM key that single items use.
		intent.putParcelableArrayListExtra("CMD_PARAM", mediaItemList);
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
	

	public static void setList(Context context, ArrayList<QueueItem> mediaItemList){
		Intent intent = new Intent(context, MusicService.class);
		intent.setAction("com.youdao.dict.ACTION_CMD");
		intent.putExtra("CMD_NAME", "CMD_SET_LIST");
		// Sends only the list, with no CMD_POSITION.
		intent.putParcelableArrayListExtra("CMD_PARAM", mediaItemList);
		context.startService(intent);
	}

	/**
	 * An inner class, so it keeps a reference to its MusicManager. Its listener is fixed when it
	 * is created.
	 */
	private class MusicReceiver extends BroadcastReceiver {

		private MusicListener musicListener;

		public MusicReceiver(MusicListener l) {
			musicListener = l;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.youdao.dict.ACTION_PLAY_STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("PLAY_STATE");
				// The media item may be null if the broadcast does not carry arg_media_item. It is
				// passed to the listener as it is.
				QueueItem media = intent.getParcelableExtra("arg_media_item");

				if ("STATE_ON_ERROR".equals(state)) {
					String error = intent.getStringExtra("arg_error");
					musicListener.onError(media, error);
				} else if ("STATE_ON_PROGRESS".equals(state)) {
					// -1 is what the listener gets when the position or duration extra is missing.
					long currentPos = intent.getLongExtra("arg_current_position", -1);
					long duration = intent.getLongExtra("arg_duration", -1);

					musicListener.onProgress(media, currentPos, duration);

				} else if ("STATE_ON_PLAYBACK_STATUS_CHANGED".equals(state)) {
					// arg_state is compared with the PlaybackStateCompat constants. Any other
					// value, including the -1 default, is only logged.
					int playState = intent.getIntExtra("arg_state", -1);
					switch (playState) {
					case PlaybackStateCompat.STATE_PAUSED:
						musicListener.onPause(media);
						break;
					case PlaybackStateCompat.STATE_PLAYING:
						musicListener.onPlay(media);
						YLog.d(TAG, "music playing state ");
						break;
					case PlaybackStateCompat.STATE_STOPPED:
						musicListener.onStop(media);
						break;
					default:
						YLog.d(TAG, "Unhandled state " + playState);
					}
				} else if ("STATE_ON_METADATA_CHANGED".equals(state)) {
					// The track string comes from the arg_media_id extra.
					String track = intent.getStringExtra("arg_media_id");
					musicListener.onMetadataChanged(media, track);
				} else if ("STATE_ON_COMPLETION".equals(state)) {
					musicListener.onCompletion(media);
				} else if ("STATE_ON_RESUME".equals(state)) {
					// Unknown state strings match no branch and are ignored without a callback.
					boolean playing = intent.getBooleanExtra("arg_playing", false);
					long currentPos = intent.getLongExtra("arg_current_position", -1);
					long duration = intent.getLongExtra("arg_duration", -1);
					String tag = intent.getStringExtra("arg_tag");
					musicListener.getMediaState(media, playing, currentPos, duration, tag);
				}
			}

		}
	}
}
