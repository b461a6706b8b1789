/*
 * Shows the review plan entry points as a two-row list whose rows depend on whether a review plan
 * already exists. Each row's item id is one of the adapter's tokens. A click switches on that id
 * to open the note selection screen in add or modify mode, start the review player, or queue an
 * add-all command on UIOperateController. When the add-all command finishes, operationFinish
 * confirms it with a toast, may start the notify service, and switches the list to the plan rows.
 * The due count is read from the database each time a row is bound.
 */
package com.youdao.dict.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;

import java.util.ArrayList;
import java.util.List;

public class DicReviewPlanManager extends ListActivity implements
		UIOperateController.OperationFinishListener {
	ReviewPlanDataBaseOperator dbOper;
	Context mContext;
	DictRemPlanManagerAdapter adapter;

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, DicReviewPlanManager.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_plan_manager);
		mContext = this;
		dbOper = DictApplication.getInstance().getReviewPlanDataBaseOperator();
		initialControls();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// adapter is created in onCreate, so it exists here. Rebinding reruns getView, which reads
		// the due count again, so the number stays current after returning from the review or edit
		// screens.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private boolean alreadyHaveReviewPlan() {
		return DictApplication.getInstance()
				.getReviewPlanDataBaseOperator().alreadyHaveReviewPlan();
	}

	private void addAllNoteToReviewPlan() {
		DictApplication.getInstance()
				.getReviewPlanDataBaseOperator().addAllNoteIntoPlan();
	}

	void initialControls() {
		// The item list is built here in onCreate and again after add-all. With a plan, it shows the review count and the
		// modify row. Without one, it shows the add-all and add-manually rows.
		ArrayList<Integer> items = new ArrayList<Integer>();
		if (this.alreadyHaveReviewPlan()) {
			items.add(((Integer) (DictRemPlanManagerAdapter.NUMBER_TO_REVIEW_TOKEN)));
			items.add(((Integer) (DictRemPlanManagerAdapter.MODIFY_REVIEW_PLAN_TOKEN)));
		} else {
			items.add(((Integer) (DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN)));
			items.add(((Integer) (DictRemPlanManagerAdapter.MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN)));

		}
		adapter = new DictRemPlanManagerAdapter(this);
		adapter.setItems(items);

		getListView().setAdapter(adapter);

		// Listens for completion of the add-all command. Token 0 is used both to register here and
		// to queue the command below.
		UIOperateController.getInstance().registerListener(
				DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN,
				this);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id comes from getItemId, which returns the token stored at that position,
				// not the position itself. For example, when a plan exists, position 0 gives id 2,
				// which is NUMBER_TO_REVIEW_TOKEN.
				switch ((int) id) {
				case DictRemPlanManagerAdapter.MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN:
					DictNotesReviewManagerListActivity.startActivity(mContext,
							DictNotesReviewManagerListActivity.ADD_TITLE);
					break;
				case DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN:
					DictStatistics.getInstance().increase(54);
					UIOperateController.getInstance().addCommand(
							DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN,
							new UIOperateController.DictRunnable() {

								public void run() {
									addAllNoteToReviewPlan();
								}
							});

					break;
				case DictRemPlanManagerAdapter.MODIFY_REVIEW_PLAN_TOKEN:
					DictNotesReviewManagerListActivity.startActivity(mContext,
							DictNotesReviewManagerListActivity.MODIFY_TITLE);
					break;
				case DictRemPlanManagerAdapter.NUMBER_TO_REVIEW_TOKEN:
					int toRememberCount = DictApplication
							.getInstance()
							.getReviewPlanDataBaseOperator().getNeedToReviewCount();
					// When the due count is zero or less, the click does nothing.
					if (toRememberCount > 0) {
						DictStatistics.getInstance().increase(51);
						DictStatistics.getInstance().increase(50);
						DictReviewPlayer.startActivity(mContext);
					}
					break;
				}
			}

		});

	}

	/**
	 * items holds tokens rather than data. getItem always returns null, and getItemId returns the
	 * token.
	 */
	private static class DictRemPlanManagerAdapter extends BaseAdapter {

		/**
		 * These values are both row ids and, for ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN, the controller
		 * token.
		 */
		public static final int NUMBER_TO_REVIEW_TOKEN = 2;
		public static final int MODIFY_REVIEW_PLAN_TOKEN = 3;
		public static final int ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN = 0;
		public static final int MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN = 1;

		Context mContext;
		List<Integer> items;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A view is reused only if it carries a tag, and the tag is the count TextView. The
			// tip icon is hidden on every freshly inflated row.
			if (convertView == null || convertView.getTag() == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.rem_num_item, parent, false);
				View t = v.findViewById(R.id.note_rem_tip_icon);
				t.setVisibility(View.GONE);
				t = ((TextView) v.findViewById(R.id.num_tobe_remeber));
				v.setTag(t);
			} else {
				v = convertView;
			}

			TextView tv = (TextView) v.getTag();
			String text = null;

			switch (items.get(position)) {
			case ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN:
				text = Util.getString(R.string.add_all_note_to_review_plan);
				break;

			case MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN:
				text = Util.getString(R.string.mamual_add_note_to_review_plan);
				break;
			case NUMBER_TO_REVIEW_TOKEN:
				int number = DictApplication.getInstance().getReviewPlanDataBaseOperator().getNeedToReviewCount();
				if (number <= 0) {
					text = Util.getString(R.string.no_note_need_to_review);
				} else {
					// The format gets the live count. For example, 5 due notes fill the format
					// with 5.
					text = String.format(Util.getString(R.string.num_to_remeber_format), number);
				}
				break;
			case MODIFY_REVIEW_PLAN_TOKEN:
				text = Util.getString(R.string.modify_review_plan);
				break;
			// A token outside the four cases leaves text null.
			default:
				break;
			}

			tv.setText(text);
			return v;
		}

		public DictRemPlanManagerAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Keeps the given list reference. When the list is replaced after the adapter is attached,
		 * the caller must call notifyDataSetChanged.
		 */
		public void setItems(List<Integer> items) {
			this.items = items;
		}

	}

	public void operationFinish(int token, Object result) {
		if (token == DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN) {
			Toast.makeText(this,
					R.string.add_all_notes_into_review_plan_sucess,
					Toast.LENGTH_LONG).show();
			if (DictApplication.getInstance()
					.needShowNoteReviewNotify()) {
				DictReviewTaskNotifyService.startService(this);
			}
			// The plan rows replace the add rows only if the database now reports a plan.
			// Otherwise the add rows stay.
			if (this.alreadyHaveReviewPlan()) {
				ArrayList<Integer> items = new ArrayList<Integer>();
				items.add(((Integer) (DictRemPlanManagerAdapter.NUMBER_TO_REVIEW_TOKEN)));
				items.add(((Integer) (DictRemPlanManagerAdapter.MODIFY_REVIEW_PLAN_TOKEN)));
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
		}

	}
}
