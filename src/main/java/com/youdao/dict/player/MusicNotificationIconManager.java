/*
 * Loads the notification's icon from the item's icon URI in the background and redraws the
 * notification once the image arrives. A single lazily created instance holds the image loader,
 * the Context passed by the first caller to getInstance, and a shared request counter. Each load
 * takes a new counter value, and its IconListener compares that value with the counter when the
 * response comes back. It then rebuilds the QueueItem with the bitmap and hands it to
 * MusicNotification.showNotification.
 */
package com.youdao.dict.player;

import android.content.Context;

import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.ImageLoader;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ImageLoader requests are not cancelled, so "taskNum" is used to determine whether an ImageLoader response belongs to the latest request.
 * when response data is received and it is the latest, the notification UI is updated, otherwise the loaded response data is ignored.
 */
public class MusicNotificationIconManager {

    private Context context;
    private ImageLoader imageLoader;
    private static MusicNotificationIconManager musicNotificationIconManager;
    private AtomicInteger taskNum;

    private MusicNotificationIconManager(Context context) {
        this.imageLoader = new YDImageLoader(context);
        this.context = context;
        taskNum = new AtomicInteger();
    }

    /**
     * Later calls ignore their context argument; the instance keeps the context and loader made on
     * the first call.
     */
    public static MusicNotificationIconManager getInstance(Context context) {
        if (null == musicNotificationIconManager) {
            synchronized (MusicNotificationIconManager.class) {
                if (null == musicNotificationIconManager) {
                    musicNotificationIconManager = new MusicNotificationIconManager(context);
                }
            }
        }
        return musicNotificationIconManager;
    }

    /**
     * Items without media or without an icon URI are skipped, and the counter is not advanced for
     * them, so an earlier pending load can still update the notification.
     */
    public void loadNotificationIcon(final QueueItem queueItem, final boolean isStart) {
        if (QueueItem.isContainMedia(queueItem) && queueItem.getDescription().getIconUri() != null) {
            imageLoader.get(queueItem.getDescription().getIconUri().toString(),
                    new IconListener(isStart, queueItem, taskNum.incrementAndGet()));
        }
    }

    private class IconListener implements ImageLoader.ImageListener {

        private boolean isStart;
        private QueueItem queueItem;
        private int task;

        public IconListener(boolean isStart, QueueItem queueItem, int task) {
            this.isStart = isStart;
            this.queueItem = queueItem;
            this.task = task;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean b) {
            // A response without a bitmap is ignored. A response is also dropped when a newer load
            // has since raised the counter: with tasks 1 and 2 in flight, a late reply for 1 sees
            // counter 2 and is discarded.
            if (response.getBitmap() != null && task == taskNum.get()) {
                // The description is copied field by field with the bitmap added. hasNotification
                // is set to true directly, since an item only reaches this point after passing
                // that check in showNotification.
                MediaDescription.Builder builder = new MediaDescription.Builder();
                builder.setIconBitmap(response.getBitmap());
                builder.setIconUri(queueItem.getDescription().getIconUri());
                builder.setMediaUri(queueItem.getDescription().getMediaUri()).setMediaId(queueItem.getDescription().getMediaId());
                if (queueItem.getDescription().getTitle() != null) {
                    builder.setTitle(queueItem.getDescription().getTitle().toString());
                }
                if (queueItem.getDescription().getSubtitle() != null) {
                    builder.setSubtitle(queueItem.getDescription().getSubtitle().toString());
                }
                builder.setHasNotification(true);
                builder.setExtrasData(queueItem.getDescription().getExtrasData());
                // The queue id is kept, so the rebuilt item stands for the same queue entry.
                QueueItem queueItemTemp = new QueueItem(builder.build(), queueItem.getQueueId());
                MusicNotification.showNotification(context, isStart, queueItemTemp);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    }
}
