/*
 * Stores values under URL keys by pairing a CacheInfoManager, which records each entry's size and
 * creation time, with subclass hooks that save, load and delete the data itself. Each of get, put
 * and remove takes a per-URL lock, so work on one key is serialised while different keys can
 * proceed in parallel. Through hitCache, subclasses can reject or rewrite an entry's info on each
 * read. Through notifyChanged they can react to changes in total size and count. After close, all
 * three operations return null or false without touching storage.
 */
package com.youdao.dict.cache;

import com.youdao.dict.cache.utils.DefaultLockManager;
import com.youdao.dict.cache.utils.LockManager;

/**
 * Manager system resource caches
 * 
 * @param <E>
 *            Cache objects type
 */
public abstract class AbstractCacheManager<E> implements CacheManager<E> {

    private static final String TAG = AbstractCacheManager.class
            .getSimpleName();

    protected final CacheInfoManager cacheInfoManager;

    /**
     * The lock manager is created here rather than passed in, so every instance has its own
     * per-URL locks.
     */
    public AbstractCacheManager(CacheInfoManager infoManager) {
        this.cacheInfoManager = infoManager;
        this.lockManager = new DefaultLockManager<String>();
    }

    public int getSize() {
        return this.cacheInfoManager.getSize();
    }

    public int getCount() {
        return this.cacheInfoManager.getCount();
    }

    @Override
    public E get(String url) {
        if (this.closed) {
                return null;
        }
        
        this.lockManager.lock(url);
        try {

            CacheInfo oci = this.cacheInfoManager.query(url);
            if (oci == null) {
                    return null;
            }

            // A null from hitCache means the entry must not be served, so both its data and its
            // info row are dropped; a different object means the info should be stored in its
            // place.
            CacheInfo ci = this.hitCache(oci);
            if (ci == null) {
                this.deleteData(url);
                this.cacheInfoManager.delete(oci);
                return null;
            }

            // The info table keys rows by URL, so the old row is deleted before the replacement is
            // inserted.
            if (!ci.equals(oci)) {
                this.cacheInfoManager.delete(oci);
                this.cacheInfoManager.insert(ci);
            }

            @SuppressWarnings("unchecked")
            E val = this.retrieveData(url);
            if (val != null) {
                return val;
            }

            // Info that points at no data is dropped, so later lookups miss at once instead of
            // querying the data store again.
            this.cacheInfoManager.delete(ci);
            return null;

        } finally {
            this.lockManager.unlock(url);
        }
    }

    @Override
    public boolean put(String url, E val) {
        if (this.closed) {
                return false;
        }
        // Totals are read before the lock so that notifyChanged can compare the state before and
        // after this put.
        int oldSize = this.cacheInfoManager.getSize();
        int oldCount = this.cacheInfoManager.getCount();
        boolean result = true, exists = false;
        this.lockManager.lock(url);
        try {
            // clean cache if exists
            CacheInfo ci = this.cacheInfoManager.query(url);
            // Any existing entry is removed first, so a put replaces rather than adds.
            if (ci != null){
            	this.deleteData(ci.url);
                this.cacheInfoManager.delete(ci);
                exists = true;
            }
            int bytes = this.saveData(url, val);
            // saveData reports the stored size; a negative count means failure and nothing is
            // recorded, while zero still counts as success.
            result = bytes >= 0;
            if (result) {
                ci = new CacheInfo(url, bytes, System.currentTimeMillis());
                result = this.cacheInfoManager.insert(ci);
                // If the info row cannot be written, the saved data is deleted so that no data is
                // left without info.
                if (!result) {
                    this.deleteData(url);
                }
            }
            // The hook also runs when the old entry was removed but the new one failed, since the
            // totals changed either way.
            if (exists || result) {
                this.notifyChanged(oldSize, this.cacheInfoManager.getSize(),
                        oldCount, this.cacheInfoManager.getCount());
            }
            return result;
        } finally {
            this.lockManager.unlock(url);
        }
    }

    @Override
    public boolean remove(String url) {
        if (this.closed) {
                return false;
        }
        this.lockManager.lock(url);
        try {
            CacheInfo ci = this.cacheInfoManager.query(url);
            if (ci == null)
                return false;
            int oldSize = this.cacheInfoManager.getSize();
            int oldCount = this.cacheInfoManager.getCount();
            this.deleteData(url);
            this.cacheInfoManager.delete(ci);
            this.notifyChanged(oldSize, this.cacheInfoManager.getSize(),
                    oldCount, this.cacheInfoManager.getCount());
            return true;
        } finally {
            this.lockManager.unlock(url);
        }
    }

    @Override
    public void close() {
        this.cacheInfoManager.close();
        this.closed = true;
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public String toString() {
        return "AbstractCache, size=" + this.getSize() + ", count="
                + this.getCount() + "\n\tcacheInfoManager: "
                + this.cacheInfoManager;
    }

    /**
     * The default hook serves every entry unchanged; an override that returns null or a new
     * CacheInfo drives the deletion or replacement in get.
     */
    protected CacheInfo hitCache(CacheInfo ci) {
        return ci;
    }

    protected abstract void deleteData(String url);

    protected abstract E retrieveData(String url);

    /**
     * Must return the stored size in bytes, or a negative number when saving fails.
     */
    protected abstract int saveData(String url, E val);

    public abstract void notifyChanged(int oldSize, int newSize, int oldCount,
            int newCount);

    private final LockManager<String> lockManager;
    private boolean closed;

}
