/*
 * Reports SDK events to the server through GameDataFetcher: a one-time install event (701) per ad
 * id, the device's screen size and network type, and the scroll depth of the detail page.
 * notifyLogIntalledPollingThread wraps each Game in a GameWrap and adds it to the shared static
 * list. It also lazily starts a single background thread that calls notifyLogIntalled on the whole
 * list once a minute. notifyLogIntalled queues the checks on ThreadPool, and for each installed
 * entry it may fire showScoreToast. stopPollingThread runs one final pass and then interrupts the
 * thread.
 */
package com.netease.atm.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.atm.sdk.download.BaseDownloadable;
import com.netease.atm.sdk.http.HttpUtils;
import com.netease.atm.sdk.meta.Game;
import com.netease.atm.sdk.meta.GameWrap;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.protocol.GameDataFetcher;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通知日志
 * 
 */
public class NotifyLogUtil {

	/**此列表为了轮训日志通知 已经下载的包列表的集合*/
	private static final List<GameWrap> downloadedGameList = new CopyOnWriteArrayList<GameWrap>();
	/**
	 * Stays null until the first game is registered, and is set back to null by stopPollingThread
	 * so that a later registration starts a new thread.
	 */
	private static Thread pollingThread;

	/**
	 * 安装完成日志 轮训thread
	 * @param gamewrap
	 */
	public static void notifyLogIntalledPollingThread(BaseDownloadable gamewrap) {
		// Any downloadable that is not a Game is logged and dropped, and it never enters the
		// polling list.
		if(!(gamewrap  instanceof Game ))
		{
			SDKLogger.e(NotifyLogUtil.class, "downloadable is not instanceof Game");
			return;
		}
		GameWrap gameWrap = new GameWrap((Game) gamewrap, false, true, false);
		// Entries are added even when the thread is already running. Nothing in this class removes
		// them, so each pass rechecks every game added so far.
		downloadedGameList.add(gameWrap);
		if (pollingThread == null) {
			pollingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Thread.sleep clears the interrupt flag when it throws, so re-setting it in
					// the catch block is what lets this check see the interrupt and end the loop.
					while(!Thread.currentThread().isInterrupted()){
						notifyLogIntalled(downloadedGameList);
						// 轮训查看安装
						try {
							// 60 * 1000 = 60000 ms, so there is one pass per minute.
							Thread.sleep(60 * 1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					SDKLogger.d(NotifyLogUtil.class, "notifyLogIntalledPollingThread stopped");
				}
			});
			pollingThread.start();
		}
	}
	/**
	 * 停止轮训
	 */
	public static void stopPollingThread() {
		// The final pass is queued before the thread check, so it runs even if no polling thread
		// was ever started.
		notifyLogIntalled(downloadedGameList);
		if (pollingThread == null || pollingThread.isInterrupted())
			return;
		pollingThread.interrupt();
		pollingThread = null;
	}
	/**
	 * notifyLogIntalled 日志
	 * @param gameWrapList
	 */
	public static void notifyLogIntalled(final List<GameWrap> gameWrapList) {
		// An empty or null list queues no task at all.
		if (gameWrapList == null || gameWrapList.size() == 0) {
			return;
		}
		// The list is iterated on a pool thread. For a CopyOnWriteArrayList, the iterator sees a
		// snapshot, so games added during a pass are only picked up on the next pass.
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				for (GameWrap gameWrap : gameWrapList) {
					// 新安装的游戏
					if (gameWrap.isInstalled()) {
						Game game = gameWrap.getGame();
						// The stored string has a leading comma, for example ",12,34". Wrapped, it
						// becomes ",,12,34,", which contains ",34," but not ",3,".
						String appIds = PreferencesUtil.getAppids4NotifyLogIntalled();
						// This is a whole-entry test on the comma-joined stored ids. Once an id is
						// appended, event 701 is not sent for it again, even after a restart.
						if (!("," + appIds + ",").contains("," + gameWrap.getGame().getAdId() + ",")) {
							GameDataFetcher.notifyLog(game.getAdId(), 701);
							PreferencesUtil.appendAppid4NotifyLogIntalled(gameWrap.getGame().getAdId());
						}
						// This runs for every installed entry on every pass, not only on the first
						// report. The score fetch inside still happens only while the entry's key
						// is in the stored downloaded-games list.
						showScoreToast(game);
					}
				}
			}
		});
	}
	/**
	 *显示积分 toast 
	 * @param game
	 */
	private static void showScoreToast(final Game game) {
		// doInBackground does the network and preference work, and onPostExecute only shows the
		// resulting text.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = null;

				// 如果游戏的taskId不为null，获取积分，并且积分不为0，显示toast
				if (game != null && StringUtil.isNotBlank(game.getTaskId())) {
					try {
						String downloadedGamesKeys = PreferencesUtil.getDownloadedGames();
						// The key has the same form as the stored entries. For example, user "u"
						// with task "9" gives "u9". contains is a plain substring test, not a
						// whole-entry match.
						String downloadedGame = SSPUtil.sspUserName+game.getTaskId();
						boolean isHasDownloadFromSDk = StringUtil.isNotBlank(downloadedGamesKeys)
								&& downloadedGamesKeys.contains(downloadedGame);
						Score score = null;
						if (isHasDownloadFromSDk) {
							score = GameDataFetcher.fetchScoreAfterTask(game.getAdId(), game.getTaskId());
							// The ",u9" entry is removed after the fetch, so later passes skip the
							// score request for this task.
							downloadedGamesKeys = downloadedGamesKeys.replace(","
									+ downloadedGame, "");
							PreferencesUtil.setDownloadedGames(downloadedGamesKeys);
						}
				
						// score stays null when the key was not found. An example message with
						// name "A", score 10 and currency "B" is "A+10B".
						if (score != null && score.getScore() > 0) {
							msg = score.getName() + "+" + score.getScore() + score.getCurrencyName();
							game.setTaskDone(true);
						}
					} catch (HttpUtils.HttpCodeException e) {
						SDKLogger.d(NotifyLogUtil.class, "get score error");
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				SDKLogger.d(NotifyLogUtil.class, "message=" + msg);
				// A null or blank message shows no toast.
				if (StringUtil.isNotBlank(msg)) {
					ToastUtils.showToast(msg);
				}
			}

		}.execute();
	}
	/**
	 * 上报客户端rom信息和网络信息的统计
	 * @param context
	 */
	public static void sendStatistics(Context context) {
		// Elements 0 and 1 are logged and then sent in that same order.
		int screenSize[] = DevicesUtils.getScreenSize();
		String netType = SDKNetworkUtil.getName(context);
		SDKLogger.d(NotifyLogUtil.class, "screenSize="+screenSize[0]+","+screenSize[1]+",netType="+netType);
		GameDataFetcher.notifyDeviceInfo(screenSize[0], screenSize[1], netType);
	}
	/**
	 * 用于上报游戏中心游戏详情页滑动深度
	 * @param depth
	 */
	public static void notifyBrowserDepth(float depth) {
		// Negative values, zero and NaN all become 0, because NaN > 0 is false.
		if(!(depth>0)){
			depth = 0;
		}
		String depths = null;
		try{
			// "#.##" keeps at most two fraction digits and drops trailing zeros: 0.456 gives
			// "0.46", 0.5 gives "0.5", and 0 gives "0". The symbols come from the default locale.
			DecimalFormat df = new DecimalFormat("#.##");
			depths = df.format(depth).toString();
		}catch(Exception e){
			SDKLogger.d(NotifyLogUtil.class, "depth format error");
			// If formatting fails, Java's default float text is sent instead, for example "0.456".
			depths = String.valueOf(depth);
		}
		SDKLogger.d(NotifyLogUtil.class, "depth =" + depths);
		GameDataFetcher.notifyBrowserDepth(depths);
	}
}
