// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.FetchImageTask: downloads one image in the background into
// <cache dir>/ysdk_images/<md5 of url>.jpg, then reports the path or the error on the main thread.
package com.youdao.ysdk.network;

import android.os.AsyncTask;

import com.youdao.ysdk.YSDK;

import java.io.File;

import okio.ByteString;

public class FetchImageTask extends AsyncTask<Void, Void, Object> {

    private final Downloader mDownloader;
    private final String mUrl;
    private final Object mTag;
    private final FetchImage.Callback mCallback;

    public FetchImageTask(Downloader downloader, String url, Object tag, FetchImage.Callback callback) {
        mDownloader = downloader;
        mUrl = url;
        mTag = tag;
        mCallback = callback;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            File dir = new File(YSDK.getCacheDir(), "ysdk_images");
            dir.mkdirs();
            File file = new File(dir, ByteString.encodeUtf8(mUrl).md5().hex() + ".jpg");
            mDownloader.download(mUrl, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mCallback == null) {
            return;
        }
        if (result instanceof Exception) {
            mCallback.onError((Exception) result, mTag);
        } else {
            mCallback.onSuccess((String) result, mTag);
        }
    }
}
