/*
 * Sorts a list of bundle descriptions by where each APK comes from, then hands the local ones to
 * GetApkFromLocal and the network ones to GetApkFromNetwork, both with the same settings. Settings
 * are stored by the chained setters and must be set before getApk is called. The Context is held
 * only weakly. If it has been collected, getApk does nothing.
 */
package com.youdao.ydbundlemanager.strategy.apk;

import android.content.Context;

import com.calronix.providers.notification.DownloadNotification;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 从线上或者本地获取apk
 * 使用方法：
 *  GetApkFromLocalAndNetwork strategy = new GetApkFromLocalAndNetwork(context);
 *  strategy.setAllowedNetworkTypes(networkTypes).setNotificationType(type);
 *  strategy.getApk(List<BundleAppInfo> infos);
 *
 */

public class GetApkFromLocalAndNetwork implements GetApkStrategy {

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

    public GetApkFromLocalAndNetwork(Context context) {
        this.mContextReference = new WeakReference<>(context);
    }

    @Override
    public void getApk(List<BundleAppInfo> infos) throws IOException {
        // If the Context has been garbage collected, no APK is fetched from either source and no
        // error is raised.
        Context context = mContextReference.get();
        if (context == null) {
            return;
        }

        List<BundleAppInfo> from_local = new ArrayList<>();
        List<BundleAppInfo> from_net = new ArrayList<>();

        // Entries are deduplicated by getPackageX(), and the first occurrence wins. For input
        // [p1/Network, p1/Local] only the Network entry is kept. An entry whose source is neither
        // Network nor Local still marks its package as seen, so a later entry for that package is
        // dropped too.
        List<String> bundleIds = new ArrayList<>();
        for(BundleAppInfo info : infos) {
            if(!bundleIds.contains(info.getPackageX())) {
                bundleIds.add(info.getPackageX());
                if(info.getFrom() ==  BundleAppInfo.From.Network) {
                    from_net.add(info);
                } else if(info.getFrom() == BundleAppInfo.From.Local) {
                    from_local.add(info);
                }
            }
        }

        // Local entries are handed over before network ones. Both calls get the same directory,
        // which is null unless setExernalDownloadPath was called.
        GetApkFromLocal.getApkFromLocal(from_local, context, mExternalDownloadDir);
        GetApkFromNetwork.getApkFromNetwork(from_net, context, mExternalDownloadDir, mAllowedNetworkTypes, mNotificationType, mDownloadNotification);
    }

    /**
     * Left at -1, the network path substitutes 2 for any negative value.
     */
    public GetApkFromLocalAndNetwork setAllowedNetworkTypes(int allowedNetworkTypes) {
        mAllowedNetworkTypes = allowedNetworkTypes;
        return this;
    }

    public GetApkFromLocalAndNetwork setExernalDownloadPath(String exernalDownloadDir) {
        this.mExternalDownloadDir = exernalDownloadDir;
        return this;
    }

    /**
     * Left at -1, the network path substitutes 0 for any negative value.
     */
    public GetApkFromLocalAndNetwork setNotificationType(int notificationShowType) {
        this.mNotificationType = notificationShowType;
        return this;
    }

    public GetApkFromLocalAndNetwork setNotificationClass(Class<? extends DownloadNotification> downloadNotification) {
        this.mDownloadNotification = downloadNotification;
        return this;
    }
}
