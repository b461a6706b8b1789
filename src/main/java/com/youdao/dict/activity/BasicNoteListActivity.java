/*
 * Loads every note off the UI thread through UIOperateController and shows the notes in a list
 * through a DictNoteListBaseAdapter. Subclasses supply a query token and a layout. onCreate
 * registers this activity as the listener for that token. beginQueryAllNote queues the note query,
 * and operationFinish later swaps the returned cursor into the adapter. Subclasses must assign
 * adapt before beginQueryAllNote or onDestroy runs, because both call it directly. The adapter's
 * negative row codes route clicks to a tag picker or to the review usage tip dialogs.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.widget.DictNoteListBaseAdapter;
import com.youdao.dict.widget.ReviewManagerAdapter;

public abstract class BasicNoteListActivity extends ListActivity implements
UIOperateController.OperationFinishListener {
	/**
	 * Both views come from the layout's empty view. showLoadTip does nothing unless both were
	 * found.
	 */
	private TextView tip = null;
	private ProgressBar progressBar = null;
	/**
	 * True only from the end of onCreate until onDestroy. operationFinish drops query results that
	 * arrive outside that window.
	 */
	private boolean isAlive = false;

	protected static final int DLG_WAIT = 1;

	protected DictNoteListBaseAdapter adapt;
	private Context mainContext;
	/**
	 * The cursor most recently handed to the adapter. It is closed in onDestroy.
	 */
	protected Cursor mCursor;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the query token so that a query still running cannot call back into a
		// destroyed activity.
		UIOperateController.getInstance().unRegisterListener(getQueryToken());
		isAlive = false;
		// Detaches the cursor from the adapter before the cursor is closed below.
		adapt.changeCursor(null);
		if (mCursor != null)
			mCursor.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before any subclass queues a query, which in practice happens from onResume,
		// so the query result has a listener waiting.
		UIOperateController.getInstance().registerListener(getQueryToken(),
				this);
		setContentView(getlayoutID());
		tip = (TextView) findViewById(R.id.empty_text);
		progressBar = (ProgressBar) findViewById(R.id.empty_progress_bar);
		mainContext = this;
		isAlive = true;
	}

	protected abstract int getQueryToken();

	protected abstract int getlayoutID();

	/**
	 * The runnable's query runs under getQueryToken, and operationFinish casts the result for that
	 * token to a Cursor. The sort mode and the loading tip are applied at once, before the cursor
	 * arrives.
	 */
	protected void beginQueryAllNote() {
		UIOperateController.getInstance().addCommand(getQueryToken(),
				new UIOperateController.DictRunnable() {
			public void run() {
				Cursor cursor = DictApplication.getInstance()
						.getReviewPlanDataBaseOperator().getAllNotes();
				setResult(cursor);
			}
		});
		adapt.setSortMode(DictApplication.getInstance()
				.getReviewPlanDataBaseOperator().getSortMode());
		showLoadTip();
	}

	protected void addOperation(int token, UIOperateController.DictRunnable runnable) {
		UIOperateController.getInstance().addCommand(token, runnable);
	}

	/**
	 * Results for other tokens are ignored here, so subclasses forward every token to this method.
	 * After the cursor swap, the first visible position is selected again so the list keeps
	 * roughly its scroll place.
	 */
	public void operationFinish(int token, Object result) {
		if (token == getQueryToken()) {
			if (isAlive) {
				getListView().clearTextFilter();
				mCursor = (Cursor) result;
				adapt.changeCursor(mCursor);
				int position = getListView().getFirstVisiblePosition();
				getListView().setSelection(position);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_WAIT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("操作正在进行");
			progressDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so it closes only through hideWait.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getRealPosition turns a list position into a note index or a negative code for a special
		// row. Only -3 and -4 are handled here, and every other value does nothing.
		if (adapt.getCount() > 0) {
			int realPosition = adapt.getRealPosition(position);
			switch (realPosition) {
			case -3: // tag filter row
				ReviewPlanDataBaseOperator.TagPickCallBack tbc;
				tbc = new ReviewPlanDataBaseOperator.TagPickCallBack() {
					public void pickTag(String tag) {
						if (adapt instanceof ReviewManagerAdapter) {
							((ReviewManagerAdapter) adapt).cleanSelectStatus();
						}

						// Picking a tag clears the selection marks when the adapter is a
						// ReviewManagerAdapter, then reloads all notes.
						beginQueryAllNote();
					}
				};
				Dialog dia = DictApplication.getInstance()
				.getReviewPlanDataBaseOperator()
				.getSelectTagDialog(this, tbc);
				dia.show();
				break;
			case -4: // review usage tip row
				new AlertDialog.Builder(this)
				.setIcon(null)
				.setTitle(R.string.rem_title)
				.setMessage(R.string.rem_use_tip_content)
				.setPositiveButton(R.string.rem_make_plan_now,
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// Marks the tip as shown before opening the review plan manager.
						closeTip();
						DicReviewPlanManager.startActivity(mainContext);
					}
				})
				.setNegativeButton(R.string.rem_close_tip,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeTip();
								// Closing the tip also shows a notice dialog. Its only button just
								// dismisses it.
								new AlertDialog.Builder(
										mainContext)
								.setIcon(
										null)
										.setTitle(
												R.string.notice)
												.setMessage(
														R.string.rem_setting_notice)
														.setPositiveButton(
																R.string.notice_known,
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																	}
																})
																.create()
																.show();
							}
				}).create().show();
				break;
			}
		}
	}

	protected void showLoadTip() {
		if (tip != null && progressBar != null) {
			// Assumes the list view has an empty view set.
			getListView().getEmptyView().setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tip.setText(R.string.loading_note_tip);
		}
	}

	protected void showWait() {
		showDialog(DLG_WAIT);
	}

	protected void hideWait() {
		// dismissDialog throws IllegalArgumentException for a dialog never shown through
		// showDialog. Catching it lets hideWait be called whether or not showWait ran.
		try {
			dismissDialog(DLG_WAIT);
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * Stores the tip-shown flag, then asks the adapter to rebind so the rows are redrawn with the
	 * new flag.
	 */
	protected void closeTip() {
		DictApplication.markRemUseTipWasShown(mainContext);
		adapt.notifyDataSetChanged();
	}
}
