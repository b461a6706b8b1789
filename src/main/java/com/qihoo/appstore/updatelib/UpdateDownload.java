/*
 * Downloads one file over HTTP in an AsyncTask, writing it to a destination path while posting
 * progress notifications and listener callbacks. startDownload creates a fresh task only while the
 * static isDownloading flag is clear; startExcute sets the flag and onPostExecute clears it.
 * onPreExecute builds the client with 45-second timeouts, doInBackground streams the body through
 * handleDownload, which updates the notification and percentage per chunk, and a failed download
 * deletes the destination file. The notification label is a fixed app-store name when the URL
 * equals getAppStoreDownloadUrl, otherwise this app's label.
 */
package com.qihoo.appstore.updatelib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateDownload extends AsyncTask<Void, Void, Boolean> {
    private final static String Tag = "SimpleDownload";

    private final static int BUFFER_SIZE = 8192;

    private AndroidHttpClient mClient;

    /**
     * Shared by all instances, so at most one download runs at a time in the process.
     */
    private static boolean isDownloading = false;

    private String mUrl;

    private String mDestFilePath;

    private long mCurrent = 0;// 已经下载了的大小

    /**
     * Taken from Content-Length; stays 0 when the header is absent, which makes progress
     * indeterminate.
     */
    private long mTotal = 0;// apk大小

    private Context mContext;

    private DownloadListener mListener;

    private int mCurrentProgress = 0;

    private boolean isDownloadAppstore = false;

    /**
     * Last whole percentage shown, so the notification is rebuilt at most once per percent.
     */
    private int mLastProgress = 0;

    /**
     * 进度监听器
     */
    public interface DownloadListener {
        /**
         * 进度变化
         * @param percent
         */
        public void onProgressChanged(int percent);

        /**
         * 下载完成
         * @param success
         */
        public void onProgressFinished(boolean success);

        /**
         * 下载取消
         */
        public void onProgressCancled();
    }

    private UpdateDownload() {
    }

    public static boolean isDownloading() {
        return isDownloading;
    }

    /**
     * 开始下载
     * @param context
     * @param url
     * @param destFilePath
     * @param listener
     */
    public static void startDownload(Context context, String url,
                                     String destFilePath, DownloadListener listener) {
        // A call made while a download runs is dropped silently and its listener is never called.
        if (!isDownloading) {
            UpdateDownload mInstance = new UpdateDownload();
            mInstance.mCurrent = 0;
            mInstance.mListener = listener;
            mInstance.startExcute(context, url, destFilePath);
        }
    }

    /**
     * 开始下载
     * @param context
     * @param url
     * @param destFilePath
     */
    private void startExcute(Context context, String url, String destFilePath) {

        if (!isDownloading) {
            this.mContext = context;
            this.mUrl = url;
            this.mDestFilePath = destFilePath;
            // Case-insensitive match against the app-store download URL picks the notification
            // label.
            isDownloadAppstore = (UpdateAppManager.getInstance()
                    .getAppStoreDownloadUrl())
                    .equalsIgnoreCase(this.mUrl);
            isDownloading = true;
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread here and closed in doInBackground's finally block.
        mClient = AndroidHttpClient.newInstance(null, mContext);
        HttpParams localHttpParams = mClient.getParams();
        int i = 45000;
        HttpConnectionParams.setConnectionTimeout(localHttpParams, i);
        HttpConnectionParams.setSoTimeout(localHttpParams, i);
        HttpClientParams.setRedirecting(localHttpParams, true);
        // Total 0 shows an indeterminate progress notification before any bytes arrive.
        refreshProgressBar(0, 0);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpGet request = new HttpGet(mUrl);
        boolean suc = false;
        try {
            try {
                HttpResponse response = mClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Header contentLength = response
                            .getFirstHeader("Content-Length");
                    if (contentLength != null) {
                        // A non-numeric header throws NumberFormatException, which the catch below
                        // turns into a failure.
                        mTotal = Long.valueOf(contentLength.getValue());
                    }
                    InputStream in = response.getEntity().getContent();
                    File destFile = prepareFile();
                    FileOutputStream out = new FileOutputStream(destFile);
                    handleDownload(in, out);
                    in.close();
                    out.close();
                    suc = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            mClient.close();
        }
        // Cancellation also reaches here, since handleDownload throws on cancel, so partial files
        // are removed.
        if (!suc) {
            // 下载失败删除临时下载文件
            File file = new File(mDestFilePath);
            file.delete();
        }
        return suc;
    }

    /**
     * Replaces any existing file with an empty one after creating parent directories.
     */
    private File prepareFile() throws IOException {
        File file = new File(mDestFilePath);
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    // 下载取消不能同下载失败
    @Override
    protected void onCancelled(Boolean result) {
        if (mListener != null) {
            mListener.onProgressCancled();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (mListener != null) {
            mListener.onProgressChanged(mCurrentProgress);
        }
        Log.d(Tag, "onProgressUpdate " + mCurrentProgress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        File file = new File(mDestFilePath);
        // The result notification is posted for both success and failure.
        NotificationHelper.notifyDownloadResult(mContext, isDownloadAppstore ? "360手机助手" :
                mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString(), file);
        if (mListener != null) {
            mListener.onProgressFinished(result);
        }
        isDownloading = false;
        Log.d(Tag, "onPostExecute " + result);
    }

    private void handleDownload(InputStream in, FileOutputStream out)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bufferLength = 0;
        while ((bufferLength = in.read(buffer)) != -1) {
            if (isCancelled()) {
                break;
            }
            out.write(buffer, 0, bufferLength);
            out.flush();
            mCurrent += bufferLength;
            refreshProgressBar(mCurrent, mTotal);
            // 未知总大小时进度保持为0
            int temp = mTotal > 0 ? (int) ((100 * mCurrent) / mTotal) : 0;
            if (mCurrentProgress != temp) {
                mCurrentProgress = temp;
            }
            // Published after every chunk, even when the percentage did not change.
            publishProgress();
        }
        if (isCancelled()) {
            Log.d(Tag, "download cancled ");
            // Throwing routes cancellation through the failure path in doInBackground.
            throw new IOException("download cancled");

        } else {
            mCurrent = mTotal;
        }
    }

    /**
     * 刷新notification
     * @param current
     * @param total
     */
    private void refreshProgressBar(long current, long total) {
        // With a known size the notification is rebuilt only when the whole percent changes, e.g.
        // 1048576 of 4194304 gives 25 once; without a size an indeterminate notification is posted
        // on every call.
        if (total > 0 && current >= 0) {
            double indFloat = (((double) current) / total) * 100;
            int ind = (int) indFloat;
            if (ind != mLastProgress) {
                String message = mContext.getString(R.string.appstore_notification_message_apk_downloading,
                        isDownloadAppstore ? "360手机助手" : mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                String title = mContext.getString(R.string.appstore_notification_title_apk_downloading);
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationHelper.notifyProgressMessage(mContext, title, message, contentIntent, (int) ((current * 100.0) / total), 100, false);
                mLastProgress = ind;
            }
        } else {
            String message = mContext.getString(R.string.appstore_notification_message_apk_downloading,
                    isDownloadAppstore ? "360手机助手" : mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
            String title = mContext.getString(R.string.appstore_notification_title_apk_downloading);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper.notifyProgressMessage(mContext, title, message, contentIntent, 0, 100, true);
        }

    }
}
