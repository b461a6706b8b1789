/*
 * Adds expiry, optional refresh-on-read and a capacity limit to the generic cache. Expired entries
 * are treated as misses. A put that grows the total past capacity removes the oldest entries until
 * at most 85 percent of capacity remains. Cleaning runs under its own lock and removes entries
 * through the normal remove path.
 */
package com.youdao.dict.cache;

import com.youdao.dict.cache.utils.DataCursor;
import java.util.LinkedList;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Skeletal implementation for data cache
 * 
 * @see ByteArrayCacheManager
 * 
 * @param <E>
 *            Cache data objects
 */
public abstract class BaseCacheManager<E> extends AbstractCacheManager<E> {

    private static final String TAG = BaseCacheManager.class.getSimpleName();

    private long lifetime;

    private int cacheCapacity;

    private boolean hitSensitive;

    public BaseCacheManager(CacheInfoManager infoManager, long lifetime,
            int cacheCapacity, boolean hitSensitive) {
        super(infoManager);
        this.lifetime = lifetime;
        this.cacheCapacity = cacheCapacity;
        this.hitSensitive = hitSensitive;
    }

    public long lifetime() {
        return this.lifetime;
    }

    protected boolean isExpired(CacheInfo info) {
        long currentMillis = System.currentTimeMillis();
        // A lifetime of 0 or less disables expiry. Example: lifetime 60000, created 1000 and now
        // 70000 give 61000 < 70000, so the entry is expired; a creation time later than now also
        // counts as expired.
        return this.lifetime > 0
                && (info.create + this.lifetime < currentMillis || info.create > currentMillis);
    }

    @Override
    protected CacheInfo hitCache(CacheInfo ci) {
        if (this.isExpired(ci)) {
            return null;
        }
        // When hit sensitive, the returned info carries the current time, so get rewrites the row
        // and the entry's age restarts from this read.
        return this.hitSensitive ? new CacheInfo(ci.url, ci.size,
                System.currentTimeMillis()) : ci;
    }

    @Override
    public void notifyChanged(int oldSize, int newSize, int oldCount,
            int newCount) {
        // Only growth triggers cleaning, so the removals made by cleanCache itself never call it
        // again. Example: with capacity 1000, a put raising the size to 1001 cleans down to 850.
        if (this.cacheCapacity > 0 && oldSize < newSize
                && newSize > (int) (this.cacheCapacity * FULL_USEAGE)) {
            this.cleanCache((int) (this.cacheCapacity * OKAY_USEAGE), false);
        }
    }

    public boolean cleanUp() {
        return this.cleanCache(0, false);
    }

    public boolean forceClean() {
        return this.cleanCache(0, true);
    }

    protected boolean cleanCache(int amount, boolean isForced) {
        // tryLock lets a second cleaner give up at once with false instead of waiting; close takes
        // the same lock, so it waits for a running clean.
        if (this.isClosed() || !this.cleanLock.tryLock())
            return false;
        try {
            int size = this.cacheInfoManager.getSize();
            LinkedList<CacheInfo> removes = new LinkedList<CacheInfo>();
            DataCursor<CacheInfo> c = this.cacheInfoManager.iteratorByCreate();
            try {
                while (c.moveToNext()) {
                    CacheInfo ci = c.getData();
                    if (isForced) {
                        removes.addLast(ci);
                        size -= ci.size;
                        continue;
                    }

                    if (this.isExpired(ci)) {
                        removes.addLast(ci);
                        size -= ci.size;
                        continue;
                    }
                    // With amount 0, as from cleanUp, the scan stops at the first unexpired entry
                    // in creation order, so only the expired entries before it are removed.
                    if (amount <= 0 || size <= amount) {
                        break;
                    }
                    removes.addLast(ci);
                    size -= ci.size;
                }
            } finally {
                c.close();
            }

            // Removal happens after the cursor is closed, so the info table is not changed while
            // it is being read.
            for (CacheInfo ci : removes) {
                this.remove(ci.url);
            }
            return true;
        } finally {
            this.cleanLock.unlock();
        }
    }

    @Override
    public void close() {
        this.cleanLock.lock();
        try {
            super.close();
        } finally {
            this.cleanLock.unlock();
        }
    }

    private final ReentrantLock cleanLock = new ReentrantLock();

    private static final double FULL_USEAGE = 1;
    private static final double OKAY_USEAGE = 0.85;
}
