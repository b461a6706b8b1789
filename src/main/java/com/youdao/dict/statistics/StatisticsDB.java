package com.youdao.dict.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The statistics items waiting for upload: one JSON string a row, in the order pushed.
 */
class StatisticsDB {
    private static final String TABLE = "stats";
    private static final String ID = "_id";
    private static final String ITEM = "item";

    private final SQLiteDatabase db;

    StatisticsDB(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM + " TEXT)");
    }

    int count() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    /**
     * The largest row id, 0 when the table is empty.
     */
    long maxId() {
        Cursor c = db.rawQuery("SELECT MAX(" + ID + ") FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The items of the rows up to and including id, oldest first; column 0 holds the item.
     */
    Cursor queryBeforeId(long id) {
        return db.query(TABLE, new String[] {ITEM}, ID + " <= ?", new String[] {String.valueOf(id)},
                null, null, ID);
    }

    void deleteBeforeId(long id) {
        db.delete(TABLE, ID + " <= ?", new String[] {String.valueOf(id)});
    }

    void deleteAll() {
        db.delete(TABLE, null, null);
    }

    /**
     * The new row id, -1 when the insert fails.
     */
    long push(String item) {
        ContentValues values = new ContentValues();
        values.put(ITEM, item);
        return db.insert(TABLE, null, values);
    }

    void close() {
        db.close();
    }
}
