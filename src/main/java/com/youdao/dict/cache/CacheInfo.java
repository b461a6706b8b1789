/*
 * Immutable record of one cache entry: its URL key, its stored size, and the creation time used
 * for expiry and cleaning order. Equality covers all three fields, so a manager can tell whether
 * hitCache changed an entry.
 */
package com.youdao.dict.cache;

import java.text.DateFormat;
import java.util.Date;

/**
 * 资源缓存信息
 * 
 * @see CacheManager#get(String)
 * @see CacheManager#put(String, Object)
 */
public final class CacheInfo {

    /**
     * @param url
     *            资源标识符
     * @param size
     *            资源大小
     * @param create
     *            资源创建时间
     */
    public CacheInfo(String url, int size, long create) {
        this.url = url;
        this.size = size;
        this.create = create;
    }

    /**
     * 资源标识符，用于标识、唯一定位缓存资源
     */
    public final String url;

    /**
     * 资源的实际缓存大小, 由CacheManager实现决定，可能不是数据的原始大小
     * 
     * @see CacheManager#put(String, Object)
     */
    public final int size;

    /**
     * 资源创建时间，用于决定是否需要重新加载, 由CacheManager实现决定， 可能不是数据的原始创建时间
     * 
     * @see CacheManager#put(String, Object)
     */
    public final long create;

    @Override
    public boolean equals(Object o) {
        // Comparing hash codes first is a quick reject; the field checks below decide the result.
        if (o instanceof CacheInfo && o.hashCode() == this.hashCode()) {
            CacheInfo c = (CacheInfo) o;
            return c.size == this.size && c.create == this.create
                    && c.url.equals(this.url);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Size is shifted into the upper half, and only the low 32 bits of create are kept.
        // Example: url hash 0, size 1 and create 5 give 0x10000 ^ 5 = 65541.
        return this.url.hashCode() ^ (this.size << 16)
                ^ (int) (this.create);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Cache: ");
        sb.append("url=").append(this.url);
        sb.append(", size=").append(this.size);
        sb.append(", create=").append(
                DATE_FORMAT.format(new Date(this.create)));
        return sb.toString();
    }

    private static final DateFormat DATE_FORMAT = DateFormat
            .getDateTimeInstance();
}
