/*
 * Wraps the notes SQLite database behind a word notebook's review plan: it reads notes filtered by
 * tag and sorted by spelling or date, moves each word's review state (rem_status, rem_time,
 * rem_sync_status) as it is learned, remembered or forgotten, and uses NoteStatusChecker to count
 * or list the words that are due. A single lazily created instance holds mutable query state
 * (current tag, selected index, sort mode, cached tag list and a reload flag) that the private SQL
 * builders read. Because of this, setTag, getSelectedTag or setOrderByMode must run before
 * getAllNotes for them to take effect. Many public methods catch exceptions and fall back to a
 * default such as null, 0, an empty list or "__DEFAULT__". Cursors from getAllNotes and
 * getAllNotesNotInReviewPlan are returned open and are not closed here.
 */
package com.youdao.dict.db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.CloseableUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.review.NoteStatusChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作器
 */
public class ReviewPlanDataBaseOperator{
	
	static final String TAG = "ReviewPlanDataBaseOperator" ;
	/**
	 * Each ORDER BY clause starts with a space so it can be appended straight after a WHERE
	 * clause.
	 */
	private static final String ORDER_BY_DATE = " ORDER BY notes.created DESC";
	private static final String ORDER_BY_SPELL = " ORDER BY notes.spell ASC ";
	private static final String ORDER_BY_REM_TIME = " ORDER BY rem_time ASC, notes.created DESC";
	/**
	 * getOrderBy treats every value other than SORT_BY_SPELL as date order.
	 */
	public static final int SORT_BY_SPELL = 0 ;
	public static final int SORT_BY_DATE = 1 ;
	/**
	 * Created on the first getInstance call with Env.context() and reused afterwards.
	 */
	private static ReviewPlanDataBaseOperator instance = null;

	/**
	 * Set in the constructor. If creating it throws, the exception is swallowed and it stays null,
	 * so later calls throw or return their fallback values.
	 */
	DictNotesProvider.DictNotesDatabaseHelper dbHelper ;
	
	/**
	 * Current tag filter. When it is null or empty, the notes query has no tag condition and
	 * getArgs binds no arguments.
	 */
	String tag = null;

	/**
	 * Set by updateTags and deleteNote. getTags and getCurrentTag reload the tag list while it is
	 * true.
	 */
	boolean needQuertTags = false ;

	Context mContext ;
	/**
	 * Row count of the last cursor from getUnTagNotes; getNotes does not update it.
	 */
	int count = 0 ;
	int sortMode = SORT_BY_SPELL ;
	/**
	 * Cached list laid out as the all-group label, then each distinct tag, then the un-group
	 * label.
	 */
	private String[] tags = null ;
	/**
	 * Position in tags chosen through getSelectedTag. getCurrentTag uses the all-group label when
	 * this is out of range.
	 */
	int index = 0 ;
	public static ReviewPlanDataBaseOperator getInstance() {
		if (instance == null) {
			instance = new ReviewPlanDataBaseOperator(Env.context());
		}
		return instance;
	}

	/**
	 * Any exception from opening the helper is ignored here, so construction always succeeds.
	 */
	private ReviewPlanDataBaseOperator(Context ct) {
		mContext = ct ;
		try{
		initialDataBase();
		}catch (Exception e) {
		}
	}

	/** 关闭数据库 */
	public void closeDataBase() {
		try{
		dbHelper.close();
		}catch(Exception e){
			
		}
	}

	/** 按照 tag 显示数据 */
	public void setTag(String tag) {
		this.tag = tag ;
	}

	/** 设置排序方式 */
	public void setOrderByMode(int mode) {
		sortMode = mode ;
	}

	/** 更新tag数据,如果在当前页面添加了单词tag可能会变化，如果不允许这样的操作则不会变化 */
	public void updateTags() {
		needQuertTags = true ;
	}

	/** 获取所有的tags */
	public String[] getTags() {
		// The flag is cleared before reloading. If getTag throws, it has already set tags to null,
		// so null is returned.
		if(needQuertTags == true || tags == null){
			needQuertTags = false;
			try{
				getTag();
			}catch(Exception e){
				
			}
		}
		return tags;
	}

	/**
	 * A valid index stores both the position and the tag for later queries. For example, with tags
	 * {All, food, Ungrouped}, index 1 returns "food". An out-of-range index returns null and
	 * leaves the state unchanged.
	 */
	public String getSelectedTag(int index) {
		if(tags!= null && index >= 0 && index < tags.length){
			this.index = index ;
			this.tag = tags[index];
			return tags[index] ;
		}
		return null ;
	}

	public String getCurrentTag() {
		// Unlike getTags, exceptions from getTag are not caught here.
		if (needQuertTags == true) {
			getTag();
			needQuertTags = false;
		}
		return tags == null ? Util.getString(R.string.all_group_tag)
				: (index > tags.length - 1 || index < 0) ? Util
						.getString(R.string.all_group_tag) : tags[index];
	}

	/**
	 * Items come from the singleton's cached tags. A click records the selection through
	 * getSelectedTag and passes the resulting tag, possibly null, to the callback.
	 */
	public Dialog getSelectTagDialog(Context ct, final TagPickCallBack callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		Dialog dialog = builder.setTitle(R.string.choose_tag)
				.setItems(ReviewPlanDataBaseOperator.getInstance().getTags(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
									String tag = getSelectedTag(which);
									callback.pickTag(tag);
							}
						}).create();
		return dialog;
	}
	public Cursor getAllNotes() {
		// Reloads tags on every call, then replaces any tag set through setTag with tags[index].
		// The selected position therefore decides the filter.
		getTag();
		this.tag = getCurrentTag();
		// The un-group label selects notes with no tag relation. The all-group label clears the
		// tag so getNotes returns every non-deleted note. Any other label filters by that tag.
		if (!TextUtils.isEmpty(this.tag)
				&& this.tag.equals(Util.getString(R.string.un_group_tag))) {
			return getUnTagNotes();
		} else if (!TextUtils.isEmpty(this.tag)
				&& this.tag.equals(Util.getString(R.string.all_group_tag))) {
			this.tag = null;
		}
		return getNotes();
	}

	/** 获取当前notes 的数量 */
	public int getCount() {
		return count;
	}

	public Cursor getAllNotesNotInReviewPlan() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("notes");
			qb.setProjectionMap(DictNotesProvider.notesProjectionMap); // 映射到所有数据
			// No selection is passed, so every row of notes is returned whatever its rem_status or
			// isdeleted. Null is returned if the query throws.
			cursor = qb.query(db, DictNotesProvider.REVIEW_PLAN_PROJECTTION,
					null, null, null, null, null);
		} catch (Exception e) {

		}
		return cursor;
	}

	public interface TagPickCallBack {
		void pickTag(String tag);
	}

	/**
	 * Finds the row by the value's "word" and writes all of the values, word included, to the
	 * first matching _id. Nothing is written for an empty word or an unknown word, and errors are
	 * ignored.
	 */
	public void updateNote(ContentValues value) {
		final String word = value.getAsString("word");
		if (!TextUtils.isEmpty(word)) {
			try{
				int id = getNoteID(word);
				if (id != -1) {
					SQLiteDatabase db = getDataBase(true);
					updateNote(db, value, id);
				}
			}catch (Exception e) {
				// do nothing
			}
		}
	}

	public int getNoteCount() {
		Cursor c = null;
		int num = 0 ;
		try {
			// Counts rows whose isdeleted is not 1. num is never changed, so a failure returns 0.
			String sql = "SELECT word FROM notes WHERE isdeleted<>1";
			SQLiteDatabase db = dbHelper.getReadableDatabase() ;

			c = db.rawQuery(sql, new String[]{});
			return c.getCount();
		} catch (Exception e) {
		} finally {
			CloseableUtil.closeSilently(c);
		}

		return num ;
	}
	/**
	 * 删除一个note
	 * 
	 * @param id
	 * @param sycStatus
	 * @param word
	 */
	public void deleteNote(long id, int sycStatus, String word) {
		// Set first so the tag list reloads on the next read even if the deletes fail.
		needQuertTags = true;
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only sync status 2 removes the notes row itself. The word's tag relations are
			// removed in every case.
			if (sycStatus == 2) {
				// 物理删除notes表中的单个数据
				db.delete("notes", "_id = ?",
						new String[] { String.valueOf(id) });
			}
			db.delete("note_tag_relations", "word= ?",
					new String[] { word });
		}catch (Exception e) {
			
		}
	}

	/**
	 * 获取需要复习的单词的数量
	 * 
	 * @return
	 */
	public int getNeedToReviewCount() {
		int ret = 0;
		Cursor c = null;
		try {
			// Rows are non-deleted notes with rem_status above -1, oldest rem_time first.
			c = getAllNoteInReviewPlan();
			YLog.d("WordbookDataStore", "ReviewPlanDataBaseOperator getAllNoteInReviewPlan=" + c.getCount());
			if (c == null || c.getCount() == 0) {
				return ret;
			}

			// The first row is read before the loop, and the loop advances until isLast. Each row
			// is checked once.
			c.moveToFirst();
			int status = c
					.getInt(c.getColumnIndex("rem_status"));
			// rem_time is stored as text. A value that does not parse throws, and the count
			// gathered so far is returned.
			long time = Long.parseLong(c.getString(c
					.getColumnIndex("rem_time")));
			if (NoteStatusChecker.isNeedReview(status, time)) {
				ret++;
			}

			while (!c.isLast()) {
				c.moveToNext();

				status = c.getInt(c.getColumnIndex("rem_status"));
				time = Long.parseLong(c.getString(c
						.getColumnIndex("rem_time")));

				if (NoteStatusChecker.isNeedReview(status, time)) {
					ret++;
				}
			}

		} catch (Exception e) {

		} finally {
			CloseableUtil.closeSilently(c);
		}
		return ret;
	}

	/**
	 * 使用户记住了单词
	 * 
	 * @param word
	 */

	public void remember(String word) {
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = getNoteByWord(db, word);
			if (c == null || c.getCount() == 0) {
				YLog.d("WordbookDataStore", "cursor is null");
				return;
			}

			c.moveToFirst();
			int status = c
					.getInt(c.getColumnIndex("rem_status"));
			int id = c.getInt(c.getColumnIndex("_id"));
			int syncStatus = c.getInt(c
					.getColumnIndex("rem_sync_status"));

			ContentValues values = new ContentValues();
			int newStatus = NoteStatusChecker.getNewStatus(status, true);
			values.put("rem_status", newStatus);
			values.put("rem_time",
					String.valueOf(System.currentTimeMillis()));

			// Only sync status 3 is changed, to 4. Any other sync status is left as it is.
			if (syncStatus == 3) {
				values.put("rem_sync_status", 4);
			}

			YLog.d("WordbookDataStore", status + " " + id + " " + word
					+ syncStatus);

			updateNote(db, values, id);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CloseableUtil.closeSilently(c);
		}
	}

	/**
	 * 使用户忘记了单词
	 * 
	 * @param word
	 */

	public void forget(String word) {
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = getNoteByWord(db, word);
			if (c == null || c.getCount() == 0) {
				return;
			}

			c.moveToFirst();
			int status = c
					.getInt(c.getColumnIndex("rem_status"));
			int id = c.getInt(c.getColumnIndex("_id"));
			int syncStatus = c.getInt(c
					.getColumnIndex("rem_sync_status"));

			ContentValues values = new ContentValues();
			int newStatus = NoteStatusChecker.getNewStatus(status, false);
			values.put("rem_status", newStatus);
			values.put("rem_time",
					String.valueOf(System.currentTimeMillis()));

			if (syncStatus == 3) {
				values.put("rem_sync_status", 4);
			}

			updateNote(db, values, id);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CloseableUtil.closeSilently(c);
		}
	}

	/**
	 * 获取需要复习的单词列表
	 * 
	 * @return
	 */
	public List<String> getNeedToReviewList() {
		// Same walk as getNeedToReviewCount, but it collects words. The result is never null: it
		// is empty when nothing is due, and holds the words gathered so far on error.
		Cursor c = null;
		List<String> ret = new ArrayList<String>();

		try {
			c = getAllNoteInReviewPlan();
			if (c == null || c.getCount() == 0) {
				return ret;
			}

			c.moveToFirst();
			int status = c
					.getInt(c.getColumnIndex("rem_status"));
			long time = Long.parseLong(c.getString(c
					.getColumnIndex("rem_time")));
			String word = c.getString(c.getColumnIndex("word"));
			if (NoteStatusChecker.isNeedReview(status, time)) {
				ret.add(word);
			}

			while (!c.isLast()) {
				c.moveToNext();

				status = c.getInt(c.getColumnIndex("rem_status"));
				time = Long.parseLong(c.getString(c
						.getColumnIndex("rem_time")));
				word = c.getString(c.getColumnIndex("word"));

				if (NoteStatusChecker.isNeedReview(status, time)) {
					ret.add(word);
				}
			}

		} catch (Exception e) {

		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e1) {

			}
		}

		return ret;
	}

	/**
	 * 增加所有的note到计划中
	 */

	public void addAllNoteIntoPlan() {
		ContentValues values = new ContentValues();
		// Every non-deleted note is reset to status 0 and sync status 1, with rem_time 300000 ms
		// (five minutes) in the past.
		long time = System.currentTimeMillis() - 300000L;
		int status = 0;
		int syncStatus = 1;
		values.put("rem_status", status);
		values.put("rem_time", String.valueOf(time));
		values.put("rem_sync_status", syncStatus);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.update("notes", values, "isdeleted<>1", null);
			// Must run after the reset: it promotes those status-0 notes to status 1, oldest
			// rem_time first, up to the daily limit.
			updateNoteRemStatus();
		} catch (Exception e) {

		}
	}

	/**
	 * 增加多个单词到复习计划中
	 * 
	 * @param list
	 */
	public void addNoteListIntoReviewPlan(List<Integer> list) {
		// Each id is updated on its own, with no shared transaction. A failure on one id does not
		// stop the rest.
		for (int i = 0; i < list.size(); i++) {
			addNoteIntoReviewPLan(list.get(i));
		}
	}

	/**
	 * 从复习计划中删除多个单词
	 * 
	 * @param list
	 */

	public void deleteNoteListFromReviewPlan(List<Integer> list) {
		for (int i = 0; i < list.size(); i++) {
			deleteNoteFromReviewPlan(list.get(i));
		}
	}

	/**
	 * 增加note到计划中
	 * 
	 * @param id
	 */

	public void addNoteIntoReviewPLan(int id) {
		ContentValues values = new ContentValues();
		final long time = System.currentTimeMillis();
		int status = 0;
		int syncStatus = 1;
		// Status 1 is set only while under the daily limit, which also counts the note against it.
		// Otherwise the note stays at 0 until updateNoteRemStatus promotes it.
		if (DictApplication.getInstance().isUnderDaliyLimit()) {
			status = 1;
			DictApplication.getInstance().increaseAddNewNoteCount();
		}

		values.put("rem_status", status);
		values.put("rem_time", String.valueOf(time));
		values.put("rem_sync_status", syncStatus);

		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			updateNote(db, values, id);
		} catch (Exception e) {

		}
	}

	/**
	 * 从计划中删除note
	 * 
	 * @param id
	 */

	public void deleteNoteFromReviewPlan(int id) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			int remSyncStatus = getReviewPlanSyncStatus(db, id);
			ContentValues values = new ContentValues();
			// Sync status 1 becomes rem_status -1 with sync 0. Sync 3 or 4 becomes -1 with sync 2.
			// Any other value leaves values empty; Android's update rejects empty values with an
			// exception, which is caught, so the row is unchanged.
			if (remSyncStatus == 1) {
				values.put("rem_status", -1);
				values.put("rem_sync_status", 0);
			} else if (remSyncStatus == 3
					|| remSyncStatus == 4) {
				values.put("rem_status", -1);
				values.put("rem_sync_status", 2);
			}
			updateNote(db, values, id);
		} catch (Exception e) {

		}
	}

	public boolean alreadyHaveReviewPlan() {
		boolean ret = false;
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// True when at least one non-deleted note has rem_status above 0.
			String sql = "SELECT * FROM notes WHERE rem_status>? AND isdeleted<>1";

			c = db.rawQuery(sql, new String[] { String.valueOf(0) });

			if (c != null && c.getCount() > 0) {
				ret = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CloseableUtil.closeSilently(c);
		}
		return ret;
	}

	/** The user whose notes count as this device's, for hasUnSyncNote. */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Bound to the username placeholder in hasUnSyncNote.
	 */
	private String user = "__DEFAULT__";

	public boolean hasUnSyncNote() {
		boolean ret = false ;
		int num = 0;
		Cursor c = null;
		try {
			// Matches rows whose isdeleted is not 0 and that belong to this user or have no
			// username. True when at least one such row exists; false on error.
			String sql = "SELECT word FROM notes WHERE isdeleted<>0 AND (username=? OR username is null OR username=\"\")";
			SQLiteDatabase db = dbHelper.getReadableDatabase() ;

			c = db.rawQuery(sql, new String[] { user });
			num = c.getCount();
		} catch (Exception e) {

		} finally {
			CloseableUtil.closeSilently(c);
		}
		ret = num > 0 ;
		return ret  ;
	}

	private SQLiteDatabase getDataBase(boolean isWritable) {
		return isWritable ? dbHelper.getWritableDatabase() : dbHelper
				.getReadableDatabase();
	}

	public void updateNoteRemStatus() {
		Cursor c = null;
		try {
			// Walks non-deleted notes with status 0, oldest rem_time first.
			String sql = buildQueryAllNotesWithStatusNone();
			c = rawQuery(sql, null);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			DictApplication app = DictApplication.getInstance();
			if (c == null || c.getCount() <= 0)
				return;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Stops at the daily limit. For example, with room for 3 more and 10 waiting
				// notes, only the 3 oldest are promoted.
				if (!app.isUnderDaliyLimit())
					break;
				app.increaseAddNewNoteCount();
				int id = c.getInt(c.getColumnIndex("_id"));
				ContentValues values = new ContentValues();
				// The whole row is copied back with _id removed, so the primary key is not
				// rewritten. Only rem_status (1) and rem_sync_status (4) change.
				DatabaseUtils.cursorRowToContentValues(c, values);
				values.remove("_id");

				values.put("rem_status", 1);
				values.put("rem_sync_status", 4);
				updateNote(db, values, id);
				c.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			CloseableUtil.closeSilently(c);
		}

	}
	
	private Cursor rawQuery(String query,String []args){
		SQLiteDatabase db = dbHelper.getReadableDatabase() ;
		return db.rawQuery(query, args);
	}

	public String getTagByUserAndWord(String word, String user) {
		String ret = "";
		if (TextUtils.isEmpty(word)) {
			return ret;
		}
		// Collects the distinct tags of the word across all rows of the relation table, joined by
		// ";", for example "food;travel". An empty word, no rows or a read error gives "".
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT (");
		sb.append("tag");
		sb.append(") FROM ");
		sb.append("note_tag_relations");
		sb.append(" WHERE word = ? ");

		String sql = sb.toString();

		String[] args = { word };
		Cursor c = null;
		try {
			c = rawQuery(sql, args);
			if (c == null || c.getCount() <= 0) {
				return ret;
			}
			c.moveToFirst();

			String tag;
			try {
				tag = c.getString(c
						.getColumnIndexOrThrow("tag"));
				ret = tag;
				while (c.moveToNext()) {
					tag = c.getString(c
							.getColumnIndexOrThrow("tag"));
					ret = ret + ";" + tag;
				}
			} catch (Exception e) {
				ret = "";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CloseableUtil.closeSilently(c);
		}

		return ret;

	}

	/**
	 * Returns {tag} when a tag is set and null otherwise. This matches the single placeholder that
	 * buildQueryNoteString adds only when a tag is set.
	 */
	private String[] getArgs() {
		String[] ret = null;
		boolean isTag = false;
		int count = 0, index = 0;
		if (!TextUtils.isEmpty(tag)) {
			isTag = true;
			count++;
		}

		if (count == 0) {
			return ret;
		}

		ret = new String[count];

		if (isTag) {
			ret[index++] = tag;
		}
		return ret;
	}

	private String getOrderBy() {
		return sortMode == SORT_BY_SPELL ? ORDER_BY_SPELL : ORDER_BY_DATE;
	}

	// ***************query**************
	public int getSortMode() {
		return sortMode;
	}

	private Cursor getUnTagNotes() {
		// Clearing the tag makes getArgs return null, which matches this query's lack of
		// placeholders.
		setTag(null);
		SQLiteDatabase db = dbHelper.getReadableDatabase() ;
		Cursor c = db.rawQuery(
				buildUnTagQueryString(DictNotesProvider.REVIEW_PLAN_PROJECTTION),
				getArgs());
		if (c != null) {
			count = c.getCount();
		}
		return c;
	}

	private String buildQueryNoteString(String[] projections) {

		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");

		if (projections == null) {
			sb.append("* ");
		} else {
			// Joins the projection with commas. The last column is written separately so no comma
			// trails it.
			for (int i = 0; i < projections.length - 1; ++i) {
				sb.append(projections[i] + ", ");
			}
			sb.append(projections[projections.length - 1] + " ");
		}

		if (TextUtils.isEmpty(tag)) {
			// the following conditions all start with AND
			sb.append("FROM notes WHERE 1=1 ");
		} else {
			// A tagged query joins each note to its relations by word, and also by username below.
			sb.append("FROM notes, note_tag_relations ");
			sb.append("WHERE notes.word=note_tag_relations.word ");
			sb.append("AND note_tag_relations.tag=?");
		}
		sb.append(" AND isdeleted<>1 ");

		if (!TextUtils.isEmpty(tag)) {
			sb.append(" AND note_tag_relations.username=notes.username ");
		}
		sb.append(getOrderBy());

		return sb.toString();
	}

	private String buildQueryAllNoteString() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("SELECT %s, %s, %s", "word",
				"rem_status", "rem_time"));

		sb.append(" FROM ");
		sb.append("notes ");
		sb.append(" WHERE isdeleted<>1 ");
		// rem_status -1 marks a note removed from the plan by deleteNoteFromReviewPlan, so such
		// notes are skipped.
		sb.append(" AND rem_status >-1");
		sb.append(" AND isdeleted<>1");
		sb.append(" ORDER BY rem_time ASC, notes.created DESC");

		return sb.toString();
	}

	private String buildQueryAllNotesWithStatusNone() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");

		sb.append("notes ");
		sb.append(" WHERE isdeleted<>1 ");
		// Status 0 marks a note that is in the plan but has not yet been promoted under the daily
		// limit.
		sb.append(" AND rem_status=0");
		sb.append(" ORDER BY rem_time ASC, notes.created DESC");

		return sb.toString();
	}

	private Cursor getNotes() {
			SQLiteDatabase db = dbHelper.getReadableDatabase() ;
			// The SQL and the arguments both read the tag field, so they must be built with the
			// same tag state.
			String sql = buildQueryNoteString(DictNotesProvider.REVIEW_PLAN_PROJECTTION);
			getArgs();
			return db.rawQuery(
					sql,
					getArgs());
	}

	private Cursor getAllNoteInReviewPlan() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery(buildQueryAllNoteString(), null);
	}

	private void getTag() {
		// Cleared first, so a thrown query leaves tags null; there is no catch here.
		tags = null;
		int index = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		String[] ret = {};
		try {
			c = db.rawQuery(buildQueryTagString(), null);
			if (c == null || c.getCount() == 0) {
				// With no tags, the list is just {all-group label, un-group label}. With tags food
				// and travel, it is {All, food, travel, Ungrouped}.
				ret = new String[2];
				ret[index++] = Util.getString(R.string.all_group_tag);
				ret[index++] = Util.getString(R.string.un_group_tag);
			} else {
				c.moveToFirst();
				ret = new String[c.getCount() + 2];

				ret[index++] = Util.getString(R.string.all_group_tag);

				int cIndex = c.getColumnIndex("tag");
				// Falls back to column 0 when the name "tag" does not resolve.
				if (cIndex < 0) {
					cIndex = 0;
				}
				String tag = c.getString(cIndex);
				ret[index++] = tag;

				while (!c.isLast()) {
					c.moveToNext();
					tag = c.getString(cIndex);
					ret[index++] = tag;
				}

				ret[index++] = Util.getString(R.string.un_group_tag);
			}

		} finally {
			CloseableUtil.closeSilently(c);
		}
		tags = ret;
	}

	private void initialDataBase() {
		dbHelper = new DictNotesProvider.DictNotesDatabaseHelper();
	}

	// ****************String Builder********************
	private String buildUnTagQueryString(String[] projections) {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");

		if (projections == null) {
			sb.append("* ");
		} else {
			for (int i = 0; i < projections.length - 1; ++i) {
				sb.append(projections[i] + ", ");
			}
			sb.append(projections[projections.length - 1] + " ");
		}

		sb.append("FROM notes");

		// A word tagged by any user is excluded, since the subquery does not filter by username.
		sb.append(" WHERE word NOT IN ( SELECT word FROM note_tag_relations) ");

		sb.append(" AND isdeleted<>1 ");

		sb.append(getOrderBy());
		return sb.toString();
	}

	private String buildQueryTagString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT (");
		sb.append("tag");
		sb.append(") FROM ");
		sb.append("note_tag_relations");
		return sb.toString();
	}

	private void close() {
	}

	private int getReviewPlanSyncStatus(SQLiteDatabase db, int id) {
		Cursor c = null;
		// Returns 1 when the row is missing or its isdeleted is 2. Otherwise it returns the stored
		// rem_sync_status.
		int ret = 1;
		int noteSyncStatus = 2;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("rem_sync_status , isdeleted FROM ");
			sb.append("notes WHERE _id= ?");
			String sql = sb.toString();
			c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c == null || c.getCount() == 0) {
				return ret;
			}
			c.moveToFirst();
			ret = c.getInt(c
					.getColumnIndex("rem_sync_status"));
			noteSyncStatus = c.getInt(c
					.getColumnIndex("isdeleted"));
		} finally {
			CloseableUtil.closeSilently(c);
		}
		if (noteSyncStatus == 2) {
			ret = 1;
		}
		return ret;
	}

	private void updateNote(SQLiteDatabase db, ContentValues values, int id) {
		// Updates by _id. Exceptions reach the callers, which catch them.
		db.update("notes", values, "_id=?",
				new String[] { String.valueOf(id) });
	}

	private Cursor getNoteByWord(SQLiteDatabase db, String word) {
		// Returns null for an empty word. Otherwise it returns every row whose word matches
		// exactly.
		if (!TextUtils.isEmpty(word)) {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT * FROM ");
			sb.append("notes");
			sb.append(" WHERE ");
			sb.append("word = ?");
			YLog.d("WordbookDataStore", "word = |" + word + "|");
			return db.query("notes", null, "word = ?",
					new String[] { word }, null, null, null);
		}
		return null;
	}

	/**
	 * Returns the _id of the first matching row, or -1 when there is none.
	 */
	private int getNoteID(String word) {
		int ret = -1;
		Cursor c = null;
		try {
			c = getNoteByWord(getDataBase(false), word);
			if (null != c && c.getCount() != 0) {
				c.moveToFirst();
				ret = c.getInt(c.getColumnIndex("_id"));
				return ret;
			}
		} finally {
			CloseableUtil.closeSilently(c);
		}
		return ret;
	}
	
	/** 返回拥有最多 notes 的用户名 */
	public String restoreBackupUser(){
		// Groups notes by username, largest group first. count(username) counts null names as 0,
		// so that group sorts after any named user.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT ").append("username").append(" from ").append("notes");
		buffer.append(" group by ").append("username").append(" order by count(").append("username").append(") desc");
		
		// Runs outside the try, so a failing query throws to the caller instead of falling back.
		Cursor c = dbHelper.getReadableDatabase().rawQuery(buffer.toString(), null) ;
		
		try {
			// With no rows, "__DEFAULT__" is returned. If only null usernames exist, the first
			// value read is null.
			if(c.moveToFirst()){
				return c.getString(0);	
			}
		} catch (Exception e){
			return "__DEFAULT__" ;
		}finally{
			CloseableUtil.closeSilently(c);
		}
		return "__DEFAULT__" ;
	}
	
	
	
}
