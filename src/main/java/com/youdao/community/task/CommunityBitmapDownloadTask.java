/*
 * An AsyncTask that downloads an image through a request queue and saves it as a PNG in an
 * external storage cache directory. The file is named by the MD5 of the url. The background step
 * blocks on a future for up to 30 seconds. It records any failure in a field, which onPostExecute
 * reads on the main thread to call Completion with either the saved path or the error.
 */
package com.youdao.community.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.ImageRequest;
import com.youdao.ydvolley.toolbox.RequestFuture;
import com.youdao.mdict.tools.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CommunityBitmapDownloadTask extends AsyncTask<Void, Void, String> {
    private static final int TIME_OUT = 30 * 1000;
    /**
     * Evaluated once at class initialization, so later changes to external storage are not picked
     * up.
     */
    private static final String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imagesCache";

    private RequestQueue requestQueue;
    private String url;
    private Completion callback;
    /**
     * Written by doInBackground and read later in onPostExecute; the failure is passed between the
     * two phases only through this field.
     */
    private Exception exception;

    public CommunityBitmapDownloadTask(RequestQueue requestQueue, String url, Completion callback) {
        this.requestQueue = requestQueue;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... params) {
        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // The future serves as both listener and error listener, so get() either returns the
        // bitmap or throws ExecutionException. Maximum width and height of 0 ask for the image
        // without downscaling. RGB_565 decodes it with no alpha.
        ImageRequest request = new ImageRequest(url, future, 0, 0, Bitmap.Config.RGB_565, future);
        requestQueue.add(request);

        Bitmap bitmap = null;
        FileOutputStream out = null;

        // The same url always maps to the same file, so downloading it again overwrites the
        // earlier copy.
        File fileName = new File(getImageFilePath(url));
        try {
            // Blocks for up to TIME_OUT milliseconds; if no result arrives in time, get throws
            // TimeoutException.
            bitmap = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
            fileName.getParentFile().mkdirs();
            out = new FileOutputStream(fileName);
            // PNG is lossless, so the quality value of 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            return fileName.getPath();
        } catch (InterruptedException e) {
            exception = e;
        } catch (ExecutionException e) {
            exception = e;
        } catch (FileNotFoundException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        } catch (TimeoutException e) {
            exception = e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            // The bitmap is recycled on both success and failure, because only the file path
            // leaves this method.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(String loacalPath) {
        if (callback != null) {
            if (exception != null) {
                callback.onError(exception);
            } else if (TextUtils.isEmpty(loacalPath)) {
                callback.onError(new Exception("LoacalPath is empty"));
            } else {
                callback.onSuccess(url, loacalPath);
            }
        }
    }

    private String getImageFilePath(String url) {
        return IMAGE_CACHE_PATH + "/" + MD5Utils.getMD5ForString(url) + ".png";
    }

    public interface Completion {
        void onSuccess(String url, String localPath);

        void onError(Exception e);
    }
}
