/*
 * Debug logging under the ResourceManager tag, switched on and off by one global flag.
 */
package com.youdao.dict.resourcemanager.core.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ResourceManager";
    /**
     * Public and mutable, false by default, so every message is dropped until a caller sets it.
     */
    public static boolean DEBUG = false;
    
    public static void d(String log) {
        if (DEBUG) {
            Log.d(TAG, log);
        }
    }
    
    public static void w(String log) {
        if (DEBUG) {
            Log.w(TAG, log);
        }
    }
    
    public static void e(String log) {
        if (DEBUG) {
            Log.e(TAG, log);
        }
    }
}
