/*
 * Stores string entries in a disk LRU cache of at most 50 MB under external storage, reached
 * through one lazily built shared instance. Each entry holds three values: slot 0 is a due-time
 * string, slot 1 is the data and slot 2 is the caller's original key. The disk key is derived from
 * the caller's key by getSaveRealKey. getCache, putCache, clear and clearAll are synchronized on
 * the instance, and every public operation first calls check(), which turns a failed open into an
 * IOException. Once-timer entries are removed as they are read, and clear() drops expired
 * custom-time entries along with those matching the given timer.
 */
package com.youdao.luna.cache;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.youdao.luna.cache.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class YDDataCache implements ICache {
    private final static String TAG = "YDDataCache";
    /**
     * This is 52,428,800 bytes, the size limit passed to DiskLruCache.open.
     */
    private final int MAX_SIZE = 50 * 1024 * 1024; //50M
    @Nullable
    private DiskLruCache diskLruCache;
    private final File dir;
    /**
     * Read only in the constructor, so initVersion must run before the first getInstance to affect
     * the opened cache.
     */
    private static int version = 1;
    /**
     * Value count per entry, matching slots 0 to 2 as written by putCache.
     */
    private static final int MAX_INDEX = 3;

    private static volatile YDDataCache sYdDataCache;

    private YDDataCache() {
        dir = new File(Environment.getExternalStorageDirectory(), "/Youdao/Dict/YDCache");
        try {
            diskLruCache = DiskLruCache.open(dir, version, MAX_INDEX, MAX_SIZE);
        } catch (IOException e) {
            Log.e(TAG, "init io error: " + e.toString());
        }
    }

    /**
     * Uses double-checked locking, and the volatile field makes the built cache visible to other
     * threads once it is assigned.
     */
    public static YDDataCache getInstance() {
        if (sYdDataCache == null) {
            synchronized (YDDataCache.class) {
                if (sYdDataCache == null) {
                    sYdDataCache = new YDDataCache();
                }
            }
        }
        return sYdDataCache;
    }

    @Nullable
    @Override
    public synchronized CacheEntry getCache(String originKey) throws IOException {
        if (check()) {
            assert diskLruCache != null;
            DiskLruCache.Snapshot snapshot = diskLruCache.get(getSaveRealKey(originKey));
            if (snapshot != null) {
                String dueTimeStr = snapshot.getString(0);
                DueTimer dueTimer = DueTimer.getByTime(dueTimeStr);
                String contentStr = snapshot.getString(1);
                String oriKey = snapshot.getString(2);
                // Once entries are removed right after their values are read, so a second getCache
                // for the same key returns null.
                if (DueTimer.Once == dueTimer) {
                    delete(originKey);
                }
                CacheEntry entry = new CacheEntry(contentStr);
                entry.setDueTimer(dueTimer);
                entry.setOriginKey(oriKey);
                return entry;
            }
        }
        return null;
    }

    @Override
    public synchronized void putCache(String originKey, CacheEntry cache) throws IOException {
        if (check()) {
            assert diskLruCache != null;
            String desKey = getSaveRealKey(originKey);
            DiskLruCache.Editor editor = diskLruCache.edit(desKey);
            editor.set(0, cache.getDueTime());
            editor.set(1, cache.getData());
            // Slot 2 is only filled from originKey when the entry has no origin key of its own.
            if (cache.getOriginKey() == null) {
                editor.set(2, originKey);
            }
            editor.commit();
        }
    }

    private String getSaveRealKey(String originKey) {
        return Util.getMD5ForString(originKey);
    }

    @Override
    public synchronized void clear(DueTimer dueTimer) throws IOException {
        if (check()) {
            assert diskLruCache != null;
            for (String key : diskLruCache.getCloneKeys()) { //use the clone keys to remove, or it will exception
                DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
                if (snapshot != null) {
                    String dueTimeStr = snapshot.getString(0);
                    DueTimer entryTimer = DueTimer.getByTime(dueTimeStr);
                    // Expired custom-time entries are removed whatever timer was requested, while
                    // any other entry is removed only when its timer equals dueTimer.
                    if (entryTimer == DueTimer.CustomTime) {
                        long now = System.currentTimeMillis();
                        if (entryTimer.getTime() < now) {
                            diskLruCache.remove(key);
                        }
                    } else {
                        if (entryTimer == dueTimer) {
                            diskLruCache.remove(key);
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized void clearAll() throws IOException {
        if (check()) {
            assert diskLruCache != null;
            for (String key : diskLruCache.getCloneKeys()) { //use the clone keys to remove, or it will exception
                diskLruCache.remove(key);
            }
        }
    }

    @Override
    public void delete(String originKey) throws IOException {
        if (check()) {
            assert diskLruCache != null;
            diskLruCache.remove(getSaveRealKey(originKey));
        }
    }

    /**
     * Throws instead of returning false, so a caller's if (check()) only acts as a guard and this
     * method never yields false.
     */
    private boolean check() throws IOException {
        if (diskLruCache == null) {
            throw new IOException("diskcache open failed");
        }
        return true;
    }

    public static void initVersion(int version) {
        YDDataCache.version = version;
        if (sYdDataCache != null) {
        }
    }
}
