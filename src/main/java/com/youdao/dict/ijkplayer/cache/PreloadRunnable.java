/*
 * Warms the cache for one item by reading its proxy URL from the offset already buffered and
 * discarding the bytes. It runs only on Wi-Fi, checked before and after opening the connection,
 * and stops once the item no longer needs preloading or the stream ends. Any failure is logged and
 * ends the run without being rethrown.
 */
package com.youdao.dict.ijkplayer.cache;

import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PreloadRunnable implements Runnable {
    /**
     * Signals that the Wi-Fi check failed, and is caught by the general handler in run like any
     * other error.
     */
    private static class IllegalNetworkException extends Exception {
        public IllegalNetworkException() {
        }

        public IllegalNetworkException(String detailMessage) {
            super(detailMessage);
        }

        public IllegalNetworkException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public IllegalNetworkException(Throwable throwable) {
            super(throwable);
        }

    }

    private PreloadItem mData;

    private boolean mStop = false;

    private MediaCacheManager.PreloadListener mPreloadListener;

    public PreloadRunnable(PreloadItem data) {
        this.mData = data;
    }

    public PreloadItem getPreloadItem() {
        return mData;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        byte[] bytes = new byte[4096];

        try {
            checkNetwork();

            URL url = new URL(mData.getProxyUrl());
            URLConnection conn = url.openConnection();
            checkNetwork();

            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // An open-ended range resumes after the cached data, so 5000 buffered bytes gives
            // "bytes=5000-".
            conn.setRequestProperty("Range", String.format("bytes=%s-", mData.getBufferedSize()));
            conn.setConnectTimeout(10 * 1000);

            // 从请求对象中获得输入流
            inputStream = conn.getInputStream();
            // The content length is -1 when unknown, and then the stored total size is left
            // unchanged.
            long totalSize = conn.getContentLength();
            if (totalSize != -1) {
                mData.setTotalSize(totalSize);
            }

            // needPreload is checked on each pass, so reading stops as soon as MediaCacheManager
            // reports that enough is cached.
            while (mData.needPreload() && inputStream.read(bytes) != -1) {
                if (inputStream.read(bytes) == -1)
                    break;
            }

            return;

        } catch(Exception e) {
            Log.w(String.format("Failed while reading bytes from %s", mData.getUrl()), e);
        } finally {
            // The stream is closed on success and on failure, and errors from close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }


    /**
     * 检查网络
     *
     * @throws IllegalNetworkException
     */
    private void checkNetwork() throws IllegalNetworkException {
        if (!NetworkUtils.isConnectWifi(DictApplication.getInstance())) {
            throw new IllegalNetworkException("can't preload without wifi");
        }
    }

    @Override
    public String toString() {

        return mData.toString();
    }
}
