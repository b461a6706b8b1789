/*
 * Builds, updates and clears the single ongoing music notification for a QueueItem, using a custom
 * RemoteViews layout. The play/pause button and the close button send CMD_PAUSE, CMD_PLAY or
 * CMD_STOP_SELF straight to MusicService. Tapping the body opens FlowDailySubInfoLineActivity only
 * when the item's extras data parses as an InfolineElement with a non-empty style. If the item has
 * no icon bitmap, the default logo is shown first and MusicNotificationIconManager is asked to
 * load the icon. That manager then calls showNotification again with a copy of the item that
 * carries the bitmap, which replaces the same notification.
 */
package com.youdao.dict.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.youdao.dict.R;
import com.youdao.dict.activity.FlowDailySubInfoLineActivity;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.mdict.models.InfolineElement;

public class MusicNotification {

    /**
     * show(update) music notification
     *
     * @param context context
     * @param isStart whether is music start play
     */
    public static void showNotification(final Context context, final boolean isStart, final QueueItem queueItem) {

        // Items without media, and items whose description turns notifications off, produce no
        // notification at all, and any one already showing is left untouched.
        if (!QueueItem.isContainMedia(queueItem)) {
            return; //item has no media
        }

        if (!queueItem.getDescription().hasNotification()) {
            return; //Notification is forbidden for this item
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_music_notification);

        //clicking the notification opens the article described by the extras data, if it can be parsed
        if (!TextUtils.isEmpty(queueItem.getDescription().getExtrasData())) {

            Intent intent = new Intent(context, FlowDailySubInfoLineActivity.class);
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            InfolineElement infolineElement;
            // Set when the JSON fails to parse or yields an element with no style; in that case no
            // content intent is attached, so tapping the notification body does nothing.
            boolean noJumpFlag = false;
            try {
                // Any exception from Gson, such as malformed JSON, is caught so that a bad extras
                // string cannot stop the notification from being built.
                infolineElement = gson.fromJson(queueItem.getDescription().getExtrasData(), InfolineElement.class);
            } catch (Exception e) {
                noJumpFlag = true;
                infolineElement = null;
            }

            if (infolineElement == null || TextUtils.isEmpty(infolineElement.style)) {
                noJumpFlag = true;
            }
            bundle.putSerializable("infolineElement", infolineElement);
            bundle.putBoolean("music", true);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
            // the activity receives the latest item's element rather than one from an earlier
            // notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (!noJumpFlag) {
                builder.setContentIntent(pendingIntent);
            }
        }

        if (!TextUtils.isEmpty(queueItem.getDescription().getTitle())) {
            remoteViews.setTextViewText(R.id.music_title, queueItem.getDescription().getTitle());
            remoteViews.setViewVisibility(R.id.music_title, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.music_title, View.GONE);
        }

        if (!TextUtils.isEmpty(queueItem.getDescription().getSubtitle())) {
            remoteViews.setTextViewText(R.id.music_summary, queueItem.getDescription().getSubtitle());
            remoteViews.setViewVisibility(R.id.music_summary, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.music_summary, View.GONE);
        }

        if (queueItem.getDescription().getIconBitmap() != null) {
            remoteViews.setImageViewBitmap(R.id.music_icon, queueItem.getDescription().getIconBitmap());
        } else {
            // Shows the app logo as a placeholder; the real icon, if it has a URI, arrives later
            // through the reload started at the end of this method.
            remoteViews.setImageViewBitmap(R.id.music_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_dict));
        }

        Intent notificationIntent = new Intent(context, MusicService.class);
        notificationIntent.setAction("com.youdao.dict.ACTION_CMD");

        //show stopping pattern
        if (isStart) {
            notificationIntent.putExtra("CMD_NAME", "CMD_PAUSE");
            remoteViews.setImageViewResource(R.id.music_play_state, R.drawable.ic_notification_music_stop);
        }

        //paused state
        else {
            notificationIntent.putExtra("CMD_NAME", "CMD_PLAY");
            notificationIntent.putExtra("CMD_PARAM", queueItem);
            remoteViews.setImageViewResource(R.id.music_play_state, R.drawable.ic_notification_music_play);
        }

        // Request codes 1 and 2 keep the toggle and close PendingIntents apart. Both target
        // MusicService with the same action, and Android matches PendingIntents without looking at
        // extras, so sharing a code would make one overwrite the other's command.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.music_play_state, pendingIntent);

        //close
        Intent closeIntent = new Intent(context, MusicService.class);
        closeIntent.setAction("com.youdao.dict.ACTION_CMD");
        closeIntent.putExtra("CMD_NAME", "CMD_STOP_SELF");
        PendingIntent closePendingIntent = PendingIntent.getService(context, 2, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.music_play_close, closePendingIntent);

        builder.setContent(remoteViews)
                .setSmallIcon(R.drawable.logo_dict);
        final Notification notification = builder.build();
        // Ongoing and no-clear together keep the user from swiping the notification away, so it
        // goes away only through clearNotification.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 222 makes every call replace the one notification; clearNotification
        // cancels the same id.
        mNotifyMgr.notify(222, notification);

        // The reload ends the cycle: the copy it passes back has a bitmap, so the second
        // showNotification call skips this step.
        if (queueItem.getDescription().getIconBitmap() == null) {
            MusicNotificationIconManager.getInstance(context).loadNotificationIcon(queueItem, isStart);
        }
    }

    /**
     * clear music Notification
     *
     * @param context context
     */
    public static void clearNotification(Context context) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(222);
    }
}
