package com.youdao.dict.common.utils;

import android.util.Log;

import com.youdao.dict.DictSetting;

/**
 * @Description: Log wrap
 */
public class L {
    /**
     * Logging stays off unless DictSetting.ON_TEST is set or setDebug(true) is called. The tag is
     * the simple class name of the object passed in, so that object must not be null.
     */
    private static boolean sDebug = DictSetting.ON_TEST;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void w(Object object, String message) {
        if (sDebug) {
            Log.w(object.getClass().getSimpleName(), message);
        }
    }

    public static void d(Object object, String message) {
        if (sDebug) {
            Log.d(object.getClass().getSimpleName(), message);
        }
    }

    public static void e(Object object, String message) {
        if (sDebug) {
            Log.e(object.getClass().getSimpleName(), message);
        }
    }

    public static void e(Object object, String message, Throwable e) {
        if (sDebug) {
            Log.e(object.getClass().getSimpleName(), message, e);
        }
    }

}
