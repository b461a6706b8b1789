package com.youdao.ydbundlemanager.strategy.info;

import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.IOException;
import java.util.List;

/**
 * Where the list of bundled apps comes from.
 */
public interface GetInfoStrategy {
    List<BundleAppInfo> getAppsInfo() throws IOException;
}
