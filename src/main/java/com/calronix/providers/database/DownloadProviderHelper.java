package com.calronix.providers.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Writes to the download rows of the DownloadProvider from outside the download manager, such as
 * the md5 a finished file must have.
 */
public class DownloadProviderHelper {
    private static DownloadProviderHelper sInstance;

    private final Context mContext;

    private DownloadProviderHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadProviderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadProviderHelper(context);
        }
        return sInstance;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(uri, values, where, whereArgs);
    }
}
