/*
 * Queues download tasks and runs them one at a time on a background scheduling thread, with a
 * system notification for each task and progress and outcome reports to listeners, all keyed by
 * download URL. downloadSchedule adds a task to mTaskQueue and wakes the scheduler. The scheduler
 * takes the head only when no task is running, sets downloading and hands the task to the
 * inherited download(). The base-class callbacks update the notification and listener on the main
 * looper, and each finish path calls downloadFinishAndNotifyQueue to clear the flag and wake the
 * scheduler. mTaskQueue is also the monitor for the downloading and isTaskQueueWaiting flags.
 */
package com.netease.atm.sdk.download;

import android.content.Context;
import android.os.Handler;

import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.MD5;
import com.netease.atm.sdk.util.NotifyLogUtil;
import com.netease.atm.sdk.util.PreferencesUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Downloader extends BaseDownloader {

	/**
	 * Volatile so that the unlocked first check in getInstance sees an instance whose fields were
	 * all set before it was published.
	 */
	private static volatile Downloader downloaderInstance = null;

	/**
	 * Pending tasks in FIFO order, and the monitor for the wait/notify handshake between callers
	 * and the scheduler.
	 */
	private BlockingQueue<BaseDownloadable> mTaskQueue;
	/**
	 * True while the scheduler is blocked in wait; each notifier notifies only when this is set,
	 * and resets it.
	 */
	private boolean isTaskQueueWaiting = false;
	/**
	 * Set from the hand-off to download until a finish path clears it, so the scheduler never
	 * starts a second task while one runs.
	 */
	private boolean downloading = false;

	/**
	 * Wrapped for synchronized access because the scheduler, callers and main-thread runnables all
	 * use it; keys are weak, so callers must handle a missing bar.
	 */
	private Map<String, NotificationProgressBar> notificationBarMap;
	private Map<String, DownloadListener> listenerMap;

	private Thread scheduleThread;

	private Context mContext;

	private Handler handler;

	/**
	 * Only the first call's context is used; later calls ignore the argument and return the
	 * existing instance.
	 */
	public static Downloader getInstance(Context context) {
		if (downloaderInstance != null) {
			return downloaderInstance;
		} else {
			synchronized (Downloader.class) {
				if (downloaderInstance == null) {
					Downloader instance = new Downloader();
					instance.mContext = context.getApplicationContext();
					// A main-looper Handler, so notification and listener work posted through it
					// runs on the UI thread.
					instance.handler = new Handler(context.getMainLooper());
					instance.mTaskQueue = new LinkedBlockingQueue<BaseDownloadable>();
					instance.notificationBarMap = Collections.synchronizedMap(new WeakHashMap<String, NotificationProgressBar>());
					instance.listenerMap = new ConcurrentHashMap<String, DownloadListener>();
					downloaderInstance = instance;
				}
			}
			return downloaderInstance;
		}
	}

	/**
	 * Start task schedule thread
	 */
	private void startSchedule() {
		// A single scheduler thread for the singleton; once it exists, later calls do nothing.
		if (scheduleThread == null) {
			scheduleThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						try {
							synchronized (mTaskQueue) {

								// Waits both on an empty queue and while a task runs; after a
								// wake-up, continue re-checks both conditions, so an early wake-up
								// just waits again.
								if (mTaskQueue.isEmpty() || downloading) {
									SDKLogger.d(Downloader.class, "mTaskQueue.wait");
									isTaskQueueWaiting = true;
									mTaskQueue.wait();
									continue;
								}

								// The queue is non-empty and the lock is held here, so take
								// returns at once without blocking.
								BaseDownloadable mDownloadable = mTaskQueue.take();
								startDownload(mDownloadable);
								isTaskQueueWaiting = false;
							}

						} catch (Exception e) {
							// On any failure the loop sleeps five seconds and then retries, so the
							// scheduler thread does not end.
							SDKLogger.e(Downloader.class, "startSchedule error", e);
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			});
			scheduleThread.start();
		}
	}

	/**
	 * Mark as downloading and start the given task
	 */
	private void startDownload(final BaseDownloadable mDownloadable) {

		// Set before download is called so that, on its next pass, the scheduler waits instead of
		// taking another task.
		downloading = true;
		try {
			download(mDownloadable);
		} catch (Exception e) {
			// Cleared when download throws, so the scheduler does not treat the failed task as
			// still running.
			downloading = false;
			SDKLogger.e(Downloader.class, "startDownload error", e);
		}
	}

	/**
	 * Clear the downloading flag and wake the schedule thread if it is waiting
	 */
	private void downloadFinishAndNotifyQueue() {
		// Updated under the queue lock, so this change cannot fall between the scheduler's check
		// of downloading and its wait.
		synchronized (mTaskQueue) {
			downloading = false;
			if (isTaskQueueWaiting) {
				isTaskQueueWaiting = false;
				mTaskQueue.notify();
			}
		}
	}

	/**
	 * Third party task schedule interface
	 * 
	 * @param mDownloadable
	 */
	@Override
	public void downloadSchedule(final BaseDownloadable mDownloadable) {

		// Deduplicates by URL against queued and running tasks; a duplicate request is silently
		// ignored, with no notification or log call.
		if (!isDownloadingOrWait(mDownloadable)) {

			if (scheduleThread == null) {
				startSchedule();
			}

			synchronized (mTaskQueue) {
				mTaskQueue.add(mDownloadable);
				if (isTaskQueueWaiting) {
					isTaskQueueWaiting = false;
					mTaskQueue.notify();
				}
				// The notification is shown as soon as the task is queued and stored under the
				// same URL key that the later callbacks use to find it.
				NotificationProgressBar notificationBar = new NotificationProgressBar(
						mDownloadable.getDownloadType(), mContext);
				notificationBar.showNotification(mDownloadable);
				notificationBarMap.put(generateDownloadURL(mDownloadable), notificationBar);
			}

			// Reports one of two codes, chosen by whether AppUtil.needUpgrade is true for this
			// package and version.
			if (AppUtil.needUpgrade(AppUtil.getApplicationContext(),
					mDownloadable.getPackageName(), mDownloadable.getVersion())) {
				//update game
				GameDataFetcher.notifyLog(mDownloadable.getId(), 602);
			} else {
				GameDataFetcher.notifyLog(mDownloadable.getId(), 600);
			}
		}
	}

	/**
	 * @param downloadable
	 * @return true if the specifies downloadable is downloading or waiting for
	 *         downloading
	 */
	public boolean isDownloadingOrWait(final BaseDownloadable downloadable) {

		if (downloadable == null) {
			return false;
		}
		// Checks queued tasks by URL string equality; the running task is checked by the base
		// class.
		synchronized ( mTaskQueue ) {
			for ( Iterator<BaseDownloadable> it = mTaskQueue.iterator(); it.hasNext(); ) {
				BaseDownloadable gm = it.next();
				if ( gm.getDownloadUrl().equals( downloadable.getDownloadUrl() ) ) return true;
			}
		}

		return super.isDownloading(downloadable);
	}

	
	/**
	 * hold the listener keyed by the download url
	 * 
	 * @param listener
	 * @param mDownloadable
	 */
	public void setListener(DownloadListener listener, BaseDownloadable mDownloadable) {
		listenerMap.put(generateDownloadURL(mDownloadable), listener);
	}

	/**
	 * remove all listeners and stop the polling thread
	 */
	public void cleanListener() {
		// Later callbacks find no listener and skip the listener call, but notifications still
		// update.
		listenerMap.clear();
		
		NotifyLogUtil.stopPollingThread();
	}

	@Override
	protected boolean doAfterSuccessDownload(final BaseDownloadable downloadable, final String savedFile) {

		// updateUI looks up and captures the bar before the remove below, so this order must be
		// kept.
		updateUI(downloadable, true);
		notificationBarMap.remove(generateDownloadURL(downloadable));
		if (AppUtil.needUpgrade(AppUtil.getApplicationContext(),
				downloadable.getPackageName(), downloadable.getVersion())) {
			//update game
			GameDataFetcher.notifyLog(downloadable.getId(), 603);
		} else {
			// The same needUpgrade choice as in downloadSchedule, with a second pair of codes.
			GameDataFetcher.notifyLog(downloadable.getId(), 601);
		}
		
		//启动轮询上报日志
		NotifyLogUtil.notifyLogIntalledPollingThread(downloadable);
		
		return true;
	}

	@Override
	protected void doAfterFailDownload(final BaseDownloadable mDownloadable) {
		updateUI(mDownloadable, false);
		notificationBarMap.remove(generateDownloadURL(mDownloadable));

	}

	@Override
	protected void doOnDownloading(final BaseDownloadable mDownloadable, final int progress) {

		 // Runs on the main thread; if no bar is found, the error is logged and the listener is
		 // not told of the progress.
		 handler.post(new Runnable() {
			 public void run() {
				 NotificationProgressBar notificationBar = notificationBarMap.get(generateDownloadURL(mDownloadable));
				 if(notificationBar == null){
					 SDKLogger.e(Downloader.class, "notificationBar == null: " + mDownloadable.getFileName());
				 }else{
					 notificationBar.updateNotification(progress);

					 DownloadListener listener = listener(mDownloadable);
					 if (listener != null){ 
						 listener.onProgress(mDownloadable, progress);
					 }
				}
			}
		 });
	
	}
	
	@Override
	public void doAfterCancelledDownload(final BaseDownloadable mDownloadable) {

		// Releases the queue in both branches so the next task can start; the bar is not removed
		// from the map here.
		handler.post(new Runnable() {
			public void run() {
				NotificationProgressBar notificationBar = notificationBarMap.get(generateDownloadURL(mDownloadable));
				if(notificationBar == null){
					SDKLogger.e(Downloader.class, "notificationBar == null: " + mDownloadable.getFileName());
					downloadFinishAndNotifyQueue();
				}else{
					//delete current notification
					notificationBar.updateNotificationCancel();
					DownloadListener listener = listener(mDownloadable);
					if (listener != null){ 
						listener.onCanceled(mDownloadable);
					}
					
					//start next download task
					downloadFinishAndNotifyQueue();
				}
			}
		});
		
	}

	@Override
	protected String generateTmpFileName(final BaseDownloadable downloadable) {
		// A fixed prefix plus the MD5 of the URL bytes, so the same URL always maps to the same
		// temporary file name.
		return "Downloader_tmp_file_" + MD5.getMessageDigest(downloadable.getDownloadUrl().getBytes());
	}

	@Override
	protected String generateDownloadURL(final BaseDownloadable downloadable) {
		// The URL is the single key for deduplication, the notification map and the listener map.
		return downloadable.getDownloadUrl();
	}

	/**
	 * With no bar, the queue is released at once and the listener is never called; otherwise all
	 * the work, including the queue release, is posted to the main thread.
	 */
	private void updateUI(final BaseDownloadable downloadable, final boolean ok) {
		final NotificationProgressBar notificationBar = notificationBarMap.get(generateDownloadURL(downloadable));

		if(notificationBar == null){
			SDKLogger.e(Downloader.class, "notificationBar == null: " + downloadable.getFileName());
			downloadFinishAndNotifyQueue();
		} else {
			handler.post(new Runnable() {

				public void run() {
					if (ok) {
						notificationBar.updateNotificationEnd();
						String downloadedGameInfos = PreferencesUtil.getDownloadedGames();
						String taskInfo = new StringBuilder().append(SSPUtil.sspUserName).append(downloadable.getTaskId()).toString();
						// Appends "," plus the user name and task id to a comma-separated list
						// unless it is already present; for example, user "u" with task "7" turns
						// ",u3" into ",u3,u7".
						if (StringUtil.isBlank(downloadedGameInfos)
								|| !downloadedGameInfos.contains(taskInfo)) {
							PreferencesUtil.setDownloadedGames(new StringBuilder().append(downloadedGameInfos).append(",").append(taskInfo).toString());
						}
						
						DownloadListener listener = listener(downloadable);
						if (listener != null) {
							listener.onOK(downloadable);
						}
						
						// Installation starts from the destination path after the listener is told
						// of success.
						AppUtil.installApk(mContext, Downloader.getInstance(mContext).getDestFilePath(downloadable));
						
						
						// The next task is released only after the install call returns.
						downloadFinishAndNotifyQueue();
					} else {
						notificationBar.updateNotificationError();
						DownloadListener listener = listener(downloadable);
						if (listener != null) {
							listener.onFailed(downloadable);
						}
						
						downloadFinishAndNotifyQueue();
					}
					
				}
			});
		}
	}

	protected DownloadListener listener(final BaseDownloadable downloadable) {
		DownloadListener listener = listenerMap.get(generateDownloadURL(downloadable));
		return listener;
	}
}
