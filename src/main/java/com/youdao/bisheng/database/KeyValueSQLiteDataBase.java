/*
 * Stores string values under string keys in a single two-column SQLite table, opened through a
 * lazily created process-wide instance tied to the application context. Reads, updates and deletes
 * find rows with the same key = ? clause, and because key is the primary key each call touches at
 * most one row. store first queries for the key and then calls updateValue or insert, which gives
 * insert-or-replace behaviour. Most failures are logged and returned as false or null; opening the
 * database in getValue, insert, delete and store happens outside the try blocks.
 */
package com.youdao.bisheng.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;

public class KeyValueSQLiteDataBase {
    private static KeyValueSQLiteDataBase instance = null;
    private DatabaseHelper dbHelper;

    public KeyValueSQLiteDataBase(final Context context) {
        dbHelper = new DatabaseHelper(context, DATABASE_NAME);
    }

    /**
     * Created on the first call from the application context, so the instance outlives any
     * activity; later calls return the same object.
     */
    public static KeyValueSQLiteDataBase getInstance() {
        if (instance == null) {
            Application dict = DictApplication.getInstance();
            instance = new KeyValueSQLiteDataBase(dict.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns true whenever update does not throw, including when no row has the key and nothing
     * changes; use store to create a missing key.
     */
    public boolean updateValue(final String key, final String value) {
        ContentValues values = new ContentValues();
        values.put(Columns.VALUE, value);

        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update(TABLE, values, QUERY_SELECTION,
                    new String[] { key });
            return true;
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
        return false;
    }

    public String getValue(final String key) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final String[] projection = new String[] { Columns.VALUE };


        Cursor cursor = null;
        String value = null;
        try {
            cursor = db.query(TABLE, projection, QUERY_SELECTION,
                    new String[] { key }, null, null, null);
            // A missing key gives null, and a stored null value also comes back as null, so a
            // caller cannot tell the two cases apart here.
            if (cursor == null || cursor.getCount() <= 0) {
                return value;
            }
            cursor.moveToFirst();
            value = cursor.getString(0);
        } catch (final Throwable e) {
            YLog.e(this, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return value;
    }

    public boolean insert(final String key, final String value) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final ContentValues values = buildContentValues(key, value);
        try {
            // insertOrThrow raises on a constraint failure, such as a key that already exists
            // under the primary key; that is logged and returned as false.
            db.insertOrThrow(TABLE, null, values);
            return true;
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
        return false;
    }

    public boolean store(final String key, final String value) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();


        final String[] projection = new String[] { Columns.VALUE};

        Cursor cursor = null;
        boolean issucc = false;
        try {
           cursor = db.query(TABLE, projection, QUERY_SELECTION,
                    new String[] { key }, null, null, null);
            // Example: store("a","1") on an empty table finds no row and inserts it; a second
            // store("a","2") finds the row and updates it, so "a" now holds "2".
            if (cursor != null && cursor.getCount() > 0) {
                issucc = updateValue(key, value);
            } else {
                issucc = insert(key, value);
            }
        } catch (Exception e) {
            YLog.e(this, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return issucc;
    }

    public boolean delete(final String key) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete(TABLE, QUERY_SELECTION, new String[] { key });
            return true;
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
        return false;
    }

    private ContentValues buildContentValues(final String key, final String value) {
        final ContentValues values = new ContentValues();
        values.put(Columns.KEY, key);
        values.put(Columns.VALUE, value);
        return values;
    }

    private static final String DATABASE_NAME = "keyAndValue.db";
    /**
     * Raising this version makes onUpgrade drop and recreate the table, which loses every stored
     * pair.
     */
    private static final int DATABASE_VERSION = 1;

    public static class Columns {
        /** key */
        public static final String KEY = "key";
        /** value */
        public static final String VALUE = "value";
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ").append(TABLE);
            sql.append(" ( ");
            sql.append(Columns.KEY).append(" TEXT, ");
            sql.append(Columns.VALUE).append(" TEXT, ");
            // Making key the primary key allows only one row per key, which updateValue, getValue
            // and delete rely on.
            sql.append("PRIMARY KEY (key)");
            sql.append(")");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            YLog.d(this, "update database from version " + oldVersion + " to " + newVersion);
            try {
                // A failed drop is only logged, and onCreate runs either way.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            } catch (final Exception e) {
                YLog.e(this, "", e);
            }
            onCreate(db);
        }
    }

    private static final String TABLE = "keyAndValue";
    /**
     * Every single-key lookup uses this selection; the key is bound as an argument, not spliced
     * into the SQL.
     */
    private static final String QUERY_SELECTION = Columns.KEY + " = ?";

}
