/*
 * Turns each bundle description into a download request for DownloadManager and enqueues it. Each
 * request saves into a public external-storage directory and carries a tag made of TAG, TAG_SEP
 * and the bundle info serialized as JSON. When the bundle has an md5, it is written into the new
 * download row after enqueueing. The static getApkFromNetwork does all the work and can be called
 * directly. The instance form keeps a weak Context plus settings from the chained setters and
 * passes them on.
 */
package com.youdao.ydbundlemanager.strategy.apk;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calronix.providers.DownloadManager;
import com.calronix.providers.database.DownloadProviderHelper;
import com.calronix.providers.notification.DownloadNotification;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 从网络获取apk包
 * 使用方法如下:
 *   GetApkFromNetwork strategy = new GetApkFromNetwork(context);
 *   strategy.setAllowedNetworkTypes(networkTypes).setNotificationType(type);
 *   strategy.getApk(List<BundleAppInfo> info);
 *
 */

public class GetApkFromNetwork implements GetApkStrategy {

    /**
     * Prefix of every download tag built below, so the tag reads TAG, then TAG_SEP, then the JSON
     * of the BundleAppInfo.
     */
    public static final String TAG = "BundleManager_GetApkFromNetwork";
    public static final String TAG_SEP = "::::";

    // 弱引用，避免内存泄漏
    private WeakReference<Context> mContextReference;

    // 下载地址
    private String mExternalDownloadDir;
    // 允许下载的模式
    private int mAllowedNetworkTypes = -1;
    // 提示类型
    private int mNotificationType = -1;
    // 提示类
    private Class<? extends DownloadNotification> mDownloadNotification;

    public GetApkFromNetwork(Context context) {
        this.mContextReference = new WeakReference<>(context);
    }

    public static void getApkFromNetwork(List<BundleAppInfo> bundleAppInfos, Context context, String external_dir,
                                         int allowedNetworkTypes, int notificationType, Class<? extends DownloadNotification> downloadNotification) {
        // A null or empty list or a null Context returns without enqueueing anything.
        if(bundleAppInfos == null || bundleAppInfos.size() == 0 || context == null) {
            return;
        }

        for (BundleAppInfo info : bundleAppInfos) {

            // Whitespace around the stored URI is trimmed before it is parsed.
            Uri srcUri = Uri.parse(info.getUri().trim());
            DownloadManager.Request req = new DownloadManager.Request(srcUri);
            // external_dir is used as a public directory type name under external storage. Null
            // selects the standard Downloads directory.
            File destinationDir = Environment.getExternalStoragePublicDirectory(
                    external_dir == null ? Environment.DIRECTORY_DOWNLOADS : external_dir);
            if (!destinationDir.exists() && !destinationDir.mkdirs()) {// can't use the public directory, fall back to the external storage root
                destinationDir = Environment.getExternalStorageDirectory();
            }

            // setting Request
            req.setDestinationPath(destinationDir.getPath())
                    .setDescription(info.getPromote())
                    .setTitle(info.getApk())
                    .setMimeType("application/vnd.android.package-archive")
                    .setDownloadTag(TAG + TAG_SEP + new Gson().toJson(info))
                    .setAllowedNetworkTypes(allowedNetworkTypes < 0 ? 2 : allowedNetworkTypes)
                    .setNotificationShowType(notificationType < 0 ? 0 : notificationType, downloadNotification);

            // The enqueued request uses network type 2 when allowedNetworkTypes is negative (the
            // -1 default) and notification type 0 when notificationType is negative. The returned
            // uri identifies the row created for this download.
            Uri uri = DownloadManager.getInstance(context).enqueue(req);

            // set md5
            if (!TextUtils.isEmpty(info.getAppMd5())) {
                // The md5 can only be written once enqueue has created the row. It goes into the
                // "md5" column of that uri, and null or empty md5 values are not written.
                ContentValues values = new ContentValues();
                values.put("md5", info.getAppMd5());
                DownloadProviderHelper.getInstance(context).update(uri, values, null, null);
            }
        }
    }

    @Override
    public void getApk(List<BundleAppInfo> bundleAppInfos) {
        // A collected Context makes this call a no-op, the same as the static method's null check.
        Context context = mContextReference.get();
        if(context == null) {
            return;
        }

        getApkFromNetwork(bundleAppInfos, context, mExternalDownloadDir, mAllowedNetworkTypes, mNotificationType, mDownloadNotification);
    }

    /**
     * Negative values, including the -1 default, are replaced by 2 when the request is built.
     */
    public GetApkFromNetwork setAllowedNetworkTypes(int allowedNetworkTypes) {
        mAllowedNetworkTypes = allowedNetworkTypes;
        return this;
    }

    /**
     * Treated as a directory type name under public external storage, and null means Downloads.
     */
    public GetApkFromNetwork setExernalDownloadPath(String exernalDownloadDir) {
        this.mExternalDownloadDir = exernalDownloadDir;
        return this;
    }

    /**
     * Negative values, including the -1 default, are replaced by 0 when the request is built.
     */
    public GetApkFromNetwork setNotificationType(int notificationShowType) {
        this.mNotificationType = notificationShowType;
        return this;
    }

    public GetApkFromNetwork setNotificationClass(Class<? extends DownloadNotification> downloadNotification) {
        this.mDownloadNotification = downloadNotification;
        return this;
    }
}
