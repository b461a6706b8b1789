/*
 * Caches four lists in SQLite through a shared DBHelper: the new and hot question lists, plus two
 * notice-center lists for question states and likes. The static onCreate builds the tables on a
 * database handed to it. Instance methods then replace a list inside one transaction, or read it
 * back ordered newest first by a time column. Each list type has a private worker that takes a
 * table name and a public wrapper that fixes the table. Failures are logged and swallowed, so a
 * read returns whatever rows it had collected and a write rolls back entirely.
 */
package com.youdao.mdict.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.youdao.mdict.db.base.DBHelper;
import com.youdao.mdict.db.base.SqlUtil;
import com.youdao.mdict.models.Question;
import com.youdao.mdict.models.WendaLikeInfo;
import com.youdao.mdict.models.WendaQuestionStateInfo;

import java.util.ArrayList;
import java.util.List;

public class WendaDatabaseStore {

	/**
	 * The two question tables share one schema built by createQuestionTable; each notice-center
	 * table has its own builder.
	 */
	private static final String TABLE_NEW_QUESTION_LIST = "new_question_list";
	private static final String TABLE_HOT_QUESTION_LIST = "hot_question_list";
	private static final String TABLE_NOTICE_CENTER_QUESTION_STATE_LIST = "notice_center_question_state_list";
	private static final String TABLE_NOTICE_CENTER_LIKE_LIST = "notice_center_like_list";

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile WendaDatabaseStore mInstance = null;
	private DBHelper mDBHelper;

	private WendaDatabaseStore(Context context) {
		mDBHelper = DBHelper.getInstance(context);
	}

	/**
	 * Only the first caller's context reaches the constructor; every later call returns that same
	 * instance whatever context it passes.
	 */
	public static WendaDatabaseStore getInstance(Context context) {
		if (mInstance == null) {
			synchronized (WendaDatabaseStore.class) {
				if (mInstance == null) {
					mInstance = new WendaDatabaseStore(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Creates all four tables. The statements have no IF NOT EXISTS, so running this on a database
	 * that already holds any of them makes SQLite throw.
	 */
	public static void onCreate(SQLiteDatabase db) {
		createQuestionTable(db, TABLE_NEW_QUESTION_LIST);
		createQuestionTable(db, TABLE_HOT_QUESTION_LIST);
		createNoticeCenterQuestionStateTable(db, TABLE_NOTICE_CENTER_QUESTION_STATE_LIST);
		createNoticeCenterLikeTable(db, TABLE_NOTICE_CENTER_LIKE_LIST);
	}

	/**
	 * Empty, so a version change leaves every existing table and its columns exactly as they were.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Keyed by id. In SQLite a declared type such as LONG only sets numeric affinity, so 64-bit
	 * times and counts are stored as integers.
	 */
	private static void createQuestionTable(SQLiteDatabase db, String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName).append(" (");
		sb.append(QUESTION_COLUMNS.ID).append(" LONG NOT NULL, ");
		sb.append(QUESTION_COLUMNS.USER).append(" TEXT, ");
		sb.append(QUESTION_COLUMNS.FOLLOW).append(" INTEGER, ");
		sb.append(QUESTION_COLUMNS.ANSWER).append(" INTEGER, ");
		sb.append(QUESTION_COLUMNS.UPDATE_TIME).append(" LONG, ");
		sb.append(QUESTION_COLUMNS.CREATE_TIME).append(" LONG, ");
		sb.append(QUESTION_COLUMNS.TITLE).append(" TEXT, ");
		sb.append("PRIMARY KEY (").append(QUESTION_COLUMNS.ID).append("))");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The primary key is content, not id, so rows in this table are unique by their content value.
	 */
	private static void createNoticeCenterQuestionStateTable(SQLiteDatabase db, String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName).append(" (");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.ID).append(" TEXT NOT NULL, ");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.USERID).append(" TEXT, ");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.TYPE).append(" TEXT, ");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.CONTENT).append(" LONG, ");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.EXPIRE).append(" LONG, ");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.TIME).append(" LONG, ");
		sb.append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.READ).append(" BOOLEAN, ");
		sb.append("PRIMARY KEY (").append(NOTICE_CENTER_QUESTION_STATE_COLUMNS.CONTENT).append("))");
		db.execSQL(sb.toString());
	}
	
	/**
	 * Same layout as the question-state table plus username and image, and likewise keyed by
	 * content.
	 */
	private static void createNoticeCenterLikeTable(SQLiteDatabase db, String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName).append(" (");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.ID).append(" TEXT NOT NULL, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.USERID).append(" TEXT, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.USERNAME).append(" TEXT, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.IMAGE).append(" TEXT, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.TYPE).append(" TEXT, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.CONTENT).append(" LONG, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.EXPIRE).append(" LONG, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.TIME).append(" LONG, ");
		sb.append(NOTICE_CENTER_LIKE_COLUMNS.READ).append(" BOOLEAN, ");
		sb.append("PRIMARY KEY (").append(NOTICE_CENTER_LIKE_COLUMNS.CONTENT).append("))");
		db.execSQL(sb.toString());
	}

	/**
	 * Column names shared by the CREATE, query and insert code. Reads and binds use positions, so
	 * any reordering here must be matched in every projection and bind index below.
	 */
	interface QUESTION_COLUMNS {

		String ID = "id";
		String USER = "user";
		String FOLLOW = "follow";
		String ANSWER = "answer";
		String UPDATE_TIME = "updatetime";
		String CREATE_TIME = "createtime";
		String TITLE = "title";

	}
	
	interface NOTICE_CENTER_QUESTION_STATE_COLUMNS {
		String ID = "id";
		String USERID = "userid";
		String TYPE = "type";
		String CONTENT = "content";
		String EXPIRE = "expire";
		String TIME = "time";
		String READ = "read";
	}
	
	interface NOTICE_CENTER_LIKE_COLUMNS {
		String ID = "id";
		String USERID = "userid";
		String USERNAME = "username";
		String IMAGE = "image";
		String TYPE = "type";
		String CONTENT = "content";
		String EXPIRE = "expire";
		String TIME = "time";
		String READ = "read";
	}

	/**
	 * Reads all rows ordered by updatetime descending and turns each into a Question. An empty
	 * table yields an empty list, never null.
	 */
	private List<Question> queryQuestionList(String tableName) {
		List<Question> resList = new ArrayList<Question>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			cursor = db.query(tableName, new String[] {
					QUESTION_COLUMNS.ID, QUESTION_COLUMNS.USER,
					QUESTION_COLUMNS.FOLLOW, QUESTION_COLUMNS.ANSWER,
					QUESTION_COLUMNS.UPDATE_TIME, QUESTION_COLUMNS.CREATE_TIME,
					QUESTION_COLUMNS.TITLE }, null, null, null, null, QUESTION_COLUMNS.UPDATE_TIME + " desc");
			// Indices 0 to 6 follow the projection array above, not the table's declared column
			// order.
			while (cursor.moveToNext()) {
				Question q = new Question();
				q.id = cursor.getLong(0);
				// user is stored as text and handed to Question.setUser.
				q.setUser(cursor.getString(1));
				q.follow = cursor.getInt(2);
				q.answer = cursor.getInt(3);
				q.updatetime = cursor.getInt(4);
				q.createtime = cursor.getInt(5);
				q.title = cursor.getString(6);
				resList.add(q);
			}
		} catch (Exception e) {
			// Only logged: the caller receives the rows mapped before the failure, or an empty
			// list, and the finally block still closes the cursor.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resList;
	}
	
	/**
	 * Same read pattern as queryQuestionList, ordered by time descending, mapping nine-free
	 * positions 0 to 6 onto WendaQuestionStateInfo setters.
	 */
	private List<WendaQuestionStateInfo> queryNoticeCenterQuestionStateList(String tableName) {
		List<WendaQuestionStateInfo> resList = new ArrayList<WendaQuestionStateInfo>();
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			cursor = db.query(tableName, new String[] {
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.ID,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.USERID,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.TYPE,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.CONTENT,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.EXPIRE,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.TIME,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.READ}, null, null, null, null, NOTICE_CENTER_QUESTION_STATE_COLUMNS.TIME + " desc");
			while (cursor.moveToNext()) {
				WendaQuestionStateInfo q = new WendaQuestionStateInfo();
				q.setId(cursor.getString(0));				
				q.setUserid(cursor.getString(1));
				q.setType(cursor.getString(2));
				q.setContent(cursor.getString(3));
				q.setExpire(cursor.getLong(4));
				q.setTime(cursor.getLong(5));
				// read becomes true only for a stored value of exactly 1; 0 or any other number
				// gives false.
				q.setRead(cursor.getLong(6) == 1);
				resList.add(q);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resList;
	}
	
	/**
	 * Same read pattern for likes, ordered by time descending, with positions 0 to 8 mapped onto
	 * WendaLikeInfo setters.
	 */
	private List<WendaLikeInfo> queryNoticeCenterLikeList(String tableName) {
		List<WendaLikeInfo> resList = new ArrayList<WendaLikeInfo>();
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			cursor = db.query(tableName, new String[] {
					NOTICE_CENTER_LIKE_COLUMNS.ID,
					NOTICE_CENTER_LIKE_COLUMNS.USERID,
					NOTICE_CENTER_LIKE_COLUMNS.USERNAME,
					NOTICE_CENTER_LIKE_COLUMNS.IMAGE,
					NOTICE_CENTER_LIKE_COLUMNS.TYPE,
					NOTICE_CENTER_LIKE_COLUMNS.CONTENT,
					NOTICE_CENTER_LIKE_COLUMNS.EXPIRE,
					NOTICE_CENTER_LIKE_COLUMNS.TIME,
					NOTICE_CENTER_LIKE_COLUMNS.READ}, null, null, null, null, NOTICE_CENTER_LIKE_COLUMNS.TIME + " desc");
			while (cursor.moveToNext()) {
				WendaLikeInfo q = new WendaLikeInfo();
				q.setId(cursor.getString(0));
				q.setUserid(cursor.getString(1));
				q.setUsername(cursor.getString(2));
				q.setImage(cursor.getString(3));
				q.setType(cursor.getString(4));
				q.setContent(cursor.getString(5));
				q.setExpire(cursor.getLong(6));
				q.setTime(cursor.getLong(7));
				// A stored 1 gives true; anything else gives false.
				q.setRead(cursor.getLong(8) == 1);
				resList.add(q);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resList;
	}

	/**
	 * Writes every item of data in one transaction. With isRecreate the table is emptied first, so
	 * any failure rolls back the delete too and the old rows survive. Null data returns before
	 * opening the database; an empty list with isRecreate just clears the table.
	 */
	private void replaceQuestionList(String tableName, List<Question> data,
			boolean isRecreate) {
		if (data == null) {
			return;
		}
		SQLiteDatabase db = null;
		SQLiteStatement stm = null;
		try {
			db = mDBHelper.getWritableDatabase();
			db.beginTransaction();
			if (isRecreate) {
				db.delete(tableName, null, null);
			}
			// One compiled statement is reused for every row, and bind positions 1 to 7 follow the
			// column order passed here.
			String sql = SqlUtil.generateInsertSql(tableName, 5, 
					QUESTION_COLUMNS.ID,
					QUESTION_COLUMNS.USER,
					QUESTION_COLUMNS.FOLLOW,
					QUESTION_COLUMNS.ANSWER,
					QUESTION_COLUMNS.UPDATE_TIME,
					QUESTION_COLUMNS.CREATE_TIME,
					QUESTION_COLUMNS.TITLE);
			stm = db.compileStatement(sql);
			for (Question question : data) {
				stm.bindLong(1, question.id);
				stm.bindString(2, question.getUserJson());
				stm.bindLong(3, question.follow);
				stm.bindLong(4, question.answer);
				stm.bindLong(5, question.updatetime);
				stm.bindLong(6, question.createtime);
				stm.bindString(7, question.title);
				stm.executeInsert();
			}
			// Reached only when every insert succeeded. Skipping it via the catch makes
			// endTransaction in finally roll back instead of commit.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			// Closing the statement in finally releases it whether the loop finished or threw.
			if (stm != null) {
				stm.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Same transaction pattern as replaceQuestionList, but the tableName argument is not used.
	 * Delete and insert both target the question-state table constant.
	 */
	private void replaceNoticeCenterQuestionStateList(String tableName, List<WendaQuestionStateInfo> data,
			boolean isRecreate) {
		if (data == null) {
			return;
		}
		SQLiteDatabase db = null;
		SQLiteStatement stm = null;
		try {
			db = mDBHelper.getWritableDatabase();
			db.beginTransaction();
			if (isRecreate) {
				db.delete(TABLE_NOTICE_CENTER_QUESTION_STATE_LIST, null, null);
			}
			String sql = SqlUtil.generateInsertSql(TABLE_NOTICE_CENTER_QUESTION_STATE_LIST, 5,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.ID,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.USERID,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.TYPE,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.CONTENT,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.EXPIRE,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.TIME,
					NOTICE_CENTER_QUESTION_STATE_COLUMNS.READ);
			stm = db.compileStatement(sql);
			for (WendaQuestionStateInfo item : data) {
				stm.bindString(1, item.getId());
				stm.bindString(2, item.getUserid());
				stm.bindString(3, item.getType());
				stm.bindString(4, item.getContent());
				stm.bindLong(5, item.getExpire());
				stm.bindLong(6, item.getTime());
				// The read column is bound to 1 for every item regardless of its own state, so
				// queryNoticeCenterQuestionStateList returns each of these rows with read true.
				stm.bindLong(7, 1);
				stm.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			if (stm != null) {
				stm.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Same pattern for likes; tableName is not used here either, and nine columns are bound per
	 * row.
	 */
	private void replaceNoticeCenterLikeList(String tableName, List<WendaLikeInfo> data,
			boolean isRecreate) {
		if (data == null) {
			return;
		}
		SQLiteDatabase db = null;
		SQLiteStatement stm = null;
		try {
			db = mDBHelper.getWritableDatabase();
			db.beginTransaction();
			if (isRecreate) {
				db.delete(TABLE_NOTICE_CENTER_LIKE_LIST, null, null);
			}
			String sql = SqlUtil.generateInsertSql(TABLE_NOTICE_CENTER_LIKE_LIST, 5,
					NOTICE_CENTER_LIKE_COLUMNS.ID,
					NOTICE_CENTER_LIKE_COLUMNS.USERID,
					NOTICE_CENTER_LIKE_COLUMNS.USERNAME,
					NOTICE_CENTER_LIKE_COLUMNS.IMAGE,
					NOTICE_CENTER_LIKE_COLUMNS.TYPE,
					NOTICE_CENTER_LIKE_COLUMNS.CONTENT,
					NOTICE_CENTER_LIKE_COLUMNS.EXPIRE,
					NOTICE_CENTER_LIKE_COLUMNS.TIME,
					NOTICE_CENTER_LIKE_COLUMNS.READ);
			stm = db.compileStatement(sql);
			for (WendaLikeInfo item : data) {
				stm.bindString(1, item.getId());
				stm.bindString(2, item.getUserid());
				stm.bindString(3, item.getUsername());
				stm.bindString(4, item.getImage());
				stm.bindString(5, item.getType());
				stm.bindString(6, item.getContent());
				stm.bindLong(7, item.getExpire());
				stm.bindLong(8, item.getTime());
				// As in the question-state writer, read is stored as 1 for every item.
				stm.bindLong(9, 1);
				stm.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			if (stm != null) {
				stm.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Each public replace method binds one fixed table to its private worker, so callers choose a
	 * list by method, never by table name.
	 */
	public void replaceNewQuestionList(List<Question> data, boolean isRecreate) {
		replaceQuestionList(TABLE_NEW_QUESTION_LIST, data, isRecreate);
	}

	public void replaceHotQuestionList(List<Question> data, boolean isRecreate) {
		replaceQuestionList(TABLE_HOT_QUESTION_LIST, data, isRecreate);
	}
	
	public void replaceNoticeCenterQuestionStateList(List<WendaQuestionStateInfo> data, boolean isRecreate){
		replaceNoticeCenterQuestionStateList(TABLE_NOTICE_CENTER_QUESTION_STATE_LIST, data, isRecreate);
	}
	
	public void replaceNoticeCenterLikeList(List<WendaLikeInfo> data, boolean isRecreate){
		replaceNoticeCenterLikeList(TABLE_NOTICE_CENTER_LIKE_LIST, data, isRecreate);
	}

	/**
	 * Each public query method returns a new list built from its fixed table, ordered newest
	 * first.
	 */
	public List<Question> queryNewQuestionList() {
		return queryQuestionList(TABLE_NEW_QUESTION_LIST);
	}

	public List<Question> queryHotQuestionList() {
		return queryQuestionList(TABLE_HOT_QUESTION_LIST);
	}
	
	public List<WendaQuestionStateInfo> queryNoticeCenterQuestionStateList(){
		return queryNoticeCenterQuestionStateList(TABLE_NOTICE_CENTER_QUESTION_STATE_LIST);
	}
	
	public List<WendaLikeInfo> queryNoticeCenterLikeList(){
		return queryNoticeCenterLikeList(TABLE_NOTICE_CENTER_LIKE_LIST);
	}

}
