/*
 * Provides a Volley request queue whose disk cache is a SQLite table of image bytes keyed by URL,
 * plus some images read from the app's assets. newInstance builds the network, creates the static
 * YDImageDbCache once from the application context, and returns a queue that is already started.
 * clearCache uses that same helper, creating it if needed. stop closes the helper and sets the
 * field to null, so the next newInstance or clearCache creates a new one.
 */
package com.youdao.mdict.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.format.DateUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.ydvolley.Cache;
import com.youdao.ydvolley.Network;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.BasicNetwork;
import com.youdao.ydvolley.toolbox.HttpClientStack;
import com.youdao.ydvolley.toolbox.HttpStack;
import com.youdao.ydvolley.toolbox.HurlStack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class YDDbCacheQueue extends RequestQueue {
    private static final int IMAGE_DB_VERSION = 1;
    public static final String IMAGE_DB_NAME = "image_cache.db";
    public static YDImageDbCache dbCache = null;

    public static YDDbCacheQueue newInstance(Context ct) {

        // This fallback agent is kept if the package lookup fails, and it is used only by the
        // HttpClientStack branch below.
        String userAgent = "volley/0";
        try {
            String packageName = ct.getPackageName();
            PackageInfo info = ct.getPackageManager().getPackageInfo(
                    packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HttpStack stack;
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new HurlStack();
        } else {
            stack = new HttpClientStack(
                    AndroidHttpClient.newInstance(userAgent));
        }

        Network network = new BasicNetwork(stack);
        if (dbCache == null) {
            // Built from the application context, so the long-lived static helper holds no
            // reference to ct itself.
            dbCache = new YDImageDbCache(ct.getApplicationContext(), IMAGE_DB_NAME);
        }
        YDDbCacheQueue queueIns = new YDDbCacheQueue(dbCache, network);
        queueIns.start();
        return queueIns;
    }

    public static void clearCache(Context ct) {
        if (dbCache == null) {
            dbCache = new YDImageDbCache(ct.getApplicationContext(), IMAGE_DB_NAME);
        }
        dbCache.clearInBackground();
    }

    public YDDbCacheQueue(Cache cache, Network network) {
        super(cache, network);
    }

    /**
     * Volley Cache backed by the table images(url, data). It stores only the bytes, with no
     * headers or expiry.
     */
    public static class YDImageDbCache extends SQLiteOpenHelper implements Cache {

        public YDImageDbCache(Context context, String databaseName) {
            super(context, databaseName, null, IMAGE_DB_VERSION);
        }

        /**
         * Both ttl and softTtl are set one week past now, so an entry returned by get is never
         * already expired. The DB holds no timestamps, so a stored image stays usable until it is
         * removed or cleared.
         */
        private Entry newEntry(byte[] data) {
            Entry entry = new Entry();
            entry.data = data;
            entry.ttl = System.currentTimeMillis()
                    + DateUtils.WEEK_IN_MILLIS;
            entry.softTtl = System.currentTimeMillis()
                    + DateUtils.WEEK_IN_MILLIS;
            return entry;
        }

        @Override
        public Entry get(String key) {
            if (key.startsWith("assets://")) {
                try {
                    // indexOf returns -1 when "&w=" is absent, and then the whole rest of the key
                    // is used.
                    int end = key.indexOf("&w=");
                    InputStream stream = DictApplication.getInstance().getAssets().open("index_page/" + key.substring("assets://".length(), end > 0 ? end : key.length()));

                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    byte[] b = new byte[1024];
                    int count = -1;
                    while (( count = stream.read(b)) != -1) {
                        bos.write(b, 0, count);
                    }
                    stream.close();

                    byte[] pd = bos.toByteArray();

                    Entry entry = newEntry(pd);
                    bos.close();
                    return entry;
                } catch (Exception ignored) {
                }
            }
            // Reached for ordinary keys, and also when opening or reading an asset failed.
            String[] columns = { "data" };
            String selection = "url = ?";
            String[] selectionArgs = { key };
            Cursor cursor = null;
            Entry entry = null;
            try {
                cursor = this.getReadableDatabase().query("images", columns,
                        selection, selectionArgs, null, null, null);
                // url is the primary key, so at most one row matches. A miss or any query error
                // leaves entry null, which Volley treats as a cache miss.
                if (cursor.moveToFirst()) {
                    entry = newEntry(cursor.getBlob(0));
                }
            } catch (Throwable e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return entry;
        }

        @Override
        public void put(String key, Entry entry) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", key);
            contentValues.put("data", entry.data);
            try {
                // Because of the primary key, replace inserts a new row or overwrites the existing
                // one for this url.
                this.getWritableDatabase().replace("images", "url",
                        contentValues);
            } catch (Exception e) {
                try {
                    // If the write fails, any older row for the key is deleted so that stale bytes
                    // are not served later. A failure here is ignored as well.
                    this.getWritableDatabase().delete("images", "url = ?",
                            new String[] { key });
                } catch (Exception e2) {
                }
            }
        }

        /**
         * Nothing to prepare here, because the helper opens the database on the first
         * getReadableDatabase or getWritableDatabase call.
         */
        @Override
        public void initialize() {
        }

        /**
         * No-op, since entries have no stored expiry and get gives them fresh lifetimes on every
         * read.
         */
        @Override
        public void invalidate(String key, boolean fullExpire) {
            // ignore
        }

        @Override
        public void remove(String key) {
            String selection = "url = ?";
            String[] selectionArgs = { key };
            try {
                this.getWritableDatabase().delete("images", selection,
                        selectionArgs);
            } catch (Exception e) {
            }
            // no other data store, don't need to remove info from
            // other structs, otherwise we should
        }

        @Override
        public void clear() {
            try {
                // A null where clause removes every row but keeps the table.
                this.getWritableDatabase().delete("images", null, null);
            } catch (Exception e) {
            }
            // no other data store, don't need to remove info from
            // other structs, otherwise we should
        }

        /**
         * Hands clear() to a UserTask, whose doInBackground runs the delete after execute().
         */
        public void clearInBackground() {
            UserTask<Void, Void, Void> clearTask = new UserTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    YDImageDbCache.this.clear();
                    return null;
                }
            };
            clearTask.execute();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key on url gives one row per URL, which put's replace relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS images (url TEXT, data BLOB, PRIMARY KEY (url))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every cached image and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS images");
            onCreate(db);
        }
    }

    @Override
    public void stop() {
        // Closes the shared helper and nulls the field before the dispatchers are stopped.
        if (dbCache != null) {
            dbCache.close();
            dbCache = null;
        }
        super.stop();
    }
}
