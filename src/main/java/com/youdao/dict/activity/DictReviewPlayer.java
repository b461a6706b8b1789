/*
 * Runs a review session over the words the review plan database reports as due, showing one word
 * at a time in a web view. After the WebDictQueryServer reports ready(), the due list is loaded
 * and playOneNote queries the word at index. Each result comes back to DictRemPlayEventHandler,
 * which shows the entry, sets currentWord and may pronounce it. The page's forget, remember and
 * done callbacks then update forgetList and the database and move to the next word, so the shared
 * index, reviewList, currentWord and forgetList carry the session between callbacks.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.review.ReviewEventNotifier;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DictReviewPlayer extends Activity implements
		WebDictQueryServer.QueryServerReadyListener {

	/**
	 * Preference key read on each resume; when it is absent, auto pronunciation is off.
	 */
	private static final String AUTO_SOUND_KEY = "note_auto_play_sound";
	public static final String TAG = "DictRemPlayer";

	public static void startActivity(Context ct) {
		Intent i = new Intent(ct, DictReviewPlayer.class);
		ct.startActivity(i);
	}

	DictWebView contianer;
	private WebDictQueryServer queryServer;
	private WebDictQueryServer.QueryEventHandler queryHandler;
	private List<String> reviewList;
	Context mainContext;
	/**
	 * Position of the next word to query in reviewList; playOneNote post-increments it, so while a
	 * word is shown it points one past that word.
	 */
	int index;
	private String currentWord;
	private List<String> forgetList;// 一轮之中忘记的单词列表
	private boolean isAutoSound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dict_rem_player);
		mainContext = this;
		initControls();
	}

	@Override
	protected void onPause() {
		int num = DictApplication.getInstance()
				.getReviewPlanDataBaseOperator().getNeedToReviewCount();
		ReviewEventNotifier notifier = new ReviewEventNotifier(mainContext);
		notifier.showQuickDictNotify();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a preference change takes effect for the next word that is
		// rendered.
		isAutoSound = autoPlaySound();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void initControls() {
		contianer = (DictWebView) findViewById(R.id.rem_play_container);
		contianer.showLoadingTip();

		// An inner instance, so the handler can set currentWord and read isAutoSound on this
		// activity.
		queryHandler = this.new DictRemPlayEventHandler(contianer);
		queryServer = new WebDictQueryServer(this);
		queryServer.setServerReadyListener(this);
		// reviewList stays null until ready() runs, so no word can be played before the server is
		// started here.
		queryServer.start();

		contianer.getSettings().setJavaScriptEnabled(true);

		contianer.setWebViewClient(new DictWebViewClient(this)
				.setReviewHandler(new DictWebViewClient.ReviewPLayerCallBack() {

					// Appends the current word to the end of reviewList so it comes back after the
					// rest of the round. Example: [a, b] with a forgotten becomes [a, b, a].
					@Override
					public void forget(String word) {
						// currentWord有可能为null，需要改进
						addToForgetList(currentWord);// 渲染完成之后，有可能获得currentWord了
						reviewList.add(currentWord);
						playOneNote();
					}

					// A word found in forgetList is stored as forgotten even when it is finally
					// remembered; otherwise it is stored as remembered. Either way the session
					// moves on.
					@Override
					public void remeber(String word) {
						// 本轮中忘记过的词，记为忘记
						if (isInForgetList(word)) {
							DictApplication.getInstance()
									.getReviewPlanDataBaseOperator()
									.forget(currentWord);
						} else {
							DictApplication.getInstance()
									.getReviewPlanDataBaseOperator()
									.remember(currentWord);
						}
						playOneNote();
					}

					@Override
					public void done() {
						finish();
					}
				}));
		forgetList = new ArrayList<String>();
	}

	@Override
	protected void onDestroy() {
		queryServer.interrupt();
		queryServer = null;
		super.onDestroy();
	}

	@Override
	public void ready() {
		// 开始播放笔记本
		reviewList = DictApplication.getInstance()
				.getReviewPlanDataBaseOperator().getNeedToReviewList();
		// Starts the session at the first due word.
		index = 0;
		playOneNote();
	}

	/**
	 * Shows the finish page once index has passed the end, otherwise a loading tip, then queries
	 * the word at index and advances it. Example: with 3 words and index 3, only the finish page
	 * shows and no query is sent; an empty list goes straight to the finish page.
	 */
	private void playOneNote() {
		if (index >= reviewList.size()) {
			contianer.showFinishReviewPage();
		} else {
			contianer.showLoadingTip();
		}
		if (index >= 0 && index < reviewList.size()) {
			queryServer.asyncQueryLocalDictForPlayer(
					reviewList.get(index++), queryHandler);
		}
	}

	public class DictRemPlayEventHandler implements WebDictQueryServer.QueryEventHandler {

		DictWebView view;

		public DictRemPlayEventHandler(DictWebView view) {
			this.view = view;
		}

		@Override
		public void beforeLoading(int state) {
			// 这里不用做任何事情
		}

		@Override
		public void endLoading(int state) {
			// 这里也不用做任何事情
		}

		@Override
		public void gotRenderEvent(int event, Object result) {
			view.showLocalDictForRemPlayer((YDLocalDictEntity) result);
			currentWord = ((YDLocalDictEntity) result).word;
			// Pronounces only when auto sound is on and Util.hasCharacter accepts the word. The
			// word is URL-encoded as UTF-8, and the raw word is kept if encoding throws.
			if (isAutoSound && Util.hasCharacter(currentWord)) {
				// 如果勾选了自动发音
				String pronounceWord = currentWord;
				try {
					pronounceWord = URLEncoder.encode(currentWord,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				DictApplication.getInstance().pronounceWord(pronounceWord);
			}
		}

	}

	private boolean autoPlaySound() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				AUTO_SOUND_KEY, false);
	}

	/**
	 * Linear scan with equals; a null or empty word never counts as present.
	 */
	private boolean isInForgetList(String word) {
		if (TextUtils.isEmpty(word)) {
			return false;
		} else {
			boolean isExist = false;
			for (int i = 0; i < forgetList.size(); i++) {
				if (word.equals(forgetList.get(i))) {
					isExist = true;
					break;
				}
			}
			return isExist;
		}
	}

	/**
	 * Skips null or empty words and keeps entries unique, so a word forgotten twice is listed
	 * once.
	 */
	private void addToForgetList(String word) {
		if (word == null || word.equals(""))
			return;
		if (!isInForgetList(word)) {
			forgetList.add(word);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
