/*
 * Creates and upgrades the local SQLite database that stores vocabulary books, their words, users,
 * per-user created, recent and favorite lists, word flags and sync update times. onCreate builds
 * the version-3 schema directly, while onUpgrade brings older databases up to it, so both must
 * define the same tables. onOpen turns on foreign keys so deleting or renaming a book cascades to
 * the lists that reference it.
 */
package com.youdao.vocabulary.datacenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VocabularyDataHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "vocabulary";

    /**
     * Raising this runs onUpgrade on existing installs; onCreate must then also produce the new
     * schema for fresh ones.
     */
    public static final int DATABASE_VERSION = 3;

    /**
     * Package-private, so only classes in this package can open the database.
     */
    VocabularyDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_USER_TABLE + " ("
                + VocabConstant.VOCAB_USER.USERID + " TEXT PRIMARY KEY NOT NULL,"
                + VocabConstant.VOCAB_USER.AVATAR + " TEXT," + VocabConstant.VOCAB_USER.NICKNAME + " TEXT);");
        // The book name is the primary key that the created, recent and favorite tables reference;
        // mark defaults to 0 for rows written without it.
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_TABLE + " ("
                + VocabConstant.VOCAB.NAME + " TEXT PRIMARY KEY NOT NULL,"
                + VocabConstant.VOCAB.COLLECT + " TEXT," + VocabConstant.VOCAB.CREATOR + " TEXT,"
                + VocabConstant.VOCAB.DESCRIPTION + " TEXT," + VocabConstant.VOCAB.EDITTIME + " INTEGER,"
                + VocabConstant.VOCAB.HASCOLLECT + " INTEGER," + VocabConstant.VOCAB.LANG + " TEXT,"
                + VocabConstant.VOCAB.NUM + " INTEGER," + VocabConstant.VOCAB.TITLE + " TEXT,"
                + VocabConstant.VOCAB.TRANS_LANG + " TEXT,"
                + VocabConstant.VOCAB.VIEWER + " INTEGER," + VocabConstant.VOCAB.VISIBILITY + " TEXT,"
                + VocabConstant.VOCAB.MARK + " INTEGER DEFAULT 0);");
        // Word rows have no key, and their edittime column is named through VOCAB.EDITTIME, which
        // has the same value as VOCAB_DATA.EDITTIME.
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_DATA_TABLE + " ("
                + VocabConstant.VOCAB_DATA.DICT_NAME + " TEXT NOT NULL,"
                + VocabConstant.VOCAB_DATA.DEFINITION + " TEXT," + VocabConstant.VOCAB.EDITTIME
                + " INTEGER," + VocabConstant.VOCAB_DATA.VALID + " INTEGER," + VocabConstant.VOCAB_DATA.WORD + " TEXT);");
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_CREATE_TABLE + " ("
                + VocabConstant.VOCAB.NAME + " TEXT NOT NULL," + VocabConstant.VOCAB_USER.USERID
                + " TEXT NOT NULL," + VocabConstant.VOCAB.TIMESTAMP + " INTEGER, FOREIGN KEY("
                + VocabConstant.VOCAB.NAME + ") REFERENCES " + VocabConstant.VOCAB_TABLE + "("
                + VocabConstant.VOCAB.NAME + ") ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_RECENT_TABLE + " ("
                + VocabConstant.VOCAB.NAME + " TEXT NOT NULL," + VocabConstant.VOCAB.TIMESTAMP
                + " INTEGER," + VocabConstant.VOCAB_USER.USERID + " TEXT NOT NULL," + VocabConstant.VOCAB.ISRECOMMEND + " INTEGER,"
                + " FOREIGN KEY(" + VocabConstant.VOCAB.NAME + ") REFERENCES " + VocabConstant.VOCAB_TABLE
                + "(" + VocabConstant.VOCAB.NAME + ") ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_FAVOR_TABLE + " ("
                + VocabConstant.VOCAB.NAME + " TEXT NOT NULL,"
                + VocabConstant.VOCAB_USER.USERID + " TEXT NOT NULL,"
                + VocabConstant.VOCAB.TIMESTAMP + " INTEGER, FOREIGN KEY("
                + VocabConstant.VOCAB.NAME + ") REFERENCES " + VocabConstant.VOCAB_TABLE + "("
                + VocabConstant.VOCAB.NAME + ") ON DELETE CASCADE ON UPDATE CASCADE);");
        // The flag and update-time tables have no primary or foreign key; flag defaults to -1 when
        // an insert omits it.
        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_FLAG_TABLE + " ("
                + VocabConstant.VOCAB_FLAG.USERID + " TEXT NOT NULL,"
                + VocabConstant.VOCAB_FLAG.NAME + " TEXT,"
                + VocabConstant.VOCAB_FLAG.FLAG + " INTEGER DEFAULT -1,"
                + VocabConstant.VOCAB_FLAG.FLAGTIME + " INTEGER,"
                + VocabConstant.VOCAB_FLAG.WORD + " TEXT" +");");

        db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_UPDATETIME_TABLE + " ("
                + VocabConstant.VOCAB_UPDATETIME.USERID +" TEXT NOT NULL,"
                + VocabConstant.VOCAB_UPDATETIME.NAME + " TEXT,"
                + VocabConstant.VOCAB_UPDATETIME.UPDATETIME + " INTEGER" + ");");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version below 3 gets the mark column and the flag and update-time tables; their
        // definitions copy onCreate and must be changed together with it.
        if (oldVersion < newVersion) {
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + VocabConstant.VOCAB_TABLE + " ADD COLUMN "
                        + VocabConstant.VOCAB.MARK + " INTEGER DEFAULT 0");
                db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_FLAG_TABLE + " ("
                        + VocabConstant.VOCAB_FLAG.USERID + " TEXT NOT NULL,"
                        + VocabConstant.VOCAB_FLAG.NAME + " TEXT,"
                        + VocabConstant.VOCAB_FLAG.FLAG + " INTEGER DEFAULT -1,"
                        + VocabConstant.VOCAB_FLAG.FLAGTIME + " INTEGER,"
                        + VocabConstant.VOCAB_FLAG.WORD + " TEXT" + ");");

                // 更新时间，同步依赖的接口参数之一
                db.execSQL("CREATE TABLE " + VocabConstant.VOCAB_UPDATETIME_TABLE + " ("
                        + VocabConstant.VOCAB_UPDATETIME.USERID + " TEXT NOT NULL,"
                        + VocabConstant.VOCAB_UPDATETIME.NAME + " TEXT,"
                        + VocabConstant.VOCAB_UPDATETIME.UPDATETIME + " INTEGER" + ");");
            }
        }
    }

    /**
     * Empty override: SQLiteOpenHelper's default throws on downgrade, so here a newer database is
     * opened as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite leaves foreign keys off per connection, so without this the ON DELETE and ON
        // UPDATE CASCADE clauses do nothing; it is set only on writable connections.
        if (!db.isReadOnly()) {
            // 设定外键联合，删除主表时从表同时删除
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }
}
