/*
 * Shows update download status in the status bar, always under one shared notification id, so each
 * post replaces the one before. notifyDownloadProgress turns byte counts into a 0–100 value and
 * calls notifyProgressMessage. Below SDK 16 that call falls back to notifyProgressMessageApi16,
 * which writes the percentage into the text. notifyDownloadResult checks whether the file exists
 * and posts either an install prompt or a failure message through notifyMessage, each with a
 * toast. Progress notifications are ongoing and not auto-cancelled, while result notifications
 * cancel themselves when tapped.
 */
package com.qihoo.appstore.updatelib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

class NotificationHelper {
	/**
	 * Action of the broadcast fired when a progress or failure notification is tapped; nothing in
	 * this class registers for it.
	 */
	private static final String ACTION_NULL = "com.qihoo.update.action_NULL";
	/**
	 * A single id used by every method, so progress and result notifications overwrite each other
	 * in place.
	 */
	private static final int NOTIFY_ID = 428344597;
	
	/**
	 * 显示通知
	 */
	static void notifyMessage(Context context, String title, String message, PendingIntent pendingIntent) {
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setSmallIcon(context.getApplicationInfo().icon);
		if(!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}
		if(!TextUtils.isEmpty(message)) {
			builder.setContentText(message);
		}
		builder.setContentIntent(pendingIntent);
		// Cancelling first removes the ongoing progress notification on the same id, so the result
		// is posted fresh instead of updating it.
		notifyManager.cancel(NOTIFY_ID);
		notifyManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 显示进度通知
	 */
	static void notifyProgressMessage(Context context, String title, String message, PendingIntent pendingIntent, int progress, int max,
			boolean indeterminate) {
		// The fallback path calls neither setProgress nor setContentInfo and puts the percentage
		// into the content text instead.
		if(Build.VERSION.SDK_INT < 16) {
			notifyProgressMessageApi16(context, title, message, pendingIntent, progress, max, indeterminate);
			return;
		}
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Ongoing plus only-alert-once lets repeated progress posts refresh silently and keeps the
		// user from swiping the notification away.
		builder.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		if(!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}
		if(!TextUtils.isEmpty(message)) {
			builder.setContentText(message);
		}
		// Percentage only for determinate progress with a positive max, so the divisor is never
		// zero; e.g. progress 37 of max 100 gives "37%".
		if(!indeterminate && max > 0) {
			builder.setContentInfo(String.format("%.0f%%", (float) progress / (float) max * 100f));
		}
		builder.setProgress(max, progress, indeterminate);
		builder.setContentIntent(pendingIntent);
		notifyManager.notify(NOTIFY_ID, builder.build());
	}

	static void notifyProgressMessageApi16(Context context, String title, String message, PendingIntent pendingIntent, int progress,
			int max, boolean indeterminate) {
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(false)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		if(!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}
		if(!TextUtils.isEmpty(message)) {
			// Uses the same rule, appended to the message, e.g. "message 45%"; with an empty
			// message neither text nor percentage is shown.
			if(!indeterminate && max > 0) {
				builder.setContentText(message + " " + String.format("%.0f%%", (float) progress / (float) max * 100f));
			} else {
				builder.setContentText(message);
			}
		}
		builder.setContentIntent(pendingIntent);
		notifyManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 下载结果通知
	 */
	static void notifyDownloadResult(Context context, String apkTitle, File file) {
		// 下载完成
		if(file.exists()) {
			Intent myintent = new Intent(Intent.ACTION_VIEW);
			myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri apkUri = Uri.fromFile(new File(file.getPath()));
			myintent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			// The current time cut to int serves as the request code to keep PendingIntents apart;
			// FLAG_UPDATE_CURRENT refreshes one whose code collides.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), myintent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String title = context.getString(R.string.appstore_notification_title_apk_download_ok);
			String message = context.getString(R.string.appstore_notification_message_apk_download_ok,
					TextUtils.isEmpty(apkTitle) ? "" : apkTitle);
			notifyMessage(context, title, message, pendingIntent);
			Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
		} else {
			// 下载失败
			String title = context.getString(R.string.appstore_notification_title_apk_download_fail);
			String message = context.getString(R.string.appstore_notification_message_apk_download_fail,
					TextUtils.isEmpty(apkTitle) ? "" : apkTitle);
			// The tap target is only an ACTION_NULL broadcast, so tapping the failure notification
			// opens nothing.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), new Intent(ACTION_NULL),
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationHelper.notifyMessage(context, title, message, pendingIntent);
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载进度的notify
	 */
	static void notifyDownloadProgress(Context context, Intent intent, long completeSize, long totalSize) {
		// The app name comes from the "title" extra; if it is missing or empty, an empty string is
		// put into the message.
		String apkTitle = intent.getStringExtra("title");
		String title = context.getString(R.string.appstore_notification_title_apk_downloading);
		String message = context.getString(R.string.appstore_notification_message_apk_downloading, TextUtils.isEmpty(apkTitle) ? ""
				: apkTitle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), new Intent(ACTION_NULL),
		PendingIntent.FLAG_UPDATE_CURRENT);
		// With a known total, percent = completeSize*100/totalSize in long arithmetic, e.g.
		// 3,000,000 of 12,000,000 bytes gives 25; otherwise the bar is indeterminate.
		if(totalSize > 0 && completeSize >= 0) {
			NotificationHelper.notifyProgressMessage(context, title, message, pendingIntent, 
					((int)(completeSize*100/totalSize)), 100, false);
		} else {
			NotificationHelper.notifyProgressMessage(context, title, message, pendingIntent, 0, 100, true);
		}
	}

}
