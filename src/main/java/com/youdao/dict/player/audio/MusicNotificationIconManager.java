/*
 * Loads a queue item's icon bitmap asynchronously with Glide and, once it arrives, reposts the
 * music notification with a copy of the item that carries the bitmap. One counter is shared by all
 * loads: each new target takes the next number, and only the target holding the latest number may
 * post. This way a slow earlier load cannot replace the notification of a newer item.
 */
package com.youdao.dict.player.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;

import java.util.concurrent.atomic.AtomicInteger;

public class MusicNotificationIconManager {
	private static MusicNotificationIconManager musicNotificationIconManager;
	private Context context;
	/**
	 * Holds the number of the most recently started icon load; every IconTarget reads this same
	 * instance.
	 */
	private volatile AtomicInteger taskNum;
	private MusicNotificationIconManager(Context context) {
		this.context = context.getApplicationContext();
		taskNum = new AtomicInteger();
	}

	public static MusicNotificationIconManager getInstance(Context context) {
		if (musicNotificationIconManager == null) {
			synchronized (MusicNotificationIconManager.class) {
				if (musicNotificationIconManager == null) {
					musicNotificationIconManager = new MusicNotificationIconManager(context);
				}
			}
		}
		return musicNotificationIconManager;
	}

	/**
	 * Items without media or without an icon URI are skipped silently. Exceptions thrown while
	 * starting the load are printed, not rethrown.
	 */
	public void loadNotificationIcon(QueueItem queueItem, boolean isStart) {
		if (!QueueItem.isContainMedia(queueItem)) {
			return;
		}
		if (queueItem.getDescription().getIconUri() == null) return;
		try {
			IconTarget iconTarget = new IconTarget(isStart, queueItem, taskNum, context);
			Glide
					.with(context)
					.load(Uri.parse(queueItem.getDescription().getIconUri().toString()))
					.asBitmap()
					.into(iconTarget);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static class IconTarget<T extends Bitmap> extends SimpleTarget<Bitmap> {
		private boolean isStart;
		private QueueItem queueItem;
		private AtomicInteger taskNum;
		private int currentTask;
		private Context context;
		public IconTarget(boolean isStart, QueueItem queueItem, AtomicInteger taskNum, Context context) {
			this.isStart = isStart;
			this.queueItem = queueItem;
			this.taskNum = taskNum;
			// Example: loads for items A then B take numbers 1 and 2; if A finishes after B, 1 !=
			// 2 and A's result is dropped.
			this.currentTask = this.taskNum.incrementAndGet();
			this.context = context;
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			// A null bitmap, or a load superseded by a newer one, posts nothing.
			if (resource != null && currentTask == taskNum.get()) {
				MediaDescription.Builder des = new MediaDescription.Builder();
				des.setIconBitmap(resource);
				des.setIconUri(queueItem.getDescription().getIconUri());
				des.setMediaUri(queueItem.getDescription().getMediaUri()).setMediaId(queueItem.getDescription().getMediaId());
				if(queueItem.getDescription().getTitle()!=null) {
					des.setTitle(queueItem.getDescription().getTitle().toString());
				}
				if(queueItem.getDescription().getSubtitle()!=null){
					des.setSubtitle(queueItem.getDescription().getSubtitle().toString());
				}
				des.setHasNotification(true);
				des.setExtrasData(queueItem.getDescription().getExtrasData());

				// The rebuilt item keeps the original queue id and is marked as having a
				// notification.
				QueueItem icon = new QueueItem(des.build(), queueItem.getQueueId());
				MusicNotification.showNotification(context, isStart, icon);
			}
		}
	}
}
