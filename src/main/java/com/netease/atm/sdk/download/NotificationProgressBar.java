/*
 * Shows and updates one system notification for a single download, through downloading, failed,
 * finished and cancelled states. The constructor picks a random notification id. showNotification
 * must run first, because the update methods do nothing until it has created the builder or
 * notification. On API level 14 and above a NotificationCompat.Builder is used; below that a plain
 * Notification with RemoteViews layouts looked up by name is used. For GAME_APK downloads a tap
 * opens the game detail screen while downloading and the install intent once finished.
 */
package com.netease.atm.sdk.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.netease.atm.sdk.activity.GameDetailActivity;
import com.netease.atm.sdk.meta.Game;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.ResourceUtil;

import java.util.Random;

public class NotificationProgressBar {

	public static final String INTENT_EXTRA_DOWNLOADABLE = "downloadable";
	/**
	 * The API level from which the builder path replaces the RemoteViews path.
	 */
	private static final int NOTIFICATIONCOMPAT_VERSION_START = 14;

	private Context mContext = null;
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	/**
	 * The time of the last update that was shown, used to throttle updateNotification; zero lets
	 * the first update through.
	 */
	private long lastUpdateNotificationTime = 0;
	private DownloadType downloadType;
	/**
	 * Set only on the builder path and stays null on older API levels, so each update method
	 * checks the field for its own path.
	 */
	private NotificationCompat.Builder mBuilder = null;	// for api 14
	
	/**
	 * Random per instance, and also used as the request code of the tap intent, so each bar's
	 * pending intent stays distinct.
	 */
	public int notificationId;
	public static final int PROGRESS_MAX = 100;
	private BaseDownloadable mDownloadable;

	public NotificationProgressBar(DownloadType downloadType, Context context) {
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationId = new Random().nextInt(Integer.MAX_VALUE);
		this.downloadType = downloadType;
	}

	/**
	 * Layout and view ids are resolved by name at runtime; the title is set only after
	 * showNotification has stored the downloadable, and progress is out of PROGRESS_MAX.
	 */
	private RemoteViews newRemoteViews(int progress) {
		int id = ResourceUtil.getTypeLayout(mContext, "atm_notification_downloader_progress_bar");
		RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), id);
		if (mDownloadable != null) {
			contentViews.setTextViewText(ResourceUtil.getTypeId(mContext, "atm_notification_text"), mDownloadable.getTitle());
		}
		contentViews.setProgressBar(ResourceUtil.getTypeId(mContext,"atm_notification_progress"), PROGRESS_MAX, progress, false);
		return contentViews;
	}

	public void showNotification(BaseDownloadable mDownloadable) {
		this.mDownloadable = mDownloadable;

		PendingIntent contentIntent = null;

		// Only GAME_APK downloads get a tap action; other types show a notification with a null
		// content intent.
		if (downloadType == DownloadType.GAME_APK) {
			Intent intent = new Intent(mContext, GameDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The downloadable is passed as an extra only when it is a Game.
			if (mDownloadable instanceof Game) {
				intent.putExtra(INTENT_EXTRA_DOWNLOADABLE, (Game) mDownloadable);
			}
			contentIntent = PendingIntent.getActivity(mContext, notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		}

		// Both paths start the bar at progress 0 of 100.
		if (Build.VERSION.SDK_INT >= NOTIFICATIONCOMPAT_VERSION_START) {

			int downloadIconId = android.R.drawable.stat_sys_download;

			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setContentTitle( mDownloadable.getTitle() )
			.setContentText("正在下载...")
			.setSmallIcon( downloadIconId );
			mBuilder.setProgress( PROGRESS_MAX, 0, false );

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify( notificationId, mBuilder.build() );
		} else {
			mNotification = new Notification();
			mNotification.contentView = newRemoteViews(0);
			mNotification.icon = android.R.drawable.stat_sys_download;
			mNotification.contentIntent = contentIntent;
			mNotificationManager.notify(notificationId, mNotification);
		}
	}

	public void updateNotification(final int progress) {
		
		// Shows at most one update per 2000 ms; for example, calls 1000 ms and 1500 ms after a
		// shown update are dropped and not replayed, so the shown progress can lag behind.
		if (System.currentTimeMillis() - lastUpdateNotificationTime < 2000){
			return;
		}

		lastUpdateNotificationTime = System.currentTimeMillis();

		if (Build.VERSION.SDK_INT >= NOTIFICATIONCOMPAT_VERSION_START) {

			if ( null != mBuilder) {
				mBuilder.setProgress( PROGRESS_MAX, progress, false );
				mNotificationManager.notify( notificationId, mBuilder.build() );
			}
		} else {
			if (mNotification != null) {
				// Older API levels get freshly built views on each update.
				mNotification.contentView = null;
				mNotification.contentView = newRemoteViews(progress);
				mNotificationManager.notify(notificationId, mNotification);
			}
		}

	}

	public void updateNotificationError() {

		if (Build.VERSION.SDK_INT >= NOTIFICATIONCOMPAT_VERSION_START) {
			if (null != mBuilder) {
				mBuilder.setContentText("下载失败，点击打开游戏页面重新下载");
				mBuilder.setSmallIcon( android.R.drawable.stat_sys_warning );
				mNotificationManager.notify( notificationId, mBuilder.build() );
			}

		} else {
			if (mNotification != null) {
				// Writes the failure text into the existing views, which showNotification set up.
				mNotification.contentView.setTextViewText(ResourceUtil.getTypeId(mContext, "atm_notification_text"), "下载失败，点击打开游戏页面重新下载");
				mNotification.icon = android.R.drawable.stat_sys_warning;
				mNotificationManager.notify(notificationId, mNotification);
			}
		}

	}

	public void updateNotificationEnd() {
		
		PendingIntent contentIntent = null;

		if (downloadType == DownloadType.GAME_APK) {

			Intent intent = AppUtil.getInstallApkIntent(Downloader.getInstance(mContext).getDestFilePath(mDownloadable));
			// Uses request code 0, unlike the notificationId used in showNotification.
			contentIntent = PendingIntent.getActivity(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (Build.VERSION.SDK_INT >= NOTIFICATIONCOMPAT_VERSION_START) {

			if ( null != mBuilder) {
				
				// Fills the bar to PROGRESS_MAX and swaps the tap action for the install intent.
				mBuilder.setProgress(PROGRESS_MAX, PROGRESS_MAX, false);
				mBuilder.setSmallIcon( android.R.drawable.stat_sys_download_done );
				mBuilder.setContentText("下载完成，点击安装");
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify( notificationId, mBuilder.build() );
			}
		} else {
			if (mNotification != null) {
			// Replaces the progress layout with a separate done layout.
			int layout = ResourceUtil.getTypeLayout(mContext, "atm_notification_downloader_progress_done_bar");
			RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), layout);
			if (mDownloadable != null) {
				contentViews.setTextViewText(ResourceUtil.getTypeId(mContext, "atm_notification_text"), mDownloadable.getTitle());
			}
			mNotification.contentView = contentViews;
			mNotification.icon = android.R.drawable.stat_sys_download_done;
			mNotification.contentIntent = contentIntent;
			mNotificationManager.notify(notificationId, mNotification);
		 }
		}
	}


	public void updateNotificationCancel() {
		// Cancels only when a notification was actually shown through either path.
		if (mNotification != null || mBuilder != null) {
			  mNotificationManager.cancel(notificationId);
		}
	}
}
