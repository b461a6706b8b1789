/*
 * Opens the SQLite file at schema version 1 and, when the file is first created, builds the
 * data_to_send table inside one transaction, so a failure leaves no half-made schema.
 */
package com.netease.mam.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	//指定数据库名称与版本
	private static final String DATABASE_NAME = "netease_apm.db";
	private Context mContext;
	private static final int DATABASE_VERSION = 1;
	
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            // create the new tables here
            TableCreator.createAllTables(db);

            // update version tables here
            updateTables(db, 0, DATABASE_VERSION);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void updateTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // add upgrade scripts here
    }
}
