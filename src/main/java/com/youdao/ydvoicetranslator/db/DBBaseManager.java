/*
 * Gives subclasses a writable SQLite database through one helper held in a static field, so every
 * manager instance shares it. open() creates the helper on first use. close() closes and discards
 * it, and the next open() builds a new one. The helper creates the voice table from DBContract,
 * and on a version change it drops and recreates the table, which loses every stored row.
 */
package com.youdao.ydvoicetranslator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DBBaseManager {
    private static DatabaseHelper sHelper;

    private Context mContext;

    public DBBaseManager(Context context) {
        // Only the application context is kept, and the static helper is built from it.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取可写数据库，必要时创建共享的DatabaseHelper
     *
     * @throws android.database.sqlite.SQLiteException
     */
    protected SQLiteDatabase open() {
        if (sHelper == null) {
            sHelper = new DatabaseHelper(mContext);
        }

        return sHelper.getWritableDatabase();
    }

    protected void close() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DBContract.DB_NAME, null, DBContract.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //创建语音翻译表
            db.execSQL(DBContract.CREATE_TABLE_VOICE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The drop must run before onCreate, because CREATE TABLE fails if the table still
            // exists.
            db.execSQL(DBContract.UPDATE_TABLE_VOICE);
            onCreate(db);
        }
    }
}
