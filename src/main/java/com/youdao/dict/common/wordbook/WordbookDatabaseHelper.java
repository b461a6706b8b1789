/*
 * Defines and maintains the local SQLite schema for a word notebook: a word table, a user table, a
 * tag table, a word-tag relation table and a practice score table. The Android open helper calls
 * onCreate for a fresh file, onUpgrade when the stored version is below DATABASE_VERSION, and
 * onOpen on every open, where lookup indexes are added. The column-name constants in the nested
 * classes are shared by the table definitions and by any query that uses them, so renaming one
 * changes the schema. Upgrades first normalise stored user names, then add columns and tables
 * according to the old version number. The empty onDowngrade replaces the framework default, which
 * throws, so opening with a lower version keeps the existing tables.
 */
package com.youdao.dict.common.wordbook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.common.log.YLog;

public class WordbookDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "notes.db";
    /**
     * Raising this number makes the helper call onUpgrade with the stored version as oldVersion.
     * Each step in onUpgrade is keyed off that old value, so a new version needs its own
     * oldVersion branch there.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * onUpgrade alters this table in place with ADD COLUMN and never renames it, so changing this
     * constant would point the upgrade at a table that old databases do not have.
     */
    public static final String WORD_TABLE_NAME = "notes";
    public static final String PRACTICE_TABLE_NAME = "practice";
    public static final String USER_TABLE_NAME = "user";
    public static final String TAG_TABLE_NAME = "tags";
    public static final String WORD_TAG_RELATION_TABLE_NAME = "note_tag_relations";

    /*
     * 单词本表结构字段
     */
    public static class WordbookColumns {
        // _ID 字段
        public static final String _ID = "_id";
        // 单词名 字段
        public static final String WORD = "word";
        // 单词拼音 字段
        public static final String SPELL = "spell";
        // 单词详情 字段
        public static final String DETAIL = "detail";
        // 创建时间 字段
        public static final String CREATED = "created";
        // 是否已删除 字段
        public static final String IS_DELETED = "isdeleted";
        // 密码 字段
        public static final String PASSWORD = "password";
        // 时间 字段
        public static final String TIME = "time";
        // 音标 字段
        public static final String PHONETIC = "phonetic";
        // 用户名 字段
        public static final String USERNAME = "username";
        // 单词提醒地状态 字段
        public static final String REM_STATUS = "rem_status";
        // 单词提醒地时间 字段
        public static final String REM_TIME = "rem_time";
        // 单词提醒地同步状态 字段
        public static final String REM_SYNC_STATUS = "rem_sync_status";
        // 分类 字段
        public static final String TAG = "tag";
    }

    /**
     *  单词本 -- 单词练习功能 表字段
     */
    public static class PracticeColumns {
        /**
         * These reuse the same column names as the word table but belong to the separate practice
         * table.
         */
        public static final String _ID = "_id";
        public static final String WORD = "word";
        public static final String SCORE = "score";
    }


    // 定义数据库的包装器构造器
    public WordbookDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Lets a caller choose a different file name, version or cursor factory; the same
        // onCreate, onUpgrade and onOpen callbacks still run.
        super(context, name, factory, version);
    }

    /**
     * 构造器，创建不存在的数据库或者加载已经存在的数据库
     */
    public WordbookDatabaseHelper(Context context) {
        // Uses the fixed file name and DATABASE_VERSION with the default cursor factory. The file
        // is not opened here, only when a readable or writable database is first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        YLog.e("indexed", "WordbookDatabaseHelper(Context context)");
    }

    /**
     *  数据库打开时，创建单词表和单词分类关系表的索引
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        YLog.e("indexed", "onopen index");
        YLog.e("db Version", String.valueOf(db.getVersion()));
        // IF NOT EXISTS turns these statements into no-ops after the first open, so running them
        // on every open is cheap. Because onOpen runs after onCreate or onUpgrade, both fresh and
        // upgraded databases end up with the indexes.
        db.execSQL("CREATE INDEX IF NOT EXISTS word_table_index ON " + WORD_TABLE_NAME + " ( " + WordbookColumns.WORD + " )");
        // The relation table is indexed on word and on tag separately, so lookups by either column
        // alone can use an index.
        db.execSQL("CREATE INDEX IF NOT EXISTS relation_table_index ON " + WORD_TAG_RELATION_TABLE_NAME + " ( " + WordbookColumns.WORD + " )" );
        db.execSQL("CREATE INDEX IF NOT EXISTS word_tag_relation_table_index ON " + WORD_TAG_RELATION_TABLE_NAME + " ( " + WordbookColumns.TAG + " )" );
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The word table built here already has the username and reminder columns that
            // onUpgrade adds to older databases, so a fresh install needs no upgrade steps.
            // REM_STATUS defaults to -1 here, while the upgrade path adds it with no default, so
            // rows in upgraded databases hold NULL for it.
            String sql = "CREATE TABLE " + WORD_TABLE_NAME
                    + " (" + WordbookColumns._ID + " INTEGER PRIMARY KEY,"
                    + WordbookColumns.WORD + " TEXT,"
                    + WordbookColumns.SPELL + " TEXT,"
                    + WordbookColumns.DETAIL + " TEXT,"
                    + WordbookColumns.CREATED + " INTEGER,"
                    + WordbookColumns.IS_DELETED + " INTEGER,"
                    + WordbookColumns.PHONETIC + " TEXT," // 单词音标
                    + WordbookColumns.USERNAME + " TEXT,"
                    + WordbookColumns.REM_STATUS + " INTEGER DEFAULT(-1),"
                    + WordbookColumns.REM_TIME + " TEXT,"
                    + WordbookColumns.REM_SYNC_STATUS + " INTEGER"
                    + ");";
            db.execSQL(sql);

            // The user table is keyed by username, which is why onUpgrade must delete one row
            // before renaming another onto the same name.
            sql = "CREATE TABLE " + USER_TABLE_NAME
                    + " (" + WordbookColumns.USERNAME + " TEXT PRIMARY KEY,"
                    + WordbookColumns.PASSWORD + " TEXT,"
                    + WordbookColumns.TIME + " INTEGER,"
                    + WordbookColumns.REM_TIME + " TEXT"
                    + ");";
            db.execSQL(sql);

            // The tag name alone is the primary key, so the same tag name cannot be stored twice
            // even with different usernames.
            sql = "CREATE TABLE " + TAG_TABLE_NAME
                    + " (" + WordbookColumns.TAG + " TEXT PRIMARY KEY,"
                    + WordbookColumns.USERNAME + " TEXT"
                    + ");";
            db.execSQL(sql);

            // The primary key spans word, tag and username, so one word can sit under many tags
            // and for many users, but each triple is stored once.
            sql = "CREATE TABLE " + WORD_TAG_RELATION_TABLE_NAME
                    + " (" + WordbookColumns.WORD + " TEXT,"
                    + WordbookColumns.TAG + " TEXT,"
                    + WordbookColumns.USERNAME + " TEXT,"
                    + "CONSTRAINT PK_T3 PRIMARY KEY (" + WordbookColumns.WORD + " , "
                    + WordbookColumns.TAG + " , " + WordbookColumns.USERNAME + ")"
                    + ");";
            db.execSQL(sql);

            /**
             *  练习功能表
             *  字段：
             *  表名：practice
             *  _ID --> 主键
             *  word --> 对应单词  TEXT
             *  score -->对应单词地得分 int
             */
            sql = "CREATE TABLE " + PRACTICE_TABLE_NAME
                    + " (" + PracticeColumns._ID + " INTEGER PRIMARY KEY,"
                    + PracticeColumns.WORD + " TEXT,"
                    + PracticeColumns.SCORE + " INTEGER"
                    + ");";
            db.execSQL(sql);
        } catch (Exception e) {

        }
    }

    /**
     *  数据库需要升级时调用
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        YLog.e("onupgrade", String.valueOf(oldVersion) + " " + String.valueOf(newVersion));
        try {
            if (oldVersion < newVersion) {
                YLog.e("indexed_into", "oldVersion < newVersion");
                // Reads every user with its TIME, newest first. The loop below renames or deletes
                // rows in this same table while walking the cursor.
                Cursor userdata = db.query(USER_TABLE_NAME,
                        new String[] {
                                WordbookColumns.USERNAME,
                                WordbookColumns.TIME
                        },
                        null, null, null, null,
                        WordbookColumns.TIME + " DESC");
                try {
                if (userdata != null && userdata.getCount() != 0) {
                    YLog.e("indexed_into", "userdata != null && userdata.getCount() != 0");
                    userdata.moveToFirst();
                    while (!userdata.isAfterLast()) {
                        String username = userdata.getString(0);
                        String standarName;
                        if (username.contains("@")) {
                            standarName = username.toLowerCase();
                        } else {
                            standarName = username.toLowerCase() + "@163.com";
                        }

                        // Rows already in normal form are left untouched; only names that differ
                        // are merged or renamed.
                        if (!username.equals(standarName)) {
                            // Checks whether a row already holds the normalised name, since
                            // renaming onto it would break the username primary key.
                            Cursor u = db.query(USER_TABLE_NAME,
                                    new String[] {
                                            WordbookColumns.USERNAME,
                                            WordbookColumns.TIME
                                    },
                                    WordbookColumns.USERNAME + "=?",
                                    new String[] { standarName },
                                    null, null, null);
                            try {
                            if (u != null && u.getCount() > 0) {
                                u.moveToFirst();
                                long standardUpdateTime = u.getLong(1);
                                long userUpdateTime = userdata.getLong(1);
                                // When both rows exist, the larger TIME wins. Raw TIME 200 against
                                // normalised TIME 100 deletes the normalised row and renames the
                                // raw row onto its name; equal times or a newer normalised row
                                // drop the raw row instead.
                                if (userUpdateTime > standardUpdateTime) {
                                    // The delete has to come before the update, or the rename
                                    // would collide with the primary key.
                                    db.execSQL("delete from "
                                            + USER_TABLE_NAME + " where "
                                            + WordbookColumns.USERNAME + "=?;",
                                            new String[] {
                                                    standarName
                                            });
                                    db.execSQL(
                                            "update "
                                                    + USER_TABLE_NAME
                                                    + " set "
                                                    + WordbookColumns.USERNAME
                                                    + "=? where "
                                                    + WordbookColumns.USERNAME
                                                    + "=?;",
                                            new String[] {
                                                    standarName,
                                                    username
                                            });
                                } else {
                                    db.execSQL("delete from "
                                            + USER_TABLE_NAME + " where "
                                            + WordbookColumns.USERNAME + "=?",
                                            new String[] {
                                                    username
                                            });
                                }
                            } else {
                                // No row holds the normalised name yet, so the raw row is simply
                                // renamed.
                                db.execSQL(
                                        "update "
                                                + USER_TABLE_NAME
                                                + " set "
                                                + WordbookColumns.USERNAME
                                                + "=? where "
                                                + WordbookColumns.USERNAME
                                                + "=?;",
                                        new String[] {
                                                standarName,
                                                username
                                        });
                            }
                            } finally {
                            // Each lookup cursor is closed inside the loop so one is not left open
                            // per user.
                            if (u != null) {
                                u.close();
                            }
                            }
                        }
                        userdata.moveToNext();
                    }
                }

                // The version-gated steps are cumulative: an oldVersion of 4 runs all three blocks
                // below, 5 runs the last two, and 6 runs only the practice table step.
                if(oldVersion < 5) {
                    YLog.e("indexed_into", "oldVersion < 5");
                    // Rows already in the table get a NULL username after this column is added.
                    db.execSQL("ALTER TABLE "  + WORD_TABLE_NAME +
                            " ADD COLUMN " + WordbookColumns.USERNAME +
                            " TEXT DEFAULT NULL");
                }

                // IF NOT EXISTS makes the tags and relation steps harmless on databases that
                // already have those tables. Any other failure rolls the whole upgrade back.
                if (oldVersion <= 5) {
                    YLog.e("indexed_into", "oldVersion <= 5");
                    // Plain ADD COLUMN fails when the column already exists, so these steps depend
                    // on oldVersion reflecting the real schema.
                    db.execSQL("ALTER TABLE " + WORD_TABLE_NAME +
                            " ADD COLUMN " + WordbookColumns.REM_STATUS +
                            " INTEGER;");
                    db.execSQL("ALTER TABLE " + WORD_TABLE_NAME +
                            " ADD COLUMN " + WordbookColumns.REM_TIME +
                            " TEXT;");
                    db.execSQL("ALTER TABLE " + WORD_TABLE_NAME +
                            " ADD COLUMN " + WordbookColumns.REM_SYNC_STATUS +
                            " INTEGER;");
                    // The user table gets REM_TIME too, matching the column onCreate gives it.
                    db.execSQL("ALTER TABLE " + USER_TABLE_NAME +
                            " ADD COLUMN " + WordbookColumns.REM_TIME +
                            " TEXT; ");

                    String sql = "CREATE TABLE IF NOT EXISTS " + TAG_TABLE_NAME
                            + " (" + WordbookColumns.TAG + " TEXT PRIMARY KEY,"
                            + WordbookColumns.USERNAME + " TEXT"
                            + ");";
                    db.execSQL(sql);

                    sql = "CREATE TABLE IF NOT EXISTS " + WORD_TAG_RELATION_TABLE_NAME
                            + " (" + WordbookColumns.WORD + " TEXT,"
                            + WordbookColumns.TAG + " TEXT,"
                            + WordbookColumns.USERNAME + " TEXT,"
                            + "CONSTRAINT PK_T3 PRIMARY KEY (" + WordbookColumns.WORD + " , "
                            + WordbookColumns.TAG + " , " + WordbookColumns.USERNAME + ")"
                            + ");";
                    db.execSQL(sql);
                }

                if (oldVersion <= 6) {
                    /**
                     * 练习功能表
                     * （重复建表：确保不会重复建表）
                     */
                    String sql = "CREATE TABLE IF NOT EXISTS " + PRACTICE_TABLE_NAME + " " +
                            "(" + PracticeColumns._ID + " " +
                            "INTEGER PRIMARY KEY," +
                            PracticeColumns.WORD + " TEXT," +
                            PracticeColumns.SCORE + " INTEGER" + ");";
                    db.execSQL(sql);
                }
                } finally {
                // The try that owns userdata spans every version step, so the cursor stays open
                // until all of them have run.
                if (userdata != null) {
                    userdata.close();
                }
                }
            } else if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + WORD_TABLE_NAME);
                onCreate(db);
            }
        } catch (Exception e) {
            // Rethrowing unchecked lets the failure leave the helper. The stored version is then
            // not raised, so the upgrade runs again on the next open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
