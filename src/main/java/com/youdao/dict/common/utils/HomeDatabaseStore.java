/*
 * Caches JSON items in a local SQLite table whose rows hold a network id, a date, a style, the
 * JSON text and a bit-flag mark. Callers usually go through getInstance, which hands out one
 * shared store; HomeDatabaseHelper creates the table and drops it on upgrade. Writes go through
 * putData, either one at a time or batched in a transaction by bulkInserData. The getters read
 * rows back by date, id or style, as JSONObject or as Gson-built InfolineElement. Read and
 * not-interested state lives in the mark column and is changed by read-modify-write in setMark.
 */
package com.youdao.dict.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.youdao.common.log.YLog;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeDatabaseStore {

    private static final String DATABASE_NAME = "home_data.db";
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE = "home_data";

    private static final String DATE_SELECTION = HomeDatabaseColumns.DATE + " = ?";
    private static final String ID_SELECTION = HomeDatabaseColumns.ID + " = ?";
    private static final String TYPE_SELECTION = HomeDatabaseColumns.TYPE + " = ?";
    private HomeDatabaseHelper databaseHelper;
    /**
     * Created lazily by getInstance; the public constructor can still build separate stores over
     * the same database file.
     */
    static HomeDatabaseStore instance;

    public HomeDatabaseStore(Context context) {
        databaseHelper = new HomeDatabaseHelper(context, DATABASE_NAME);
    }

    /**
     * synchronized, so concurrent first calls build only one instance; the context is used only on
     * that first call.
     */
    public synchronized static HomeDatabaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new HomeDatabaseStore(context);
        }
        return instance;
    }

    /**
     * Wraps all inserts in one transaction; putData's getWritableDatabase returns this same
     * database, so its writes join that transaction. An item's id becomes 0 and its style an empty
     * string when they are missing, and an exception from one item is swallowed so the rest still
     * go in.
     */
    public void bulkInserData(String date, ArrayList<JSONObject> jsonArray, boolean isRemoveRepeat) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        for (JSONObject jsonObject : jsonArray) {
            try {
                putData(jsonObject.optLong("id"), date, jsonObject.optString("style"),
                        jsonObject.toString(), isRemoveRepeat);
            } catch (Exception e) {
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the mark of the first row with this id, or -1 when no row has it; callers treat -1
     * as absent.
     */
    private int getMark(long id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String[] projection = { HomeDatabaseColumns.MARK };
            String[] selectionArgs = { String.valueOf(id) };
            cursor = db.query(TABLE, projection, ID_SELECTION, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Sets or clears the mask bits and writes the result to every row with this id; it does
     * nothing when the id has no row. Example: mark 0x01 after markNotInterested becomes 0x03, and
     * markCancelNotInterested then gives 0x03 & ~0x02 = 0x01.
     */
    private void setMark(long id, boolean flag, int mask) {
        int mark = getMark(id);

        if (mark != -1) {
            if (flag) {
                mark |= mask;
            } else {
                mark &= ~mask;
            }
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(HomeDatabaseColumns.MARK, mark);
                String[] selectionArgs = { String.valueOf(id) };
                db.update(TABLE, values, ID_SELECTION, selectionArgs);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Bit flags combined in the mark column, one bit per mask.
     */
    static final int MARK_READED_MASK = 0x01;
    static final int MARK_NOT_INTERESTED_MASK = 0x02;

    public void markCancelNotInterested(long id) {
        setMark(id, false, MARK_NOT_INTERESTED_MASK);
    }

    public void markNotInterested(long id) {
        setMark(id, true, MARK_NOT_INTERESTED_MASK);
    }

    /**
     * An id with no row reads as false rather than as an error; isReaded follows the same rule.
     */
    public boolean isNotInterested(long id) {
        int mark = getMark(id);
        if (mark == -1) {
            return false;
        } else {
            return (mark & MARK_NOT_INTERESTED_MASK) != 0;
        }
    }

    public void markAsReaded(long id) {
        setMark(id, true, MARK_READED_MASK);
    }

    public boolean isReaded(long id) {
        int mark = getMark(id);
        if (mark == -1) {
            return false;
        } else {
            return (mark & MARK_READED_MASK) != 0;
        }
    }

    /**
     * @param id           网络 id
     * @param removeRepeat 是否覆盖数据库中相同 id 的消息
     */
    public void putData(long id, String date, String type, String json, boolean removeRepeat) {
        // The mark column is never set here: an update keeps the row's existing flags, and an
        // insert leaves mark NULL.
        ContentValues values = new ContentValues();
        values.put(HomeDatabaseColumns.ID, id);
        values.put(HomeDatabaseColumns.DATE, date);
        values.put(HomeDatabaseColumns.TYPE, type);
        values.put(HomeDatabaseColumns.JSON, json);
        // id 0, which bulkInserData produces when an item has no id, always inserts, so items
        // without an id are never merged with each other.
        if (removeRepeat && id != 0) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                String[] updateValues = { String.valueOf(id) };
                int row = db.update(TABLE, values, ID_SELECTION, updateValues);
                // No row had this id, so the item is new and is inserted instead.
                if (row == 0) {
                    db.insert(TABLE, HomeDatabaseColumns.JSON, values);
                }
            } catch (Exception e) {
                YLog.e(this, e.toString());
            }
        } else {
            try {
                databaseHelper.getWritableDatabase().insert(TABLE, HomeDatabaseColumns.JSON, values);
            } catch (Exception e) {
                YLog.e(this, e.toString());
            }
        }
    }

    /**
     * Deletes every row whose date equals this exact string.
     */
    public void removeByDate(String date) {
        String args[] = { String.valueOf(date) };
        databaseHelper.getWritableDatabase().delete(TABLE, DATE_SELECTION, args);
    }

    public void removeById(long id) {
        String args[] = { String.valueOf(id) };
        databaseHelper.getWritableDatabase().delete(TABLE, ID_SELECTION, args);
    }

    public void removeByDateAndStyle(String date, String style) {
        String args[] = { date, style };
        String selection = HomeDatabaseColumns.DATE + " = ? and " + HomeDatabaseColumns.TYPE + " = ?";
        databaseHelper.getWritableDatabase().delete(TABLE, selection, args);
    }

    public void removeAll() {
        databaseHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Returns the rows for one date in table order. A row that fails to parse ends the scan, and
     * the items parsed so far are returned.
     */
    public ArrayList<JSONObject> getJSONByDate(String date) {
        String[] projection = { HomeDatabaseColumns.JSON };
        ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String[] selectionArgs = { String.valueOf(date) };
            cursor = db.query(TABLE, projection, DATE_SELECTION, selectionArgs, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                jsonArray.add(new JSONObject(cursor.getString(0)));
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            return jsonArray;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    /**
     * Rows come newest first by the date column, which is TEXT, so the order is string order.
     * Unlike the JSONObject getters, a row that Gson cannot parse is logged and skipped, and the
     * scan goes on.
     */
    public List<InfolineElement> getElementsByStyle(String style) {
        String[] projection = { HomeDatabaseColumns.JSON, HomeDatabaseColumns.DATE };
        List<InfolineElement> array = new ArrayList<InfolineElement>();
        Gson gson = new Gson();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String[] selectionArgs = { String.valueOf(style) };
            cursor = db.query(TABLE, projection, TYPE_SELECTION, selectionArgs, null, null,
                    HomeDatabaseColumns.DATE + " desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String jsonStr = cursor.getString(0);
                    InfolineElement element = gson.fromJson(jsonStr, InfolineElement.class);
                    array.add(element);
                } catch (Exception e) {
                    YLog.e(this, e.toString());
                }
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            return array;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Each stored object gets a date key copied from the date column, replacing any date already
     * in the JSON.
     */
    public ArrayList<JSONObject> getJSONByType(String type) {
        String[] projection = { HomeDatabaseColumns.JSON, HomeDatabaseColumns.DATE};
        ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String[] selectionArgs = { String.valueOf(type) };
            cursor = db.query(TABLE, projection, TYPE_SELECTION, selectionArgs, null, null,
                    HomeDatabaseColumns.DATE + " desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                jsonArray.add(new JSONObject(cursor.getString(0)).put("date", cursor.getString(1)));
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            return jsonArray;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    /**
     * When several rows share one id, the row with the greatest date string is returned; the
     * result is null when no row exists or parsing fails.
     */
    public JSONObject getJSONById(long id) {
        String[] projection = { HomeDatabaseColumns.JSON, HomeDatabaseColumns.DATE };
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String[] selectionArgs = { String.valueOf(id) };
            cursor = db.query(TABLE, projection, ID_SELECTION, selectionArgs, null, null,
                    HomeDatabaseColumns.DATE + " desc");
            if (cursor.moveToFirst()) {
                return new JSONObject(cursor.getString(0)).put("date", cursor.getString(1));
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Opens home_data.db at DATABASE_VERSION; the table has no primary key, so the same id can
     * appear in several rows.
     */
    public static class HomeDatabaseHelper extends SQLiteOpenHelper {

        public HomeDatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(TABLE).append(" (");
            // SQLite gives a column declared LONG numeric affinity, so the string ids passed as
            // ID_SELECTION arguments are compared as numbers.
            builder.append(HomeDatabaseColumns.ID).append(" LONG, "); // 网络 id
            builder.append(HomeDatabaseColumns.TYPE).append(" TEXT, ");
            builder.append(HomeDatabaseColumns.DATE).append(" TEXT, ");
            builder.append(HomeDatabaseColumns.JSON).append(" TEXT, ");
            builder.append(HomeDatabaseColumns.MARK).append(" INTEGER) ");
            db.execSQL(builder.toString());
        }

        /**
         * Any upgrade drops the table, so all cached items and their marks are lost and the table
         * is rebuilt empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Column names shared by the queries and the CREATE TABLE statement.
     */
    public static class HomeDatabaseColumns {
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String DATE = "date";
        public static final String JSON = "json";
        public static final String MARK = "mark";
    }
}
