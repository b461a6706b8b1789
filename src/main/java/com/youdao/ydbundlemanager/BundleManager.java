/*
 * Holds one process-wide instance that finds and installs bundled apps through two pluggable
 * strategies: one produces the list of BundleAppInfo, the other fetches APKs for a given list.
 * Callers choose strategies with one of the three preset methods or the setters, then call
 * findPendingApps and hand its result to installApps. Both run their strategy inside a UserTask's
 * doInBackground. If the needed strategy is unset, or it throws IOException, the error is only
 * logged.
 */
package com.youdao.ydbundlemanager;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calronix.providers.downloads.DownloadService;
import com.youdao.ydbundlemanager.model.BundleAppInfo;
import com.youdao.ydbundlemanager.strategy.apk.GetApkFromLocal;
import com.youdao.ydbundlemanager.strategy.apk.GetApkFromLocalAndNetwork;
import com.youdao.ydbundlemanager.strategy.apk.GetApkFromNetwork;
import com.youdao.ydbundlemanager.strategy.apk.GetApkStrategy;
import com.youdao.ydbundlemanager.strategy.info.GetInfoFromLocal;
import com.youdao.ydbundlemanager.strategy.info.GetInfoFromLocalOrNetwork;
import com.youdao.ydbundlemanager.strategy.info.GetInfoFromNetwork;
import com.youdao.ydbundlemanager.strategy.info.GetInfoStrategy;

import java.io.IOException;
import java.util.List;

/**
 * 整包management
 */

public class BundleManager {

    public final static String ACTION_PACKAGE_READY = "youdao.intent.ACTION_PACKAGE_READY";
    public static final String TAG = "BundleManager";

    private GetInfoStrategy mGetAppsInfoStrategy;
    private GetApkStrategy mGetApkStrategy;

    private Context mContext;
    /**
     * Lazily created singleton; it stores the application context, never an Activity.
     */
    private static BundleManager smBundleManager;

    private BundleManager() {
        
    }
    private BundleManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is used; later calls ignore the argument and return the same
     * instance.
     */
    public static BundleManager getInstance(Context context) {
        if (smBundleManager == null) {
            smBundleManager = new BundleManager(context.getApplicationContext());
        }
        return smBundleManager;
    }

    /**
     * 获取applist list
     *
     * @param getAppsInfoStrategy 配置list来源策略
     */
    public void setGetAppsInfoStrategy(GetInfoStrategy getAppsInfoStrategy) {
        mGetAppsInfoStrategy = getAppsInfoStrategy;
    }

    /**
     * 获取apk策略
     *
     * @param getApkStrategy 配置获取apk策略
     */
    public void setGetApkStrategy(GetApkStrategy getApkStrategy) {
        this.mGetApkStrategy = getApkStrategy;
    }

    /**
     * 通过server获取相关信息进行安装包的相关操作
     *
     * @param infoServer 远端server地址
     */
    public void setFromNetworkStrategy(String infoServer) {
        // Only this preset starts DownloadService; the local and local-or-network presets do not.
        setGetAppsInfoStrategy(new GetInfoFromNetwork(mContext, infoServer));
        setGetApkStrategy(new GetApkFromNetwork(mContext));
        startDownloadService();
    }

    /**
     * 从本地获取相关信息进行安装包的相关操作
     */
    public void setFromLocalStrategy() {
        setGetAppsInfoStrategy(new GetInfoFromLocal(mContext));
        setGetApkStrategy(new GetApkFromLocal(mContext));
    }

    public void setFromLocalOrNetworkStrategy(String infoServer) {
        setGetAppsInfoStrategy(new GetInfoFromLocalOrNetwork(mContext, infoServer));
        setGetApkStrategy(new GetApkFromLocalAndNetwork(mContext));
    }

    /**
     * 开启后台下载服务
     */
    public void startDownloadService() {
        Intent intent = new Intent();
        intent.setClass(mContext, DownloadService.class);
        mContext.startService(intent);
    }

    /**
     * 获取所有需要安装的应用信息
     *
     * @param listener 监听器 用于获取结果
     */
    public void findPendingApps(@NonNull final CheckAppsListener listener) {
        new UserTask<Void, Void, List<BundleAppInfo>>() {

            // Carries an IOException from the background step to onPostExecute, which treats it as
            // not found.
            private Exception exception;

            @Override
            public List<BundleAppInfo> doInBackground(Void... params) {
                List<BundleAppInfo> bundleAppInfos = null;
                if (mGetAppsInfoStrategy == null) {
                    Log.e(TAG, "Not specify GetAppsInfoStrategy, please set GetAppsInfoStrategy first!");
                } else {
                    try {
                        bundleAppInfos = mGetAppsInfoStrategy.getAppsInfo();
                    } catch (IOException e) {
                        exception = e;
                        Log.e(TAG, "GetAppsInfoStrategy exception! \n" + e.toString());
                    }
                }
                return bundleAppInfos;
            }

            @Override
            public void onPostExecute(List<BundleAppInfo> bundleAppInfos) {
                // onAppAllFound gets only a non-empty list; a missing strategy, an IOException, a
                // null list or an empty list all lead to onAppNotFound.
                if (exception == null && bundleAppInfos != null && bundleAppInfos.size() != 0) {
                    listener.onAppAllFound(bundleAppInfos);
                } else {
                    listener.onAppNotFound();
                }
            }
        }.execute();
    }

    /**
     * 获取apk并安装
     *
     * @param infoList 获取信息list
     */
    public void installApps(final List<BundleAppInfo> infoList) {
        // Gives no result callback: success and failure look the same to the caller, and an
        // IOException is only logged.
        new UserTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                if(mGetApkStrategy == null) {
                    Log.e(TAG, "Not specify mGetApkStrategy, please set mGetApkStrategy first!");
                } else {
                    try {
                        mGetApkStrategy.getApk(infoList);
                    } catch (IOException e) {
                        Log.e(TAG, "mGetApkStrategy exception! \n" + e.toString());
                    }
                }
                return null;
            }
        }.execute();
    }
}
