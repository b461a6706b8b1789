/*
 * Reads one download row through the content resolver, fetches its uri over HTTP into a file named
 * by the row's title, and writes the running state, total size, local uri and a byte count after
 * each read back to that row. Progress and completion notifications are built by the row's
 * notification class and posted through SystemFacade. The status starts as failed and becomes
 * successful only after a 200 response whose body was fully written and, when the row holds an
 * md5, whose file hash matches it ignoring case.
 */
package com.calronix.providers.downloads;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calronix.providers.DownloadManager;
import com.calronix.providers.notification.DownloadNotification;
import com.youdao.dict.resourcemanager.core.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one row's uri into its destination directory, writing the progress and the end state
 * into the row and into its notification, then broadcasts ACTION_DOWNLOAD_COMPLETE.
 */
class DownloadThread extends Thread {
    private final Context mContext;
    private final SystemFacade mSystemFacade;
    private final long mId;
    private final Uri mRowUri;

    DownloadThread(Context context, SystemFacade systemFacade, long id) {
        mContext = context;
        mSystemFacade = systemFacade;
        mId = id;
        // Every update and the notification id refer to this single row, addressed by the
        // package's content uri plus the id.
        mRowUri = ContentUris.withAppendedId(DownloadManager.getContentUri(context.getPackageName()), id);
    }

    @Override
    public void run() {
        String url = null, title = null, destination = null, md5 = null, notificationClass = null;
        int notificationType = 0;
        Cursor cursor = mContext.getContentResolver().query(mRowUri, null, null, null, null);
        // A missing cursor or an empty result ends the run with no status update, notification or
        // broadcast.
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            destination = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
            md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
            notificationType = cursor.getInt(cursor.getColumnIndexOrThrow("notification_type"));
            notificationClass = cursor.getString(cursor.getColumnIndexOrThrow("notification_class"));
        } finally {
            cursor.close();
        }
        // The result may be null, and then no notification is posted or cancelled for this
        // download.
        DownloadNotification notification = DownloadNotification.create(notificationClass, notificationType);

        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to the url's last path segment, so a path ending in
            // /files/pack.zip saves as pack.zip.
            title = Uri.parse(url).getLastPathSegment();
        }
        // A null destination means the app's external files directory.
        File dir = new File(destination == null ? mContext.getExternalFilesDir(null).getPath() : destination);
        File file = new File(dir, title);
        // A non-200 code, an IOException or an md5 mismatch all leave this failed value in place.
        int status = DownloadManager.STATUS_FAILED;
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // getContentLength gives -1 when the length is unknown, and that -1 is stored as
                // total_size unchanged.
                long total = conn.getContentLength();
                ContentValues values = new ContentValues();
                values.put("status", DownloadManager.STATUS_RUNNING);
                values.put("total_size", total);
                values.put("local_uri", Uri.fromFile(file).toString());
                update(values);
                long sofar = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[Constants.BUFFER_SIZE];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sofar += n;
                        // A fresh ContentValues makes each per-read update carry only
                        // bytes_so_far, so the provider and the notification are hit once per
                        // buffer read.
                        values = new ContentValues();
                        values.put("bytes_so_far", sofar);
                        update(values);
                        if (notification != null) {
                            mSystemFacade.postNotification(mId,
                                    notification.progressNotification(mContext, mId, title, sofar, total));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The hash is taken only after both streams are closed, so it covers the complete
                // file; an empty md5 skips the check.
                if (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(MD5Util.getMd5ByFile(file))) {
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
            } else {
                Log.w(Constants.TAG, "download " + mId + " got http " + code);
            }
        } catch (IOException e) {
            Log.w(Constants.TAG, "download " + mId + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // This final write runs on every outcome that got past reading the row, so a failed
        // download is still stamped with its status and time.
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("last_modified", mSystemFacade.currentTimeMillis());
        update(values);
        if (notification != null) {
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                mSystemFacade.postNotification(mId,
                        notification.completedNotification(mContext, mId, title, Uri.fromFile(file)));
            } else {
                // On failure the progress notification is removed rather than replaced.
                mSystemFacade.cancelNotification(mId);
            }
        }
        Intent intent = new Intent(Constants.ACTION_DOWNLOAD_COMPLETE);
        // Restricting the package keeps the completion broadcast inside this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(Constants.EXTRA_DOWNLOAD_ID, mId);
        mSystemFacade.sendBroadcast(intent);
    }

    private void update(ContentValues values) {
        mContext.getContentResolver().update(mRowUri, values, null, null);
    }
}
