package com.youdao.jssdk.common.util;

/**
 * Local ids of files handed to the page: the page loads them through the "wx://" scheme that
 * DictYDKWebViewClient serves from the file system.
 */
public class YDKUtils {
    public static final String LOCAL_ID_PREFIX = "wx://";

    public static String getLocalIdByPath(String path) {
        if (path == null) {
            return null;
        }
        return LOCAL_ID_PREFIX + (path.startsWith("/") ? path.substring(1) : path);
    }
}
