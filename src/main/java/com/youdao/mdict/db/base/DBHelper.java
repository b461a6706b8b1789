/*
 * Opens dict_center.db at schema version 2 through one shared SQLiteOpenHelper and passes its
 * create and upgrade callbacks to PushStore, so the push_msg table exists on fresh installs and on
 * upgraded databases.
 */
package com.youdao.mdict.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.common.log.YLog;
import com.youdao.mdict.db.PushStore;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "dict_center.db";

    private static DBHelper mDbHelper;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the application context, so the shared instance does not hold on to whatever context
     * the first caller passed.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context.getApplicationContext());
        }
        return mDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PushStore.onCreate(db);
        YLog.d(TAG, "Database has been created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PushStore.onUpgrade(db, oldVersion, newVersion);
        YLog.d(TAG, String.format("Tables has been upgraded from %d to %d", oldVersion, newVersion));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        YLog.i(TAG, "Database is opened!");
    }

}
