/*
 * Runs a lightweight dictionary lookup screen on top of QueryDictBaseActivity. It wires up the
 * query box, the clear button, the OCR button and an optional tap-outside-to-close, then routes
 * query events from WebDictQueryServer through the inner QuickDictEventHandler into the result web
 * view, the notes controller and the button states. On each resume it may prefill the query from
 * the clipboard, run a word passed with the quick-query intent action, and reload the saved notes
 * user. It also queues a background count of words due for review under token 5, and
 * UIOperateController hands that count to operationFinish, which may offer a review prompt.
 * Lifecycle callbacks record creation, resume and visible-time lags in DictStatistics, and the
 * result pane's visibility survives activity recreation through the saved-state bundle.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.review.ReviewEventNotifier;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictWebView;

public class QuickDictActivity extends QueryDictBaseActivity implements UIOperateController.OperationFinishListener{
	/**
	 * Bundle key under which onSaveInstanceState stores whether resultContainer was visible, so
	 * onRestoreInstanceState can restore it.
	 */
	private static final String SHOW_RESULT = "show_result";
	
	/**
	 * Extra key read only from intents carrying QUERY_QUICK_DICT_ACTION; a non-empty value is
	 * queried on every resume.
	 */
	public static final String QUERY_EXTRA = "query";
	
	private static final String QUERY_QUICK_DICT_ACTION = "com.youdao.intent.action.QUERY_QUICK";

	private Dialog licenseDialog;
	/**
	 * Refreshed from DictApplication at the start of each onResume, before the clipboard check
	 * reads it.
	 */
	private boolean isClipBoardQueryOn = true;

	/**
	 * Set at the start of onResume; onPause subtracts it to get how long the screen stayed in
	 * front, e.g. resumed at 1000 ms and paused at 4500 ms records 3500.
	 */
	private long resumedStartedTime;

	ReviewEventNotifier notifier;
	int numToReview = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before any setup so the creation lag below covers layout, base-class setup and
		// control wiring.
		long startedTime = System.currentTimeMillis(); 
		
		// Configured ahead of super.onCreate, because requestWindowFeature has no effect once a
		// content view exists.
		setLayoutResID(R.layout.dictionary);
		suggest_res_id = R.layout.transparent_dropdown_1line;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		initializeControls();
		
		// For example, a 120 ms setup adds one to counter 6 and 120 to counter 7.
		int creationLag = (int) (System.currentTimeMillis() - startedTime);
		DictStatistics.getInstance().increase(6)
									.increase(7, creationLag);
		
		DictActivityManager.getInstance().pushActivity(this);
		
		DictApplication.showMotoDisclaimer(this);
		
		// The dialog is kept in licenseDialog so onDestroy can dismiss it.
		if (!Config.isMoto() && DictApplication.needShowLicense(this)) {
			licenseDialog = DictApplication.showLicense(this);
			licenseDialog.show();
		}
		
		// Registers for token 5 completions; the command queued in onResume under the same token
		// reports back through operationFinish, and onDestroy unregisters it.
		UIOperateController.getInstance().registerListener(5, this);
		notifier = new ReviewEventNotifier(this);
	}

	@Override
	protected void onResume() {
		resumedStartedTime = System.currentTimeMillis();
		
		isClipBoardQueryOn = DictApplication.isClipBoardQueryOn(this);
		
		super.onResume();
		
		
		// Clipboard text is used only when no result is showing, the box is empty and the setting
		// is on, so it never overwrites a typed query or a restored result.
		if (resultContainer.getVisibility() == View.GONE
				&& dictQueryBox.getText().length() == 0
				&& isClipBoardQueryOn) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard.hasText()) {
				CharSequence copyText = clipboard.getText();
				if (copyText.length() > 0) {
					dictQueryBox.requestFocus();
					updateQuery(copyText.toString());
				}
			}
		}
	
		int resumedLag = (int) (System.currentTimeMillis() - resumedStartedTime);
		DictStatistics.getInstance().increase(8)
									.increase(9, resumedLag);
		Intent i = getIntent();
		if (i != null) {
			String action = i.getAction();
			if (QUERY_QUICK_DICT_ACTION.equals(action)) {
				String word = i.getExtras().getString(QUERY_EXTRA);
				if (!TextUtils.isEmpty(word)) {
					queryWithoutSelection(word);
				}
			}
		}
		
		// Null when no user was saved, which the notes controller receives as is.
		SharedPreferences	settings = getSharedPreferences("DictNotesListPRE", MODE_PRIVATE);
		String pre_User = settings.getString("preUser", null);
		notesController.setLoginUser(pre_User);
		
		DictApplication.getInstance().updateSpeecherVolume();
		dictNoteCtrlBtn.notifyBtnStateChange();
		
		// Counts the words due for review as a command under token 5; setResult passes the number
		// on to operationFinish.
		UIOperateController.getInstance().addCommand(5, 
				new UIOperateController.DictRunnable() {
					@Override
					public void run() {
						int num = DictApplication.getInstance()
									.getReviewPlanDataBaseOperator().getNeedToReviewCount();
						setResult(num);
					}
						
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 10, an OK result re-checks the license and shows it if it is still needed;
		// any other result closes this screen only when the returned intent carries the cancel
		// action.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				if (DictApplication.needShowLicense(this)) {
					licenseDialog = DictApplication.showLicense(this);
					licenseDialog.show();
				}
			} else {
				if (data != null && "com.youdao.dict.action.Cancel".equals(data.getAction())) {
					finish();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Time from the matching onResume to now, added to counter 10.
		int showLag = (int) (System.currentTimeMillis() - resumedStartedTime);
		DictStatistics.getInstance().increase(10, showLag);
		
		DictApplication.getInstance().saveDataToFile();
		DictApplication.hideInputMethod(this, dictQueryBox);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed so its window is not left attached to a destroyed activity.
		if (licenseDialog != null) {
			licenseDialog.dismiss();
		}
		
		UIOperateController.getInstance().unRegisterListener(5);
		
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing key reads as false, which hides the result pane.
		resultContainer.setVisibility(savedInstanceState.getBoolean(SHOW_RESULT)? View.VISIBLE:View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SHOW_RESULT, resultContainer.getVisibility() == View.VISIBLE);
	}

	@Override
	public void finish() {
		// The keyboard is hidden on every exit path, including the blank-area tap.
		DictApplication.hideInputMethod(this, dictQueryBox);
		super.finish();
	}

	private void initializeControls() {
		resultContainer = findViewById(R.id.DictContainer);
		// Color.alpha(0) is the alpha of colour 0, which is 0, so the background colour becomes
		// fully transparent.
		resultContainer.setBackgroundColor(Color.alpha(0));	// 设置背景透明
		
		queryHandler = new QuickDictEventHandler(resultBox);
		
		findViewById(R.id.ClearQuery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empties the query and hides the result pane together.
						updateQuery("");
						hideResult();
					}
				}
		);
		
		if(Config.needQuickDictClickBlankToLeave){
			findViewById(R.id.DictQueryMain).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		btnStartOCR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the camera OCR screen tagged with the QUICK source.
				OCRFromCameraActivity.startActivity(mainContext, OCRFromCameraActivity.Source.QUICK);
			}
		});
	}

	/**
	 * Turns query-server callbacks into UI changes: states 1 and 3 toggle the waiting indicator,
	 * state 2 hides the result, and render events update the web view, the note word and the
	 * button states.
	 */
	public class QuickDictEventHandler implements WebDictQueryServer.QueryEventHandler {
		private DictWebView view;

		public QuickDictEventHandler(DictWebView view) {
			this.view = view;
		}
		
		@Override
		public void beforeLoading(int state) {
			switch (state) {
			case 1:
			case 3:
				showWaiting();
				break;
			case 2:
				hideResult();
			default:
				break;
			}
		}
		
		@Override
		public void endLoading(int state) {
			switch (state) {
			case 1:
			case 3:
				hideWaiting();
				break;
			default:
				break;
			}
		}

		@Override
		public void gotRenderEvent(int event, Object result) {
			switch (event) {
			case 1:// 返回本地查询结果
				// Selecting the whole query lets the next typing replace it.
				dictQueryBox.selectAll();
				if (result != null) {
					YDLocalDictEntity entity = (YDLocalDictEntity)result;
					view.showLocalDict((YDLocalDictEntity)result);
					notesController.setWordToNote(entity.word);
					// The control buttons appear only when the local entry has content.
					if (!entity.isEmpty()) {
						btnControl.setVisibility(View.VISIBLE);
					}else{
						btnControl.setVisibility(View.GONE);
					}
					
				} else {
					notesController.clearWordToNote();
				}
				dictNoteCtrlBtn.notifyBtnStateChange();
				doPronunceBtn.notifyBtnStateChange();
				break;
			// A null online result means the connection failed, so the note word is cleared as
			// well.
			case 3:// 返回在线查询结果
				dictQueryBox.selectAll();
				if (result == null) {
					view.notifyConnectFailed();
					notesController.clearWordToNote();
				} else {
					YDDict.YDWebDictEntity entity = (YDDict.YDWebDictEntity)result;
					view.showWebDict((YDDict.YDWebDictEntity)result);
					notesController.setWordAndTranToNote(entity.input, entity.result);
					// Buttons are hidden when the result text contains the localized "sorry"
					// message.
					if(entity.result.contains(Util.getString(R.string.dict_sorry_msg))){
						btnControl.setVisibility(View.GONE);
					}else{
						btnControl.setVisibility(View.VISIBLE);
					}
				}
				dictNoteCtrlBtn.notifyBtnStateChange();
				doPronunceBtn.notifyBtnStateChange();
				break;
			case 2:// 获取提示词
				showLocalSuggest((String[])result);
				break;
			default:
				break;
			}
		}

		protected void showLocalSuggest(String[] result) {	
			// Clears first so old suggestions never mix with new ones.
			suggestAdapter.clear();
			if (result != null) {
				// Adds entries in order up to the first null, e.g. {"a","b",null,"c"} adds only
				// "a" and "b".
				for (int i = 0; i < result.length
						&& result[i] != null; i++) {
					suggestAdapter.add(result[i]);
				}
			}
		}
	}
	
	@Override
	public void operationFinish(int token, Object result) {
		if(token == 5){
			// For token 5 the result is the Integer count produced by the command queued in
			// onResume.
			int num = (Integer) result;
			// For example, with 3 words due and review not yet pressed, the dialog shows the
			// format string filled with 3.
			if(num > 0 && !isGotoReviewPlanPressed()){
				new AlertDialog.Builder(this)
				.setIcon(null)
				.setMessage(String.format(Util.getString(R.string.num_to_review_promot_format),num))
				.setPositiveButton(R.string.rem_now, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Marks review as pressed, which the check above reads before prompting
						// again.
						gotoReviewPlanPressed();
						DictStatistics.getInstance().increase(53);
						DictStatistics.getInstance().increase(50);
						DictReviewPlayer.startActivity(mainContext);
					}
				})
				.setNegativeButton(R.string.rem_later, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.create().show();;
			}
		}
	}
}
