/*
 * Defines an abstract way to attach one playback listener through a Context and to detach it
 * later, along with the callback interface that reports playback events. Each callback carries the
 * QueueItem it concerns.
 */
package com.youdao.dict.player.audio;

import android.content.Context;

import com.youdao.dict.player.model.QueueItem;

public abstract class IMusic {

	public abstract void registerLister(Context context, MusicListener l);

	public abstract void unRegisterListener(Context context);

	public interface MusicListener {

		public void onPause(QueueItem media);

		public void onPlay(QueueItem media);

		public void onStop(QueueItem media);

		public void onProgress(QueueItem media, long currentpos, long duration);

		public void onError(QueueItem media, String error);

		public void onMetadataChanged(QueueItem media, String track);

		public void onCompletion(QueueItem media);

		/**
		 * Answers a state query with a playing flag, a position and a duration. In MusicManager,
		 * trackName receives the arg_tag string that was sent with getState.
		 */
		public void getMediaState(QueueItem media, boolean playing, long currentpos, long duration, String trackName);
	}
}
