/*
 * Shows the words stored under one wordbook tag as a sectioned list, and lets the user switch from
 * viewing mode into one of three selection modes: changing the review plan, deleting words, or
 * moving them to another wordbook. Two loaders feed the screen. One builds a cursor plus a flat
 * item list made of a count header, letter or date separators and row positions. The other counts
 * the words due for review. The adapter keeps per-word choices in a map plus a bulk check flag.
 * Each background task reads that state through getCheckList, writes to the data store, returns to
 * viewing mode and marks both loaders' content changed so they reload.
 */
package com.youdao.dict.activity.wordbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictNotesPlayer;
import com.youdao.dict.activity.DictReviewPlayer;
import com.youdao.dict.activity.DictWordEditActivity;
import com.youdao.dict.activity.base.DictBaseFragmentActivity;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.AddWordbookDialog;
import com.youdao.dict.common.wordbook.SetWordbookDialog;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.queryserver.notes.QueryNotesDB;
import com.youdao.dict.services.BackupWordbookService;
import com.youdao.dict.statistics.Stats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WordListActivity extends DictBaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener,
		SetWordbookDialog.AddToWordbookListener, AddWordbookDialog.AddWordbookListener {

	/**
	 * Wordbook tag taken from the launching intent, null when the extra is absent. It is passed to
	 * both loaders, to the players and to every data store query here.
	 */
	private String tag = null;
	/**
	 * Sort clause handed to the loader and the players. The sort button only toggles between
	 * "spell ASC" and "created DESC", and the loader groups by first letter for the former and by
	 * date for anything else.
	 */
	private String order = null;
	private boolean showDes = true;

	/**
	 * Modes shared by the activity and the adapter. The mode decides what a row click does, which
	 * button group is visible and whether rows show a checkbox.
	 */
	public final static int VIEW_MODE = 0;
	public final static int EDIT_MODE = 1;
	public final static int DELETE_MODE = 2;
	public final static int MOVE_MODE = 3;

	private WordListAdapter adapter;
	private Context mContext;

	private TextView btnPlay, btnSort, btnDisplay, btnSave, btnCheckAll, btnUncheckAll, numToBeRemeber;
	private View viewButtonGroup, editButtonGroup, remCount;

	private Loader<WordListData> wordListLoader;
	private Loader<Integer> remCountLoader;
	private LoadWordListDataCallback loadWordListDataCallback;
	private LoadRemCountCallback loadRemCountCallback;

	/**
	 * mode holds one of the constants above. checkMode mirrors the adapter's bulk flag: 0 for
	 * none, 1 after Check all, 2 after Uncheck all. The adapter's own copy is the one read when
	 * saving.
	 */
	private int mode = 0;
	private int checkMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_list_old);
		tag = getIntent().getStringExtra("tag");

		readPreference();

		ListView list = (ListView) findViewById(R.id.list);
		adapter = new WordListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		loadWordListDataCallback = new LoadWordListDataCallback();
		loadRemCountCallback = new LoadRemCountCallback();

		// Ids 0 and 1 tell the two loaders apart. Both loaders load only when a content change is
		// pending, so the onContentChanged calls in onResume trigger the first load.
		wordListLoader = getSupportLoaderManager().initLoader(0, null, loadWordListDataCallback);
		remCountLoader = getSupportLoaderManager().initLoader(1, null, loadRemCountCallback);

		remCount = findViewById(R.id.rem_count);
		btnPlay = (TextView) findViewById(R.id.btn_play);
		btnSort = (TextView) findViewById(R.id.btn_sort);
		btnDisplay = (TextView) findViewById(R.id.btn_display);
		btnSave = (TextView) findViewById(R.id.btn_save);
		btnCheckAll = (TextView) findViewById(R.id.btn_checkall);
		btnUncheckAll = (TextView) findViewById(R.id.btn_uncheckall);
		numToBeRemeber = (TextView) findViewById(R.id.num_tobe_remeber);
		viewButtonGroup = findViewById(R.id.view_bt_group);
		editButtonGroup = findViewById(R.id.edit_bt_group);

		// setMode must run after the buttons are looked up and the adapter exists, because it
		// changes their visibility and calls adapter.setMode.
		setMode(VIEW_MODE);
		setSortButton();
		setDisplayButton();

		remCount.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		btnDisplay.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCheckAll.setOnClickListener(this);
		btnUncheckAll.setOnClickListener(this);

		// 统计
		Stats.makeLog().logShow("WordListActivity").logType(tag).commit();
	}

	/**
	 * read the sort order preference of the wordbook
	 */
	private void readPreference() {
		// Falls back to alphabetical order when no preference has been saved yet.
		order = PreferenceUtil.getString("PsortMode", "spell ASC");
	}

	/**
	 * save the sort order preference of the wordbook
	 */
	private void savePreference() {
		PreferenceUtil.putString("PsortMode", order);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list and the review count on every resume, so changes made in screens
		// launched from here appear on return.
		wordListLoader.onContentChanged();
		remCountLoader.onContentChanged();
	}

	@Override
	protected void onPause() {
		// Saved on every pause so the last toggled order is used the next time the screen opens.
		savePreference();
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The quick-review bar opens the review player limited to this tag.
		case R.id.rem_count:
			Intent intent = new Intent(this, DictReviewPlayer.class);
			intent.putExtra("tag", tag);
			intent.putExtra("stat_type", "from_wordlist");
			startActivity(intent);
			break;
		case R.id.btn_sort:
			// Only the two known orders toggle. Any other stored value leaves order unchanged and
			// setSortButton sets no label.
			if ("spell ASC".equals(order)) {
				order = "created DESC";
				Stats.makeLog().logAction("sort_by_date").commit();
			} else if ("created DESC".equals(order)) {
				order = "spell ASC";
				Stats.makeLog().logAction("sort_by_spell").commit();
			}

			setSortButton();

			// The running loader captured tag and order when it was created, so a new loader is
			// needed for the new order. A fresh loader has no pending change, which is why
			// onContentChanged follows to force the load.
			wordListLoader = getSupportLoaderManager().restartLoader(0, null, loadWordListDataCallback);
			wordListLoader.onContentChanged();

			break;
		case R.id.btn_display:
			showDes = !showDes;
			if (showDes)
				Stats.makeLog().logAction("show_des").commit();
			else
				Stats.makeLog().logAction("hide_des").commit();
			setDisplayButton();
			// Only redraws rows. The detail column is already in the cursor, so no reload is
			// needed.
			adapter.setShowDes(showDes);
			break;
		case R.id.btn_play:
			// getCount is 0 when no data has loaded yet or the tag has no words.
			if (adapter.getCount() == 0) {
				return;
			}
			// Unlike a row click, which passes the row's cursor position, this starts the player
			// with autoplay and a position of -1.
			intent = new Intent(this, DictNotesPlayer.class);
			intent.putExtra("AutoPlay", true);
			intent.putExtra("PrePosition", -1);
			intent.putExtra("ShowDetail", 0);
			intent.putExtra("tag", tag);
			intent.putExtra("order", order);
			intent.putExtra("stat_type", "from_btn_play");
			startActivity(intent);
			break;
		case R.id.btn_checkall:
			// Check all sets the bulk flag and clears every per-word choice in the adapter. Save
			// is enabled without checking the word count.
			checkMode = 1;
			adapter.setCheckMode(1);
			Stats.makeLog().logAction("check_all").logType(String.valueOf(mode)).commit();
			btnCheckAll.setVisibility(View.GONE);
			btnUncheckAll.setVisibility(View.VISIBLE);
			btnSave.setEnabled(true);
			break;
		case R.id.btn_uncheckall:
			checkMode = 2;
			adapter.setCheckMode(2);
			Stats.makeLog().logAction("uncheck_all").logType(String.valueOf(mode)).commit();
			btnUncheckAll.setVisibility(View.GONE);
			btnCheckAll.setVisibility(View.VISIBLE);
			// In edit mode Save stays enabled. Saving with everything unchecked puts every listed
			// word into the remove list of ModifyRemWordsTask.
			if (mode == MOVE_MODE || mode == DELETE_MODE) {
				btnSave.setEnabled(false);
			}
			break;
		case R.id.btn_save:
			// What Save does depends on the mode set through the options menu.
			if (mode == EDIT_MODE) {
				new ModifyRemWordsTask().execute();
				Stats.makeLog().logAction("save_plan").commit();
			} else if (mode == DELETE_MODE) {
				// Deletion runs only from the dialog's confirm button. The stats line below is
				// logged when the dialog is shown, whether or not the user confirms.
				new AlertDialog.Builder(this)
						.setIcon(null)
						.setTitle(getString(R.string.delete_words))
						.setMessage(getString(R.string.dict_note_list_delete_selected_notes))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DeleteWordsTask().execute();
							}
						}).setNegativeButton(getString(R.string.cancel), null).show();
				Stats.makeLog().logAction("save_delete").commit();
			} else if (mode == MOVE_MODE) {
				// The chosen target comes back through addSuccess or addWordbookSuccess. Each of
				// those stores the tag in the adapter and starts MoveWordsTask.
				mContext = this;
				Stats.makeLog().logAction("save_move").commit();
				SetWordbookDialog wordbookDialog = new SetWordbookDialog(mContext, null);
				wordbookDialog.setAddToWordbookListener(this);
				wordbookDialog.show();
			}
			break;
		}

	}

	/**
	 * The label names the order the button would switch to: date order shows the alphabetical
	 * label, and the reverse.
	 */
	private void setSortButton() {
		if ("created DESC".equals(order)) {
			btnSort.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.dict_a_sort_icon_selector), null, null, null);
			btnSort.setText(R.string.dict_note_list_sort_alpha);
		} else if ("spell ASC".equals(order)) {
			btnSort.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.dict_date_sort_icon_selector), null, null, null);
			btnSort.setText(R.string.dict_note_list_sort_date);
		}
	}

	private void setDisplayButton() {
		if (showDes) {
			btnDisplay.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.dict_hide_icon_selector), null, null, null);
			btnDisplay.setText(R.string.hide_explanation);
		} else {
			btnDisplay.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.dict_display_icon_selector), null, null, null);
			btnDisplay.setText(R.string.show_explanation);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View item, int pos, long id) {
		// Only word rows carry a WordViewHolder tag. The count header and separators are skipped
		// here and are also disabled in the adapter.
		if (item.getTag() != null && item.getTag() instanceof WordViewHolder) {
			if (mode == VIEW_MODE) {
				Intent intent = new Intent(this, DictNotesPlayer.class);
				intent.putExtra("AutoPlay", false);
				// holder.position is the cursor row, not the list index, so separators and the
				// header do not shift the player's starting word.
				intent.putExtra("PrePosition", ((WordViewHolder) item.getTag()).position);
				intent.putExtra("ShowDetail", 0);
				intent.putExtra("tag", tag);
				intent.putExtra("order", order);
				startActivity(intent);
			} else if (mode == EDIT_MODE) {
				// Each toggle updates the holder, the icon and the adapter map keyed by the word
				// text, so the choice survives view recycling. In edit mode Save follows the
				// checked count both ways. Delete and move mode only disable Save when the count
				// drops to zero.
				WordViewHolder holder = (WordViewHolder) item.getTag();
				if (holder.selected) {
					holder.selected = false;
					holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
					adapter.setSelect((String) holder.wordView.getText(), false);
					if (adapter.getCheckedCount() <= 0) {
						btnSave.setEnabled(false);
					} else {
						btnSave.setEnabled(true);
					}
				} else {
					holder.selected = true;
					holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
					adapter.setSelect((String) holder.wordView.getText(), true);
					btnSave.setEnabled(true);
				}
			} else if (mode == DELETE_MODE) {
				WordViewHolder holder = (WordViewHolder) item.getTag();
				if (holder.selected) {
					holder.selected = false;
					holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
					adapter.setSelect((String) holder.wordView.getText(), false);
					if (adapter.getCheckedCount() <= 0) {
						btnSave.setEnabled(false);
					}
				} else {
					holder.selected = true;
					holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
					adapter.setSelect((String) holder.wordView.getText(), true);
					btnSave.setEnabled(true);
				}
			} else if (mode == MOVE_MODE) {
				WordViewHolder holder = (WordViewHolder) item.getTag();
				if (holder.selected) {
					holder.selected = false;
					holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
					adapter.setSelect((String) holder.wordView.getText(), false);
					if (adapter.getCheckedCount() <= 0) {
						btnSave.setEnabled(false);
					}
				} else {
					holder.selected = true;
					holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
					adapter.setSelect((String) holder.wordView.getText(), true);
					btnSave.setEnabled(true);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View item, int pos, long id) {
		// In viewing mode a long press opens the word editor for the row's word text. The other
		// modes leave the event unconsumed.
		WordViewHolder holder = (WordViewHolder) item.getTag();
		ListView listView = (ListView) findViewById(R.id.list);
		if (item.getTag() != null && item.getTag() instanceof WordViewHolder) {
			if (mode == VIEW_MODE) {
				String word = "" + holder.wordView.getText();
				Intent intent = new Intent(this, DictWordEditActivity.class);
				intent.putExtra("name", word);
				startActivity(intent);
				return true;
			} else if (mode == EDIT_MODE) {
				return false;
			} else if (mode == DELETE_MODE) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_word_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu item toggles its own mode: choosing it again returns to viewing mode. Home
		// only logs here and is handled by the superclass call.
		switch (item.getItemId()) {
		case android.R.id.home:
			Stats.makeLog().logAction("topback_to_wordbooklist").commit();
			break;
		case R.id.delete:
			if (mode == DELETE_MODE) {
				setMode(VIEW_MODE);
			} else {
				setMode(DELETE_MODE);
			}
			Stats.makeLog().logAction("delete_words").commit();
			break;
		case R.id.wordbook_group_edit:
			if (mode == EDIT_MODE) {
				setMode(VIEW_MODE);
			} else {
				setMode(EDIT_MODE);
			}
			Stats.makeLog().logAction("modify_review_plan").commit();
			break;
		case R.id.move:
			if (mode == MOVE_MODE) {
				setMode(VIEW_MODE);
			} else {
				setMode(MOVE_MODE);
			}
			Stats.makeLog().logAction("move_words_wordlist").commit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Also clears, through adapter.setMode, the adapter's bulk flag and selection map, so leaving
	 * or switching modes discards unsaved choices.
	 */
	private void setMode(int mode) {
		this.mode = mode;
		checkMode = 0;
		if (mode == VIEW_MODE) {
			btnSave.setEnabled(true);// 保证之前btnSave为false的情况，在后退之后能模式能够被重置
			viewButtonGroup.setVisibility(View.VISIBLE);
			editButtonGroup.setVisibility(View.GONE);
			setTitle(WordbookHelper.getHumanReadableTagName(tag));
		} else if (mode == EDIT_MODE) {
			btnSave.setEnabled(false);
			viewButtonGroup.setVisibility(View.GONE);
			editButtonGroup.setVisibility(View.VISIBLE);
			// If the count with the flag true equals the count with it false (for example 10 and
			// 10), only Uncheck all is shown. With 7 and 10, only Check all is shown.
			if (WordbookDataStore.getInstance().getWordCountByTag(tag, null, true) == WordbookDataStore
					.getInstance().getWordCountByTag(tag, null, false)) {
				btnCheckAll.setVisibility(View.GONE);
				btnUncheckAll.setVisibility(View.VISIBLE);
			} else {
				btnCheckAll.setVisibility(View.VISIBLE);
				btnUncheckAll.setVisibility(View.GONE);
			}
			// The Save button is relabelled and given a new icon per mode. Its click branch in
			// onClick is chosen by mode.
			btnSave.setText(R.string.save_rem_plan);
			setTitle(R.string.mod_review_plan);
			btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dict_save_icon_selector, 0, 0, 0);
		} else if (mode == DELETE_MODE) {
			btnSave.setEnabled(false);
			viewButtonGroup.setVisibility(View.GONE);
			editButtonGroup.setVisibility(View.VISIBLE);
			btnCheckAll.setVisibility(View.VISIBLE);
			btnUncheckAll.setVisibility(View.GONE);
			btnSave.setText(R.string.delete);
			setTitle(R.string.delete_words);
			btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_blue_delete_selector, 0, 0, 0);
		} else if (mode == MOVE_MODE) {
			btnSave.setEnabled(false);
			viewButtonGroup.setVisibility(View.GONE);
			editButtonGroup.setVisibility(View.VISIBLE);
			btnCheckAll.setVisibility(View.VISIBLE);
			btnUncheckAll.setVisibility(View.GONE);
			btnSave.setText(R.string.edit_tag);
			setTitle(R.string.move_words);
			btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dict_export_icon_selector, 0, 0, 0);
		}
		adapter.setMode(mode);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves any selection mode, dropping its choices. Only in viewing mode does it
		// close the screen.
		if (mode != VIEW_MODE) {
			setMode(VIEW_MODE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Applies the review-plan choices: checked words are added to the plan and unchecked ones
	 * removed. With no bulk flag, only words drawn or tapped in edit mode are in the map, so words
	 * never shown keep their current plan state.
	 */
	public class ModifyRemWordsTask extends UserTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
			showWaiting();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Element 0 holds the checked words and element 1 the unchecked words, both as
			// ArrayLists built by getCheckList.
			Object[] result = adapter.getCheckList();
			List<String> addList = (ArrayList<String>) result[0];
			List<String> removeList = (ArrayList<String>) result[1];
			Log.d("addList", addList.toString());
			Log.d("removeList", removeList.toString());
			WordbookDataStore.getInstance().addWordsToRemPlan(addList);
			WordbookDataStore.getInstance().removeWordsFromRemPlan(removeList);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideWaiting();
			// Returning to viewing mode clears the choices, and the content-changed calls reload
			// both the list and the review count.
			setMode(VIEW_MODE);
			wordListLoader.onContentChanged();
			remCountLoader.onContentChanged();
		}
	}

	/**
	 * Deletes the checked words. It records whether the tag has no words left, so onPostExecute
	 * can re-add it as a wordbook.
	 */
	public class DeleteWordsTask extends UserTask<Void, Void, Void> {

		private boolean isEmpty = false;

		@Override
		public void onPreExecute() {
			showWaiting();
		}

		@Override
		public Void doInBackground(Void... params) {
			Object[] result = adapter.getCheckList();
			List<String> deleteList = (ArrayList<String>) result[0];
			Log.d("deleteList", deleteList.toString());
			long t0 = System.currentTimeMillis();
			WordbookDataStore.getInstance().deleteWords(deleteList);
			// Counts the words left under this tag after the deletion. A result of 0 marks the tag
			// empty.
			isEmpty = WordbookDataStore.getInstance().getWordCountByTag(tag, order, false) == 0;
			Log.d("WordbookDataStore", "delete cost" + (System.currentTimeMillis() - t0));
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideWaiting();
			// This recreates the wordbook for this tag when no words are left under it.
			if (!TextUtils.isEmpty(tag) && isEmpty) {
				WordbookDataStore.getInstance().addNewWordbook(tag);
			}
			setMode(VIEW_MODE);
			wordListLoader.onContentChanged();
			remCountLoader.onContentChanged();

			// Sets the static expiry flag on QueryNotesDB and starts the backup service, after the
			// local delete and the list refresh have been requested.
			QueryNotesDB.isSetExpired = true;
			startService(new Intent(WordListActivity.this, BackupWordbookService.class));
		}
	}

	/**
	 * Moves the checked words to adapter.toTag. The dialog callbacks set that field before
	 * executing this task. The target tag is also passed to WordbookHelper.addToPriorityList
	 * before the move.
	 */
	public class MoveWordsTask extends UserTask<Void, Void, Void> {

		private boolean isEmpty = false;

		@Override
		public void onPreExecute() {
			showWaiting();
		}

		@Override
		public Void doInBackground(Void... params) {
			Object[] result = adapter.getCheckList();
			String toTag = adapter.getToTag();
			WordbookHelper.addToPriorityList(toTag);
			List<String> moveList = (ArrayList<String>) result[0];
			Log.d("moveList", moveList.toString());
			long t0 = System.currentTimeMillis();
			WordbookDataStore.getInstance().moveWords(moveList, toTag);
			// Same emptiness check as in deletion: if the source tag has no words left,
			// onPostExecute re-adds it through addNewWordbook.
			isEmpty = WordbookDataStore.getInstance().getWordCountByTag(tag, order, false) == 0;
			Log.d("WordbookDataStore", "move cost" + (System.currentTimeMillis() - t0));
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideWaiting();
			if (!TextUtils.isEmpty(tag) && isEmpty) {
				WordbookDataStore.getInstance().addNewWordbook(tag);
			}
			setMode(VIEW_MODE);
			wordListLoader.onContentChanged();
			remCountLoader.onContentChanged();

			QueryNotesDB.isSetExpired = true;
			startService(new Intent(WordListActivity.this, BackupWordbookService.class));
		}
	}

	/**
	 * Cached views of one word row plus its checkbox state and cursor position. It is stored as
	 * the row's view tag, which is how the click handlers recognise word rows.
	 */
	public static class WordViewHolder {

		TextView wordView;
		TextView des;
		ImageView wordSelector;
		boolean selected;
		int position;
	}

	/**
	 * Cached label view for a separator row.
	 */
	public static class SeperatorViewHolder {

		TextView word;
	}

	/**
	 * Cached count view for the header row at position 0.
	 */
	public static class WordCountHolder {

		TextView count;
	}

	/**
	 * Renders WordListData items: position 0 is the count string, Character or String items are
	 * separators, and Integer items are cursor rows for words. The selection map holds per-word
	 * overrides. checkMode gives the default for words not in the map: 1 checked, 2 unchecked, 0
	 * decided per mode in getView.
	 */
	public static class WordListAdapter extends BaseAdapter {

		private WordListData data;
		private boolean showDes;
		/**
		 * Target wordbook for MoveWordsTask. It is written directly by the activity's dialog
		 * callbacks.
		 */
		private String toTag;
		// true if selected
		private Map<String, Boolean> map = new HashMap<String, Boolean>();
		private LayoutInflater mInflater;
		private int mode = 0;
		private int checkMode = 0;

		public WordListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public String getToTag() {
			return toTag;
		}

		/**
		 * With no bulk flag, only map entries are sorted into the two lists. With a bulk flag,
		 * every cursor row is visited and the map acts as exceptions. Example: Check all on apple,
		 * banana, cherry, then untapping banana, leaves the map as {banana=false} and returns
		 * [apple, cherry] and [banana].
		 */
		public Object[] getCheckList() {
			List<String> checkedList = new ArrayList<String>();
			List<String> uncheckedList = new ArrayList<String>();
			// move和delete checkMode为空的情况
			if (checkMode == 0) {
				for (String word : map.keySet()) {
					if (map.get(word)) {
						checkedList.add(word);
					} else {
						uncheckedList.add(word);
					}
				}
			} else { // checkMode不为空的情况
				// Moves the cursor that getView also uses. getView repositions it before each
				// read, so rows still draw correctly afterwards.
				if (data.cursor.moveToFirst()) {
					do {
						String word = data.cursor.getString(data.cursor.getColumnIndex("word"));
						if (checkMode == 1) {
							if (map.get(word) != null && !map.get(word)) {
								uncheckedList.add(word);
							} else {
								checkedList.add(word);
							}
						} else if (checkMode == 2) {
							if (map.get(word) != null && map.get(word)) {
								checkedList.add(word);
							} else {
								uncheckedList.add(word);
							}
						}
					} while (data.cursor.moveToNext());
				}
			}
			return new Object[] { checkedList, uncheckedList };
		}

		/**
		 * Counts under the same rules as getCheckList. Example: with checkMode 2 and the map
		 * {apple=true, cherry=false}, the count is 1.
		 */
		public int getCheckedCount() {
			int checkCount = 0;
			if (checkMode == 0) {
				for (String word : map.keySet()) {
					if (map.get(word)) {
						checkCount++;
					}
				}
			} else {
				if (data.cursor.moveToFirst()) {
					do {
						String word = data.cursor.getString(data.cursor.getColumnIndex("word"));
						if (checkMode == 1) {
							if (map.get(word) == null || map.get(word)) {
								checkCount++;
							}
						} else if (checkMode == 2) {
							if (map.get(word) != null && map.get(word)) {
								checkCount++;
							}
						}
					} while (data.cursor.moveToNext());
				}
			}
			return checkCount;
		}

		/**
		 * Clearing the overrides lets the bulk choice apply to every word. The notify call redraws
		 * the checkboxes.
		 */
		public void setCheckMode(int checkMode) {
			this.checkMode = checkMode;
			map.clear();
			notifyDataSetChanged();
		}

		public WordListData getData() {
			return data;
		}

		public void setSelect(String word, boolean b) {
			map.put(word, b);
		}

		/**
		 * New data resets the bulk flag to 0 but keeps the map, so after a reload individual
		 * choices remain while Check all or Uncheck all is dropped.
		 */
		public void setData(WordListData data) {
			this.data = data;
			checkMode = 0;
			notifyDataSetChanged();
		}

		/**
		 * 设置是否显示笔记内容
		 */
		public void setShowDes(boolean show) {
			showDes = show;
			notifyDataSetChanged();
		}

		/**
		 * 设置列表的显示模式
		 */
		public void setMode(int mode) {
			// Clears the bulk flag and all choices, so each mode starts with nothing selected
			// except what getView seeds in edit mode.
			this.mode = mode;
			checkMode = 0;
			map.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.items.size();
		}

		/**
		 * Requires loaded data. The list calls this only for positions below getCount, which is 0
		 * while data is null.
		 */
		@Override
		public Object getItem(int position) {
			return data.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only word rows (type 0) are clickable. The header (type 2) and separators (type 1) are
		 * not.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == 0;
		}

		@Override
		public int getItemViewType(int position) {
			Object item = getItem(position);
			// The loader always puts the count string first when there is at least one word, so
			// position 0 is always the header type.
			if (position == 0) {
				return 2;
			}
			return (item instanceof Character || item instanceof String) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Three types let the ListView recycle header, separator and word views separately.
			// getView still checks the holder class before reusing a view.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			View view;

			if (position == 0) {
				// 顶部显示笔记总条数
				WordCountHolder holder;
				if (convertView != null && convertView.getTag() instanceof WordCountHolder) {
					view = convertView;
					holder = (WordCountHolder) convertView.getTag();
				} else {
					view = mInflater.inflate(R.layout.dict_notes_select_item, parent, false);
					holder = new WordCountHolder();
					holder.count = (TextView) view.findViewById(R.id.note_count);
					view.setTag(holder);
				}
				holder.count.setText(item.toString());
			} else if (item instanceof Character || item instanceof String) { // 分隔条目
				SeperatorViewHolder holder;
				if (convertView != null && convertView.getTag() instanceof SeperatorViewHolder) {
					view = convertView;
					holder = (SeperatorViewHolder) convertView.getTag();
				} else {
					view = mInflater.inflate(R.layout.dict_notes_seperator, parent, false);
					holder = new SeperatorViewHolder();
					holder.word = (TextView) view.findViewById(R.id.seperator);
					view.setTag(holder);
				}
				holder.word.setText(item.toString());
			} else { // 笔记条目
				WordViewHolder holder;
				if (convertView != null && convertView.getTag() instanceof WordViewHolder) {
					view = convertView;
					holder = (WordViewHolder) convertView.getTag();
				} else {
					view = mInflater.inflate(R.layout.item_word, parent, false);
					holder = new WordViewHolder();
					holder.wordView = (TextView) view.findViewById(R.id.text1);
					holder.des = (TextView) view.findViewById(R.id.text2);
					holder.wordSelector = (ImageView) view.findViewById(R.id.word_selector);
					view.setTag(holder);
				}

				// Word items are Integer cursor positions. The cursor is moved there before the
				// columns are read.
				holder.position = (Integer) item;
				data.cursor.moveToPosition((Integer) item);
				String word = data.cursor.getString(data.cursor.getColumnIndex("word"));
				holder.wordView.setText(word);

				if (showDes) {
					String des = data.cursor.getString(data.cursor.getColumnIndex("detail"));
					holder.des.setText(des);
					holder.des.setVisibility(View.VISIBLE);
				} else {
					holder.des.setVisibility(View.GONE);
				}

				// 隐藏还是显示其中的word_selector
				if (mode == EDIT_MODE) {
					holder.wordSelector.setVisibility(View.VISIBLE);
					if (map.get(word) != null) {
						if (map.get(word)) {
							holder.selected = true;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
						} else {
							holder.selected = false;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
						}
					} else {
						if (checkMode == 1) {
							holder.selected = true;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
						} else if (checkMode == 2) {
							holder.selected = false;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
						} else {
							int rem_status = data.cursor.getInt(data.cursor.getColumnIndex("rem_status"));
							if (rem_status == -1) {
								holder.selected = false;
								holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
							} else {
								holder.selected = true;
								holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
							}
						}
						// The state derived from rem_status or the bulk flag is written into the
						// map, so getCheckList and getCheckedCount include every word drawn in
						// edit mode. Delete and move modes do not seed the map, so words never
						// tapped count as unchecked without a bulk flag.
						setSelect(word, holder.selected);
					}
				} else if (mode == DELETE_MODE) {
					holder.wordSelector.setVisibility(View.VISIBLE);
					if (map.get(word) != null) {
						if (map.get(word)) {
							holder.selected = true;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
						} else {
							holder.selected = false;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
						}
					} else {
						if (checkMode == 1) { // 全选
							holder.selected = true;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
						} else {
							holder.selected = false;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
						}
					}
				} else if (mode == MOVE_MODE) {
					holder.wordSelector.setVisibility(View.VISIBLE);
					if (map.get(word) != null) {
						if (map.get(word)) {
							holder.selected = true;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
						} else {
							holder.selected = false;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
						}
					} else {
						if (checkMode == 1) { // 全选
							holder.selected = true;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_selected_icon);
						} else {
							holder.selected = false;
							holder.wordSelector.setImageResource(R.drawable.dict_checkbox_unselected_icon);
						}
					}
				} else {
					holder.wordSelector.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	/**
	 * Queries the words for the tag in the given order and builds the item list. It starts with a
	 * count string, then for each row adds a separator when the first letter or date changes,
	 * followed by the row position. Example in spell order: apple, avocado, banana gives ["3个",
	 * 'a', 0, 1, 'b', 2]. It owns the cursor and closes any replaced, canceled or reset one.
	 */
	public static class WordListLoader extends AsyncTaskLoader<WordListData> {

		private Cursor mCursor;
		private String tag;
		private String order;

		public WordListLoader(Context context, String tag, String order) {
			super(context);
			this.tag = tag;
			this.order = order;
		}

		@Override
		public WordListData loadInBackground() {
			Cursor cursor = WordbookDataStore.getInstance().getWordByTag(
					new String[] { "notes.word", "spell", "detail", "rem_status", "created" }, tag, order);
			ArrayList<Object> items = new ArrayList<Object>();
			if (cursor.moveToFirst()) {
				// The char 0 and null starting values make the first row get its own separator.
				// For dates this is guaranteed, because equalsIgnoreCase(null) is false.
				char prefirstSpell = 0;
				String preDate = null;
				do {
					if (cursor.getPosition() == 0) {
						items.add(cursor.getCount() + "个");
					}
					// Any order other than "spell ASC" groups rows by creation date.
					if ("spell ASC".equals(order)) {
						char firstSpell = getFirstLetterInSpell(cursor);
						if (firstSpell != prefirstSpell) {
							items.add(firstSpell);
						}
						items.add(cursor.getPosition());
						prefirstSpell = firstSpell;
					} else {
						String date = getDate(cursor);
						if (!date.equalsIgnoreCase(preDate)) {
							items.add(date);
						}
						items.add(cursor.getPosition());
						preDate = date;
					}
				} while (cursor.moveToNext());
			}
			// The cursor is returned open even when empty. The item list is then empty, so the
			// adapter reports 0 rows.
			return new WordListData(cursor, items);
		}

		@Override
		public void onCanceled(WordListData wordData) {
			// A canceled load's cursor is never delivered, so it is closed here.
			if (wordData != null && wordData.cursor != null && !wordData.cursor.isClosed()) {
				wordData.cursor.close();
			}
		}

		@Override
		public void deliverResult(WordListData wordData) {
			// After a reset nobody will take the result, so its cursor is closed and dropped.
			if (isReset()) {
				if (wordData != null && wordData.cursor != null) {
					wordData.cursor.close();
				}
				return;
			}
			Cursor oldCursor = mCursor;
			mCursor = wordData.cursor;

			if (isStarted()) {
				// The previous cursor is closed only after the new data is delivered. This keeps
				// the adapter from drawing from a closed cursor in between. It is not closed when
				// the same cursor is delivered twice.
				super.deliverResult(wordData);
			}

			if (oldCursor != null && oldCursor != wordData.cursor && !oldCursor.isClosed()) {
				oldCursor.close();
			}
		}

		@Override
		protected void onForceLoad() {
			super.onForceLoad();
		}

		@Override
		protected void onReset() {
			// Stops any running load and closes the last delivered cursor, since no client uses it
			// after reset.
			super.onReset();
			onStopLoading();

			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			mCursor = null;
		}

		@Override
		protected void onStartLoading() {
			// Loads only when a change is pending, as set by onContentChanged from the activity. A
			// start with no pending change leaves the current data as is.
			if (takeContentChanged()) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		/**
		 * Returns the first character of the spell column, or '#' when the column is missing or
		 * the value is null or empty. Example: "apple" gives 'a', and "" gives '#'.
		 */
		protected char getFirstLetterInSpell(Cursor allnotes) {
			String preSpell = "#";
			try {
				preSpell = allnotes.getString(allnotes.getColumnIndexOrThrow("spell"));
			} catch (Exception e) {
			}
			if (TextUtils.isEmpty(preSpell)) {
				return '#';
			}
			char pre = preSpell.charAt(0);
			return pre;
		}

		/**
		 * Formats the created value in milliseconds as yyyy-MM-dd in the default locale. If
		 * reading the column fails, the current time is used, so such rows group under today's
		 * date.
		 */
		protected String getDate(Cursor allnotes) {
			long longdate = System.currentTimeMillis();
			try {
				longdate = allnotes.getLong(allnotes.getColumnIndexOrThrow("created"));
			} catch (Exception e) {
			}
			Date date = new Date(longdate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String prestrdate = sdf.format(date);
			return prestrdate;
		}
	}

	/**
	 * Loads the number returned by getNeedToRemCount for the tag. Like the word list loader, it
	 * loads only when a content change is pending.
	 */
	public static class RemCountLoader extends AsyncTaskLoader<Integer> {

		private String tag = null;

		public RemCountLoader(Context context, String tag) {
			super(context);
			this.tag = tag;
		}

		@Override
		public Integer loadInBackground() {
			return WordbookDataStore.getInstance().getNeedToRemCount(tag);
		}

		@Override
		protected void onStartLoading() {
			if (takeContentChanged()) {
				forceLoad();
			}
		}
	}

	class LoadWordListDataCallback implements LoaderManager.LoaderCallbacks<WordListData> {

		@Override
		public Loader<WordListData> onCreateLoader(int id, Bundle args) {
			// The loader keeps the tag and order current at creation, which is why a sort change
			// restarts it.
			return new WordListLoader(WordListActivity.this, tag, order);
		}

		@Override
		public void onLoadFinished(Loader<WordListData> loader, WordListData wordData) {
			// showDes is applied before setData, so the single redraw from setData uses the
			// current display setting.
			adapter.setShowDes(showDes);
			adapter.setData(wordData);
		}

		@Override
		public void onLoaderReset(Loader<WordListData> loader) {
		}
	}

	class LoadRemCountCallback implements LoaderManager.LoaderCallbacks<Integer> {

		@Override
		public Loader<Integer> onCreateLoader(int id, Bundle args) {
			return new RemCountLoader(WordListActivity.this, tag);
		}

		@Override
		public void onLoadFinished(Loader<Integer> loader, Integer count) {
			// 如果需要复习个数为0，则不显示快速复习框
			if (count.intValue() == 0) {
				findViewById(R.id.rem_count).setVisibility(View.GONE);
			} else {
				numToBeRemeber.setText(String.valueOf(count));
				findViewById(R.id.rem_count).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoaderReset(Loader<Integer> loader) {
		}

	}

	@Override
	public void addCancel() {
	}

	@Override
	public void addSuccess(String to_tag, boolean isNew) {
		// The target is saved as the last used wordbook. adapter.toTag is set before the task
		// starts because doInBackground reads it from there.
		PreferenceUtil.putString("wordbook.last_tag", to_tag);
		adapter.toTag = to_tag;
		new MoveWordsTask().execute();
		Stats.makeLog().logAction("save_movement").commit();
		// For a newly created target, addNewWordbook is called after the move task has been
		// started.
		if (isNew) {
			WordbookDataStore.getInstance().addNewWordbook(to_tag);
		}
	}

	@Override
	public void addWordbookSuccess(String wordbookName) {
		PreferenceUtil.putString("wordbook.last_tag", wordbookName);
		adapter.toTag = wordbookName;
		new MoveWordsTask().execute();
		Stats.makeLog().logAction("save_movement").commit();
	}
}
