package com.netease.atm.sdk.util;

import android.util.Log;

/**
 * The SDK's log, tagged with the simple name of the class that writes.
 */
public class SDKLogger {

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), String.valueOf(msg), t);
    }
}
