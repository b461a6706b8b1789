/*
 * Preload item whose priority starts as the creation time and is refreshed to the current time on
 * each proxy-URL lookup, so older items compare lower than recently used ones.
 */
package com.youdao.dict.ijkplayer.cache;

/**
 * 自带LRU功能
 * 访问时更新priority时间戳到最新
 */
public class LruPreloadItem extends PreloadItem {
    public LruPreloadItem(String url) {
        super(url, System.currentTimeMillis());
    }

    @Override
    public String getProxyUrl() {

        updatePriority();

        return super.getProxyUrl();
    }

    public void updatePriority() {
        setPriority(System.currentTimeMillis());
    }
}
