/*
 * Describes one cached media resource keyed by its URL: it finds the cache files, reports how much
 * is buffered and gives the proxy URL to play or preload through. Items are ordered by a numeric
 * priority and are equal by URL, even to a plain string. needPreload asks MediaCacheManager until
 * the answer turns false, then keeps false.
 */
package com.youdao.dict.ijkplayer.cache;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheException;
import com.danikula.videocache.file.FileCache;

import java.io.File;

/**
 * 集成List元素
 * 封装缓存操作
 */
public class PreloadItem implements Comparable<PreloadItem> {

    // 缓存的唯一标识
    private String mUrl;

    private File mCacheFile;

    private File mCompleteFile;

    // 资源全部内容的长度
    private long mTotalSize;

    private long mPriority;

    private boolean mNeedPreloadCache = true;

    public PreloadItem(String url, long priority) {

        this.mUrl = url;
        this.mPriority = priority;
        // Both files are resolved up front; if FileCache cannot be built, the cache file falls
        // back to the complete file so the length checks still work.
        this.mCompleteFile = CacheProxy.getCacheFile(mUrl);
        try {
            mCacheFile = new FileCache(mCompleteFile).getFile();
        } catch (ProxyCacheException e) {
            mCacheFile = mCompleteFile;
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public long getPriority() {
        return mPriority;
    }

    public void setPriority(long priority) {
        this.mPriority = priority;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    /**
     * 已缓存内容的大小
     *
     * @return
     */
    public long getBufferedSize() {

        // Taking the longer file covers both the in-progress and the complete file, and a missing
        // file has length zero.
        return Math.max(mCacheFile.length(), mCompleteFile.length());
    }

    @Override
    public int compareTo(PreloadItem another) {
        // A null argument makes this item compare greater, returning 1. Otherwise priority
        // decides, so 100 against 200 gives -1.
        int result = 1;
        if (another != null) {
            long value = getPriority();
            long anotherValue = another.getPriority();
            if (value < anotherValue) {
                result = -1;
            } else if (value == anotherValue) {
                result = 0;
            }
        }
        return result;
    }

    public String getProxyUrl() {
        return CacheProxy.getProxyServer().getProxyUrl(mUrl);
    }

    @Override
    public String toString() {
        return String.format("url: %s, proxy:%s", mUrl, getProxyUrl());
    }

    @Override
    public boolean equals(Object o) {
        // Matches a PreloadItem or a CharSequence with the same URL, so a list of items can be
        // searched with a URL string.
        return this == o ? true : (o instanceof PreloadItem) ? TextUtils.equals(mUrl, ((PreloadItem) o).mUrl) : (o instanceof CharSequence) ? TextUtils.equals(mUrl, (CharSequence) o) : false;
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }

    /**
     * 是否需要预缓存
     * @return 已无需预缓存 返回false 还需要返回true
     */
    public boolean needPreload() {

        if (mNeedPreloadCache) {
            mNeedPreloadCache = MediaCacheManager.needPreload(this);
            return mNeedPreloadCache;
        } else {
            return mNeedPreloadCache;
        }
    }
}
