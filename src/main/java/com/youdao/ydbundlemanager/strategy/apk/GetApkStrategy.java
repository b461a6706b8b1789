package com.youdao.ydbundlemanager.strategy.apk;

import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.IOException;
import java.util.List;

/**
 * Where the apks of the bundled apps come from.
 */
public interface GetApkStrategy {
    void getApk(List<BundleAppInfo> bundleAppInfos) throws IOException;
}
