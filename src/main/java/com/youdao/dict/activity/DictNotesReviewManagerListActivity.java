/*
 * Edits the review plan on top of BasicNoteListActivity, using a ReviewManagerAdapter and query
 * token 1. The title follows the "arg" extra. The add button queues a token-3 command that builds
 * add and remove lists from the adapter's selection and applies both to the plan. The menu queues
 * token-6 commands that select or deselect every note. Each command shows the wait dialog first.
 * operationFinish hides that dialog and then passes every token to the base class, so token-1
 * query results still reach the adapter. Notes reload on every onResume.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.widget.ReviewManagerAdapter;

public class DictNotesReviewManagerListActivity extends BasicNoteListActivity {
	private Button btnAdd;
	public static final int ADD_TITLE = 0;
	public static final int MODIFY_TITLE = 1;

	/**
	 * arg should be ADD_TITLE or MODIFY_TITLE. initialControls reads it back under the key "arg".
	 */
	public static void startActivity(Context context, int arg) {
		Bundle bundle = new Bundle();
		bundle.putInt("arg", arg);
		Intent intent = new Intent(context,
				DictNotesReviewManagerListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DictActivityManager.getInstance().pushActivity(this);
		this.initialControls(this);

		// 3: review plan modified, 6: selection status changed
		UIOperateController.getInstance().registerListener(3, this);
		UIOperateController.getInstance().registerListener(6, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume shows plan changes made on other screens. The query listener
		// was already registered by super.onCreate.
		this.beginQueryAllNote();
	}

	@Override
	protected void onDestroy() {
		DictActivityManager.getInstance().popActivity(this);
		super.onDestroy();
		UIOperateController.getInstance().unRegisterListener(3);
		UIOperateController.getInstance().unRegisterListener(6);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Button-bar rows (-2) are ignored. Every other row goes to the base class, which handles
		// -3 and -4.
		int realPosition = adapt.getRealPosition(position);
		switch (realPosition) {
		case -2: // button bar row
			break;
		default:
			super.onListItemClick(l, v, position, id);
		}
	}

	public void operationFinish(int token, Object result) {
		if (token == 3) {
			this.hideWait();
			Toast.makeText(this, "修改复习计划成功", Toast.LENGTH_LONG).show();
			// Only when notifications are enabled, the service is started if a plan still exists
			// after the edit and stopped if the edit emptied it.
			if (DictApplication.getInstance().needShowNoteReviewNotify()) {
				if (DictApplication.getInstance().getReviewPlanDataBaseOperator()
						.alreadyHaveReviewPlan()) {
					DictReviewTaskNotifyService.startService(this);
				} else {
					DictReviewTaskNotifyService.stopService(this);
				}
			}
		} else if (token == 6) {
			this.hideWait();
			this.adapt.notifyDataSetChanged();
		}
		// Forwards every token so that the base class can handle query token 1.
		super.operationFinish(token, result);
	}

	private void initialControls(Context context) {
		this.btnAdd = ((Button) findViewById(R.id.btn_add_review));

		Bundle bundle = getIntent().getExtras();
		// Assumes the activity was launched through startActivity, which supplies the extras. Any
		// value other than 0 gets the modify title.
		int arg = bundle.getInt("arg");
		if (arg == 0) {
			setTitle(R.string.set_note_review);
		} else {
			setTitle(R.string.modify_review_plan);
		}

		this.btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWait();
				DictStatistics.getInstance().increase(55);
				// The runnable casts adapt because initialControls always installs a
				// ReviewManagerAdapter.
				addOperation(
						3,
						new UIOperateController.DictRunnable() {

							@Override
							public void run() {
								((ReviewManagerAdapter) adapt)
										.generateModifyList();
								// generateModifyList runs before getAddList and getRemoveList are
								// read, so both lists come from that call.
								DictApplication
										.getInstance()
										.getReviewPlanDataBaseOperator()
										.addNoteListIntoReviewPlan(
												((ReviewManagerAdapter) adapt)
														.getAddList());
								DictApplication
										.getInstance()
										.getReviewPlanDataBaseOperator()
										.deleteNoteListFromReviewPlan(
												((ReviewManagerAdapter) adapt)
														.getRemoveList());
							}
						});
			}

		});

		// Assigned during onCreate, before onResume calls beginQueryAllNote, which needs adapt.
		this.adapt = new ReviewManagerAdapter(context);
		getListView().setAdapter(this.adapt);
	}

	@Override
	protected int getQueryToken() {
		// Token 1 stays separate from the command tokens 3 and 6, so the results are not confused.
		return 1;
	}

	@Override
	protected int getlayoutID() {
		return R.layout.dict_notes_review_manager;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.note_review_plan_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		case R.id.select_all:
			this.showWait();
			this.addOperation(
					6,
					new UIOperateController.DictRunnable() {

						@Override
						public void run() {
							((ReviewManagerAdapter) adapt).selectAll();
						}
					});
			consumed = true;
			break;
		case R.id.de_select:
			this.showWait();
			this.addOperation(
					6,
					new UIOperateController.DictRunnable() {

						@Override
						public void run() {
							((ReviewManagerAdapter) adapt).deSelect();
						}
					});
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

}
