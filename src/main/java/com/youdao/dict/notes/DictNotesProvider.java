/*
 * Stores notebook words, user records and word-tag relations in a local SQLite file and offers
 * content-provider style insert, query, update and delete methods that pick a table from a URI
 * match code. A single lazily created instance owns one DictNotesDatabaseHelper, which builds the
 * version 7 schema for new files and migrates older ones. For the notes URI, the bulk methods wrap
 * their per-row work in one transaction and call delete() and the private insert and update
 * helpers, which reuse the helper's shared writable handle and so nest inside it. Note writes
 * derive a spell column from the word through getSpell, which loads a lookup table from an asset
 * on first need.
 */
package com.youdao.dict.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class DictNotesProvider {
	/**
	 * Stays null until getSpell first meets a character in 0x4E00–0x9FA5, then holds one asset
	 * line per code point and is reused afterwards; if reading fails after allocation, the partly
	 * filled array is kept and never reloaded.
	 */
	private String[] pinyin = null;

	/*
	 * 为UriMatcher设定五个match code constants
	 */
	private static final int NOTES = 1;
	/**
	 * Match codes returned by uriMatcher.match(); every switch below branches on them, and
	 * UriMatcher.NO_MATCH (-1) falls to each switch's default branch.
	 */
	private static final int NOTE_ID = 2;
	private static final int USER = 3;
	private static final int RAW_NOTES = 4;
	private static final int TAGS = 5;

	/*
	 * 为Provider设定数据库参数
	 */
	public static final String DATABASE_NAME = "notes.db";
	public static final String BACKUP_DATABASE_NAME = "notes_backup_v7.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
	 * the branches there test against versions 5 and 6.
	 */
	private static final int DATABASE_VERSION = 7;
	public static final String NOTES_TABLE_NAME = "notes";
	public static final String USER_TABLE_NAME = "user";
	public static final String TAG_TABLE_NAME = "tags";
	public static final String NOTE_TAG_RELATION_TABLE_NAME = "note_tag_relations";

	/*
	 * 为Provider定义默认的属性和投射
	 */
	// notes 表属性数组
	public static final String[] DEFAULT_PROJECTION = new String[] {
			"_id", // 0
			"word", // 1
			"spell", // 2
			"detail", // 3
			"created", // 4
			"isdeleted", // 5
			"phonetic", // 6
			"username", // 7
			"rem_status", 
			"rem_time",
			"rem_sync_status",};
	/**
	 * The table-qualified word keeps the column unambiguous when notes is joined with a table that
	 * also has a word column, such as note_tag_relations.
	 */
	public static final String[] REVIEW_PLAN_PROJECTTION = new String[] {
			"_id", // 0
			NOTES_TABLE_NAME
					+ "."
					+ "word", // 1
			"detail", // 2
			"rem_status", // 3
			"rem_time",// 4
			"rem_sync_status",// 5
			"spell",// 6
			"phonetic",// 7
			"created",// 8
			"isdeleted" // 9
	};
	// user 表属性数组
	private static final String[] USER_PROJECTION = new String[] {
			"username", // 0
			"password", // 1
			"time", // 2
			"rem_time" // 3
	};

	/*
	 * 为UriMatcher设定Cursor Map
	 */

	// 为 UriMatcher对象 预测的uri样式返回取值方法
	private static final UriMatcher uriMatcher;

	// Create and initialize a projection map
	public static HashMap<String, String> notesProjectionMap;

	private static HashMap<String, String> userProjectionMap;

	static {
		/*
		 * 创建并初始化 UriMatcher对象, 支持的URI: <br> - 1) 多行 note:
		 * <code>content://authority/notes</code> <br> - 2) 单条 note, 使用ID作为pattern的一部分:
		 * <code>content://authority/notes/3</code> <br> - 3) user 记录:
		 * <code>content://authority/user</code> <br> - 4) 原始SQL查询:
		 * <code>content://authority/rawnotes</code> <br> - 5) note 与 tag 的关系:
		 * <code>content://authority/note_tag_relations</code>
		 */

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// authority to the content URI
		uriMatcher.addURI("com.youdao.provider.dict_notes", "notes", NOTES);
		// The # wildcard matches only a numeric segment, so the NOTE_ID branches can splice
		// getPathSegments().get(1) straight into an _id condition; notes/3 gives "3".
		uriMatcher
				.addURI("com.youdao.provider.dict_notes", "notes/#", NOTE_ID);
		uriMatcher.addURI("com.youdao.provider.dict_notes", "user", USER);
		uriMatcher
				.addURI("com.youdao.provider.dict_notes", "rawnotes", RAW_NOTES);
		uriMatcher
				.addURI("com.youdao.provider.dict_notes", "rawnotes", RAW_NOTES);
		// Routed by delete() and update() to note_tag_relations, not to the tags table.
		uriMatcher.addURI("com.youdao.provider.dict_notes", "note_tag_relations",
				TAGS);

		/*
		 * 填充 note table 的投射Projection map
		 */
		notesProjectionMap = new HashMap<String, String>();
		// Identity map; SQLiteQueryBuilder rejects any requested column not listed here with an
		// IllegalArgumentException, which query() swallows and answers with null.
		notesProjectionMap.put("_id",
				"_id");
		notesProjectionMap.put("word",
				"word");
		notesProjectionMap.put("spell",
				"spell");
		notesProjectionMap.put("detail",
				"detail");
		notesProjectionMap.put("created",
				"created");
		notesProjectionMap.put("isdeleted",
				"isdeleted");
		notesProjectionMap.put("phonetic",
				"phonetic");
		notesProjectionMap.put("username",
				"username");
		notesProjectionMap.put("rem_status",
				"rem_status");
		notesProjectionMap.put("rem_time",
				"rem_time");
		notesProjectionMap.put("rem_sync_status",
				"rem_sync_status");

		/*
		 * 填充user table 的投射Projection map
		 */
		userProjectionMap = new HashMap<String, String>();
		// Lists the same four columns as USER_PROJECTION, so the default user projection always
		// passes the builder's column check.
		userProjectionMap.put("username", "username");
		userProjectionMap.put("password", "password");
		userProjectionMap.put("time", "time");
		userProjectionMap
				.put("rem_time", "rem_time");

	}

	/**
	 * Set once by getInstance(); with the private constructor, every caller of getInstance()
	 * shares this object's helper and its open database.
	 */
	private static DictNotesProvider instance = null;

	/**
	 * Building the helper does not open the file; SQLiteOpenHelper opens, creates or upgrades it
	 * on the first getWritableDatabase or getReadableDatabase call.
	 */
	private DictNotesProvider() {
		databaseHelper = new DictNotesDatabaseHelper();
	}

	/*
	 * 该帮助类用于开放SQLiteOpenHelper对象, 简化数据库管理操作
	 */
	private DictNotesDatabaseHelper databaseHelper;

	/**
	 * Opens notes.db at DATABASE_VERSION through the application context, so it can be built
	 * without a Context from the caller.
	 */
	public static class DictNotesDatabaseHelper extends SQLiteOpenHelper {

		public DictNotesDatabaseHelper() {
			super(DictApplication.getInstance()
					.getApplicationContext(), DATABASE_NAME, null,
					DATABASE_VERSION);

		}

		/*
		 * 创建数据表 notes, user, tags, note_tag_relations 和 practice
		 * 
		 * @see
		 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
		 * .sqlite.SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Any failure is swallowed, so a failing statement leaves the later tables uncreated
			// while the open itself still succeeds.
			try {
				// rem_status defaults to -1 only in files created here; onUpgrade adds the column
				// with no default, so rows in upgraded files start with NULL there.
				db.execSQL("CREATE TABLE " + NOTES_TABLE_NAME + " (" + "_id"
						+ " INTEGER PRIMARY KEY," + "word" + " TEXT," + "spell"
						+ " TEXT," + "detail" + " TEXT," + "created"
						+ " INTEGER," + "isdeleted" + " INTEGER," + "phonetic"
						+ " TEXT," + "username" + " TEXT,"
						+ "rem_status" + " INTEGER DEFAULT(-1),"
						+ "rem_time" + " TEXT,"
						+ "rem_sync_status" + " INTEGER" 
						+ ");");
				db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ("
						+ "username TEXT" + " PRIMARY KEY," + "password TEXT,"
						+ "time INTEGER," + "rem_time TEXT" + ");");
				db.execSQL("CREATE TABLE " + TAG_TABLE_NAME + " ("
						+ "tag TEXT" + " PRIMARY KEY," + "username TEXT" + ");");
				// The composite key allows one row per word, tag and user; inserting the same
				// triple again makes db.insert return -1, which the tag loops turn into an
				// SQLException.
				db.execSQL("CREATE TABLE " + NOTE_TAG_RELATION_TABLE_NAME + " ("
						+ "word TEXT," + "tag TEXT," + "username TEXT,"
						+ "CONSTRAINT PK_T3 PRIMARY KEY (word , tag , username));");
				// 练习本表
				db.execSQL("CREATE TABLE practice (_id"
						+ " INTEGER PRIMARY KEY," + "word" + " TEXT," + "score"
						+ " INTEGER" + ");");
				
				
			} catch (Exception e) {
			}

		}

		/*
		 * 升级数据库: 统一用户名格式, 并按旧版本号补充缺少的列和表
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Any exception is rethrown, so the open fails, SQLiteOpenHelper's surrounding
			// transaction rolls back and the stored version stays old; the next open runs the
			// whole migration again.
			try {
				if (oldVersion < newVersion) {
					// Users are read newest first by time, and each username is brought to one
					// standard form before the schema steps below.
					Cursor userdata = db.query(USER_TABLE_NAME, new String[] {
							"username", "time" }, null, null, null, null,
							"time DESC");

					if (userdata != null && userdata.getCount() != 0) {
						String userid;
						String standardId;
						userdata.moveToFirst();
						while (!userdata.isAfterLast()) {
							Cursor c;
							userid = userdata.getString(0);
							if (userid.contains("@")) {
								standardId = userid.toLowerCase();
							} else {
								standardId = userid.toLowerCase() + "@163.com";
							}

							// Names already in standard form are left alone and skip the index
							// statements below.
							if (!userid.equals(standardId)) {
								c = db.query(USER_TABLE_NAME, new String[] {
										"username", "time" }, "username" + "=?",
										new String[] { standardId }, null,
										null, null);

								// A row with the standard name already exists, so only one of the
								// two may keep it, because username is the primary key.
								if (c != null && c.getCount() > 0) {
									c.moveToFirst();
									long standardUpdateTime = c.getLong(1);
									long userUpdateTime = userdata.getLong(1);
									// Example: this row's time 200 against the standard row's 150
									// deletes the standard row and renames this one; with 100
									// instead, this row is deleted and the standard one kept.
									if (userUpdateTime > standardUpdateTime) {
										db.execSQL(
												"delete from " + USER_TABLE_NAME
														+ " where " + "username"
														+ "=?;",
												new String[] { standardId });
										db.execSQL(
												"update " + USER_TABLE_NAME
														+ " set " + "username"
														+ "=? where "
														+ "username" + "=?;",
												new String[] { standardId,
														userid });
									} else {
										db.execSQL("delete from "
												+ USER_TABLE_NAME + " where "
												+ "username" + "=?",
												new String[] { userid });
									}
								} else {
									// No row holds the standard name yet, so a plain rename is
									// enough.
									db.execSQL(
											"update " + USER_TABLE_NAME
													+ " set " + "username"
													+ "=? where " + "username"
													+ "=?;",
											new String[] { standardId, userid });
								}

								/* 重建索引 */
								YLog.e("indexedNote", "onUpgrade index 1");
								// Runs only when at least one username changed, once per changed
								// row; IF NOT EXISTS makes the repeats harmless.
								db.execSQL(
										"CREATE INDEX IF NOT EXISTS word_table_index ON "
												+ NOTES_TABLE_NAME
												+ " ( word )");
								// note_tag_relations is made below for version 5 and older.
								if (oldVersion > 5) {
									db.execSQL(
											"CREATE INDEX IF NOT EXISTS relation_word_index ON "
													+ NOTE_TAG_RELATION_TABLE_NAME
													+ " ( word )");
									db.execSQL(
											"CREATE INDEX IF NOT EXISTS relation_tag_index ON "
													+ NOTE_TAG_RELATION_TABLE_NAME
													+ " ( tag )");
								}

								if (c != null) {
									c.close();
								}
							}
							userdata.moveToNext();
						}
					}

					// Files older than version 5 gain notes.username here; version 5 files already
					// have it.
					if (oldVersion < 5) {
						db.execSQL("ALTER TABLE " + NOTES_TABLE_NAME
								+ " ADD COLUMN " + "username" + " TEXT DEFAULT NULL");
					}

					// Files at version 5 or older gain the rem_* columns on notes and user plus
					// the tags and note_tag_relations tables; ADD COLUMN fails if a column already
					// exists, which aborts the whole upgrade through the catch below.
					if (oldVersion <= 5) {
						db.execSQL("ALTER TABLE "
								+ NOTES_TABLE_NAME
								+ " ADD COLUMN "
								+ "rem_status"
								+ " INTEGER;");
						db.execSQL("ALTER TABLE "
								+ NOTES_TABLE_NAME
								+ " ADD COLUMN "
								+ "rem_time"
								+ " TEXT;");
						db.execSQL("ALTER TABLE "
								+ NOTES_TABLE_NAME
								+ " ADD COLUMN "
								+ "rem_sync_status"
								+ " INTEGER;");
						
						db.execSQL("ALTER TABLE " + USER_TABLE_NAME
								+ " ADD COLUMN " + "rem_time"
								+ " TEXT; ");
						db.execSQL("CREATE TABLE " + TAG_TABLE_NAME + " ("
								+ "tag TEXT" + " PRIMARY KEY," + "username TEXT"
								+ ");");
						db.execSQL("CREATE TABLE "
								+ NOTE_TAG_RELATION_TABLE_NAME + " ("
								+ "word TEXT," + "tag TEXT," + "username TEXT,"
								+ "CONSTRAINT PK_T3 PRIMARY KEY (word , tag , username));");
					}
					
					YLog.e("indexedNote123123", "onUpgrade index");
					// Files at version 6 or older get the practice table that onCreate builds for
					// new files, so both paths end with the same tables.
					if (oldVersion <= 6) { 
						// 添加练习本表
						db.execSQL("CREATE TABLE practice (_id"
								+ " INTEGER PRIMARY KEY," + "word" + " TEXT," + "score"
								+ " INTEGER" + ");");
					}
					if (userdata != null) {
						userdata.close();
					}
				} else {
					/* 丢弃原表，重新创建 */
					db.execSQL("DROP TABLE IF EXISTS " + NOTES_TABLE_NAME);
					onCreate(db);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs in its own transaction, which nests inside a caller's when reached from the bulk
	 * methods. Any exception, an unknown URI included, is printed, rolls this step back (and with
	 * it any enclosing transaction) and leaves the return value at 0.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			switch (uriMatcher.match(uri)) {
			case NOTES:
				count = db.delete(NOTES_TABLE_NAME, where, whereArgs);
				break;

			case NOTE_ID:
				// Example: notes/3 with where "word=?" deletes with "_id=3 AND (word=?)"; an empty
				// where leaves just "_id=3".
				String noteId = uri.getPathSegments().get(1);
				count = db.delete(
						NOTES_TABLE_NAME,
						"_id"
								+ "="
								+ noteId
								+ (!TextUtils.isEmpty(where) ? " AND (" + where
										+ ')' : ""), whereArgs);
				break;
			case USER:
				count = db.delete(USER_TABLE_NAME, where, whereArgs);
				break;
			case TAGS:
				count = db.delete(NOTE_TAG_RELATION_TABLE_NAME, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return count;

	}

	/**
	 * Returns a fixed MIME type per match code: the directory type only for the notes collection,
	 * item types for one note, the user record and raw queries; any other code throws
	 * IllegalArgumentException.
	 */
	public String getType(Uri uri) {
		String type = "";
		/**
		 * 根据所给的URI匹配URI_MATCHER中注册的pattern
		 */
		switch (uriMatcher.match(uri)) {
		// 如果URI_MATCHER匹配方法返回的匹配码是NOTES
		// 即该URI可以返回多个note
		case NOTES:
			// 返回标准的多行类型
			type = "vnd.android.cursor.dir/vnd.youdao.dict_note";
			break;

		// 如果URI_MATCHER匹配方法返回的匹配码是NOTE_ID
		// 即该URI可以返回单个note
		case NOTE_ID:
			// 返回标准的单列类型
			type = "vnd.android.cursor.item/vnd.youdao.dict_note";
			break;

		// 如果URI_MATCHER匹配方法返回的匹配码是USER
		case USER:
			// 返回标准的用户登录类型
			type = "vnd.android.cursor.item/vnd.youdao.user";
			break;

		case RAW_NOTES:
			type = "vnd.android.cursor.item/vnd.youdao.raw_note";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Inserts one note plus one relation row per tag into whatever transaction the caller holds,
	 * and returns the notes row id, or -1 if SQLite rejects the row. It changes the caller's
	 * ContentValues in place: tag and _id are removed, and spell, created, phonetic, detail and
	 * isdeleted may be added.
	 */
	private long insertWordsWithoutNotify(Uri uri, ContentValues initialValues) {
		long rowId = 0;
		if (initialValues == null
				|| !initialValues.containsKey("word")) {
			/* 该word为空，不能插入 */
			throw new IllegalArgumentException("Do not contain the word info");
		}

		// 直接使用传入的键值对
		ContentValues values = initialValues;

		// 如果Map中，不存在 created,则设置默认创建时间为当前系统时间
		if (initialValues.containsKey("created") == false) {
			// 调用java标准API，获得System time并赋值给initialValues
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put("created", now);
		}
		// 获得可写的DB
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// Tag is taken out before the insert because notes has no tag column; its
		// semicolon-separated entries go to note_tag_relations instead.
		String tags = null;
		if (initialValues.containsKey("tag")) {
			tags = values.getAsString("tag");
			values.remove("tag");
		}

		String user = values.getAsString("username");

		// 根据相应的编码算法计算出word的拼音（简拼），并存入传输的key-value集合中
		String word = values.getAsString("word");

		// spell is always recomputed from word and overwrites any supplied value.
		String spell = getSpell(word);
		values.put("spell", spell);

		// 如果存在_id值的话，删除，以便于数据库自动计算_id
		values.remove("_id");
		// Example: "a;b;;c" inserts a and b in the loop, skips the empty piece between the two
		// semicolons, and inserts the trailing c after the loop; "a;" inserts a and leaves an
		// empty tail that is skipped.
		if (!TextUtils.isEmpty(tags)) {
			int pos = tags.indexOf(";");
			String tag;
			while (pos != -1) {
				tag = tags.substring(0, pos);

				pos = pos + 1;

				if (pos > tags.length()) {
					tags = null;
					break;
				}

				tags = tags.substring(pos);

				if (!TextUtils.isEmpty(tag)) {
					ContentValues tagRelationValue = new ContentValues();
					tagRelationValue.put("tag", tag);
					tagRelationValue.put("username", user);
					tagRelationValue.put("word", word);
					rowId = db.insert(NOTE_TAG_RELATION_TABLE_NAME,
							"word", tagRelationValue);
					// A repeated word, tag and user triple or any other insert failure stops the
					// whole note with SQLException, leaving earlier relation rows to the caller's
					// transaction.
					if (rowId == -1) {
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}
				pos = tags.indexOf(";");
			}
			if (!TextUtils.isEmpty(tags)) {
				ContentValues tagRelationValue = new ContentValues();
				tagRelationValue.put("tag", tags);
				tagRelationValue.put("username", user);
				tagRelationValue.put("word", word);
				rowId = db.insert(NOTE_TAG_RELATION_TABLE_NAME,
						"word", tagRelationValue);
				if (rowId == -1) {
					throw new SQLException("Failed to insert row into " + uri);
				}
			}
		}

		// Stored rows get "" for an empty or missing phonetic, but detail is only defaulted when
		// the key is absent, so an explicit null detail stays null.
		String phonetic = values
				.getAsString("phonetic");
		if (TextUtils.isEmpty(phonetic)) {
			values.put("phonetic", "");
		}

		if (!values.containsKey("detail")) {
			values.put("detail", "");
		}

		if (!values.containsKey("isdeleted")) {
			values.put("isdeleted", 0);
		}
		rowId = db.insert(NOTES_TABLE_NAME, "word",
				values);
		return rowId;
	}

	/**
	 * Shares the tag handling of insertWordsWithoutNotify but ends with an UPDATE of every notes
	 * row whose word matches, returning that row count. It only adds relation rows; bulkUpdate
	 * clears the old ones first when the values carry a tag.
	 */
	private long updateWordsWithoutNotify(Uri uri, ContentValues initialValues) {
		long rowId = 0;
		if (initialValues == null
				|| !initialValues.containsKey("word")) {
			/* 该word为空，不能更新 */
			throw new IllegalArgumentException("Do not contain the word info");
		}

		// 直接使用传入的键值对
		ContentValues values = initialValues;

		// 获得可写的DB
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String tags = null;

		if (initialValues.containsKey("tag")) {
			tags = values.getAsString("tag");
			values.remove("tag");
		}
		String user = values.getAsString("username");

		// 根据相应的编码算法计算出word的拼音（简拼），并存入传输的key-value集合中
		String word = values.getAsString("word");
		String spell = getSpell(word);
		values.put("spell", spell);

		// 如果存在_id值的话，删除，以便于数据库自动计算_id
		values.remove("_id");

		if (!TextUtils.isEmpty(tags)) {
			int pos = tags.indexOf(";");
			String tag;
			while (pos != -1) {
				tag = tags.substring(0, pos);

				pos = pos + 1;

				if (pos > tags.length()) {
					tags = null;
					break;
				}

				tags = tags.substring(pos);

				if (!TextUtils.isEmpty(tag)) {
					ContentValues tagRelationValue = new ContentValues();
					tagRelationValue.put("tag", tag);
					tagRelationValue.put("username", user);
					tagRelationValue.put("word", word);
					rowId = db.insert(NOTE_TAG_RELATION_TABLE_NAME,
							"word", tagRelationValue);
					if (rowId == -1) {
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}
				pos = tags.indexOf(";");
			}
			if (!TextUtils.isEmpty(tags)) {
				ContentValues tagRelationValue = new ContentValues();
				tagRelationValue.put("tag", tags);
				tagRelationValue.put("username", user);
				tagRelationValue.put("word", word);
				rowId = db.insert(NOTE_TAG_RELATION_TABLE_NAME,
						"word", tagRelationValue);
				if (rowId == -1) {
					throw new SQLException("Failed to insert row into " + uri);
				}
			}
		}

		// Matching uses word alone, not username, so the same word stored under several users is
		// updated together; created is left as stored.
		rowId = db.update(NOTES_TABLE_NAME, values,
				"word" + "=?",
				new String[] { word });

		return rowId;
	}

	/**
	 * Returns a cursor over notes rows with exactly this word, further limited to the user when
	 * username is non-empty, or null for an empty or null word; the caller must close the cursor.
	 */
	private Cursor getNoteByWord(SQLiteDatabase db, String name, String username) {
		Cursor cursor = null;
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(NOTES_TABLE_NAME).append(" WHERE ")
				.append("word" + " = ?");
		if (TextUtils.isEmpty(username)) {
			cursor = db.rawQuery(sb.toString(), new String[] { name });
		} else {
			sb.append(" AND " + "username" + "=?");
			cursor = db.rawQuery(sb.toString(), new String[] {
					name, username });
		}

		return cursor;

	}

	/**
	 * For the notes URI, clears each word's relations, then inserts every entry, all in one
	 * transaction. The result is the array length on commit, and -1 when an insert throws; an
	 * IllegalArgumentException for a value without word passes the inner catches, reaches the
	 * outer one and also gives -1 after the rollback. Other URIs do nothing and return the length.
	 */
	public int bulkInsert(Uri uri, ContentValues[] initialValues) {
		// Starts as the number of rows and becomes -1 when an exception rolls the batch
		// back or the database cannot be opened.
		int rowId = initialValues.length;
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case NOTES:
				db.beginTransaction();
				try {
					for (int i = 0; i < initialValues.length; i++) {
						String word = initialValues[i].getAsString("word");
						// All deletes finish before any insert, so old relations cannot collide
						// with re-added tags; a batch that lists one word twice with a shared tag
						// still fails, since the second insert repeats the triple.
						delete(DictNotes.DictNotesColumns.TAG_URI, "word" + "=?",
								new String[] { word });
					}
					for (int i = 0; i < initialValues.length; i++) {
						insertWordsWithoutNotify(uri,
								initialValues[i]);
					}
					db.setTransactionSuccessful();
				} catch (IllegalStateException ise) {
					rowId = -1;
				} catch (SQLException e) {
					rowId = -1;
				} finally {
					db.endTransaction();
				}
				break;

			default:

			}
			ContentUris
					.withAppendedId(DictNotes.DictNotesColumns.USER_URI, 0);
		} catch (Exception e) {
			rowId = -1;
		}

		return rowId;
	}

	/**
	 * Only entries containing tag have their word's relations cleared, so an update without tags
	 * keeps the existing ones. Returns the array length on commit, -1 on a rollback from a thrown
	 * exception, and the length untouched for non-notes URIs.
	 */
	public int bulkUpdate(Uri uri, ContentValues[] initialValues) {
		int rowId = initialValues.length;
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case NOTES:
				db.beginTransaction();
				try {
					for (int i = 0; i < initialValues.length; i++) {
						if (initialValues[i]
								.containsKey("tag")) {
							String word = initialValues[i].getAsString("word");
							delete(DictNotes.DictNotesColumns.TAG_URI, "word" + "=?",
									new String[] { word });
						}
					}
					for (int i = 0; i < initialValues.length; i++) {
						updateWordsWithoutNotify(uri,
								initialValues[i]);
					}
					db.setTransactionSuccessful();
				} catch (IllegalStateException ise) {
					rowId = -1;
				} catch (SQLException e) {
					rowId = -1;
				} finally {
					db.endTransaction();
				}

			}
		} catch (Exception e) {
			rowId = -1;
		}

		return rowId;
	}

	/**
	 * For the notes URI, removes each word's relation rows and then its notes rows through
	 * delete() inside one transaction, returning the array length or -1. delete() handles its own
	 * exceptions, so a failure there rolls the batch back at the final endTransaction rather than
	 * reaching these catches.
	 */
	public int bulkDelete(Uri uri, ContentValues[] initialValues) {
		int rowId = initialValues.length;
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case NOTES:
				db.beginTransaction();
				try {
					for (int i = 0; i < initialValues.length; i++) {
						String word = initialValues[i].getAsString("word");

						delete(DictNotes.DictNotesColumns.TAG_URI, "word" + "=?",
								new String[] { word });

					}
					for (int i = 0; i < initialValues.length; i++) {
						String word = initialValues[i].getAsString("word");
						delete(DictNotes.DictNotesColumns.CONTENT_URI,
								"word" + "=?",
								new String[] { word });
					}

					db.setTransactionSuccessful();
				} catch (IllegalStateException ise) {
					rowId = -1;
				} catch (SQLException e) {
					rowId = -1;
				} finally {
					db.endTransaction();
				}

			}
		} catch (Exception e) {
		}

		return rowId;
	}

	/**
	 * Inserts one note or one user record and returns its content URI with the new row id
	 * appended, or null on any failure; every exception, unknown URIs and missing keys included,
	 * is caught here. Values for notes must not carry tag, because notes has no such column and
	 * the insert would fail.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri noteUri = null;
		try {
			// 用于返回存储的新记录的rowID
			long rowId;

			/**
			 * 根据所给的URI匹配URI_MATCHER中注册的pattern
			 */
			switch (uriMatcher.match(uri)) {
			// 如果URI_MATCHER匹配方法返回的匹配码是NOTES
			// 即该URI可以返回多个note
			case NOTES:// ---------------完成note的插入
				if (initialValues == null
						|| !initialValues
								.containsKey("word")) {
					/* 该word为空，不能插入 */
					throw new IllegalArgumentException(
							"Do not contain the word info");
				}

				// 直接使用传入的键值对
				ContentValues values = initialValues;

				// 如果Map中，不存在 created,则设置默认创建时间为当前系统时间
				if (initialValues
						.containsKey("created") == false) {
					// 调用java标准API，获得System time并赋值给initialValues
					Long now = Long.valueOf(System.currentTimeMillis());
					values.put("created", now);
				}

				// 根据相应的编码算法计算出word的拼音（简拼），并存入传输的key-value集合中
				String word = values.getAsString("word");
				String spell = getSpell(word);
				values.put("spell", spell);

				// 如果存在_id值的话，删除，以便于数据库自动计算_id
				values.remove("_id");

				String phonetic = values
						.getAsString("phonetic");
				if (TextUtils.isEmpty(phonetic)) {
					values.put("phonetic", "");
				}

				if (!values.containsKey("detail")) {
					values.put("detail", "");
				}

				if (!values.containsKey("isdeleted")) {
					values.put("isdeleted", 0);
				}

				// Opens no transaction of its own, so when reached from deleteAndInsert it joins
				// that caller's transaction on the shared handle.
				rowId = databaseHelper.getWritableDatabase().insert(
						NOTES_TABLE_NAME, "word",
						values);
				// 检测是否插入成功,
				if (rowId > 0) {
					// 若插入成功，在原传入的uri的基础上加上新插入的rowId
					noteUri = ContentUris.withAppendedId(
							DictNotes.DictNotesColumns.CONTENT_URI, rowId);
				}
				break;

			// 如果URI_MATCHER匹配方法返回的匹配码是USER
			case USER:// ----------------完成user的插入

				// The user row is replaced rather than added: any row with the same username is
				// deleted first, a missing time is stored as 0, and the password is always stored
				// as "".
				if (initialValues == null
						|| !initialValues.containsKey("username")) {
					/* 不包含用户名，不能插入 */
					throw new IllegalArgumentException(
							"Do not contain the user info");
				}

				// 直接使用传入的键值对
				ContentValues userValues = initialValues;

				// 如果Map中，不存在 time,则设置默认更新时间为0
				if (initialValues.containsKey("time") == false) {
					userValues.put("time", Integer.valueOf(0));
				}

				// 清空用户密码
				userValues.put("password", "");

				SQLiteDatabase db = databaseHelper.getWritableDatabase();

				// 先删除同名用户; 用户名为null时按字符串"null"匹配
				db.delete(USER_TABLE_NAME, "username" + "=?",
						new String[] { String.valueOf(userValues.getAsString("username")) });
				// 直接将Map里的值存入数据库
				rowId = db.insert(USER_TABLE_NAME, "username",
						userValues);

				// 检测是否插入成功,
				if (rowId > 0) {
					// 若插入成功，在原传入的uri的基础上加上新插入的rowId
					noteUri = ContentUris.withAppendedId(
							DictNotes.DictNotesColumns.USER_URI, rowId);
				}

				break;

			// 如果URI_MATCHER匹配方法返回的匹配码未DEFAULT
			// 即不能识别的URI,则抛出异常
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// 比较rowId是否大于0，如果无法插入记录，则抛出异常
			if (rowId > 0) {
			} else {
				// A rowId of 0 or -1 ends here; the catch just below turns this into a null
				// return.
				throw new SQLException("Failed to insert row into " + uri);
			}
		} catch (Exception e) {
		}

		// 返回所插入记录的URI
		return noteUri;
	}

	/**
	 * Builds a lowercase key one character at a time: characters in the CJK Unified Ideographs
	 * range 0x4E00–0x9FA5 are replaced by their line from the asset table, a–z and spaces are
	 * kept, A–Z are lowercased, and anything else becomes #. Example: "Ab 1" gives "ab #". A null
	 * word throws NullPointerException.
	 */
	private String getSpell(String word) {
		String spell = "";
		for (int i = 0; i < word.length(); ++i) {
			char c = word.charAt(i);

			if (c >= 0x4e00 && c <= 0x9fa5) {
				if (pinyin == null) {
					InputStream inputstream = null;
					AssetManager assetManager = null;
					try {
						assetManager = DictApplication.getInstance()
								.getAssets();
						// 20902 slots cover 0x4E00 to 0x9FA5 inclusive (40869 − 19968 + 1), filled
						// with the asset's lines in order.
						pinyin = new String[20902];
						inputstream = assetManager
								.open("unicode_to_hanyu_pinyin2.txt");
						BufferedReader br = new BufferedReader(
								new InputStreamReader(inputstream));
						String line = null;
						int i1 = 0;
						while ((line = br.readLine()) != null) {
							pinyin[i1++] = line;
						}
						inputstream.close();
					} catch (IOException e) {
					}
				}

				// 19968 is 0x4E00, so the first character of the range reads pinyin[0].
				spell += pinyin[c - 19968];

			} else if ((c >= 'a' && c <= 'z') || (c == ' ')) {
				spell += c;
			} else if (c >= 'A' && c <= 'Z') {
				spell += (char) (c - 'A' + 'a');
			} else {
				spell += "#";
			}

		}
		return spell;

	}

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; there is
	 * no synchronization around the check.
	 */
	public static DictNotesProvider getInstance() {
		if (instance == null) {
			instance = new DictNotesProvider();
		}
		return instance;
	}

	/**
	 * Builds a SQLiteQueryBuilder for all notes, one note or users and runs it with defaulted
	 * projection and order; rawnotes instead runs selection as a complete SQL statement and
	 * returns that cursor directly. Any exception, including an unknown URI or a column outside
	 * the projection map, yields null.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {

			// 构造一个SQLiteQueryBuilder集合
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			/**
			 * 根据所给的URI匹配URI_MATCHER中注册的pattern
			 */
			switch (uriMatcher.match(uri)) {
			// 如果URI_MATCHER匹配方法返回的匹配码是NOTES
			// 即该URI可以返回多个note
			case NOTES:
				// 将SQLiteQueryBuilder集合的表名设置为数据库中相应的表名
				qb.setTables(NOTES_TABLE_NAME);

				// 将notesProjectionMap作为投射map传入
				qb.setProjectionMap(notesProjectionMap);
				break;

			// 如果URI_MATCHER匹配方法返回的匹配码是NOTE_ID
			// 即该URI可以返回单个note
			case NOTE_ID:
				// 将SQLiteQueryBuilder集合的表名设置为数据库中相应的表名
				qb.setTables(NOTES_TABLE_NAME);

				// 将notesProjectionMap作为投射map传入
				qb.setProjectionMap(notesProjectionMap);

				// 将“NOTE ID”加入到 SQL的where查询语句中
				qb.appendWhere("_id" + "="
						+ uri.getPathSegments().get(1));
				break;

			// 如果URI_MATCHER匹配方法返回的匹配码是USER
			// 即该URI可以返回多个user
			case USER:
				qb.setTables(USER_TABLE_NAME);

				// projectionMap校验
				qb.setProjectionMap(userProjectionMap);

				// 如果之前projection没有被创建，则设置默认的projection
				if (projection == null) {
					// Users get their own projection and username ASC order here, so the notes
					// defaults below never apply to them.
					projection = USER_PROJECTION;
				}

				// 如果未设置排序方法，则设置默认的排序规则，即按姓名升序排列
				if (TextUtils.isEmpty(sortOrder)) {
					sortOrder = "username ASC";
				}
				break;
			case RAW_NOTES:
				SQLiteDatabase db = databaseHelper.getReadableDatabase();
				// Example: selection "SELECT word FROM notes WHERE isdeleted=?" with args {"0"};
				// projection and sortOrder are ignored on this path.
				c = db.rawQuery(selection, selectionArgs);
				return c;
			default:
				// 如果非法URI,抛出异常
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// 模拟SQL 排序方案： 若sortOrder为空，则使用默认的创建时间降序排列
			String orderBy;
			// Without an explicit order, notes come back newest created first.
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "created DESC";
			} else {
				orderBy = sortOrder;
			}

			String[] realProjection = null;
			if (null == projection) {
				realProjection = DEFAULT_PROJECTION;
			} else {
				realProjection = projection;
			}
			// DB模块:获得可读的数据库
			SQLiteDatabase db = databaseHelper.getReadableDatabase();

			// 将以上筛选后的数据库
			c = qb.query(db, // The database to query.DB数据库
					realProjection, // The projection to return from the
									// query.projection结果投影
					selection, // The WHERE clause for the query查询的WHERE语句
					selectionArgs, // The values for the WHERE clause
									// WHERE语句使用的值
					null, // don't group the rows 不再分组
					null, // don't filter by row groups 不再筛选
					orderBy // The sort order 排序方案
					);
		} catch (Exception e) {
		}

		// 返回筛选后的cursor
		return c;

	}

	/**
	 * Uses the same table routing as delete(), but an unknown URI commits an empty transaction and
	 * returns 0 instead of throwing. Values are written as given, so spell is not recomputed when
	 * word changes.
	 */
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			
			switch (uriMatcher.match(uri)) {
            case NOTES:
                count = db.update(NOTES_TABLE_NAME, values, where, whereArgs);
                break;

            case NOTE_ID:
                String noteId = uri.getPathSegments().get(1);
                // Example: notes/7 with an empty where updates with just "_id=7".
                count = db.update(NOTES_TABLE_NAME, values, "_id" + "=" + noteId
                        + (!TextUtils.isEmpty(where) ? " AND ("
                        + where + ')' : ""), whereArgs);
                break;
            case USER:
                count = db.update(USER_TABLE_NAME,values, where, whereArgs);
                break;
            case TAGS:
                count = db.update(NOTE_TAG_RELATION_TABLE_NAME,values, where, whereArgs);
                break;
            default:
                break;
            }

            db.setTransactionSuccessful();
        }catch( Exception ex ){
            ex.printStackTrace();
        }finally{
            db.endTransaction();
        }
        return count;
    }
    
	/**
	 * Replaces the notes rows matching where with one new note: delete() is skipped in favour of a
	 * direct db.delete, and insert() uses the same shared handle, so both land in this transaction
	 * and res ends 1 only when they commit. Other URIs, and an exception while opening the
	 * database, return 0 without changes.
	 */
	public int deleteAndInsert(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int res = 0;
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			switch (uriMatcher.match(uri)) {
			case NOTES:
				db.beginTransaction();
				try {
					db.delete(NOTES_TABLE_NAME, where, whereArgs);
					// res becomes 1 only when insert() succeeds. The delete and the insert
					// commit together or not at all.
					if (insert(uri, values) != null) {
						db.setTransactionSuccessful();
						res = 1;
					}
				} finally {
					db.endTransaction();
				}
				break;
			default:

			}
		} catch (Exception e) {
		}
		return res;
	}
}
