/*
 * Keeps resource-management flags: an update-needed boolean and a stored version code in
 * preferences, plus a copy marker file named copyed.dat in a given directory.
 */
package com.youdao.dict.resourcemanager.core;

import com.youdao.dict.common.utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;

/**
 * 资源标识
 * 
 */
public class ResourceMarker {
    private static final String RESOURCE_UPDATE_MARK_KEY = "resource_update_mark_key";// 表明资源需要更新的key
    private static final String COPY_NAME = "copyed.dat";

    /**
     * 是否有资源更新标识
     */
    public static boolean isMarkedUpdate() {
        // Defaults to false when the key has never been written.
        return PreferenceUtil.getBoolean(RESOURCE_UPDATE_MARK_KEY, false);
    }

    /**
     * 设置标识位值
     * 
     * @param isEnable
     */
    public static synchronized void markUpdateResource(boolean isEnable) {
        PreferenceUtil.putBoolean(RESOURCE_UPDATE_MARK_KEY, isEnable);
    }
    
    /**
     * The preference key is the native resource version string, and the stored value is the
     * version code last recorded. This returns true when the current code is greater, including
     * when nothing is stored, because the default is 0.
     */
    public static boolean isMarkedInit() {
        int preVersionCode = PreferenceUtil.getInt(ResourceManager.getInstance()
                .getNativeResourceVersion(), 0);
        return ResourceManager.getInstance().getNativeResourceVersionCode() > preVersionCode;
    }
    
    /**
     * Creates the empty marker file only if it is missing, so repeated calls are harmless.
     */
    public static void markCopyed(String path) throws IOException {
        File file = new File(path, COPY_NAME);
        if (!file.exists()) {
            file.createNewFile();
        }
    }
    
    /**
     * Returns true only when the marker file does not exist.
     */
    public static boolean isMarkCopyed(String path) {
        File file = new File(path, COPY_NAME);
        return !file.exists();
    }
}
