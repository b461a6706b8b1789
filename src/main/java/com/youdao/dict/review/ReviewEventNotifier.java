/*
 * Builds and posts the app's three status-bar notifications, each under its own fixed id so that
 * posting again replaces it and cancel removes it: an ongoing quick-lookup bar, a review-count
 * reminder and a vocabulary word reminder. Each show method checks a preference or helper first
 * and cancels its notification when the check fails, so calling it also works as a hide.
 * DictReviewTaskNotifyService calls the review and vocab methods, and the vocab notification's
 * delete intent sends START_VOCAB_SERVICE back to it to set the next alarm.
 */
package com.youdao.dict.review;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.youdao.dict.R;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.activity.QuickDictQueryActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.vocabulary.datacenter.VocabNotifierHelper;
import com.youdao.vocabulary.ui.VocabularyListActivity;
import com.youdao.wordbook.ui.practice.ReviewExamActivity;

import java.lang.reflect.Field;

public class ReviewEventNotifier {
/**
 * Context used to build every intent and PendingIntent and to read resources.
 */
private Context ct;
    public static final String NUMBER_TO_REVIEW = "numer_to_review";
    NotificationManager notificationManager;
    SharedPreferences sharedPref;

    public ReviewEventNotifier(Context ct) {
        this.ct = ct;
        notificationManager = (NotificationManager) ct.getSystemService(ct.NOTIFICATION_SERVICE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(ct);
    }

    /**
     * The quick-lookup bar is shown only while the "quick_query" preference is true.
     */
    private boolean hasQuickDict() {
        boolean setNotification = PreferenceSetting.getInstance().getBoolean("quick_query");
        return setNotification;
    }

    public void showQuickDictNotify() {
        if (hasQuickDict()) {
            Intent notifyIntent = new Intent(ct, QuickDictQueryActivity.class);
            notifyIntent.putExtra("from_notify", true);
            notifyIntent.putExtra("isEditable", true);
            // CLEAR_TASK together with NEW_TASK clears any existing task, so tapping the bar
            // always opens a fresh lookup screen.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(ct, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ct);
            // Custom layout whose two buttons get their own click PendingIntents below, separate
            // from the tap on the whole notification.
            RemoteViews contentView = new RemoteViews(ct.getPackageName(), R.layout.notification_quick_search);
            builder.setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.drawable.logo_small)
                    .setContentTitle(Util.getString(R.string.app_name))
                    .setContentText(Util.getString(R.string.quick_dict_setting_info))
                    .setContent(contentView);

            // The settings button goes through ActivityOverService, which collapses the status bar
            // and then opens the preferences screen.
            Intent it = new Intent(ct, ActivityOverService.class);
            // start the camera search
            Intent i = new Intent(ct, OCRFromCameraActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("source", OCRFromCameraActivity.Source.QUICK);
            PendingIntent pi = PendingIntent.getService(ct, 0, it, 0);
            contentView.setOnClickPendingIntent(R.id.im_setting, pi);
            contentView.setOnClickPendingIntent(R.id.im_camera_search,
                    PendingIntent.getActivity(ct, 0, i, 0));
            Notification note = builder.build();
            // Together, these flags keep the bar from being cleared by the user or swiped away.
            note.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(QUICK_DICT_AUDIO_ID, note);
        } else {
            notificationManager.cancel(QUICK_DICT_AUDIO_ID);
        }
    }

    /**
     * Reads the status bar height through reflection on an internal dimen class, then turns the id
     * into pixels; any failure along the way is caught and 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Posts only when count is positive and the reminder preference is not "off"; in every other
     * case it cancels, so a count of zero clears an old reminder.
     */
    public void showReviewNotify(int count) {
        if (count > 0 && needShowNotify()) {
            Intent resultIntent = new Intent(ct, ReviewExamActivity.class);
            resultIntent.putExtra("from", "push");

            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(ct, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ct);
            // Lights are always on, and sound is added only when the reminder preference is
            // exactly "sound".
            builder.setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo_push_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ct.getResources(), R.drawable.icon))
                    .setDefaults(needSoundNotify() ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS)
                    .setContentTitle(String.format(Util.getString(R.string.num_to_remeber_format), count))
                    .setContentText("点击可以开始复习");

            notificationManager.notify(NOTE_ID, builder.build());
        } else {
            notificationManager.cancel(NOTE_ID);
        }
    }

    /**
     * These ids are distinct, so the three notifications can be shown together and each can be
     * cancelled on its own.
     */
    public static final int VOCAB_NOTE_ID = 4;
    public static final int NOTE_ID = 3;
    public static final int QUICK_DICT_AUDIO_ID = 1;

    /**
     * Tapping opens the named vocabulary list with push-source extras. The notification cancels
     * itself on tap, and dismissing it fires deleteIntent.
     */
    public void showVocabNotify(String listName, String word) {
        if (needShowVocabNote()) {
            Intent resultIntent = new Intent(ct, VocabularyListActivity.class);
            resultIntent.putExtra("dict_name", listName);
            resultIntent.putExtra("SOURCE", "from_push");
            resultIntent.putExtra("isBackToHomeVocab", true);

            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(ct, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Dismissing the notification starts DictReviewTaskNotifyService with
            // START_VOCAB_SERVICE, which sets the next vocab alarm.
            Intent pushIntent = new Intent(ct, DictReviewTaskNotifyService.class);
            pushIntent.setAction(DictReviewTaskNotifyService.START_VOCAB_SERVICE);
            PendingIntent deleteIntent =  //删除notification时重启service;
                    PendingIntent.getService(ct, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ct);
            builder.setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setDeleteIntent(deleteIntent)
                    .setSmallIcon(R.drawable.logo_push_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ct.getResources(), R.drawable.icon))
                    .setDefaults(needSoundNotify() ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS)
                    .setContentTitle(ct.getString(R.string.vocab_notifier_title))
                    .setContentText(String.format(ct.getString(R.string.vocab_notifier_content), word));

            notificationManager.notify(VOCAB_NOTE_ID, builder.build());
        } else {
            notificationManager.cancel(VOCAB_NOTE_ID);
        }
    }

    /**
     * Any value other than "off", including a missing one, counts as enabled, because
     * "off".equals(null) is false.
     */
    public boolean needShowNotify() {
        return !"off".equals(PreferenceSetting.getInstance().getString("choose_notes_remind"));
    }

    public boolean needSoundNotify() {
        return "sound".equals(PreferenceSetting.getInstance().getString("choose_notes_remind"));
    }

    /**
     * Whether a vocab reminder is wanted is decided entirely by VocabNotifierHelper, not by the
     * note-reminder preference.
     */
    public boolean needShowVocabNote() {
        return VocabNotifierHelper.getInstance().isNeedToReview();
    }
}
