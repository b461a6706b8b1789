/*
 * Keeps decoded bitmaps for Volley's ImageLoader in an LRU memory cache keyed by URL, shared by
 * one lazily created instance. The constructor sizes the cache from the heap, so each bitmap costs
 * weight units rather than a fixed slot.
 */
package com.youdao.mdict.imageloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class YDImageCache implements ImageLoader.ImageCache {

    private static final int MAX_CACHE_NUM = 32;

    public static LruCache<String, Bitmap> mMemoryCache = null;

    private static int mImageMaxSize;

    public static final YDImageCache getInstance() {
        return YDImageCacheHolder.INSTANCE;
    }

    private YDImageCache() {
        int memoryClass = (int) Runtime.getRuntime().maxMemory();
        // One weight unit is a 128th of the heap; a 64 MB heap gives 524,288 bytes.
        mImageMaxSize = memoryClass / 8 / 16;
        if (mMemoryCache == null) {
            // The limit of 32 is counted in units from sizeOf, not in bytes or bitmaps.
            mMemoryCache = new LruCache<String, Bitmap>(MAX_CACHE_NUM) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    int cache = 1;
                    // getByteCount needs API 12, so on older releases every bitmap weighs one
                    // unit.
                    if (Build.VERSION.SDK_INT >= 12) {
                        int bitmapSize = bitmap.getByteCount();
                        if (bitmapSize > mImageMaxSize) {
                            // A 1,200,000-byte bitmap with 524,288-byte units gives 2 + 1 = 3
                            // units.
                            cache = (bitmapSize / mImageMaxSize) + 1;
                        }
                    }
                    return cache;
                }
            };
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mMemoryCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // The first bitmap stored for a URL is kept, and this lookup also marks it recently used.
        Bitmap momeryBitmap = getBitmap(url);
        if (momeryBitmap == null) {
            mMemoryCache.put(url, bitmap);
        }
    }

    private static class YDImageCacheHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation builds the instance only once.
         */
        private static final YDImageCache INSTANCE = new YDImageCache();
    }

}
