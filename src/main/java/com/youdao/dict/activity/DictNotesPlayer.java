/*
 * Plays the user's saved notes back one word at a time. A cursor over all notes is wrapped in a
 * DictNotesPlayList, which holds the current position and the random or repeat order. Each shown
 * row's word goes to a WebDictQueryServer thread for an asynchronous lookup, and
 * PlayerDictEventHandler renders the result into the DictWebView. In auto-play a java.util.Timer
 * steps through the list on its own thread, so button changes are sent as Messages to the Handler
 * built in runHandler. onResume reads the play settings from shared preferences, and onPause
 * writes them back.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.YDDict.YDWebDictEntity;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.notes.DictNotesPlayList;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class DictNotesPlayer extends Activity {

	private WebDictQueryServer.QueryEventHandler queryHandler;
	private WebDictQueryServer queryServer;
	private Cursor cursor;
	private DictWebView wvContent;
	private ImageButton btnNext;
	private ImageButton btnautoPlayer;
	private ImageButton btnPrevious;
	private Handler handler;
	/**
	 * Message what codes handled by the Handler from runHandler; BEGIN_TOKEN and END_TOKEN are
	 * also the argument values of SendEndMessage.
	 */
	private static final int BEGIN_TOKEN = 0;
	private static final int END_TOKEN = 1;
	private static final int ISNT_FIRST_TOKEN = 2;
	private static final int CHECK_BUTTON_TOKEN = 3;
	private static final int ENABLE_BUTTON_TOKEN = 4;
	private static final int DISABLE_BUTTON_TOKEN = 5;
	public final static String TAG = "DictNotesPlayer";
	public final static String PREFS_NAME = "DictNotesPlayerPRE";
	public static final String KEY_INTERVAL = "IntervalTime";
	public static final String KEY_RANDOM = "RandomPlay";
	public static final String KEY_REPEAT = "RepeatPlay";
	public static final String KEY_SHOW_DETAIL = "ShowDetail";
	public static final String KEY_AUTO_PLAY = "AutoPlay";
	public static final String KEY_POSITION = "PrePositon";
	public static final String KEY_LOGIN_USER = "preUser";
	public static final String EXTRA_ORDERBY = "OrderBy";
	public static final String EXTRA_AUTO_PLAY = "AutoPlay";
	public static final String EXTRA_SHOW_DETAIL = "ShowDetail";
	public static final String EXTRA_POSITION = "PrePosition";
	public static final String KEY_ORDERBY = "OrderBy";

	/**
	 * -1 means no saved position. It is set from the intent, may be filled from preferences in
	 * onResume, and is reset to -1 by every savePreference.
	 */
	private int mPrePosition; // 记录上次播放的进度
	private Timer timer;
	/**
	 * Seconds between notes in auto-play: 3 by default, and 1, 3, 5 or 10 from the interval
	 * dialog. The value -1 makes autoPlay show only the current note.
	 */
	private int intervalTime;
	private boolean isRepeatPlayModeOn;
	private boolean isRandomPlayModeOn;
	private boolean isDetialPlayModeOn;
	private boolean isAutoPlayModeOn;
	/**
	 * Stored int encodings: random and repeat use 0 for on and 1 for off, but detail uses 1 for on
	 * and 0 for off, the same as the EXTRA_SHOW_DETAIL int.
	 */
	private static final int RANDOM_PLAY_MODE_ON = 0;
	private static final int RANDOM_PLAY_MODE_OFF = 1;
	private static final int REPEAT_PLAY_MODE_ON = 0;
	private static final int REPEAT_PLAY_MODE_OFF = 1;
	private static final int DETIAL_PLAY_MODE_ON = 1;
	private static final int DETIAL_PLAY_MODE_OFF = 0;
	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int SELECT_INTERVAL_DIALOG = 1;
	private static final int SELECT_CIRCULATION_DIALOG = 2;
	private static final int SELECT_RANDOMPLAY_DIALOG = 3;
	private static final int SELECT_SHOW_DETAIL = 4;
	private DictNotesPlayList dictNotesPlayList;
	private boolean theFirstTimeToCallOnCreate = false;
	private DictNotesPhoneStateListener phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dict_notes_player);
		// Created here so onPause and autoPlay can cancel a timer even before any playback has
		// started.
		timer = new Timer();
		phoneStateListener = new DictNotesPhoneStateListener(this);
		// The lookup thread lives until onDestroy interrupts it.
		queryServer = new WebDictQueryServer(this);
		queryServer.start();
		// The launching intent must carry extras, because the bundle is dereferenced without a
		// check.
		Bundle extra = getIntent().getExtras();
		isAutoPlayModeOn = extra.getBoolean(EXTRA_AUTO_PLAY); // 是否是自动播放
		isDetialPlayModeOn = extra.getInt(EXTRA_SHOW_DETAIL) == DETIAL_PLAY_MODE_ON;
		// When the position is -1 with auto-play on, or a position of 5 is given with auto-play
		// off, the flag below is true and onResume keeps the intent's auto-play and detail modes.
		// For -1 with auto-play off it is false, so readPreference may replace both with the saved
		// values.
		mPrePosition = extra.getInt(EXTRA_POSITION, -1);
		// 为真时 onResume 只读取部分保存的播放设置
		theFirstTimeToCallOnCreate = (mPrePosition == -1 && this.isAutoPlayModeOn)
				|| (mPrePosition > -1 && !this.isAutoPlayModeOn);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// An incoming ring pauses auto-play through pausePlayer; onDestroy removes this listener
		// with LISTEN_NONE.
		telManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		btnNext = (ImageButton) this.findViewById(R.id.btn_next);
		btnPrevious = (ImageButton) this.findViewById(R.id.btn_previous);
		btnautoPlayer = (ImageButton) this.findViewById(R.id.btn_autoplay);
		btnautoPlayer.setImageResource(this.isAutoPlayModeOn ? R.drawable.pause : R.drawable.play);
		// cancelAutoPlay first steps back one position, because the timer task has already
		// advanced past the note on screen. moveNext then lands on the note after the displayed
		// one instead of skipping it.
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cursor == null) {
					return;
				}
				if (dictNotesPlayList.getSize() > 0) {
					cancelAutoPlay();
					dictNotesPlayList.moveNext();
					playOneNote();
					// Reaching the last note sends END_TOKEN, which turns auto-play off and
					// disables the next button.
					if (dictNotesPlayList.isLast()) {
						SendEndMessage(END_TOKEN);
					}
				}
			}
		});

		btnPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cursor == null) {
					return;
				}
				if (dictNotesPlayList.getSize() > 0) {
					cancelAutoPlay();
					dictNotesPlayList.movePre();
					playOneNote();
					// At the first note BEGIN_TOKEN disables the previous button.
					if (dictNotesPlayList.isFirst()) {
						SendEndMessage(BEGIN_TOKEN);
					}
				}
			}
		});

		// Pausing clears the page. playOneNote then either shows the current note once or restarts
		// the timer from the current position.
		btnautoPlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAutoPlayModeOn) {
					isAutoPlayModeOn = false;
					Toast.makeText(getApplicationContext(), R.string.dict_note_player_pause, Toast.LENGTH_SHORT)
							.show();
					btnautoPlayer.setImageResource(R.drawable.play);
					wvContent.clearView();
				} else {
					isAutoPlayModeOn = true;
					Toast.makeText(getApplicationContext(), R.string.dict_note_player_play, Toast.LENGTH_SHORT)
							.show();
					btnautoPlayer.setImageResource(R.drawable.pause);
				}
				playOneNote();
			}
		});

		wvContent = (DictWebView) findViewById(R.id.wv_NotesPlay);
		wvContent.setBackgroundColor(0xd0ffffff);

		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.setWebViewClient(new DictWebViewClient(this));
		this.queryHandler = new PlayerDictEventHandler(wvContent);
		// The playlist stores row positions of this cursor; autoPlay moves the cursor to the
		// playlist's current position before each presentNote.
		cursor = DictApplication.getInstance().getReviewPlanDataBaseOperator().getAllNotes();
		this.startManagingCursor(cursor);
		this.dictNotesPlayList = new DictNotesPlayList(cursor);
		// Paired with popActivity in onDestroy.
		DictActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onPause() {
		// Saves settings and the list position, then stops the timer so nothing plays while the
		// activity is not visible; onResume restarts playback through autoPlay.
		savePreference();
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		queryServer.interrupt();
		queryServer = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Unregisters the call-state listener added in onCreate.
		mTelephonyMgr.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		DictActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first-time path the intent's auto-play and detail modes are kept; otherwise every
		// saved setting is loaded.
		if (this.theFirstTimeToCallOnCreate) {
			readPreferenceforfirsttime();
		} else {
			readPreference();
		}
		// Both modes are applied before reGenerateRandomList so the new order reflects them.
		dictNotesPlayList.setRandomMode(isRandomPlayModeOn);
		dictNotesPlayList.setRepeatMode(isRepeatPlayModeOn);
		dictNotesPlayList.reGenerateRandomList();
		// A saved or passed position replaces the list's default start.
		if (mPrePosition != -1) {
			// 从记录的位置继续播放
			dictNotesPlayList.setDefaultPos(mPrePosition);
		}
		// Must run before autoPlay, since autoPlay calls CheckButton, which sends messages to this
		// handler.
		runHandler();
		if (!isAutoPlayModeOn) {
			btnautoPlayer.setImageResource(R.drawable.play);
		} else {
			btnautoPlayer.setImageResource(R.drawable.pause);
		}
		autoPlay();
		// Volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.notes_player_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles are refreshed each time the menu opens, so they show the current modes and
		// interval.
		MenuItem m_mRepeat = menu.findItem(R.id.select_repeat_mode);
		MenuItem m_mRandom = menu.findItem(R.id.select_random_mode);
		MenuItem m_mInterval = menu.findItem(R.id.select_interval);
		MenuItem m_mDetail = menu.findItem(R.id.select_show_detail);
		if (isRandomPlayModeOn) {
			m_mRandom.setTitle(R.string.dict_note_player_random_on);
		} else {
			m_mRandom.setTitle(R.string.dict_note_player_random_off);
		}

		if (isRepeatPlayModeOn) {
			m_mRepeat.setTitle(R.string.dict_note_player_repeat_on);
		} else {
			m_mRepeat.setTitle(R.string.dict_note_player_repeat_off);
		}

		m_mInterval.setTitle(String.format(Util.getString(R.string.dict_note_player_interval_format), intervalTime));

		if (isDetialPlayModeOn) {
			m_mDetail.setTitle(R.string.dict_note_palyer_show_detial_immediate);
		} else {
			m_mDetail.setTitle(R.string.dict_note_player_show_detial_delay);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown items return false and get no handling here.
		boolean bDeal = false;
		switch (item.getItemId()) {
		case R.id.select_random_mode:
			showDialog(SELECT_RANDOMPLAY_DIALOG);
			bDeal = true;
			break;
		case R.id.select_repeat_mode:
			showDialog(SELECT_CIRCULATION_DIALOG);
			bDeal = true;
			break;
		case R.id.select_interval:
			showDialog(SELECT_INTERVAL_DIALOG);
			bDeal = true;
			break;
		case R.id.select_show_detail:
			showDialog(SELECT_SHOW_DETAIL);
			bDeal = true;
			break;
		}
		return bDeal;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns detail mode as 1 or 0 under "ShowDetail", the same key as EXTRA_SHOW_DETAIL,
			// on the launching intent.
			Intent i = getIntent();
			Bundle bundle = new Bundle();
			bundle.putInt("ShowDetail", isDetialPlayModeOn ? 1 : 0);
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			// Called directly to save settings before finish; onPause runs again as the activity
			// finishes.
			onPause();
			if (timer != null) {
				timer.cancel();
			}
			finish();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SELECT_INTERVAL_DIALOG:
			// Maps the interval to a list index: 1 gives 0, 3 gives 1, 5 gives 2, and any value of
			// 10 or more gives 3. For example, 7 also gives 3.
			int defaultClick = intervalTime < 10 ? intervalTime / 2 : 3;
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dict_note_player_interval)
					.setSingleChoiceItems(R.array.notes_interval_list, defaultClick, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										intervalTime = 1;
										break;
									case 1:
										intervalTime = 3;
										break;
									case 2:
										intervalTime = 5;
										break;
									case 3:
										intervalTime = 10;
									default:
										break;
									}
									dialog.dismiss();
									// Restarts the timer so a new period takes effect at once.
									autoPlay();
								}
							}).create();
			break;
		case SELECT_CIRCULATION_DIALOG:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dict_note_player_repeat)
					.setSingleChoiceItems(R.array.notes_repeat_play_list, isRepeatPlayModeOn ? 0 : 1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									if ((isRepeatPlayModeOn && item == 1) || (!isRepeatPlayModeOn && item == 0)) {
										isRepeatPlayModeOn = !isRepeatPlayModeOn;
										dictNotesPlayList.setRepeatMode(isRepeatPlayModeOn);
										if (isRepeatPlayModeOn) {
											// A current position of -1, which the timer task
											// treats as the end of the list, is stepped back with
											// movePre so playback can go on.
											if (dictNotesPlayList.getCurrentPos() == -1) {
												dictNotesPlayList.movePre();
											}
										}
										dialog.dismiss();
										// Repeat mode enables both navigation buttons.
										SendEnableButtonMessage();
										autoPlay();
									}
									dialog.dismiss();
								}
							}).create();
			break;
		case SELECT_RANDOMPLAY_DIALOG:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dict_note_player_random)
					.setSingleChoiceItems(R.array.notes_random_play_list, isRandomPlayModeOn ? 0 : 1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									if ((isRandomPlayModeOn && item != 0) || (!isRandomPlayModeOn && item != 1)) {
										isRandomPlayModeOn = !isRandomPlayModeOn;
										dictNotesPlayList.setRandomMode(isRandomPlayModeOn);
										dictNotesPlayList.reGenerateRandomList();
										dialog.dismiss();
										autoPlay();
									}
									dialog.dismiss();
								}
							}).create();
			break;
		case SELECT_SHOW_DETAIL:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dict_note_player_detial)
					.setSingleChoiceItems(R.array.notes_show_detail_list, isDetialPlayModeOn ? 1 : 0, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									if ((isDetialPlayModeOn && item == 0) || (!isDetialPlayModeOn && item == 1)) {
										isDetialPlayModeOn = !isDetialPlayModeOn;
										dialog.dismiss();
										autoPlay();
									}
									dialog.dismiss();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Does nothing unless auto-play is running. It undoes the timer task's advance so the position
	 * points back at the note on screen.
	 */
	private void cancelAutoPlay() {
		if (isAutoPlayModeOn && timer != null) {
			timer.cancel();
			dictNotesPlayList.movePre();
		}
	}

	private void playOneNote() {
		autoPlay();
	}

	private void pausePlayer() {
		if (isAutoPlayModeOn) {
			isAutoPlayModeOn = false;
			btnautoPlayer.setImageResource(R.drawable.play);
			wvContent.clearView();
			autoPlay();
		}
	}

	/**
	 * A canceled Timer cannot schedule again, so every call replaces it with a new one.
	 */
	private void autoPlay() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// Static path: the note at the current position is shown once. A position of -1 puts the
		// cursor before the first row, so presentNote shows nothing.
		if (intervalTime == -1 || !isAutoPlayModeOn) {
			int pos = dictNotesPlayList.getCurrentPos();
			cursor.moveToPosition(pos);
			presentNote();
			CheckButton();
		} else {
			// Fixed rate with zero delay shows the first note at once. The period is interval*1000
			// ms with detail on, or 1500 ms longer with it off; an interval of 3 gives 3000 or
			// 4500 ms.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (cursor == null) {
						return;
					}

					if (dictNotesPlayList.getSize() > 0) {
						// Runs on the timer thread, so button state only changes through the
						// messages CheckButton sends.
						CheckButton();
						int pos = dictNotesPlayList.getCurrentPos();
						// -1 marks the run past the end. END_TOKEN stops auto-play on the UI
						// thread, and this timer stops itself.
						if (pos == -1) {
							SendEndMessage(END_TOKEN);
							timer.cancel();
							timer = null;
						} else {
							cursor.moveToPosition(pos);
							presentNote();
							// Advancing after presenting leaves the current position on the next
							// note to show, which cancelAutoPlay relies on.
							dictNotesPlayList.moveNext();
						}
					}
				}
			}, 0, isDetialPlayModeOn ? intervalTime * 1000 : intervalTime * 1000 + 1500);
		}
	}

	/**
	 * Posts to the handler so UI work runs on the main thread even when the caller is the timer
	 * thread.
	 */
	private void SendEndMessage(int whichend) {
		Message message = new Message();
		message.what = whichend;
		handler.sendMessage(message);
	}

	/**
	 * arg1 and arg2 are 1 when the list is at its first or last note, and 0 otherwise.
	 */
	private void SendCheckButtonMessage(int isbegin, int isend) {
		Message message = new Message();
		message.what = CHECK_BUTTON_TOKEN;
		message.arg1 = isbegin;
		message.arg2 = isend;
		handler.sendMessage(message);
	}

	private void SendEnableButtonMessage() {
		Message msg = new Message();
		msg.what = ENABLE_BUTTON_TOKEN;
		handler.sendMessage(msg);
	}

	private void SendDisableButtonMessage() {
		Message msg = new Message();
		msg.what = DISABLE_BUTTON_TOKEN;
		handler.sendMessage(msg);
	}

	private void runHandler() {
		// Created without a Looper argument, so it binds to the thread calling runHandler, which
		// is the main thread in onResume.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BEGIN_TOKEN:
					Toast.makeText(DictNotesPlayer.this, R.string.dict_note_player_first, Toast.LENGTH_SHORT).show();
					btnPrevious.setEnabled(false);
					break;
				case END_TOKEN:
					Toast.makeText(DictNotesPlayer.this, R.string.dict_note_player_last, Toast.LENGTH_SHORT).show();
					isAutoPlayModeOn = false;
					btnautoPlayer.setImageResource(R.drawable.play);
					wvContent.clearView();
					// With auto-play now off, the current row is shown again through the static
					// rendering paths.
					presentNote();
					btnNext.setEnabled(false);
					break;
				case ISNT_FIRST_TOKEN:
					btnPrevious.setEnabled(true);
					break;
				case CHECK_BUTTON_TOKEN:
					int isbegin = msg.arg1;
					int isend = msg.arg2;
					if (isbegin == 1) {
						btnPrevious.setEnabled(false);
					} else {
						btnPrevious.setEnabled(true);
					}
					if (isend == 1) {
						btnNext.setEnabled(false);
					} else {
						btnNext.setEnabled(true);
					}
					break;
				case ENABLE_BUTTON_TOKEN:
					btnPrevious.setEnabled(true);
					btnNext.setEnabled(true);
					break;
				case DISABLE_BUTTON_TOKEN:
					btnPrevious.setEnabled(false);
					btnNext.setEnabled(false);
					break;
				}
			}
		};
	}

	/**
	 * Returns false and starts no lookup when there is no cursor or it is not on a row. Otherwise
	 * it queries the "word" column, and the result comes back to queryHandler.
	 */
	private boolean presentNote() {
		boolean boRet = true;
		if (cursor == null) {
			boRet = false;
		} else if (cursor.isAfterLast()) {
			boRet = false;
		} else if (cursor.isBeforeFirst()) {
			boRet = false;
		} else {
			String word = cursor.getString(cursor.getColumnIndex("word"));
			queryServer.asyncQueryLocalDictForPlayer(word, this.queryHandler);
		}
		return boRet;
	}

	// 根据播放列表的位置和循环模式更新上一条/下一条按钮的状态
	private void CheckButton() {
		// Messages are handled in the order sent, so in non-repeat mode the check message that
		// follows can re-enable a button this disable turned off.
		if (dictNotesPlayList.getSize() <= 1) {
			SendDisableButtonMessage();
		}
		int isBegin = dictNotesPlayList.isFirst() ? 1 : 0;
		int isEnd = dictNotesPlayList.isLast() ? 1 : 0;
		// In repeat mode first and last are ignored, and both buttons are enabled whenever there
		// is more than one note.
		if (!isRepeatPlayModeOn) {
			SendCheckButtonMessage(isBegin, isEnd);
		} else if (dictNotesPlayList.getSize() > 1) {
			SendEnableButtonMessage();
		}
	}

	/**
	 * Receives callbacks from the query server and renders into the given view, reading the
	 * activity's auto-play, detail and interval fields at render time.
	 */
	public class PlayerDictEventHandler implements QueryEventHandler {
		private DictWebView view;

		public PlayerDictEventHandler(DictWebView view) {
			this.view = view;
		}

		@Override
		public void beforeLoading(int what) {
			// The loading indicator is shown only for code 3, the web lookup.
			switch (what) {
			case 3:
				this.view.showStartLoading();
				break;
			}

		}

		@Override
		public void endLoading(int what) {

		}

		@Override
		public void gotRenderEvent(int what, Object render) {
			switch (what) {
			case 3:
				// 网络词典结果
				if (render == null) {
					view.notifyConnectFailed();
				} else {
					YDWebDictEntity tmp = (YDWebDictEntity) render;
					view.showAndBufferWebDict(tmp, QueryWordsHistory.getInstance());
				}
				break;
			case 1:
			case 7:
				// 本地词典结果
				if (render != null) {
					// Four render paths: auto-play with detail, auto-play without detail, manual
					// with detail, and manual with hidden detail.
					if (isAutoPlayModeOn) {
						if (isDetialPlayModeOn) {
							this.view.showLocalDictForPlayerWithNoButton((YDLocalDictEntity) render);
						} else {
							// Passes the interval in milliseconds, such as 3000 for 3 seconds,
							// under the name "delay" before showDelayDetail.
							this.view.addJavascriptInterface(intervalTime * 1000, "delay");
							this.view.showDelayDetail((YDLocalDictEntity) render);
						}
					} else {
						if (isDetialPlayModeOn) {
							this.view.showLocalDictForPlayer((YDLocalDictEntity) render);
						} else {
							this.view.showHiddenDetail((YDLocalDictEntity) render);
						}
					}
				} else {
					L.d(this, "result is null!");
				}
				break;
			}
		}
	}

	private void readPreference() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Without saved values: interval 3, random off, repeat off and detail off. Auto-play falls
		// back to its current value.
		intervalTime = settings.getInt(KEY_INTERVAL, 3);
		isRandomPlayModeOn = settings.getInt(KEY_RANDOM, RANDOM_PLAY_MODE_OFF) == RANDOM_PLAY_MODE_ON;
		isRepeatPlayModeOn = settings.getInt(KEY_REPEAT, REPEAT_PLAY_MODE_OFF) == REPEAT_PLAY_MODE_ON;
		isDetialPlayModeOn = settings.getInt(KEY_SHOW_DETAIL, DETIAL_PLAY_MODE_OFF) == DETIAL_PLAY_MODE_ON;
		isAutoPlayModeOn = settings.getBoolean(KEY_AUTO_PLAY, isAutoPlayModeOn);
		// A saved position is read only when none was passed in the intent.
		if (mPrePosition == -1)
			mPrePosition = settings.getInt(KEY_POSITION, mPrePosition);
	}

	/**
	 * Reads only the interval, random, repeat and position, so the auto-play and detail modes from
	 * the intent stay in force.
	 */
	private void readPreferenceforfirsttime() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		intervalTime = settings.getInt(KEY_INTERVAL, 3);
		isRandomPlayModeOn = settings.getInt(KEY_RANDOM, RANDOM_PLAY_MODE_OFF) == RANDOM_PLAY_MODE_ON;
		isRepeatPlayModeOn = settings.getInt(KEY_REPEAT, REPEAT_PLAY_MODE_OFF) == REPEAT_PLAY_MODE_ON;
		if (mPrePosition == -1)
			mPrePosition = settings.getInt(KEY_POSITION, -1);
	}

	private void savePreference() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_INTERVAL, intervalTime);
		editor.putInt(KEY_RANDOM, isRandomPlayModeOn ? RANDOM_PLAY_MODE_ON : RANDOM_PLAY_MODE_OFF);
		editor.putInt(KEY_REPEAT, isRepeatPlayModeOn ? REPEAT_PLAY_MODE_ON : REPEAT_PLAY_MODE_OFF);
		editor.putInt(KEY_SHOW_DETAIL, isDetialPlayModeOn ? DETIAL_PLAY_MODE_ON : DETIAL_PLAY_MODE_OFF);
		editor.putBoolean(KEY_AUTO_PLAY, isAutoPlayModeOn);
		// Stores the playlist's current position, which may be -1 after playback ran past the end.
		editor.putInt(KEY_POSITION, dictNotesPlayList.getCurrentPos());
		editor.commit();
		// Reset so the next onResume loads the position saved here instead of the original intent
		// value.
		mPrePosition = -1;
	}

	/**
	 * Pauses auto-play when the phone starts ringing. The idle and off-hook states do nothing, so
	 * playback does not resume on its own after a call.
	 */
	private static class DictNotesPhoneStateListener extends PhoneStateListener {
		private DictNotesPlayer mPlayer = null;

		public DictNotesPhoneStateListener(DictNotesPlayer player) {
			mPlayer = player;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (mPlayer != null)
					mPlayer.pausePlayer();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
		}
	}
}
