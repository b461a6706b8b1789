package com.calronix.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calronix.providers.DownloadManager;

/**
 * Holds the download rows; an insert, or a row set back to pending, starts the DownloadService.
 */
public class DownloadProvider extends ContentProvider {
    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "downloads";

    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;

    private UriMatcher mUriMatcher;
    private SQLiteOpenHelper mOpenHelper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT, description TEXT, "
                    + "mime_type TEXT, destination TEXT, local_uri TEXT, tag TEXT, package TEXT, "
                    + "allowed_network_types INTEGER, notification_type INTEGER, notification_class TEXT, "
                    + "is_visible_in_downloads_ui INTEGER DEFAULT 1, status INTEGER, "
                    + "bytes_so_far INTEGER DEFAULT 0, total_size INTEGER DEFAULT -1, md5 TEXT, "
                    + "last_modified INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        String authority = DownloadManager.getAuthority(getContext().getPackageName());
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "my_downloads", MY_DOWNLOADS);
        mUriMatcher.addURI(authority, "my_downloads/#", MY_DOWNLOADS_ID);
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return mUriMatcher.match(uri) == MY_DOWNLOADS_ID
                ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    private String whereWithId(Uri uri, String selection) {
        if (mUriMatcher.match(uri) != MY_DOWNLOADS_ID) {
            return selection;
        }
        String where = "_id = ?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private String[] argsWithId(Uri uri, String[] selectionArgs) {
        if (mUriMatcher.match(uri) != MY_DOWNLOADS_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private Uri baseUri() {
        return DownloadManager.getContentUri(getContext().getPackageName());
    }

    private void startService() {
        getContext().startService(new Intent(getContext(), DownloadService.class));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection,
                whereWithId(uri, selection), argsWithId(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), baseUri());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("status", DownloadManager.STATUS_PENDING);
        row.put("last_modified", System.currentTimeMillis());
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(baseUri(), null);
        startService();
        return ContentUris.withAppendedId(baseUri(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values,
                whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(baseUri(), null);
            Integer status = values.getAsInteger("status");
            if (status != null && status == DownloadManager.STATUS_PENDING) {
                startService();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(baseUri(), null);
        }
        return count;
    }
}
