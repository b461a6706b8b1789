/*
 * Stores records of offline dictionaries in a local SQLite database through one shared object
 * whose insert, query, update, delete and getType methods take content URIs. A UriMatcher sorts
 * each URI into either the whole table or a single row addressed by _id; in the row case an _id
 * condition is put in front of any caller selection. DatabaseHelper creates the table when the
 * database is first opened and rebuilds it empty on upgrade. delete, query and update catch their
 * own exceptions and return 0 or null, while insert and getType throw for an unmatched URI.
 */
package com.youdao.dict.queryserver.offline;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.Util;

import java.util.HashMap;

public class DictOfflineDictProvider {
    private static final String TAG = "DictOfflineDictProvider";

    private static final String DATABASE_NAME = "offlinedicts.db";
    private static final int DATABASE_VERSION = 3;
    private static final String OFFLINE_DICT_TABLE_NAME = "dicts";
    private static final String OFFLINE_DICT_DOWNLOAD_STATUS_TABLE_NAME = "down_status";
    /**
     * Identity map over the table's columns. Once it is set on the query builder, a projection
     * naming any other column is rejected, and query turns that into a null result.
     */
    private static HashMap<String, String> sDictsProjectionMap;
    /**
     * Used when query receives a null projection; it lists all 13 table columns.
     */
    private static final String[] DEFAULT_PROJECTTION = new String[] {
        "_id",
        "id",
        "name",
        "type",
        "file",
        "size",
        "num",
        "path",
        "md5",
        "down_status",
        "down_position",
        "isused",
        "time"
    };

    /**
     * Match codes: DICTS for the path dicts, and DICT_ID for dicts followed by a numeric id.
     */
    private static final int DICTS = 1;
    private static final int DICT_ID = 2;

    private static final UriMatcher sUriMatcher;

    private static DictOfflineDictProvider instance = null;

    private DatabaseHelper mOpenHelper;

    static {
        // URIs under any other authority or path match NO_MATCH and reach the default branches
        // below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.youdao.provider.offlinedict", OFFLINE_DICT_TABLE_NAME, DICTS);
        sUriMatcher.addURI("com.youdao.provider.offlinedict", OFFLINE_DICT_TABLE_NAME + "/#", DICT_ID);

        sDictsProjectionMap = new HashMap<String, String>();
        sDictsProjectionMap.put("_id", "_id");
        sDictsProjectionMap.put("id", "id");
        sDictsProjectionMap.put("name", "name");
        sDictsProjectionMap.put("type", "type");
        sDictsProjectionMap.put("file", "file");
        sDictsProjectionMap.put("size", "size");
        sDictsProjectionMap.put("num", "num");
        sDictsProjectionMap.put("path", "path");
        sDictsProjectionMap.put("md5", "md5");
        sDictsProjectionMap.put("down_status", "down_status");
        sDictsProjectionMap.put("down_position", "down_position");
        sDictsProjectionMap.put("isused", "isused");
        sDictsProjectionMap.put("time", "time");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The context comes from the application object, and the helper opens the file only when a
         * readable or writable database is first requested.
         */
        DatabaseHelper() {
            super(DictApplication.getInstance().getApplicationContext(),
                DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE " + OFFLINE_DICT_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "id INTEGER," +
                    "name TEXT," +
                    "type INTEGER," +
                    "file TEXT," +
                    "size INTEGER," +
                    "num INTEGER," +
                    "path TEXT," +
                    "md5 TEXT," +
                    "down_status INTEGER," +
                    "down_position INTEGER," +
                    "isused INTEGER," +
                    "time INTEGER" +
                    ");");
            } catch (Exception ex) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // An upgrade from an older version drops the table, so stored dictionary records
                // are lost; onCreate then rebuilds an empty table.
                db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_DICT_TABLE_NAME);
            } catch (Exception ex) {
            }
            onCreate(db);
        }
    }

    private DictOfflineDictProvider() {
        mOpenHelper = new DatabaseHelper();
    }

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * get one.
     */
    public static DictOfflineDictProvider getInstance() {
        if (instance == null) {
            instance = new DictOfflineDictProvider();
        }
        return instance;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        try {
            switch (sUriMatcher.match(uri)) {
                case DICTS:
                    count = db.delete(OFFLINE_DICT_TABLE_NAME, where, whereArgs);
                    break;
                case DICT_ID:
                    // Segment 0 is dicts and segment 1 is the id. So dicts/5 deletes where _id=5,
                    // or where _id=5 AND (where) when a selection is given, and whereArgs still
                    // fill the placeholders in where.
                    String dictId = uri.getPathSegments().get(1);
                    count = db.delete(OFFLINE_DICT_TABLE_NAME,
                            "_id=" + dictId
                                    + (!TextUtils.isEmpty(where) ? " AND (" +
                                    where + ')' : ""), whereArgs);
                    break;
                default:
                    // Thrown inside the try, so an unknown URI yields a count of 0 rather than an
                    // exception.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Returns a directory MIME type for the whole table and an item type for one row; any other
     * URI throws to the caller.
     */
    public String getType(Uri uri) {
        String uriType;
        switch (sUriMatcher.match(uri)) {
            case DICTS:
                uriType = "vnd.android.cursor.dir/vnd.youdao.dicts";
                break;
            case DICT_ID:
                uriType = "vnd.android.cursor.item/vnd.youdao.dict";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uriType;
    }

    public Uri insert(Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != DICTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        // Defaults are added to a copy, so the caller's ContentValues is left as it was passed.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Make sure that the fields are all set
        Long now = Long.valueOf(System.currentTimeMillis());

        // Rows without a time get the insert moment in milliseconds, which the default query order
        // relies on.
        if (!values.containsKey("time")) {
            values.put("time", now);
        }

        if (!values.containsKey("name")) {
        }

        // When md5 is missing, one is computed by Util.getFileMD5 from the path value.
        if (!values.containsKey("md5")) {
            values.put("md5", Util.getFileMD5(values.getAsString("path")));
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(OFFLINE_DICT_TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, and this turns that into an SQLException.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // The new row id is appended to the Dict content URI; for example, row 7 gives that URI
        // followed by /7.
        Uri noteUri = ContentUris.withAppendedId(OfflineDict.Dict.CONTENT_URI, rowId);
        return noteUri;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(OFFLINE_DICT_TABLE_NAME);

            switch (sUriMatcher.match(uri)) {
                case DICTS:
                    qb.setProjectionMap(sDictsProjectionMap);
                    break;
                case DICT_ID:
                    qb.setProjectionMap(sDictsProjectionMap);
                    // The id segment is added as a WHERE term, and the builder combines it with
                    // any caller selection.
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            String orderBy;
            // An empty or null sortOrder lists the newest rows first by time.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "time DESC";
            } else {
                orderBy = sortOrder;
            }

            String[] strings = projection;
            if (projection == null) {
                strings = DEFAULT_PROJECTTION;
            }

            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            c = qb.query(db, strings, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
        }
        // Any failure, including an unknown URI, leaves c null, so callers must check for null.
        return c;
    }

    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case DICTS:
                    count = db.update(OFFLINE_DICT_TABLE_NAME, values, where, whereArgs);
                    break;
                case DICT_ID:
                    // Uses the same row addressing as delete: dicts/5 with a selection updates
                    // where _id=5 AND (where), and any error returns 0.
                    String dictId = uri.getPathSegments().get(1);
                    count = db.update(OFFLINE_DICT_TABLE_NAME, values, "_id"
                            + "="
                            + dictId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                            , whereArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (Exception ex) {
        }
        return count;
    }

}
