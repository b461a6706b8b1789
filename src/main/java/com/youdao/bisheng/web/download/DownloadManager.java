/*
 * Coordinates book download tasks as an app-wide singleton. Public async calls post messages to a
 * background HandlerThread whose DownloadHandler edits the shared downloadQueue and the callback
 * list in arrival order. A DownloadThread is given that queue and mainHandler, and its results
 * reach mainHandler on the main looper. There the state is saved through DataProvider and each
 * registered DownloadInterface is notified. Broadcast receivers restart interrupted tasks when
 * wifi connects or media is mounted, and stop everything on other media events. destory tears all
 * of this down and clears the singleton.
 */
package com.youdao.bisheng.web.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.reader.constant.ReaderConfig;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {
	
	/**
	 * Message.what codes. START, PAUSE and DELETE are read by both handlers; INCREASE, FINISH,
	 * WAIT and INTERRUPT are read only by mainHandler.
	 */
	public static final int DOWNLOAD_START_TOKEN = 0;
	public static final int DOWNLOAD_INCREASE_TOKEN = 1;
	public static final int DOWNLOAD_FINISH_TOKEN = 2;
	public static final int DOWNLOAD_PAUSE_TOKEN = 3;
	public static final int DOWNLOAD_DELETE_TOKEN = 4;
	public static final int DOWNLOAD_WAIT_TOKEN = 5;
	/**
	 * ACTIVITY_JOIN shares the value 5 with DOWNLOAD_WAIT_TOKEN. They stay apart only because join
	 * goes to downloadHandler and wait goes to mainHandler, so a new code must not clash within
	 * the handler it is sent to.
	 */
	public static final int ACTIVITY_JOIN = 5;
	public static final int ACTIVITY_QUIT = 6;
	public static final int DOWNLOAD_INTERRUPT_TOKEN = 10;
	/**
	 * The error codes 7, 8 and 9 are only checked by mainHandler, which shows a toast for them and
	 * never reads msg.obj.
	 */
	public static final int NET_WORK_ERROR_TOKEN = 7;
	public static final int IO_EXCEPTION_TOKEN = 8;
	public static final int SERVER_ERROR_TOKEN = 9;
	
	
	/**
	 * Shared by the handler thread, the main thread and the DownloadThread. Check-then-add or
	 * scan-then-update steps lock on this queue.
	 */
	private ConcurrentLinkedQueue<DownloadInfo> downloadQueue;
	private DownloadHandler downloadHandler;	
	/**
	 * Copy-on-write, so the main thread can iterate it while the handler thread adds or removes
	 * callbacks.
	 */
	private List<DownloadInterface> uiCallbackList;
	private DownloadThread downloadThread;
	private HandlerThread handlerThread;
	private Handler mainHandler;
	
	private BroadcastReceiver networkStateChangeListener;
	private BroadcastReceiver sdCardStateChangeListener;
	/**
	 * Set lazily by getInstance and reset to null by destory, so the next getInstance builds a
	 * fresh manager.
	 */
	private static DownloadManager instance = null;

	/**
	 * Runs on handlerThread and serializes start, pause and delete requests and callback
	 * registration in the order they were sent.
	 */
	private class DownloadHandler extends Handler {

		public DownloadHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Stops the looper. After this, sendMessage on this handler returns false and the message
		 * is dropped.
		 */
		public void quit() {
			getLooper().quit();
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast by msg.what, so every sender must pair a token with the matching
			// object type.
			if (msg != null) {
				switch (msg.what) {
				case DOWNLOAD_START_TOKEN:
					DownloadInfo startDown = (DownloadInfo) msg.obj;
					startDownload(startDown);
					break;
				case DOWNLOAD_PAUSE_TOKEN:
					DownloadInfo pauseDown = (DownloadInfo) msg.obj;
					pauseDownLoad(pauseDown);
					break;
				case DOWNLOAD_DELETE_TOKEN:
					DownloadInfo deleteTask = (DownloadInfo) msg.obj;
					deleteDownload(deleteTask);
					break;
				case ACTIVITY_JOIN:
					DownloadInterface uiInterface = (DownloadInterface) msg.obj;
					uiCallbackList.add(uiInterface);
					break;
				case ACTIVITY_QUIT:
					DownloadInterface uiInterface_q = (DownloadInterface) msg.obj;
					uiCallbackList.remove(uiInterface_q);
					break;
				}
			}
		}

		public void createAndSendDownloadMsg(DownloadInfo msg) {
			Message downloadMsg = new Message();
			downloadMsg.what = DOWNLOAD_START_TOKEN;
			downloadMsg.obj = msg;
			sendMessage(downloadMsg);
		}
		
		public void createAndSendPauseMsg(DownloadInfo msg) {
			Message pauseMsg = new Message();
			pauseMsg.what = DOWNLOAD_PAUSE_TOKEN;
			pauseMsg.obj = msg;
			sendMessage(pauseMsg);
		}

		public void createAndSendDeleteTaskMsg(DownloadInfo msg) {
			Message dleteMsg = new Message();
			dleteMsg.what = DOWNLOAD_DELETE_TOKEN;
			dleteMsg.obj = msg;
			sendMessage(dleteMsg);
		}

		public void SendActivityLeaveMsg(
				DownloadInterface downloadManagerCallback) {
			Message msg = new Message();
			msg.what = ACTIVITY_QUIT;
			msg.obj = downloadManagerCallback;
			sendMessage(msg);
		}

		public void SendActivityJoinMsg(
				DownloadInterface downloadManagerCallback) {
			Message msg = new Message();
			msg.what = ACTIVITY_JOIN;
			msg.obj = downloadManagerCallback;
			sendMessage(msg);
		}
	}

	/**
	 * Order matters: mainHandler, the list and the queue must exist before newDownloadThread hands
	 * them to the DownloadThread. If wifi is already connected, interrupted tasks are restarted on
	 * the thread that called getInstance.
	 */
	public DownloadManager() {
		runMainHandler();
		uiCallbackList = new CopyOnWriteArrayList<DownloadInterface>();
		downloadQueue = new ConcurrentLinkedQueue<DownloadInfo>();
		newDownloadThread();
		createSDCardStateChangeListener();
		createNetworkStateChangeListener();
		if (NetworkUtils.isConnectWifi(DictApplication.getInstance())) {
			YLog.d(this, "new download manager... connect wifi");
			downloadAllInterruptedTasks();
		}
	}
	
	/**
	 * Replaces downloadThread. handlerThread and downloadHandler are built only when no live
	 * handler thread exists. Later async calls post to that handler thread.
	 */
	private void newDownloadThread(){
		if (handlerThread == null || !handlerThread.isAlive()) {
			handlerThread = new HandlerThread("DownloadThread",
					Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			downloadHandler = new DownloadHandler(handlerThread.getLooper());
		}
		// A new DownloadThread is started on every call. Callers outside the constructor reach
		// here through checkDownloadThreadStatus, which calls it only when no usable worker
		// exists.
		downloadThread = new DownloadThread(mainHandler, downloadQueue);
		downloadThread.start();
	}

	private void createNetworkStateChangeListener() {
		networkStateChangeListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a change that leaves wifi connected resumes tasks; any other connectivity
				// change is ignored here.
				if (NetworkUtils.isConnectWifi(context)) {
					YLog.d(this, "network connect changed to wifi.."
							+ intent.getAction());
					downloadAllInterruptedTasks();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		DictApplication
				.getInstance()
				.getApplicationContext()
				.registerReceiver(networkStateChangeListener, filter);
	}
	
	private void createSDCardStateChangeListener() {
		sdCardStateChangeListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				YLog.d(this, "receive sdcard state change " + intent.getAction());
				// Every other listed media action (removed, unmounted, bad removal, shared, eject)
				// stops all downloads, which also clears the callback list.
				if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
					downloadAllInterruptedTasks();
				} else {
					quitDownload();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// Media broadcasts carry a file: URI, so without this scheme the filter would not match
		// them.
		filter.addDataScheme("file"); 
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL); 
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		DictApplication.getInstance().getApplicationContext()
		.registerReceiver(sdCardStateChangeListener, filter);
	}
	
	private void removeSDCardStateChangeListener() {
		DictApplication.getInstance().getApplicationContext()
				.unregisterReceiver(sdCardStateChangeListener);
	}

	/**
	 * No-op when no instance exists.
	 */
	public static void destoryInstance() {
		if (instance != null) {
			instance.destory();
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one manager.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private void runMainHandler() {
		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Branch order: a network or IO error while the SD card is unmounted shows the
				// unmounted tip instead. For example, IO_EXCEPTION_TOKEN with the card mounted
				// skips the first two branches and shows the storage toast.
				if ((msg.what == NET_WORK_ERROR_TOKEN 
						|| msg.what == IO_EXCEPTION_TOKEN)
							&& !MobileInfoUtils.isSDCardMounted()) {
						Toaster.toast(DictApplication.getInstance(),
								R.string.bisheng_tip_sdcard_unmounted);
				} else if(msg.what == SERVER_ERROR_TOKEN){
					Toaster.toast(DictApplication.getInstance(),
								"本次下载服务暂时不可用，请稍后再试");
				}else if(msg.what == NET_WORK_ERROR_TOKEN){
					Toaster.toast(DictApplication.getInstance(),
								"本次下载失败，请检查网络连接是否正常");
				}else if(msg.what == IO_EXCEPTION_TOKEN){
					Toaster.toast(DictApplication.getInstance(),
								"本次下载失败，储存卡容量不足，请先清理文件");
				} else {
					// Every remaining token carries the DownloadInfo of the task it reports.
					DownloadInfo downInfo = (DownloadInfo) msg.obj;
					String id = downInfo.getId();
					long position = downInfo.getDownloadPosition();
					
					// Every state change except progress ticks is saved, so frequent INCREASE
					// messages never write through DataProvider.
					if (msg.what != DOWNLOAD_INCREASE_TOKEN) {
						DataProvider.saveDownload(downInfo);
					}
					if (msg.what == DOWNLOAD_START_TOKEN) {
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadStart(id, position);
						}
					} else if (msg.what == DOWNLOAD_INCREASE_TOKEN) {
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadIncrease(id, position);
						}
					} else if (msg.what == DOWNLOAD_FINISH_TOKEN) {
						// The finished task is removed from the queue by id before the callbacks
						// run, then its id is passed to decompressEpubAsync.
						removeItemInQueue(id);
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadFinish(id, position);
						}
						Decompressor.getInstance().decompressEpubAsync(id);
						YLog.d(this, "download finish " + id);
					} else if (msg.what == DOWNLOAD_WAIT_TOKEN) {
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadWait(id, position);
						}
						YLog.d(this, "download wait " + id);
					} else if (msg.what == DOWNLOAD_INTERRUPT_TOKEN) {
						// One interrupt report marks every LOADING or WAITING queued task
						// INTERRUPTED and saves it, then notifies for the reported id as well.
						interruptAllDownloadInQueue();
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadInterrupt(id, position);
						}
						YLog.d(this, "download interrupt " + id);
					} else if (msg.what == DOWNLOAD_PAUSE_TOKEN) {
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadPause(id, position);
						}
						YLog.d(this, "download pause " + id);
					} else if (msg.what == DOWNLOAD_DELETE_TOKEN) {
						removeItemInQueue(id);
						for (DownloadInterface callback : uiCallbackList) {
							callback.downloadCancel(id);
						}
						YLog.d(this, "download delete " + id);
					}
				}
			}
		};
	}
	
	/**
	 * Matches by id, not by reference, because the task in a message may be a different object
	 * from the queued one. It removes at most the first match, and id must be non-null.
	 */
	private void removeItemInQueue(String id){
		for (DownloadInfo i : downloadQueue){
			if (id.equals(i.getId())){
				downloadQueue.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Returns the first queued task with this id, or null.
	 */
	private DownloadInfo getItemInQueue(String id){
		for (DownloadInfo i : downloadQueue){
			if (id.equals(i.getId())){
				return i;
			}
	    }
		return null;
	}

	/**
	 * Ensures a live worker first. The lock makes the lookup and the add one step, so an id is
	 * never queued twice. For example, starting id "a" twice leaves one entry, sets it to WAITING,
	 * and posts two WAIT messages that carry the caller's object.
	 */
	private void startDownload(DownloadInfo download) {
		checkDownloadThreadStatus();
		synchronized (downloadQueue) {
			DownloadInfo downloadInQueue = getItemInQueue(download.getId());
			YLog.d(this, "start download " + download.getId() + "  " + downloadInQueue);
			if (downloadInQueue == null) {
				download.setDownloadStatus(DownloadInfo.DownStatus.WAITING);
				downloadQueue.add(download);
			} else {
				downloadInQueue.setDownloadStatus(DownloadInfo.DownStatus.WAITING);
			}
			Message newMsg = mainHandler.obtainMessage();
			newMsg.what = DOWNLOAD_WAIT_TOKEN;
			newMsg.obj = download;
			mainHandler.sendMessage(newMsg);
		}
	}

	private void pauseDownLoad(DownloadInfo download) {
		YLog.d(this, "pause download " + download.getId());
		// Reads the field once, so the null check and the call use the same thread object.
		DownloadThread thread = downloadThread;
		if (thread != null && isDownloading(download.getId())) {
			thread.pauseDownload();
		} else {
			synchronized (downloadQueue) {
				DownloadInfo msgInQueue = getItemInQueue(download.getId());
				YLog.d(this, "pause in queue " + msgInQueue);
				// For a task that is not active, pausing only posts a PAUSE report. The queued
				// entry stays in the queue, and its status is not changed here.
				pauseDownloadInQueue(msgInQueue);
			}
		}
	}
	
	private void pauseDownloadInQueue(DownloadInfo msg) {
		if (msg != null) {
			Message newMsg = mainHandler.obtainMessage();
			newMsg.what = DOWNLOAD_PAUSE_TOKEN;
			newMsg.obj = msg;
			mainHandler.sendMessage(newMsg);
		}
	}
	
	/**
	 * An active task is deleted by the worker. Otherwise the task is dropped from the queue and
	 * cleaned up here.
	 */
	private void deleteDownload(DownloadInfo msg) {
		DownloadThread thread = downloadThread;
		if (thread != null && isDownloading(msg.getId())) {
			thread.deleteDownload();
		} else {
			removeDownloadInQueue(msg.getId());
			deleteTask(msg);
		}
	}

	private void deleteTask(DownloadInfo download) {
		YLog.d(this, "delete task " + download.getId());
		// Temp file path is <book download dir>/<id>.temp. File.delete just returns false when the
		// file is absent, so deleting a task that never started still proceeds.
		File file = new File(ReaderConfig.getBookDownloadDir() + "/"
				+ download.getId() + ".temp");
		file.delete();
		download.clearLoadInfo();
		DataProvider.saveDownload(download);
		Message newMsg = mainHandler.obtainMessage();
		newMsg.what = DOWNLOAD_DELETE_TOKEN;
		newMsg.obj = download;
		mainHandler.sendMessage(newMsg);
	}

	/**
	 * Call once per instance: unregisterReceiver throws IllegalArgumentException for a receiver
	 * that is no longer registered.
	 */
	public void destory() {
		quitDownload();
		if (downloadHandler != null) {
			downloadHandler.quit();
		}
		removeSDCardStateChangeListener();
		DictApplication.getInstance().getApplicationContext()
				.unregisterReceiver(networkStateChangeListener);
		instance = null;
	}

	/**
	 * Queued tasks are marked INTERRUPTED and saved before the worker is stopped. Callbacks
	 * receive quit, then the queue and the list are cleared, so UIs must call activityJoin again.
	 */
	private void quitDownload() {
		interruptAllDownloadInQueue();
		interruptDownload();
		for (DownloadInterface callback : uiCallbackList) {
			callback.quit();
		}
		downloadQueue.clear();
		uiCallbackList.clear();
	}

	private void interruptAllDownloadInQueue() {
		YLog.d(this, "interrupt all downloads in queue");
		synchronized (downloadQueue) {
			for (DownloadInfo download : downloadQueue) {
				if (download.getDownloadStatus() == DownloadInfo.DownStatus.LOADING
						|| download.getDownloadStatus() == DownloadInfo.DownStatus.WAITING) {
					YLog.d(this, "interrupt " + download.getId());
					download.setDownloadStatus(DownloadInfo.DownStatus.INTERRUPTED);
					DataProvider.saveDownload(download);
					for (DownloadInterface callback : uiCallbackList) {
						callback.downloadInterrupt(download.getId(),
								download.getDownloadPosition());
					}
				}
			}
		}
	}

	private void interruptDownload() {
		YLog.d(this, "interrupt current download");
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interruptDownload();
			// Nulling the field makes checkDownloadThreadStatus build a new worker on the next
			// start.
			downloadThread = null;
		}
	}

	/**
	 * Each stored task goes through startDownload on the caller's thread, not on downloadHandler.
	 */
	private void downloadAllInterruptedTasks() {
		List<DownloadInfo> list = DataProvider.getAllInterruptedTasks();
		YLog.d(this, "download all interrupted tasks " + list.size());
		for (DownloadInfo d : list) {
			startDownload(d);
		}
	}

	/**
	 * True if the worker holds this id and its status is not FINISH, or if the id is in the queue.
	 * Short-circuiting means downloadThread is only dereferenced after isDownloading has seen it
	 * non-null.
	 */
	public boolean isDownloadingOrWaiting(String id) {
		boolean result = false;
		if (!isDownloading(id)
				|| downloadThread.getDownloadInfo().getDownloadStatus() == DownloadInfo.DownStatus.FINISH) {
			for (DownloadInfo downMsg : downloadQueue) {
				if (id.equals(downMsg.getId())) {
					return true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * False when there is no worker or it has no current task.
	 */
	private boolean isDownloading(String id) {
		boolean result = false;
		if (downloadThread != null) {
			DownloadInfo threadDownload = downloadThread.getDownloadInfo();
			if (threadDownload != null) {
				if (id.equals(threadDownload.getId())) {
					result = true;
				}
			}
		}
		return result;
	}
	
	private void removeDownloadInQueue(String id) {
		for (DownloadInfo download : downloadQueue) {
			if (id.equals(download.getId())) {
				downloadQueue.remove(download);
				break;
			}
		}
	}

	/**
	 * These return at once, and the work runs later on handlerThread. They rely on
	 * downloadHandler, which the constructor creates.
	 */
	public void asyncDownloadDict(DownloadInfo info) {
		downloadHandler.createAndSendDownloadMsg(info);
	}

	public void asyncPauseDict(DownloadInfo info) {
		downloadHandler.createAndSendPauseMsg(info);
	}

	public void asyncDeleleDownloadTask(DownloadInfo info) {
		downloadHandler.createAndSendDeleteTaskMsg(info);
	}

	public void activityJoin(DownloadInterface downloadManagerCallback) {
		// Join and leave requests are dropped while the handler thread is not alive.
		if (handlerThread != null && handlerThread.isAlive()) {
			downloadHandler.SendActivityJoinMsg(downloadManagerCallback);
		}
	}

	public void activityLeave(DownloadInterface downloadManagerCallback) {
		if (handlerThread != null && handlerThread.isAlive()) {
			downloadHandler.SendActivityLeaveMsg(downloadManagerCallback);
		}
	}

	/**
	 * Rebuilds the worker when it is absent, has its interrupt flag set, or has ended.
	 * newDownloadThread also revives the handler thread if it has died.
	 */
	private void checkDownloadThreadStatus() {
		if (downloadThread == null || downloadThread.isInterrupted()
				|| !downloadThread.isAlive()) {
			newDownloadThread();
		}
	}
}
