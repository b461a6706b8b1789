/*
 * Wraps Volley's ImageLoader so that callers can stop and restart the queue it was built with. The
 * Context constructor pairs a new, started YDDbCacheQueue with YDImageCache.getInstance().
 */
package com.youdao.mdict.imageloader;

import android.content.Context;

import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.ImageLoader;

public class YDImageLoader extends ImageLoader {

    private RequestQueue mRequestQueue = null;
    public YDImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        mRequestQueue = queue;
    }

    public YDImageLoader(Context ct) {
        this(YDDbCacheQueue.newInstance(ct),
                YDImageCache.getInstance());
    }

    public void stopProcessingQueue() {
        mRequestQueue.stop();
    }

    public void startProcessingQueue() {
        mRequestQueue.start();
    }
}
