/*
 * Builds and posts the ongoing media-playback notification for a queue item, and removes it by the
 * same id. showNotification returns early unless the item has media and its description asks for a
 * notification, then fills a custom RemoteViews layout with title, subtitle, icon, a play/pause
 * button and a close button, each button sending a command intent to MusicService. Tapping the
 * body opens InfoDetailActivity only when the item's extras parse into an element with a style.
 * When the item has no icon yet, the app logo is shown and the icon manager is asked to load the
 * icon after posting.
 */
package com.youdao.dict.player.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.youdao.dict.R;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.mdict.activities.InfoDetailActivity;
import com.youdao.mdict.models.InfolineElement;

public class MusicNotification {

    public static void showNotification(Context context,boolean isStart, QueueItem queueItem)
    {
        // Nothing is posted or cancelled on these early returns, so any notification already
        // showing is left as it was.
        if(!QueueItem.isContainMedia(queueItem))
            return ;

        if(!queueItem.getDescription().hasNotification())
        {
            return ;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.view_music_notification);

        // define intent to open application
        if (!TextUtils.isEmpty(queueItem.getDescription().getExtrasData()))
        {
            Intent intent = new Intent(context, InfoDetailActivity.class);
            Gson gson = new Gson();
            InfolineElement msg = null;
            // Set when the extras fail to parse or lack a style; in that case no content intent is
            // attached and the extras go unused.
            boolean gotoMainActivity = false;
            try {
                msg = gson.fromJson(queueItem.getDescription().getExtrasData(), InfolineElement.class);
            }catch (Exception exp)
            {
                gotoMainActivity =true;
            }
            if (msg == null || TextUtils.isEmpty(msg.style))
            {
                gotoMainActivity =true;
            }

            if (!gotoMainActivity) {
                intent.putExtra("is_from_push", false);
                intent.putExtra("url", msg.url);
                intent.putExtra("id", msg.id);
                intent.putExtra("style", msg.style);
                intent.putExtra("typeName", msg.type);
                intent.putExtra("data", msg);
                intent.putExtra("from", "MusicNotification");
                // SINGLE_TOP reuses an InfoDetailActivity already at the top of its task rather
                // than stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                //Pending intent to handle launch of Activity in intent above
                PendingIntent listPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                //Assign pending intent
                builder.setContentIntent(listPendingIntent);
            }
        }

        if (!TextUtils.isEmpty(queueItem.getDescription().getTitle())) {
            mRemoteViews.setTextViewText(R.id.music_title, queueItem.getDescription().getTitle());
            mRemoteViews.setViewVisibility(R.id.music_title, View.VISIBLE);
        }else
        {
            mRemoteViews.setViewVisibility(R.id.music_title, View.GONE);
        }

        if (!TextUtils.isEmpty(queueItem.getDescription().getSubtitle())) {
            mRemoteViews.setTextViewText(R.id.music_summary, queueItem.getDescription().getSubtitle());
            mRemoteViews.setViewVisibility(R.id.music_summary, View.VISIBLE);
        }else
        {
            mRemoteViews.setViewVisibility(R.id.music_summary, View.GONE);
        }

        if(queueItem.getDescription().getIconBitmap()!=null)
        {
            mRemoteViews.setImageViewBitmap(R.id.music_icon, queueItem.getDescription().getIconBitmap());
        }else
        {
            mRemoteViews.setImageViewBitmap(R.id.music_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_dict));
        }

        Intent playintent = new Intent(context, MusicService.class);
        playintent.setAction("com.youdao.dict.ACTION_CMD");
        // The button's command follows isStart: true sends CMD_PAUSE, false sends CMD_PLAY with
        // the queue item attached as CMD_PARAM, and the button icon is swapped to match.
        if(isStart)
        {
            playintent.putExtra("CMD_NAME", "CMD_PAUSE");
            mRemoteViews.setImageViewResource(R.id.music_play_state, R.drawable.ic_notification_music_stop);
        }else
        {
            playintent.putExtra("CMD_NAME", "CMD_PLAY");
            playintent.putExtra("CMD_PARAM", queueItem);
            mRemoteViews.setImageViewResource(R.id.music_play_state, R.drawable.ic_notification_music_play);
        }
        // Request codes 1 and 2 keep the play and close PendingIntents apart: both intents share
        // component and action and differ only in extras, which PendingIntent matching ignores, so
        // under one code FLAG_UPDATE_CURRENT would overwrite one command with the other.
        PendingIntent playpendingIntent = PendingIntent.getService(context, 1, playintent,PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.music_play_state, playpendingIntent);

        Intent closeintent = new Intent(context, MusicService.class);
        closeintent.setAction("com.youdao.dict.ACTION_CMD");
        closeintent.putExtra("CMD_NAME", "CMD_STOP_SELF");
        PendingIntent closependingIntent = PendingIntent.getService(context, 2, closeintent,PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.music_play_close, closependingIntent);


        builder.setContent(mRemoteViews)
                .setSmallIcon(R.drawable.logo_dict);
        Notification notification = builder.build();
        // Together these keep the notification from being removed by a clear-all and mark it as an
        // ongoing event.
        notification.flags |= Notification.FLAG_NO_CLEAR;//0x20
        notification.flags |= Notification.FLAG_ONGOING_EVENT;//2
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 222 is shared with clearNotification; posting again under it replaces the current
        // notification instead of adding another.
        notificationManager.notify(222, notification);
        // The layout just posted shows the app logo; the icon manager is asked to load the item's
        // icon, and isStart is passed along with the item.
        if(queueItem.getDescription().getIconBitmap() == null){
            MusicNotificationIconManager.getInstance(context).loadNotificationIcon(queueItem, isStart);
        }
    }

    public static void clearNotification(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(222);
    }
}
