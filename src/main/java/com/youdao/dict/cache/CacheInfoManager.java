/*
 * Stores CacheInfo records by URL, keeps their total size and count, and returns cursors over all
 * records ordered by creation time or by size.
 */
package com.youdao.dict.cache;

import com.youdao.dict.cache.utils.DataCursor;

public interface CacheInfoManager {

    public abstract boolean insert(CacheInfo cacheInfo);

    public abstract boolean delete(CacheInfo cacheInfo);

    public abstract CacheInfo query(String url);

    public abstract int getCount();

    public abstract int getSize();

    public abstract DataCursor<CacheInfo> iteratorByCreate();

    public abstract DataCursor<CacheInfo> iteratorBySize();

    public abstract String getName();

    /**
     * 关闭服务
     */
    public abstract void close();

}
