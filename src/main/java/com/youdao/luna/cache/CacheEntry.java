/*
 * Holds one cached string, the DueTimer that tags its lifetime, and an optional original key.
 */
package com.youdao.luna.cache;

/**
 * 缓存的数值，由于缓存的时间有可能会变，因此使用时间的类型做区分
 */
public class CacheEntry {

    private String data;
    private DueTimer dueTimer;

    private String originKey;

    private CacheEntry(String data, DueTimer dueTimer) {
        this.data = data;
        this.dueTimer = dueTimer;
    }

    public CacheEntry(String data) {
        this(data, DueTimer.NEVER);
    }

    public void setDueTimer(DueTimer dueTimer) {
        this.dueTimer = dueTimer;
    }

    /**
     * Returns the timer's code as a string, for example "-4" for the default NEVER.
     */
    public String getDueTime() {
        return dueTimer.getTimeString();
    }

    public String getData() {
        return data;
    }

    public String getOriginKey() {
        return originKey;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }
}
