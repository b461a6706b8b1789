package com.youdao.ydbundlemanager;

import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.util.List;

/**
 * Told by BundleManager.findPendingApps which bundled apps are to be installed.
 */
public interface CheckAppsListener {
    void onAppAllFound(List<BundleAppInfo> appsInfo);

    void onAppNotFound();
}
