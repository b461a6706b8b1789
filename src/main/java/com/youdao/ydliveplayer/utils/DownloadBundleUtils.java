/*
 * Helpers for getting and installing an APK bundle. checkAppInstalled returns an installed
 * package's versionCode, or -1 if the package is not installed. readFromStream reads a UTF-8
 * stream into one string. startDownload queues a download through the library's DownloadManager,
 * with a listener that opens the system package installer once the download finishes.
 */
package com.youdao.ydliveplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.calronix.providers.DownloadManager;
import com.calronix.providers.DownloadStatusObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DownloadBundleUtils {

    /**
     * Download tag set on every request made by startDownload.
     */
    public static final String TAG = "BundleManager_" + "GetApkFromNetwork";

    public static final String TAG_SEP  = "::::";
    /**
     * @Title: checkAppInstalled
     * @Description: 判断当前应用是否安装
     * @param pm 包管理器
     * @param bundleName 包名
     * @return 已安装时返回 versionCode，未安装返回 -1
     */
    public static int checkAppInstalled(PackageManager pm, String bundleName) {
        PackageInfo pi = null;

        try {
            // Flags of 0 ask for no extra package details; only versionCode is read afterwards.
            pi = pm.getPackageInfo(bundleName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // Example: an installed package with versionCode 42 returns 42; a missing one throws
        // NameNotFoundException, pi stays null, and the result is -1.
        return pi != null ? pi.versionCode : -1;
    }


    public static String readFromStream(InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings and nothing is added between lines, so "a\nb" comes
                // back as "ab".
                out.append(line);
            }
        } finally {
            // Closing the reader also closes the stream it wraps; if the reader was never built,
            // the stream is closed directly, so the caller's stream is always closed on return.
            if (reader != null) {
                reader.close();
            } else {
                in.close();
            }
        }
        return out.toString();
    }

    public static void startDownload(String apkUrl, String title, String description, final Context context) {
        Uri srcUri = Uri.parse(apkUrl);
        DownloadManager mDownloadManager = DownloadManager.getInstance(context);
        mDownloadManager.register();
        DownloadManager.Request request = new DownloadManager.Request(srcUri);
        // The file name is fixed, so every download made here targets the same path.
        String localFileAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zzzzzzzzzz111";
        request.setDestinationPath(localFileAbsolutePath)//设置具体路径
                .setTitle(title)
                .setAllowedNetworkTypes(2)
                .setDownloadTag(TAG)
                .setDescription(description)
                .setNotificationShowType(2, DownloadBaseNotification.class);

        // The pending, pause and failed callbacks do nothing, so the caller gets no report of a
        // failed download.
        mDownloadManager.enqueue(request, new DownloadStatusObserver.DownloadListener() {
            @Override
            public void onDownloadPending(long id, String tag) {

            }

            @Override
            public void onDownloadPause(long id, String tag) {

            }

            @Override
            public void onDownloadFailed(long id, String errMsg) {

            }

            @Override
            public void onDownloadProgress(long id, long sofar, long total, String tag) {
                android.util.Log.d("TAG", "id : " + id);
                Log.d("TAG", "localUri : " + tag);
            }

            @Override
            public void onDownloadFinish(long id, String tag) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.parse(tag), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            }
        });
    }

}
