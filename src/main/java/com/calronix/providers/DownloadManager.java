package com.calronix.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.calronix.providers.notification.DownloadNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client side of the download provider: enqueues, queries, resumes and removes download rows,
 * and tells each listener handed to enqueue how its download goes.
 */
public class DownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private static DownloadManager sInstance;

    private final ContentResolver mResolver;
    private final String mPackageName;
    private final Uri mBaseUri;
    private boolean mAccessAllDownloads;
    private final Map<Long, DownloadStatusObserver.DownloadListener> mListeners =
            new HashMap<Long, DownloadStatusObserver.DownloadListener>();
    private ContentObserver mObserver;

    public static String getAuthority(String packageName) {
        return packageName + ".downloads";
    }

    public static Uri getContentUri(String packageName) {
        return Uri.parse("content://" + getAuthority(packageName) + "/my_downloads");
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new DownloadManager(app.getContentResolver(), app.getPackageName());
        }
        return sInstance;
    }

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
        mBaseUri = getContentUri(packageName);
    }

    /**
     * Whether query sees the downloads of every package or only this package's.
     */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        mAccessAllDownloads = accessAllDownloads;
    }

    public Uri enqueue(Request request) {
        ContentValues values = request.toContentValues();
        values.put("package", mPackageName);
        return mResolver.insert(mBaseUri, values);
    }

    /**
     * Enqueues the request and tells the listener of its state changes; register must have run.
     */
    public Uri enqueue(Request request, DownloadStatusObserver.DownloadListener listener) {
        Uri uri = enqueue(request);
        if (uri != null && listener != null) {
            synchronized (mListeners) {
                mListeners.put(ContentUris.parseId(uri), listener);
            }
        }
        return uri;
    }

    public Cursor query(Query query) {
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        if (!mAccessAllDownloads) {
            where.add("package = ?");
            args.add(mPackageName);
        }
        query.addSelection(where, args);
        return mResolver.query(mBaseUri, null, where.isEmpty() ? null : android.text.TextUtils.join(" AND ", where),
                args.toArray(new String[args.size()]), "_id DESC");
    }

    public int remove(long id) {
        synchronized (mListeners) {
            mListeners.remove(id);
        }
        return mResolver.delete(ContentUris.withAppendedId(mBaseUri, id), null, null);
    }

    /**
     * Sets a paused download back to pending, which starts it again.
     */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put("status", STATUS_PENDING);
        mResolver.update(ContentUris.withAppendedId(mBaseUri, id), values, "status = ?",
                new String[] {String.valueOf(STATUS_PAUSED)});
    }

    /**
     * Starts watching the download rows for the listeners handed to enqueue; runs on a Looper thread.
     */
    public void register() {
        if (mObserver != null) {
            return;
        }
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                notifyListeners();
            }
        };
        mResolver.registerContentObserver(mBaseUri, true, mObserver);
    }

    private void notifyListeners() {
        Map<Long, DownloadStatusObserver.DownloadListener> listeners;
        synchronized (mListeners) {
            if (mListeners.isEmpty()) {
                return;
            }
            listeners = new HashMap<Long, DownloadStatusObserver.DownloadListener>(mListeners);
        }
        for (Map.Entry<Long, DownloadStatusObserver.DownloadListener> entry : listeners.entrySet()) {
            long id = entry.getKey();
            DownloadStatusObserver.DownloadListener listener = entry.getValue();
            Cursor cursor = mResolver.query(ContentUris.withAppendedId(mBaseUri, id), null, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (!cursor.moveToFirst()) {
                    continue;
                }
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow("local_uri"));
                switch (cursor.getInt(cursor.getColumnIndexOrThrow("status"))) {
                    case STATUS_PENDING:
                        listener.onDownloadPending(id, localUri);
                        break;
                    case STATUS_PAUSED:
                        listener.onDownloadPause(id, localUri);
                        break;
                    case STATUS_RUNNING:
                        listener.onDownloadProgress(id, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")),
                                cursor.getLong(cursor.getColumnIndexOrThrow("total_size")), localUri);
                        break;
                    case STATUS_SUCCESSFUL:
                        synchronized (mListeners) {
                            mListeners.remove(id);
                        }
                        listener.onDownloadFinish(id, localUri);
                        break;
                    case STATUS_FAILED:
                        synchronized (mListeners) {
                            mListeners.remove(id);
                        }
                        listener.onDownloadFailed(id, "download failed: " + cursor.getString(cursor.getColumnIndexOrThrow("uri")));
                        break;
                    default:
                        break;
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * What to download, where to, and how it is shown.
     */
    public static class Request {
        private final Uri mUri;
        private String mDestinationPath;
        private String mTitle;
        private String mDescription;
        private String mMimeType;
        private String mTag;
        private int mAllowedNetworkTypes = ~0;
        private int mNotificationType;
        private Class<? extends DownloadNotification> mNotificationClass;

        public Request(Uri uri) {
            mUri = uri;
        }

        public Request setDestinationPath(String path) {
            mDestinationPath = path;
            return this;
        }

        public Request setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Request setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Request setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Request setDownloadTag(String tag) {
            mTag = tag;
            return this;
        }

        public Request setAllowedNetworkTypes(int flags) {
            mAllowedNetworkTypes = flags;
            return this;
        }

        public Request setNotificationShowType(int type, Class<? extends DownloadNotification> notificationClass) {
            mNotificationType = type;
            mNotificationClass = notificationClass;
            return this;
        }

        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("uri", mUri.toString());
            values.put("destination", mDestinationPath);
            values.put("title", mTitle);
            values.put("description", mDescription);
            values.put("mime_type", mMimeType);
            values.put("tag", mTag);
            values.put("allowed_network_types", mAllowedNetworkTypes);
            values.put("notification_type", mNotificationType);
            values.put("notification_class", mNotificationClass == null ? null : mNotificationClass.getName());
            return values;
        }
    }

    /**
     * Which download rows query returns.
     */
    public static class Query {
        private long mId = -1;
        private boolean mOnlyVisible;

        public Query setFilterById(long id) {
            mId = id;
            return this;
        }

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            mOnlyVisible = value;
            return this;
        }

        void addSelection(List<String> where, List<String> args) {
            if (mId != -1) {
                where.add("_id = ?");
                args.add(String.valueOf(mId));
            }
            if (mOnlyVisible) {
                where.add("is_visible_in_downloads_ui != 0");
            }
        }
    }
}
