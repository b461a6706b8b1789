/*
 * Watches the system clipboard while running as a started service and turns newly copied text into
 * a dictionary lookup. On API 11 and later except 18 a primary-clip listener reacts to changes;
 * otherwise DelayHandler polls the legacy clipboard every 100 ms and skips text equal to the last
 * text it saw. Both paths feed queryWord, which throttles, then either shows a QuickQueryService
 * popup or, depending on preferences, starts ProcessTextActivity or shows a floating pulse view
 * that AnimateTimer animates and later removes. Control arrives only through intents from the
 * static helpers, handled in onStartCommand, and both stop actions kill the process.
 */
package com.youdao.dict.backend;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.ClipboardSearchSettingActivity;
import com.youdao.dict.activity.ProcessTextActivity;
import com.youdao.dict.common.utils.MultiProcessPreferences;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.FloatingPulseView;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class ClipboardWatcher extends Service {

	private ClipboardManager clipboard; // for API level 11 and higher, except 18
	private android.text.ClipboardManager oldClipboard; // polled on older API levels and on 18

	/**
	 * Static, so it is shared across instances; start seeds it with the text already on the
	 * clipboard so that text is not looked up when polling begins.
	 */
	private static String preClipboardText;
	private final static int CHECK_CLIPBOARD = 1;
	/**
	 * Serves both as the polling period and as the throttle window in isClipboardQueryTooFast.
	 */
	private static final long CHANGE_MINIMUM_INTERVAL = 100;
	private DelayHandler handler;
	/**
	 * Guards ACTION_START so that repeated start intents neither reschedule polling nor re-log the
	 * start event.
	 */
	private boolean mIsWatching = false;
	private long mLastClipboardTime = 0;

	private static final String ACTION_STOP = "STOP";
	private static final String ACTION_START = "START";
	private static final String ACTION_STOP_SERVICE = "STOP_SERVICE";
	private static final String ACTION_TOGGLE_FOREGROUND = "TOGGLE_FOREGROUND";

	private FloatingPulseView floatingView;
	private static WindowManager windowManager;
	/**
	 * Runs 5.7 s with an 1800 ms tick, so the pulse animation restarts roughly at 0, 1.8 and 3.6 s
	 * before onFinish removes the view.
	 */
	private AnimateTimer animateTimer = new AnimateTimer(5700,1800);

	public boolean isWatching() {
		return mIsWatching;
	}

	public void setIsWatching(Boolean isOpen) {
		mIsWatching = isOpen;
	}

	/**
	 * Call this Service anywhere!
	 * <p/>
	 * Start watching to clipboard, if it is already watching, nothing will happen.
	 */
	public static void startWatch(Context context) {
		Intent i = new Intent(context, ClipboardWatcher.class);
		i.setAction(ACTION_START);
		context.startService(i);
	}

	/**
	 * Call this Service anywhere!
	 * <p/>
	 * Stop watching to clipboard; the Service stops itself and kills its process.
	 */
	public static void stopWatch(Context context) {
		Intent i = new Intent(context, ClipboardWatcher.class);
		i.setAction(ACTION_STOP);
		context.startService(i);
	}

	/**
	 * Call this Service anywhere!
	 */
	public static void toggleForeground(Context context) {
		Intent i = new Intent(context, ClipboardWatcher.class);
		i.setAction(ACTION_TOGGLE_FOREGROUND);
		context.startService(i);
	}

	public static void stopRunningService(Context context) {
		Intent i = new Intent(context, ClipboardWatcher.class);
		i.setAction(ACTION_STOP_SERVICE);
		context.startService(i);
	}

	public void start() {
		Stats.doOtherStatistics("clipboard_start", null);
		// oldClipboard is only set on the polling path; on the listener path this seeding is
		// skipped, and initWatch does nothing because handler is null.
		if (oldClipboard != null && oldClipboard.hasText()) {
			CharSequence copyText = oldClipboard.getText();
			if (copyText != null && copyText.length() > 0) {
				preClipboardText = copyText.toString().trim();
			}
		}
		initWatch();
	}

	/**
	 * Ends the clipboard polling that start began; the listener path has nothing queued.
	 */
	public void stop() {
		if (handler != null) {
			handler.removeMessages(CHECK_CLIPBOARD);
		}
	}

	private void initWatch() {
		if (handler != null) {
			// Removing first keeps at most one pending check, so calling start twice does not
			// double the polling rate.
			handler.removeMessages(CHECK_CLIPBOARD);
			handler.sendEmptyMessageDelayed(CHECK_CLIPBOARD, CHANGE_MINIMUM_INTERVAL);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT != 18) {
			// sdk>= 3.0 api 11
			clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.addPrimaryClipChangedListener(new ClipboardListener());
		} else {
			// fall back to polling the legacy clipboard
			oldClipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			handler = new DelayHandler(this);
		}
		// A new instance starts unwatched, including after a START_STICKY restart, until an
		// ACTION_START intent arrives.
		mIsWatching = false;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is ignored here, so watching stays off
		// until started again.
		if (intent != null && intent.getAction() != null) {
			if (ACTION_START.equals(intent.getAction())) {
				if (!isWatching()) {
					setIsWatching(true);
					// The listener was already registered in onCreate, so this path only logs,
					// while the polling path must start its handler loop.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT != 18) {
						Stats.doOtherStatistics("clipboard_start", null);
					} else {
						start();
					}
					if (isStartForeground()) {
						startForeground();
					}
				}
			} else if (ACTION_STOP.equals(intent.getAction())) {
				animateTimer.cancel();
				// Calling onFinish by hand removes a floating view that is still attached before
				// the process is killed.
				animateTimer.onFinish();
				setIsWatching(false);
				stopSelf();
				stopForeground(true);
				// Ends the whole process, not just this service, so nothing after this line runs.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
				animateTimer.cancel();
				animateTimer.onFinish();
				stopSelf();
				stopForeground(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (ACTION_TOGGLE_FOREGROUND.equals(intent.getAction())) {
				// The preference is re-read on each toggle, so the notification follows the
				// current setting.
				if (isStartForeground()) {
					startForeground();
				} else {
					stopForeground(true);
				}
			}
		}
		return START_STICKY;
	}

	private void startForeground() {
		Intent resultIntent = new Intent(this, ClipboardSearchSettingActivity.class);
		resultIntent.putExtra("from_key", "notification");
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle("“跨软件查词”功能已开启")
				.setTicker("跨软件查词已开启")
				.setSmallIcon(R.drawable.logo_push_small)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
				.setContentText("更多选项")
				.setOngoing(true)
				.setAutoCancel(true)
				.setContentIntent(resultPendingIntent)
				.build();
		// The same notification id is used each time, so a repeated call replaces the notification
		// rather than adding another.
		startForeground(4, notification);
	}

	private boolean isStartForeground() {
		boolean isStartForeground = MultiProcessPreferences.getDefaultSharedPreferences(this).getBoolean("clipboard_search_notify", false);
		return isStartForeground;
	}

	@SuppressLint("NewApi")
	private class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

		@Override
		public void onPrimaryClipChanged() {
			ClipData clip = clipboard.getPrimaryClip();
			// An empty or missing clip gives nothing to look up.
			if (clip == null || clip.getItemCount() == 0) {
				return;
			}
			ClipData.Item item = clip.getItemAt(0);
			ClipDescription description = clipboard.getPrimaryClipDescription();
			if (description != null && description.getLabel() != null) {
				String label = description.getLabel().toString();
				// Clips carrying this label are skipped, so copies made with it never trigger a
				// lookup.
				if ("yddict_clip_label".equals(label)) {
					return;
				}
			}
			CharSequence copyText = item.getText();
			// A null text is passed on as null, and Util.isWordsOrSentence decides whether it
			// qualifies.
			String s = copyText == null ? null : copyText.toString().trim();
			queryWord(s);
		}

	}

	private void queryWord(String s) {
		// The && short-circuit means rejected text never reaches the throttle, so it does not move
		// the throttle timestamp.
		if (Util.isWordsOrSentence(s) && !isClipboardQueryTooFast()) {
			Stats.doEventStatistics("clipboard", "clipboard_query", null, null, null, s);
			boolean isClipboardViaService = DictSetting.isNewClipBoard(this);
			// When DictSetting.isNewClipBoard returns false the popup service is used; when it
			// returns true the preference-driven activity or floating-view path is used.
			if (!isClipboardViaService) {
				queryWordViaService(s);
			} else {
				queryWordViaActivity(s);
			}
		}
	}

	private void queryWordViaService(String word) {
		QuickQueryService.show(this, word, 0, Util.dip2px(this, 30), QuickQueryService.QuickQueryType.COPY_REQ_POPUP);
	}

	private void queryWordViaActivity(String word) {
		// 自动查询
		boolean isDirect = MultiProcessPreferences.getDefaultSharedPreferences(this).getBoolean("clipboard_search_direct", false);
		boolean isOnlyNotChinese = MultiProcessPreferences.getDefaultSharedPreferences(this).getBoolean("clipboard_search_only_not_chinese", true);
		// With the default preference true, text containing any Chinese character is dropped;
		// turning the preference off allows all text.
		if (!isOnlyNotChinese || !Util.hasChineseCharacter(word)) {
			if (isDirect) {
				ProcessTextActivity.startQuickQuery(this, word, ProcessTextActivity.QUERY_FROM.CLIPBOARD_DIRECT);
			} else {
				showQueryFloatingView(word);
			}
		}
	}

	/**
	 * The timestamp moves only on accepted calls: accepted at t=1000 ms, a call at 1050 is dropped
	 * (50 < 100), and one at 1120 passes and becomes the new timestamp.
	 */
	private boolean isClipboardQueryTooFast() {
		long currTime = System.currentTimeMillis();
		boolean ret = (currTime - mLastClipboardTime) < CHANGE_MINIMUM_INTERVAL;
		if (!ret) {
			mLastClipboardTime = currTime;
		}
		return ret;
	}

	@SuppressLint("HandlerLeak")
	private static class DelayHandler extends Handler {

		/**
		 * The weak reference keeps the pending polling messages from holding the service in
		 * memory.
		 */
		WeakReference<ClipboardWatcher> mServiceRef;

		DelayHandler(ClipboardWatcher service) {
			mServiceRef = new WeakReference<ClipboardWatcher>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			ClipboardWatcher mService = mServiceRef.get();
			if (null != mService) {
				if (msg.what == CHECK_CLIPBOARD) {
					// oldClipboard is non-null here because the handler is created only on the
					// polling path alongside it.
					if (mService.isWatching()
							&& mService.oldClipboard.hasText()) {

						CharSequence copyText = mService.oldClipboard.getText();
						String s = copyText == null ? null : copyText.toString().trim();

						// De-duplication runs before the throttle, so unchanged clipboard text is
						// checked every 100 ms but looked up once.
						if (isValidText(s)) {
							mService.queryWord(s);
						}
					}
				}
			}
			// Reposts regardless of outcome, even when not watching or the service is gone; the
			// loop ends only when stop removes the queued message.
			this.sendEmptyMessageDelayed(CHECK_CLIPBOARD, CHANGE_MINIMUM_INTERVAL);
		}

	}

	/**
	 * 检查剪切板上字符串的合法性
	 */
	private static boolean isValidText(String pasteText) {
		// 不是空字符串
		// 与上次缓存的字符串不同
		if (!TextUtils.isEmpty(pasteText) && !pasteText.equals(preClipboardText)) {
			// Remembering the text makes later polls of the same string fail: copying "apple"
			// triggers one lookup, and only different text triggers the next.
			preClipboardText = pasteText;
			return true;
		}
		return false;
	}

	private void showQueryFloatingView(String query) {
		Stats.doShowStatistics("clipboard_floating_show", null,Env.agent().network());
		// Created lazily and reused, so later words update the same view.
		if (floatingView == null) {
			floatingView = new FloatingPulseView(this);
		}
		floatingView.setQueryWord(query);
		// A view that is not attached is added and its timer started; a view already shown only
		// restarts the timer, so a new word extends its display time.
		if (!floatingView.isShown()) {
			getWindowManager(this).addView(floatingView, floatingView.getWmParams());
			animateTimer.start();
		} else {
			animateTimer.restart();
		}
	}


	private class AnimateTimer extends CountDownTimer{

		public AnimateTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (floatingView != null) {
				floatingView.startAnimation();
			}
		}

		@Override
		public void onFinish() {
			// onFinish also runs by hand from the stop actions, and the isShown check avoids
			// removing a view that was never added.
			if (floatingView != null && floatingView.isShown()) {
				floatingView.setupParam();
				getWindowManager(getApplicationContext()).removeView(floatingView);
			}
		}

		public void restart() {
			// Cancelling first resets the countdown, so the full 5.7 s starts over.
			cancel();
			start();
		}

	}

	private static WindowManager getWindowManager(Context context) {
		// Cached statically, so the first context passed in supplies the manager that every later
		// caller shares.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		}
		return windowManager;
	}
}
