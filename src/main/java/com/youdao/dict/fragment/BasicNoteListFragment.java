/*
 * Loads every note on a background controller and shows it in the list through a cursor adapter.
 * onCreateView registers the fragment as the listener for the subclass's query token and finds the
 * activity's empty-state views. beginQueryAllNote queues a database read under that token, and
 * operationFinish swaps the returned cursor into the adapter only while the fragment is alive.
 * onDestroy undoes all of this. Subclasses supply the token and layout and must assign adapt,
 * since nothing here does.
 */
package com.youdao.dict.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DicReviewPlanManager;
import com.youdao.dict.adapter.DictNoteListBaseAdapter;
import com.youdao.dict.widget.ReviewManagerAdapter;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.statistics.Stats;

import java.util.HashMap;

abstract public class BasicNoteListFragment extends SherlockListFragment implements
		UIOperateController.OperationFinishListener {
	
	protected static final int DLG_WAIT = 1;

	protected DictNoteListBaseAdapter adapt;
	
	protected Cursor mCursor;
	protected View mView;

	private TextView tip = null;
	private ProgressBar progressBar = null;

	/**
	 * Set true in onCreateView and false in onDestroy, so a query result that arrives after
	 * destruction is ignored.
	 */
	private boolean isAlive = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering comes first so no further result can arrive. The adapter then drops the
		// cursor before the cursor is closed.
		UIOperateController.getInstance().unRegisterListener(getQueryToken());
		isAlive = false;
		adapt.changeCursor(null);
		if (null != mCursor) {
			mCursor.close();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(getlayoutID(), container, false);
		UIOperateController.getInstance().registerListener(getQueryToken(),
				this);
		// These views are looked up in the activity, not in mView. If either is missing,
		// showLoadTip does nothing.
		tip = (TextView) getActivity().findViewById(R.id.empty_text);
		progressBar = (ProgressBar) getActivity().findViewById(
				R.id.empty_progress_bar);
		isAlive = true;
		
		return mView;
	}

	abstract protected int getQueryToken();
	abstract protected int getlayoutID();
	
	protected void beginQueryAllNote(){
		UIOperateController.getInstance().addCommand(getQueryToken(), new UIOperateController.DictRunnable() {
			
			@Override
			public void run() {
				Cursor cursor = ReviewPlanDataBaseOperator.getInstance()
						.getAllNotes();
				setResult(cursor);
			}
		});
		// The sort mode is read when the query is queued, not when its result arrives.
		adapt.setSortMode(ReviewPlanDataBaseOperator.getInstance().getSortMode());
		showLoadTip();
	}
	
	protected void addOperation(int token, UIOperateController.DictRunnable r) {
		UIOperateController.getInstance().addCommand(token, r);
	}

	@Override
	public void operationFinish(int token, Object result) {
		if (token == getQueryToken() 
				&& isAlive && getListView() != null) {
			getListView().clearTextFilter();
			mCursor = (Cursor) result;
			adapt.changeCursor(mCursor);
			// The first visible row is read after the cursor swap and passed back to setSelection,
			// keeping the scroll position across reloads.
			int position = getListView().getFirstVisiblePosition();
			getListView().setSelection(position); // reset original listposition
		}
	}

	protected void showDialog(int id) {
    	// onCreateDialog returns null for any id but DLG_WAIT, so only that id may be passed here.
    	Dialog dialog = onCreateDialog(id);
        onPrepareDialog(id,dialog);
        dialog.show();
	}
	
	protected void dismissDialog(int id) {
		// Each showDialog builds a new dialog and overwrites the map entry, so this dismisses the
		// most recently created one.
		Dialog dialog = mDialogMap.get(id);
		if(dialog != null)
			dialog.dismiss();
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		
	}
	
	/** It is used to associate dialog and dialog-id */
	protected HashMap<Integer, Dialog> mDialogMap = new HashMap<Integer, Dialog>();
	
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DLG_WAIT:
        	dialog = new ProgressDialog(getActivity());
        	((ProgressDialog)dialog).setMessage(getString(R.string.wait_dlg_msg));
        	((ProgressDialog)dialog).setIndeterminate(true);
        	((ProgressDialog)dialog).setCancelable(false);
        	mDialogMap.put(DLG_WAIT, dialog);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Clicks on an empty list are ignored.
		if(adapt.getCount() <= 0) {
			return;
		}
		// getRealPosition maps the row to a value where -3 is the category row and -4 is the usage
		// tip. Any other value matches no case and does nothing.
		position = adapt.getRealPosition(position);
		switch (position) {
		case -3: // category item
			ReviewPlanDataBaseOperator.getInstance()
					.getSelectTagDialog(getActivity(), new ReviewPlanDataBaseOperator.TagPickCallBack() {
						@Override
						public void pickTag(String tag) {
							// Casting through Object lets the check compile whatever the static
							// relation between the two adapter types is.
							if ((Object) adapt instanceof ReviewManagerAdapter) {
								((ReviewManagerAdapter) (Object) adapt)
										.cleanSelectStatus();
							}

							beginQueryAllNote();
						}
					}).show();
			Stats.doEventStatistics("wordbook", "wordbook_category_click", null);
			break;
		case -4: // review-plan usage tip item
			new AlertDialog.Builder(getActivity())
			.setIcon(null)
			.setTitle(R.string.rem_title)
			.setMessage(R.string.rem_use_tip_content)
			.setPositiveButton(R.string.rem_make_plan_now, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Either button marks the tip as shown before continuing.
					closeTip();
					DicReviewPlanManager.startActivity(getActivity());
				}
			})
			.setNegativeButton(R.string.rem_close_tip, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeTip();
					new AlertDialog.Builder(getActivity())
					.setIcon(null)
					.setTitle(R.string.notice)
					.setMessage(R.string.rem_setting_notice)
					.setPositiveButton(R.string.notice_known, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create()
					.show();
				}
			})
			.create()
			.show();
			break;
		}
	}
	
	protected void showLoadTip(){
		if (tip != null && progressBar != null) {
			// This assumes the list already has an empty view attached.
			getListView().getEmptyView().setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tip.setText(R.string.loading_note_tip);
		}
	}
	
	protected void showWait() {
		showDialog(DLG_WAIT);
	}

	protected void hideWait() {
		// The exception is swallowed, so calling hideWait when nothing can be dismissed is
		// harmless.
		try {
			dismissDialog(DLG_WAIT);
		} catch (IllegalArgumentException e) {
			
		}
	}
	
	protected void closeTip(){
		if(getActivity() != null) {
			DictApplication.markRemUseTipWasShown(getActivity());
		}
		// The adapter redraws after the tip flag changes.
		adapt.notifyDataSetChanged();
	}
}
