/*
 * Keeps one cookie per user id in a SQLite table, opened through a lazily created process-wide
 * instance tied to the application context. Writes take a UserItem and match rows by its id
 * converted to a string; reads take an id string and rebuild a UserItem from the stored cookie.
 * Errors inside the try blocks are logged and swallowed, so a failed write gives callers no
 * signal. getUser returns null both on failure and when the id is absent.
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

public class UserDatabase {
    private static UserDatabase instance = null;
    private DatabaseHelper dbHelper;

    public UserDatabase(final Context context) {
        dbHelper = new DatabaseHelper(context, DATABASE_NAME);
    }

    public static UserDatabase getInstance() {
        if (instance == null) {
            Application dict = DictApplication.getInstance();
            instance = new UserDatabase(dict.getApplicationContext());
        }
        return instance;
    }

    /**
     * Changes only rows whose id equals item.getId(). An unknown id updates nothing, so insertUser
     * must create the row first.
     */
    public void updateUser(final UserItem item) {
        final ContentValues values = buildContentValues(item);
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update(TABLE, values, Columns.ID + "=?", new String[] { String.valueOf(item.getId()) });
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }

    public void insertUser(final UserItem item) {
        final ContentValues values = buildContentValues(item);
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insert signals a constraint conflict, such as a duplicate id, by returning -1 rather
            // than throwing. The return value is ignored here, so a duplicate leaves the existing
            // row as it was.
            db.insert(TABLE, null, values);
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }

    public void deleteUser(final UserItem item) {
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(TABLE, Columns.ID + "=?", new String[] { String.valueOf(item.getId()) });
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }

    public UserItem getUser(String id) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only the cookie is read; the id in the returned UserItem is the argument itself.
        final String[] projection = new String[] { Columns.COOKIE };

        Cursor cursor = null;
        UserItem user = null;
        try {
            // String.valueOf turns a null id into "null", which is then matched literally.
            cursor = db.query(TABLE, projection, Columns.ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return user;
            }
            cursor.moveToFirst();
            String cookie = cursor.getString(0);
            user = new UserItem(id, cookie);
        } catch (final Throwable e) {
            YLog.e(this, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return user;
    }

    private ContentValues buildContentValues(final UserItem item) {
        final ContentValues values = new ContentValues();
        values.put(Columns.ID, item.getId());
        values.put(Columns.COOKIE, item.getCookie());
        return values;
    }

    private static final String DATABASE_NAME = "users.db";
    private static final int DATABASE_VERSION = 1;

    public static class Columns {
        public static final String ID = "id";
        public static final String COOKIE = "cookie";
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
            // With id as the primary key, each user has at most one row, so the first row getUser
            // reads is the only one.
            sql.append(Columns.ID).append(" TEXT PRIMARY KEY, ");
            sql.append(Columns.COOKIE).append(" TEXT ");
            sql.append(")");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            YLog.d(this, "update database from version " + oldVersion + " to " + newVersion);
            try {
                // A failed drop is only logged, and the table is recreated either way.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            } catch (final Exception e) {
                YLog.e(this, "", e);
            }
            onCreate(db);
        }
    }

    private static final String TABLE = "users";

}
