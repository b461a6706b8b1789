package com.calronix.providers.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * The notification of a download; a subclass names its icon and the screens its progress and its
 * finished notification open. A request whose notification type is 0 shows none.
 */
public abstract class DownloadNotification {

    protected abstract Intent getProgressIntent(Context context);

    protected abstract Intent getCompletedIntent(Context context, Uri contentUri);

    protected abstract int getNotificationIcon();

    /**
     * Makes the notification class a request named, or null when it shows none.
     */
    public static DownloadNotification create(String className, int notificationType) {
        if (notificationType == 0 || className == null) {
            return null;
        }
        try {
            return (DownloadNotification) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e("DownloadNotification", "Cannot create notification class " + className, e);
            return null;
        }
    }

    private Notification build(Context context, long id, String title, Intent intent, boolean ongoing,
                               int max, int progress) {
        PendingIntent pending = PendingIntent.getActivity(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentIntent(pending)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setProgress(max, progress, ongoing && max <= 0)
                .build();
    }

    public Notification progressNotification(Context context, long id, String title, long sofar, long total) {
        int max = total > 0 ? 100 : 0;
        int progress = total > 0 ? (int) (sofar * 100 / total) : 0;
        return build(context, id, title, getProgressIntent(context), true, max, progress);
    }

    public Notification completedNotification(Context context, long id, String title, Uri contentUri) {
        return build(context, id, title, getCompletedIntent(context, contentUri), false, 0, 0);
    }
}
