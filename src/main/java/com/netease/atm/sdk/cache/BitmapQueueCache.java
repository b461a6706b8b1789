/*
 * Keeps bitmaps in memory under string keys as one shared instance. A HashMap holds the bitmaps
 * and a queue holds their keys from least to most recently used. put skips keys already present
 * and bitmaps over the single-size limit, then evicts the oldest key when the count or the KB
 * total is over its cap; get moves a hit key to the queue's tail. Every access to the map, queue
 * and total locks on the map object. canRecycle returns false, so removed bitmaps are only dropped
 * from the cache and clear only requests garbage collection.
 */
package com.netease.atm.sdk.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.atm.sdk.util.SDKUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BitmapQueueCache {
    /**
     * bitmap缓存的数量上限
     */
    private final static int BITMAP_CATCH_MAX_COUNT = 30;
    /**
     * bitmap缓存的大小上限 单位KB
     */
    private final static int BITMAP_CACHE_MAX_SIZE = 1024 * 10;

    /**
     * bitmap 单个的最大值 单位KB
     */
    private final static int BITMAP_CACHE_SINGLE_LIMIT_SIZE = 1000;

    private final static String TAG = "ATM.SDK.BitmapQueueCache";

    private static BitmapQueueCache instance;


    //这个值用于开关 这个缓存的功能
    private static boolean open = true;

    private Map<String, Bitmap> mBitmapCatch;

    /**
     * Keys in use order: the head is the least recently used and is taken first on eviction, and
     * each key here also keys the map.
     */
    private BlockingQueue<String> mBitmapKeyQueue;
    /**
     * 当前缓存的总大小
     */
    private int totalSize = 0;
    
    /**
     * Bitmap count the cache must still hold after an eviction before the evicted bitmap may be
     * recycled, and the count clear keeps; it starts at the 30-entry cap and can only grow.
     */
    private int minCountForRecycle = BITMAP_CATCH_MAX_COUNT;

    private BitmapQueueCache() {
        resetCache();
    }

    /**
     * Returns false, so recycle never calls Bitmap.recycle and clear skips its whole eviction
     * step.
     */
    private boolean canRecycle() {
        return false;
    }

    private void recycle(Bitmap bitmap){
        if(canRecycle() && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    
    /**
     * Takes the larger of the page size and the current value, so the threshold never drops: 20
     * leaves 30 as it is, while 40 raises it to 40.
     */
    public void updateMinCountForRecycle(int pageSize){
        minCountForRecycle = Math.max(pageSize, minCountForRecycle);
        Log.d(TAG, "minCountForRecycle=" + minCountForRecycle);
    }

    private void resetCache() {
        mBitmapCatch = new HashMap<String, Bitmap>();
        mBitmapKeyQueue = new LinkedBlockingQueue<String>();
    }

    public static synchronized BitmapQueueCache getInstance() {
        if (instance == null) {
            instance = new BitmapQueueCache();
        }
        return instance;
    }
    public void put(String keyPut, Bitmap bitmapPut) {
        if(open && null != bitmapPut){
            synchronized (mBitmapCatch) {
                if(null == mBitmapCatch.get(keyPut)){
                    // Size in KB by integer division: 400 rows of 1600 bytes is 640000 / 1024 =
                    // 625 KB, which fits under the 1000 KB single limit.
                    int sizePut = bitmapPut.getRowBytes() * bitmapPut.getHeight() / 1024;
                    if(sizePut > BITMAP_CACHE_SINGLE_LIMIT_SIZE){
                        Log.e(TAG, "bitmap cannot cache: sizePut=" + sizePut);
                    }else{
                        mBitmapCatch.put(keyPut, bitmapPut);
                        mBitmapKeyQueue.add(keyPut);
                        int sizeDel = 0;
                        // Tested after the new entry is added but before its size joins totalSize,
                        // and at most one entry is evicted per call.
                        if (mBitmapCatch.size() > BITMAP_CATCH_MAX_COUNT || totalSize > BITMAP_CACHE_MAX_SIZE) {
                            try {
                                // The queue holds at least the key just added, so take returns at
                                // once instead of blocking while the lock is held.
                                String keyTemp = mBitmapKeyQueue.take();
                                Bitmap bitmapTemp = mBitmapCatch.remove(keyTemp);
                                if(null != bitmapTemp){
                                    sizeDel = bitmapTemp.getRowBytes() * bitmapTemp.getHeight() / 1024;
                                    if(mBitmapCatch.size() >= minCountForRecycle){
                                        recycle(bitmapTemp);
                                    }
                                } else {
                                    Log.e(TAG, "remove bitmapTemp is null " + keyTemp);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        totalSize = totalSize + sizePut - sizeDel;
                    }
                }

            }
        }
    }


    public Bitmap get(String keyGet) {
        Bitmap bitmap = null;
        if(!open) {
            return null;
        } else {
            synchronized (mBitmapCatch) {
                bitmap = mBitmapCatch.get(keyGet);
                if(null != bitmap){
                    // A hit moves to the tail of the queue and becomes the last in line for
                    // eviction; a miss leaves the order unchanged.
                    mBitmapKeyQueue.remove(keyGet);
                    mBitmapKeyQueue.add(keyGet);
                }
            }
            return bitmap;
        }
    }

    /**
     * Recomputes the total from the cached bitmaps instead of reading totalSize; bytes are summed
     * first and divided once, so two 600-byte bitmaps give 1200 / 1024 = 1 KB rather than 0.
     */
    public int size () {
        synchronized (mBitmapCatch) {
            int tempSize = 0;
            for(String keyGet : mBitmapKeyQueue) {
                Bitmap bitmap = mBitmapCatch.get(keyGet);
                if (null != bitmap){
                    tempSize += bitmap.getRowBytes() * bitmap.getHeight() ;
                }
            }
            return tempSize / 1024;
        }
    }

    /**
     * 将超过中间阀值的部分放到临时map，并在清除后回收bitmap
     * @param sleepTime 延迟回收的时间
     */
    public void clear (long sleepTime) {
        System.gc();
        System.gc();
        if(canRecycle()){
            synchronized (mBitmapCatch) {
                Map<String, Bitmap> clearBitmapCatch = new HashMap<String, Bitmap>();
                // Moves the oldest entries out until only minCountForRecycle keys remain; with 35
                // keys and a threshold of 30, the five least recently used go to the temporary
                // map.
                while (mBitmapKeyQueue.size() > minCountForRecycle) {
                    try {
                        String keyTemp = mBitmapKeyQueue.take();
                        Bitmap bitmapTemp = mBitmapCatch.remove(keyTemp);
                        if(null != bitmapTemp){
                            clearBitmapCatch.put(keyTemp, bitmapTemp);
                        } else {
                            Log.e(TAG, "clear ready bitmap is null " + keyTemp);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                new ClearTask(sleepTime, clearBitmapCatch).execute();
                totalSize = mBitmapKeyQueue.size();
            }
        }
    }

    /**
     * 清除所有bitmap的引用
     */
    public void clearAll(){
        synchronized (mBitmapCatch) {
            clearInn(mBitmapCatch);
            mBitmapKeyQueue.clear();
            totalSize = 0;
        }
    }

    /**
     * Takes the cache lock even when called from ClearTask's background thread, so recycling does
     * not overlap put, get or size; garbage collection is requested after the lock is released.
     */
    private void clearInn(Map<String, Bitmap> clearBitmapCatch){
        synchronized (mBitmapCatch) {
            for(String keyTemp : clearBitmapCatch.keySet()) {
                Bitmap bitmapTemp = clearBitmapCatch.get(keyTemp);
                if(null != bitmapTemp){
                    recycle(bitmapTemp);
                }else{
                    Log.e(TAG, "clear no bitmap! " +
                            "isNull=" + (bitmapTemp == null) +
                            " isRecycled=" + (bitmapTemp == null ? null : bitmapTemp.isRecycled())
                            + " " + keyTemp);
                }
            }
            clearBitmapCatch.clear();
        }
        System.gc();
        System.gc();
    }

    class ClearTask extends AsyncTask<Void, Void, Void>{
        private long sleepTime = 5000;
        private Map<String, Bitmap> clearBitmapCatch;

        public ClearTask(long sleepTime, Map<String, Bitmap> bitmapCatch) {
            super();
            this.sleepTime = sleepTime;
            this.clearBitmapCatch = bitmapCatch;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SDKUtil.sleepNoInterrupt(sleepTime);
                clearInn(clearBitmapCatch);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
