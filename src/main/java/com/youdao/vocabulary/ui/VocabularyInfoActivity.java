/*
 * Shows the details of one vocabulary list, passed in as a Serializable extra, and lets its
 * logged-in creator delete it. Callers start it for a result with startVocabularyInfoActivity;
 * onReadIntent reads the list and onInit fills the text views. Deleting goes through a
 * confirmation dialog and then DeleteVocabTask, which posts the list name to the server and, on an
 * ok response, removes the list from three local tables. After a successful delete the activity
 * sets RESULT_OK, posts VocabUpdateEvent so listeners can refresh, and finishes.
 */
package com.youdao.vocabulary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.Items;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.model.Vocabulary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VocabularyInfoActivity extends DictToolBarActivity implements
		View.OnClickListener {

	/**
	 * Extra key shared by startVocabularyInfoActivity and onReadIntent.
	 */
	public static final String INFO = "info";

	@ViewId(R.id.info_creator)
	private TextView mCreator;
	@ViewId(R.id.info_update_time)
	private TextView mUpdateTime;
	@ViewId(R.id.info_word_language)
	private TextView mWordsLanguage;
	@ViewId(R.id.info_trans_language)
	private TextView mTansLanguage;
	@ViewId(R.id.info_visibility)
	private TextView mVisibility;
	@ViewId(R.id.info_content)
	private TextView mContent;

	@ViewId(R.id.layout_delete_vocabulary)
	private View mDeleteVocabluaryLayout;
	@ViewId(R.id.tv_delete_vocabulary)
	private TextView mDeleteVocabulary;

	private DeleteVocabTask mDeleteTask;
	private Vocabulary mCurrentVocabulary;
	private AlertDialog mDeleteDialog;
	private Window mDialogWindow;
	private TextView mDialogTitle;
	private TextView mDialogContent;
	private TextView mDialogLeftView;
	private TextView mDialogRightView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vocabulary_info;
	}

	@Override
	protected void onReadIntent(Bundle savedInstanceState) {
		// startVocabularyInfoActivity returns early on a null vocabulary, so when started through
		// it this is non-null for onInit.
		mCurrentVocabulary = (Vocabulary) getIntent().getSerializableExtra(INFO);
	}

	@Override
	protected void onInitControls() {
		mDeleteVocabulary.setOnClickListener(this);
	}

	@Override
	protected void onInit() {
		Vocabulary.User user = mCurrentVocabulary.getUser();
		mCreator.setText(user == null? "" : user.getNickname());
		mCreator.setOnClickListener(this);

		// The edit time is read as epoch milliseconds in the device time zone. Calendar.MONTH is
		// zero-based, so January (0) is shown as 1.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mCurrentVocabulary.getEdittime());
		mUpdateTime.setText(String.format("%d年%d月%d日",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)));

		mWordsLanguage.setText(String.format("词条语言: %s",
				mCurrentVocabulary.getLang()));

		mTansLanguage.setText(String.format("释义语言: %s",
				mCurrentVocabulary.getTrans_lang()));
		mVisibility.setText(mCurrentVocabulary.getVisibilityFlag());
		mContent.setText(mCurrentVocabulary.getDescription());
		// The delete area is shown only to the logged-in creator.
		mDeleteVocabluaryLayout.setVisibility(isMyCreateVocab() ? View.VISIBLE : View.GONE);
	}

	public static void startVocabularyInfoActivity(Activity context,
			Vocabulary vocabulary, int requestCode) {
		// Nothing is started when either argument is null.
		if (vocabulary == null || context == null) {
			return;
		}
		Intent intent = new Intent(context, VocabularyInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(INFO, vocabulary);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_creator:
			String creator = mCurrentVocabulary.getCreator();
			// The creator's list page opens only when a non-empty creator id is known.
			if (!TextUtils.isEmpty(creator)) {
				MyVocabActivity.goToMyVocabActivity(this, creator);
			}
			break;
		case R.id.tv_delete_vocabulary:
			// Repeated taps do not stack a second confirmation dialog.
			if (!isDeleteDialogShowing()) {
				showDeleteDialog();
			}
			break;
		case R.id.tv_cancel:
			dismissDeleteDialog();
			break;
		case R.id.tv_ok:
			deleteVocab();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built once. Its custom content view and button references are bound on the
	 * first show, after show() has created the window, and later shows reuse them. Being
	 * non-cancelable means only the two buttons close it.
	 */
	private void showDeleteDialog() {
		if (mDeleteDialog == null) {
			mDeleteDialog = new AlertDialog.Builder(this).create();
		}
		mDeleteDialog.setCancelable(false);
		// No dialog is shown on an activity that is already finishing.
		if (!isFinishing()) {
			mDeleteDialog.show();
			if (mDialogWindow == null) {
				mDialogWindow = mDeleteDialog.getWindow();
				mDialogWindow.setContentView(R.layout.dialog_vocabulary_simple);
				mDialogWindow.findViewById(R.id.one_button_layout).setVisibility(View.GONE);
				mDialogWindow.findViewById(R.id.two_button_layout).setVisibility(View.VISIBLE);
				mDialogLeftView = (TextView)mDialogWindow.findViewById(R.id.tv_cancel);
				mDialogLeftView.setOnClickListener(this);
				mDialogRightView = (TextView)mDialogWindow.findViewById(R.id.tv_ok);
				mDialogRightView.setOnClickListener(this);
				mDialogTitle = (TextView)mDialogWindow.findViewById(R.id.tv_title);
				mDialogContent = (TextView)mDialogWindow.findViewById(R.id.tv_content);
			}
			mDialogTitle.setText(R.string.delete_vocabulary_title);
			mDialogContent.setText(R.string.delete_vocabulary_tips);
			mDialogLeftView.setText(R.string.cancel);
			mDialogRightView.setText(R.string.mananer_dict_delete);
		}
	}

	private boolean isDeleteDialogShowing() {
		return mDeleteDialog != null && mDeleteDialog.isShowing();
	}

	private void dismissDeleteDialog() {
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
		}
	}

	/**
	 * The dialog is closed first. Any earlier delete task is cancelled so at most one is
	 * referenced.
	 */
	private void deleteVocab() {
		dismissDeleteDialog();
		if (mDeleteTask != null) {
			mDeleteTask.cancel(true);
			mDeleteTask = null;
		}
		mDeleteTask = new DeleteVocabTask(this, mCurrentVocabulary.getName());
		mDeleteTask.execute();
	}

	/**
	 * True only when a user is logged in and the list's user id equals the logged-in user's id; a
	 * null list user gives false.
	 */
	private boolean isMyCreateVocab() {
		Vocabulary.User user = mCurrentVocabulary.getUser();
		return user != null && User.getInstance().isLogin() ? TextUtils
				.equals(user.getUserid(), User.getInstance().getUserid())
				: false;
	}

	/**
	 * The share URL built from the list name is sent only as a statistics parameter.
	 */
	private void doAfterDeleteSuccess() {
		String shareUrl = new YDUrl.Builder("http://c.example/market/word_list/page_share_list.html")
				.addParam("dictname", mCurrentVocabulary.getName()).build()
				.toUrlString(false);
		Stats.doVocabularyStatistics("set_delete",
				mCurrentVocabulary.getTitle(), shareUrl, null, null);
		DictToast.show(getApplicationContext(), "删除成功");
		setResult(RESULT_OK);
		// VocabularyHomeActivity marks itself for a refresh on this event.
		EventBus.getDefault().post(new VocabUpdateEvent());
		finish();
	}

	/**
	 * A static class holding only a weak reference, so a pending delete does not keep a closed
	 * activity alive; every callback checks that the reference is still set.
	 */
	private static class DeleteVocabTask extends
			UserTask<Void, Void, Boolean> {
		private WeakReference<VocabularyInfoActivity> mReference;
		private NetworkTasks.PostTask mNetTask = null;
		private String mDictName;
		private Exception mException = null;

		public DeleteVocabTask(VocabularyInfoActivity activity,
				String dictname) {
			mReference = new WeakReference<VocabularyInfoActivity>(activity);
			mDictName = dictname;
			initNetTask();
		}

		/**
		 * The request is built in the constructor, with the list name as the single form field
		 * "dictname".
		 */
		private void initNetTask() {
			RequestBody formBody = new FormEncodingBuilder().add("dictname",
					mDictName).build();
			mNetTask = new NetworkTasks.PostTask("http://dict.example/wordbook/vocab?method=delete",
					formBody);
		}

		/**
		 * Also cancels the underlying network request.
		 */
		@Override
		public void onCancelled() {
			super.onCancelled();
			if (mNetTask != null) {
				mNetTask.cancel();
				mNetTask = null;
			}
		}

		@Override
		public void onPreExecute() {
			VocabularyInfoActivity activity = mReference.get();
			if (activity != null) {
				// The delete button stays unclickable until onPostExecute, which re-enables it
				// only on failure.
				activity.mDeleteVocabulary.setClickable(false);
			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			VocabularyInfoActivity activity = mReference.get();
            // A vanished activity or an empty name counts as failure without any request.
            if (activity == null || TextUtils.isEmpty(mDictName)) {
                return false;
            }
			boolean isSuccess = false;
			try {
				String response = mNetTask.execute();
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					Items.Result result = gson.fromJson(response,
							Items.Result.class);
					// Local tables are cleared only after the server reports success, so a failed
					// request leaves the cached lists intact.
					if (result.isOk()) {
                        // drop the deleted vocabulary from every local table
                        List<String> includeTable = new ArrayList<String>();
                        includeTable.add("Vocabulary_favor");
                        includeTable.add("Vocabulary_recent");
                        includeTable.add("Vocabulary_create");
						VocabularyDataManager.getInstance(activity)
                                .clearVocabList(includeTable, true, null, mDictName);
						isSuccess = true;
					}
				}
			} catch (Exception e) {
				// Network, parse and local clearing errors all land here. The stored exception
				// makes onPostExecute report failure even if isSuccess was already set.
				mException = e;
			}
			return isSuccess;
		}

		@Override
		public void onPostExecute(Boolean b) {
			VocabularyInfoActivity activity = mReference.get();
			if (activity != null) {
				// Clearing the activity's reference lets a later delete start without cancelling
				// this finished task.
				activity.mDeleteTask = null;
				if (mException == null && b) {
					activity.doAfterDeleteSuccess();
				} else {
					DictToast.show(activity, "删除失败");
					activity.mDeleteVocabulary.setClickable(true);
				}
			}
		}
	}

}
