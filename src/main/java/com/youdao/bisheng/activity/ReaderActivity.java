/*
 * Runs an e-book reader screen. It picks a book from the launch extras, or works out a sub-book
 * from a word id, checks login for keyed books, loads the book off the UI thread and shows its
 * first spine page in a web view. Page script calls back through the bridge registered as "dict",
 * which is given two handlers: one decides back navigation, and the other drives audio by setting
 * a source, playing, looping or seeking a sentence, showing the controls and highlighting text. A
 * background thread polls the playback position and maps it onto sentence start times to move the
 * highlight. The media controller calls into this activity, where each player call is gated on the
 * prepared flag and releases the player if it throws.
 */
package com.youdao.bisheng.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.constant.BishengConst;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.MediaProvider;
import com.youdao.bisheng.reader.ReaderManager;
import com.youdao.bisheng.reader.book.BookInfo;
import com.youdao.bisheng.reader.book.Resource;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.utils.Js2JavaInterface;
import com.youdao.bisheng.utils.MediaPlayerInterface;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.PreferenceUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.MyMediaController;
import com.youdao.bisheng.view.ReaderView;
import com.youdao.bisheng.view.ReaderWebView;
import com.youdao.bisheng.view.dialog.DialogBuilder;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.FeedbackActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ReaderActivity extends BaseActivity implements
		ReaderView.PlayVideoInterface, MediaPlayerInterface {
	/**
	 * Request code for the login screen, matched in onActivityResult to retry opening a keyed
	 * book.
	 */
	private static final int LOGIN_REQUEST = 8;
	@ViewId(R.id.reader_view)
	private ReaderView readerView;
	@ViewId(R.id.edit_text_address)
	private EditText addressEdit;
	@ViewId(R.id.my_media_controller)
	private MyMediaController mediaController;

	/**
	 * Message codes placed in msg.what by code holding the handlers: mediaHandler switches on all
	 * of these except MSG_BACK, which only commonHandler handles.
	 */
	public static final int MSG_SET_MEDIA_PATH = 3;
	public static final int MSG_PLAY_MEDIA = 4;
	public static final int MSG_LOOP = 5;
	public static final int MSG_BACK = 6;
	public static final int MSG_PLAY_AT_TIME = 7;
	public static final int MSG_SHOW_MEDIA = 0;
	public static final int MSG_DISMISS_MEDIA = 1;
	public static final int MSG_SWITCH_SENTENCE = 2; // highlight another
														// sentence in the
														// web view

	private ReaderWebView webView;
	/**
	 * Holds the relative path as passed in, before setMediaPath resolves it against the page URL.
	 */
	public String nowMediaPath;
	private String word; // the word to display
	public MediaPlayer player;
	public Thread mediaPlayThread;
	public MediaPlayListener runnable;
	/**
	 * The polling thread indexes the list by position and searches it by start time, so starts are
	 * expected to ascend; the map resolves a sentence id to its start.
	 */
	public List<MediaSentence> sentenceList;
	public Map<String, MediaSentence> sentenceMap;
	public boolean isMediaLooping; // whether media play is looping
	private String bookId;
	private String wordId;
	private String key;

	private BookInfo book;

	private long startTime;

	/**
	 * The %s is filled with a sentence id as is, e.g. id s3 gives javascript:skipTo(s3).
	 */
	public static final String JS_SKIP_TO_SENTENCE = "javascript:skipTo(%s)";

	public static final String JS_BACK = "javascript:back()";

	/**
	 * Lets the anonymous task in openBookAsync pass the activity, since this inside the task is
	 * the task itself.
	 */
	private ReaderActivity getMyActivity() {
		return this;
	}

	/**
	 * For MSG_BACK, obj is a Boolean saying whether the page defines back(): true hands navigation
	 * to the page script, false closes the reader.
	 */
	private Handler commonHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_BACK:
				Boolean backExisted = (Boolean) msg.obj;
				if (backExisted)
					webView.loadUrl(JS_BACK);
				else
					finish();
				break;
			}
		};
	};

	/**
	 * media play is running in a different thread, so use this hander to
	 * communication with the thread
	 */
	private Handler mediaHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive after finish() are dropped, so no player is created, seeked or
			// started on a closing screen.
			if (isFinishing())
				return;
			switch (msg.what) {
			// setDataSource needs a player that has not been given a source yet, so any existing
			// player is released and a fresh one is created first.
			case MSG_SET_MEDIA_PATH:
				// setDataSource needs a player that has not been given a source yet, so any
				// existing player is released and a fresh one is created first.
				if (player != null)
					releaseMediaPlayer();
				newMediaPlayer();
				setMediaPath((String) msg.obj);
				break;
			case MSG_PLAY_MEDIA:
				String id = (String) msg.obj;
				// Play requests that arrive before prepare has succeeded are dropped, not queued.
				if (player != null && isMediaPlayerPrepared)
					playSentence(id);
				break;
			case MSG_LOOP:
				// Keeps playback inside one sentence by jumping back to its start; the polling
				// thread sends this while looping is on.
				if (player != null && isMediaPlayerPrepared) {
					String loopId = (String) msg.obj;
					MediaSentence st = sentenceMap.get(loopId);
					if (st != null) {
						player.seekTo(st.start);
						YLog.d(this, "loop seek to " + loopId + "  " + st.start);
					}
				}
				break;
			case MSG_SHOW_MEDIA:
				mediaController.setVisibility(View.VISIBLE);
				break;
			case MSG_DISMISS_MEDIA:
				mediaController.setVisibility(View.GONE);
				break;
			case MSG_SWITCH_SENTENCE:
				String sid = (String) msg.obj;
				YLog.d(this, "switch sentence " + sid);
				webView.loadUrl(String.format(JS_SKIP_TO_SENTENCE, sid));
				break;
			case MSG_PLAY_AT_TIME:
				// obj carries the target position in milliseconds; any exception from seeking or
				// playing is printed and ignored.
				int time = (Integer) msg.obj;
				YLog.d(this, "play at time " + time);
				try {
					player.seekTo(time);
					mediaController.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * Set true only after prepare() succeeds in setMediaPath and cleared by initMediaPlayer and
	 * releaseMediaPlayer; every player call in the controller methods checks it first.
	 */
	public boolean isMediaPlayerPrepared = false;
	/**
	 * -1 means no sentence is current yet, which makes both canBackward and canForward false.
	 */
	public int currentSentenceIndex = -1; // current playing sentence
	/**
	 * Registered in onCreate and unregistered in onDestroy; it hands the current call state to the
	 * controller, which decides how to react.
	 */
	private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int status = telephonyManager.getCallState();
				if (mediaController != null) {
					mediaController.onPhoneStateChange(status);
				}
			}
		}
	};

	private class MediaPlayListener implements Runnable {
		/**
		 * Cleared by onDestroy, which also interrupts the thread so the 10 ms sleep ends early and
		 * the loop exits at its next check.
		 */
		private boolean isRunning = true;

		public void setRunning(boolean b) {
			isRunning = b;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// poll the playback position until stopped
			while (isRunning && !isFinishing()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				// With no sentences there is nothing to highlight, so the loop only sleeps and
				// never reads the position.
				if (sentenceList == null || sentenceList.size() <= 0) {
					continue;
				}
				// Checked again after the sleep so a stop requested meanwhile does not lead to
				// reading the player.
				if (!isRunning || isFinishing()) {
					break;
				}

				int current = getCurrentPosition();

				// find out current seek pointer belongs which sentence
				int tmp = sentenceList.size() - 1;
				for (int i = 0; i + 1 < sentenceList.size(); i++)
					if (sentenceList.get(i + 1).start > current) {
						tmp = i;
						break;
					}
				// Only a change of sentence is reported, so one highlight is posted per boundary
				// crossed, not one every 10 ms.
				if (tmp != currentSentenceIndex) {
					switchSentence(tmp);
				}
			}
		}
	}

	private void setMediaPath(String path) {
		nowMediaPath = path;
		String url = webView.getUrl();
		// Everything from the last #backurl onward is removed so it is not treated as part of the
		// directory.
		if (url.contains("#backurl")) {
			url = url.substring(0, url.lastIndexOf("#backurl"));
		}
		YLog.d(this, "WebView URL is: " + url);

		YLog.d(this, "input param path is: " + path);
		String sep = "/";
		// Drops the page file name; each leading ../ in the loop below then removes one more
		// directory level.
		url = url.substring(0, url.lastIndexOf(sep));
		while (path.startsWith("../")) {
			path = path.substring(3);
			url = url.substring(0, url.lastIndexOf(sep));
		}

		url = url + sep + path;
		// Cuts the scheme but keeps the third slash, turning the file URL into an absolute
		// filesystem path for setDataSource.
		if (url.startsWith("file:///")) {
			url = url.substring(7);
		}

		YLog.d(this, "media path is " + url);
		YLog.d(this, "exist? " + new File(url).exists());
		// prepare() runs synchronously on the handler's thread. On failure the error is logged,
		// the prepared flag stays false and onAudioLoad is not fired.
		try {
			player.setDataSource(url);
			player.prepare();
			isMediaPlayerPrepared = true;
			webView.getJava2JsInterface().fireCommonEvent("onAudioLoad");
		} catch (Exception e) {
			YLog.e(this, "", e);
		}
		YLog.d(this, "media player prepared ....");
	}

	private void playSentence(String id) {
		// The index is looked up by id so the polling thread finds the position already in this
		// sentence and does not switch away at once. An unknown id leaves position and index
		// unchanged, but playback still starts.
		MediaSentence st = sentenceMap.get(id);
		if (st != null) {
			for(int i = 0; i < sentenceList.size(); i++) {
				if(sentenceList.get(i).id.equals(id)) {
					currentSentenceIndex = i;
					break;
				}
			}
			player.seekTo(st.start);
		}
		mediaController.play();
	}

	/**
	 * switch to other sentence
	 * 
	 * @param newIndex index of the sentence to switch to
	 */
	private void switchSentence(int newIndex) {
		// Out-of-range indexes are ignored, which also covers an empty list.
		if (newIndex < 0 || newIndex >= sentenceList.size())
			return;
		// While looping with a current sentence, the index is not advanced; MSG_LOOP seeks back to
		// that sentence's start instead. Example: looping on 2 and crossing into 3 seeks back to
		// the start of 2 and highlights 2 again.
		if (isMediaLooping && currentSentenceIndex >= 0) {
			Message msg = mediaHandler.obtainMessage();
			msg.what = MSG_LOOP;
			msg.obj = sentenceList.get(currentSentenceIndex).id;
			mediaHandler.sendMessage(msg);
		} else {
			currentSentenceIndex = newIndex;
		}

		// Posted in both branches, so the page always highlights whatever currentSentenceIndex
		// holds after the decision above.
		Message msg = mediaHandler.obtainMessage();
		msg.what = MSG_SWITCH_SENTENCE;
		msg.obj = sentenceList.get(currentSentenceIndex).id;
		mediaHandler.sendMessage(msg);
	}

	/**
	 * One timed sentence: its id in the page and its start offset in milliseconds, parsed once
	 * when it is built.
	 */
	public static class MediaSentence {
		public String id;
		public Integer start;

		public MediaSentence(String id, String start) {
			this.id = id;
			this.start = parseTime(start);
		}

		/**
		 * parse a time string such as "mm:ss.ss" to milli seconds
		 */
		private static int parseTime(String t) {
			int time = 0;
			if (t != null) {
				try {
					// A trailing ] is dropped, so a bracketed stamp such as 00:12.34] parses like
					// 00:12.34.
					if(t.endsWith("]"))
						t = t.substring(0, t.length() - 1);
					// The last field holds seconds and each earlier field is multiplied by a
					// higher power of 60. Example: 1:02.5 gives 62.5 s, so 62500 ms; 1:00:03 gives
					// 3603000 ms. Null or unparsable input yields 0.
					String[] ts = t.split(":");
					float ft = Float.parseFloat(ts[ts.length - 1]);
					for (int i = ts.length - 2; i >= 0; i--) {
						ft += Float.parseFloat(ts[i])
								* Math.pow(60, ts.length - 1 - i);
					}
					time = (int) (ft * 1000);
				} catch (Exception e) {
					YLog.e("MediaSentence", "MediaSentence", e);
				}
			}
			return time;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reader;
	}

	@Override
	protected boolean isNoTitle() {
		return true;
	}

	@Override
	protected void initControls() {
		// Views must be injected before any of them is touched below.
		Injector.inject(getActivity(), getActivity());
		mediaController.setMediaControl(this);

		webView = readerView.getWebView();
		webView.setVisibility(View.VISIBLE);

		// A null key is passed on as an empty string; the raw key, which may be null, still goes
		// to the bridge and to openBookAsync.
		if (key != null) {
			readerView.setKey(key);
		} else {
			readerView.setKey("");
		}
		// The bridge gets both handlers, and the name dict must match the window.dict object used
		// by the script in onBackPressed.
		webView.addJavascriptInterface(
				new Js2JavaInterface(webView, commonHandler, mediaHandler,
						getActivity(), bookId, this, key, webView
								.getJava2JsInterface()), "dict");
		initAddressEdit();
		// bookId is empty when findSubBookId redirected to the online detail page, which has
		// already called finish().
		if (!StringUtils.isEmpty(bookId)) {
			openBookAsync(bookId, key);
			readerView.setBookId(bookId);
		}

		// Start of the reading interval that onStop reports.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Clears the prepared flag, takes a player and starts a polling thread; audio only plays after
	 * MSG_SET_MEDIA_PATH prepares a source.
	 */
	public void initMediaPlayer() {
		isMediaPlayerPrepared = false;
		newMediaPlayer();
		runnable = new MediaPlayListener();
		mediaPlayThread = new Thread(runnable);
		mediaPlayThread.start();

	}

	private void initAddressEdit() {
		addressEdit.setVisibility(View.GONE);
		View.OnKeyListener searchKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter or D-pad centre hides the bar and loads the typed address, saving it so
				// showAddressEdit can prefill it next time. Empty input only hides the bar. The
				// key is consumed either way.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					addressEdit.setVisibility(View.GONE);
					String url = addressEdit.getText().toString();

					if (!StringUtils.isEmpty(url)) {
						readerView.loadData(url);
						YLog.d(this, "load url " + url);
						PreferenceUtils.putPreference(getApplicationContext(),
								"com.youdao.bisheng.webview_address", url);
					}
					return true;
				}
				return false;
			}
		};
		addressEdit.setOnKeyListener(searchKeyListener);
	}

	@Override
	protected void readIntent() {
		// Two launch modes: a word id extra opens the sub-book holding that word, otherwise the
		// string extra is itself the book id with an optional key. In word mode key stays null, so
		// no login check applies.
		Intent intent = getIntent();
		if (intent.hasExtra("com.youdao.bisheng.word_id")) {
			wordId = intent.getStringExtra("com.youdao.bisheng.word_id");
			word = intent.getStringExtra("com.youdao.bisheng.string");
			bookId = findSubBookId(wordId);
		} else {
			bookId = intent.getStringExtra("com.youdao.bisheng.string");
			key = intent.getStringExtra("com.youdao.bisheng.bookKey");
		}
	}

	/**
	 * Example: id A@B@C gives main book A and sub-book A-B, taking everything before the last @
	 * with @ turned into -. An id without @ returns an empty id.
	 */
	private String findSubBookId(String id) {
		String subBookId = "";
		if (id.contains("@")) {
			String mainBookId = id.substring(0,
					id.indexOf('@'));
			subBookId = id.substring(0, id.lastIndexOf('@')).replaceAll(
					"@", "-");
			BookItem bookItem = DataProvider.getBook(subBookId);
			// A missing item or one with a non-empty series is sent to the online detail page with
			// no local item. An item whose download has not succeeded goes there with its parent,
			// or itself if it has none. Both return an empty id.
			if (bookItem == null
					|| (bookItem.getSeries() != null && bookItem.getSeries()
							.size() >= 1)) {
				// hasn't been downloaded, show tip and jump to online book
				// detail
				showTipToViewOnlineDetail(null, mainBookId, subBookId);
				subBookId = "";
			} else if (bookItem.getDownload().getDownloadStatus() != DownloadInfo.DownStatus.SUCCEED) {
				BookItem parentBook = bookItem.hasParent() ? DataProvider
						.getBook(bookItem.getParentId()) : bookItem;
				showTipToViewOnlineDetail(parentBook, mainBookId, subBookId);
				subBookId = "";
			}
		}
		return subBookId;
	}

	private void showTipToViewOnlineDetail(BookItem bookItem, String mainBookId, String subBookId) {
		// With a local item the detail page opens directly; without one it opens only when the
		// network is up. The reader finishes in every case.
		if(bookItem != null) {
			ActivityUtils.viewOnlineDetail(getActivity(), bookItem, mainBookId, subBookId, wordId, word, true);
		} else if(NetworkUtils.isNetworkAvailable(getActivity())) {
			ActivityUtils.viewOnlineDetail(getActivity(), mainBookId, subBookId, wordId, word);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		YLog.d(this, "on destroy " + mediaPlayThread + "  " + player);
		super.onDestroy();

		// The last-read time is stored on the top-level book: a sub-book id A-B saves book A.
		if (bookId != null) {
			BookItem book = null;
			if (bookId.indexOf("-") == -1)
				book = DataProvider.getBook(bookId);
			else
				book = DataProvider.getBook(bookId.substring(0,
						bookId.indexOf("-")));
			if (book != null) {
				book.setLastReadedTime(System.currentTimeMillis());
				DataProvider.saveBook(book);
			}
		}

		// The controller is detached before the player is released, the polling thread is stopped
		// and the receiver is unregistered.
		mediaController.setMediaControl(null);
		if (runnable != null)
			runnable.setRunning(false);
		if (mediaPlayThread != null)
			mediaPlayThread.interrupt();
		mediaPlayThread = null;

		releaseMediaPlayer();

		unregisterPhoneStateReceiver();
	}

	@Override
	protected void onStart() {
		// Pronouncer toasts are turned off while the reader is visible and turned back on in
		// onStop.
		Pronouncer.getInstance().setShowToast(false);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Reports the time since startTime as a page view, then restarts the interval so time is
		// not counted twice.
		long endTime = System.currentTimeMillis();
		StatisticAgent.addPageview("subbook", bookId, endTime - startTime);
		startTime = endTime;
		StatisticAgent.forceSend();
		Pronouncer.getInstance().setShowToast(true);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with unregisterPhoneStateReceiver in onDestroy.
		registerPhoneStateReceiver();
	}

	@Override
	protected void onResume() {
		// Views are injected again and the controller is reattached on every resume, and the
		// reading timer restarts.
		Injector.inject(getActivity(), getActivity());
		mediaController.setMediaControl(this);
		startTime = System.currentTimeMillis();
		super.onResume();
		StatisticAgent.addPageview("bookReader");
	}

	private void releaseMediaPlayer() {
		YLog.d(this, "release media player");
		// The flag is cleared first so the controller methods stop touching the player. The
		// instance comes from MediaProvider, which is asked to release it, and the local reference
		// is dropped.
		isMediaPlayerPrepared = false;
		MediaProvider.releasePlayer();
		player = null;
	}

	private void newMediaPlayer() {
		player = MediaProvider.getPlayer();
		// The shared player gets a completion listener: with looping on, playback restarts from 0.
		// onAudioComplete is sent to the page either way.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (isMediaLooping) {
					player.seekTo(0);
					player.start();
				}
				webView.getJava2JsInterface().fireCommonEvent("onAudioComplete");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// With no page loaded, back closes the reader. Otherwise the script asks the page whether
		// a global back function exists and reports a JSON flag through
		// window.dict.isFunctionDefined; commonHandler's MSG_BACK case acts on such a flag.
		if (StringUtils.isEmpty(webView.getUrl())) {
			finish();
		} else {
			webView.loadUrl(
					"javascript:(function() {"
							+ "var res = new Object(); "
							+ "if(typeof back === 'undefined') { res.existed='false'}else if (back && typeof back == 'function') {res.func='back'; res.existed='true';} else {res.existed='false'};"
							+ "var jsonStr = JSON.stringify(res); "
							+ "window.dict.isFunctionDefined(jsonStr);"
							+ "})()");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Outside debug builds the directory, address, refresh and bookmark items are hidden;
		// feedback is always shown.
		if (!BishengConst.ON_DEBUG) {
			menu.findItem(R.id.menu_directory).setVisible(false);
			menu.findItem(R.id.menu_show_address).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(false);
			menu.findItem(R.id.menu_addBookMark).setVisible(false);
		} else {
			menu.findItem(R.id.menu_addBookMark).setVisible(true);
		}
		menu.findItem(R.id.menu_nowBookFeedback).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_reader, menu);
		// The exit item is titled with the book title when bookId is found in the local store.
		BookItem item = DataProvider.getBook(bookId);
		if (item != null) {
			menu.findItem(R.id.menu_exit).setTitle(
					"退出 " + item.getLibInfo().getMeta().getTitle());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_addBookMark:
			addJsTool();
			break;
		case R.id.menu_nowBookFeedback:
			// Feedback data has the form bookFeedback:<bookId>:<title>, with an empty title until
			// the book has loaded.
			Intent intent = new Intent();
			intent.putExtra(
					"feedbackData",
					"bookFeedback:" + bookId + ":"
							+ (book != null ? book.getMetadata().getFirstTitle() : ""));
			intent.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_directory:
			showTOC();
			break;
		case R.id.menu_show_address:
			showAddressEdit();
			break;
		case R.id.menu_refresh:
			readerView.loadData(webView.getUrl());
			break;
		case R.id.menu_exit:
			finish();
			break;
		default:
			break;
		}
		// Returns false for every item, including handled ones.
		return false;
	}

	private void addJsTool() {
		webView.loadUrl(BishengConst.JS_FUNCTION_SETINTO_TOOLS);
	}

	private void showAddressEdit() {
		addressEdit.setVisibility(View.VISIBLE);
		// Prefills the bar with the last address saved by initAddressEdit.
		String url = PreferenceUtils.getPreference(getApplicationContext(),
				"com.youdao.bisheng.webview_address");
		if (!StringUtils.isEmpty(url)) {
			addressEdit.setText(url);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUEST) {
			User user = User.getInstance();
			// Returning from login reopens the book only if the user is now logged in; otherwise
			// the reader closes.
			if (user.isLogin() && !StringUtils.isEmpty(bookId)) {
				openBookAsync(bookId, key);
				readerView.setBookId(bookId);
			} else {
				finish();
			}
		}
	}

	private void openBookAsync(final String bookId, final String key) {
		//鉴权
		if (key != null && key.length() > 0) {
			User user = User.getInstance();
			if (!user.isLogin()) {
				Dialog confirmDialog = DialogBuilder
						.buildConfirmOrCancelDialog(this, "打开失败", "本书需要登录后才能阅读，请先登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												ReaderActivity.this,
												LoginActivity.class);
										intent.putExtra(
												"com.youdao.bisheng.from_page",
												"readview");
										startActivityForResult(intent,
												LOGIN_REQUEST);
										dialog.dismiss();
									}

								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
										dialog.dismiss();
									}
								});
				confirmDialog.show();
				return;
			}
		}

		// Shows the spinner, reads the book in the background and then shows the first spine page.
		// Any exception while reading is swallowed and leaves book null, which is reported as an
		// error.
		UserTask<String, Void, Void> task = new UserTask<String, Void, Void>() {

			@Override
			public void onPreExecute() {
				showRefreshingView();
			}

			@Override
			public Void doInBackground(String... params) {
				try {
					book = ReaderManager.readBook(params[0], getActivity(),
							getMyActivity(), key);
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				hideRefreshingView();
				if (book == null) {
					notifyBookError(bookId);
				} else {
					readBook(book);
				}
			}
		};
		task.execute(bookId);
	}

	private void notifyBookError(String bookId) {
		// An unmounted SD card and a book deleted outside the app get different toasts; the reader
		// closes either way.
		if (!MobileInfoUtils.isSDCardMounted()) {
			Toaster.toastLong(getActivity(),
					R.string.bisheng_tip_sdcard_unmounted);
		} else {
			Toaster.toastLong(this, "电子书在应用外被删除，请在书架上删除书后重新下载");
		}
		finish();
	}

	private void showTOC() {
		// Falls back to toasts when the book failed to load or has no table of contents.
		if (book == null) {
			Toaster.toast(this, "这本书不存在，请删除重新下载");
		} else if (book.getTOC() == null) {
			Toaster.toast(this, "缺少目录文件 nav.xhtml");
		} else {
			String url = book.getAbsoluteHref(book.getTOC().getHref());
			readerView.loadDataWithLocalUrl(url);
		}
	}

	private void readBook(BookInfo book) {
		readSpine(book, 0);
	}

	private void readSpine(BookInfo book, int spineId) {
		if (book != null) {
			List<Resource> spine = book.getSpine();
			// An out-of-range spine index or a missing spine loads nothing.
			if (spine != null && spine.size() > spineId) {
				Resource r = spine.get(spineId);

				String url = book.getAbsoluteHref(r.getHref());
				YLog.d(this, "id is " + r.getId() + "\tres is " + r.getHref()
						+ "\n url is " + url);
				// In word mode the page gets the word as a query. Example: word id A@B@C and word
				// hello give ?id=A-B-C&word=hello.
				if (wordId != null) {
					url = url + "?id=" + wordId.replaceAll("@", "-") + "&word="
							+ word;
				}
				readerView.loadDataWithLocalUrl(url);
			}
		}
	}

	@Override
	public void playVideo(String video) {
		String url = null;
		if (video.startsWith("online")) {
			// for remote video
			url = video.replaceFirst("online.", "http://");
			YLog.d(this, "video name is " + url);
		} else {
			// for local video
			String text = video.replaceFirst("offline.", "");
			url = book.getAbsoluteHref(text);
		}

		ActivityUtils.viewVideo(this, url);
	}

	// MediaPlayerInterface
	// ------------------------------------------------------------
	@Override
	public int getDuration() {
		// Like every controller call below, it returns a neutral value or does nothing until a
		// source is prepared. Any exception releases the player, so later calls stay no-ops until
		// MSG_SET_MEDIA_PATH prepares a new one.
		int res = 0;
		try {
			if (isMediaPlayerPrepared)
				res = player.getDuration();
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
		return res;
	}

	@Override
	public int getCurrentPosition() {
		// Also called every 10 ms by the polling thread, so a failure here releases the player
		// from that thread.
		int res = 0;
		try {
			if (isMediaPlayerPrepared)
				res = player.getCurrentPosition();
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
		return res;
	}

	@Override
	public void seekTo(int pos) {
		try {
			if (isMediaPlayerPrepared)
				player.seekTo(pos);
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
	}

	@Override
	public void pause() {
		try {
			if (isMediaPlayerPrepared)
				player.pause();
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
	}

	@Override
	public void play() {
		try {
			if (isMediaPlayerPrepared)
				player.start();
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
	}

	@Override
	public void backward() {
		try {
			// Steps back one sentence, seeks to its start, refreshes progress and highlights it.
			// Example: index 3 becomes 2. With looping on, switchSentence then holds playback on
			// that new sentence.
			if (isMediaPlayerPrepared && canBackward()) {
				currentSentenceIndex--; // current sentence number
				player.seekTo((int) sentenceList.get(currentSentenceIndex).start);
				YLog.d(this, "backward " + currentSentenceIndex + " seekto "
						+ sentenceList.get(currentSentenceIndex).start);
				mediaController.updateProgressView();
				switchSentence(currentSentenceIndex);
			}
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
	}

	@Override
	public void forward() {
		try {
			if (isMediaPlayerPrepared && canForward()) {
				// Mirror of backward: index 1 becomes 2 and playback seeks to the start of
				// sentence 2.
				currentSentenceIndex++; // current sentence number
				player.seekTo((int) sentenceList.get(currentSentenceIndex).start);
				mediaController.updateProgressView();
				switchSentence(currentSentenceIndex);
			}
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
	}

	@Override
	public boolean canBackward() {
		// True only past the first sentence; an index of -1 or 0 gives false.
		return sentenceList != null && currentSentenceIndex > 0;
	}

	@Override
	public boolean canForward() {
		// True for indexes from 0 to size - 2, so nothing is current before the first highlight
		// and there is no next sentence after the last.
		return sentenceList != null && currentSentenceIndex >= 0
				&& currentSentenceIndex < sentenceList.size() - 1;
	}

	@Override
	public boolean isPlaying() {
		boolean res = false;
		try {
			if (isMediaPlayerPrepared && player.isPlaying())
				res = true;
		} catch (Exception e) {
			YLog.e(this, "", e);
			releaseMediaPlayer();
		}
		return res;
	}

	@Override
	public void setLoop(boolean loop) {
		// Read by switchSentence on the polling thread and by the completion listener.
		isMediaLooping = loop;
	}

	private void registerPhoneStateReceiver() {
		IntentFilter phoneStateFilter = new IntentFilter();
		phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(mPhoneStateReceiver, phoneStateFilter);
	}

	private void unregisterPhoneStateReceiver() {
		unregisterReceiver(mPhoneStateReceiver);
	}

	@Override
	public String getControllerId() {
		// The fixed id this activity gives as a media controller.
		return "ReaderActivity";
	}

}
