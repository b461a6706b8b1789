/*
 * Sends debug and error text to the Android log, or appends it to a debug file, only while
 * BishengConst.ON_DEBUG is set; otherwise each method does nothing.
 */
package com.youdao.bisheng.debug;

import android.util.Log;

import com.youdao.bisheng.constant.BishengConst;
import com.youdao.bisheng.utils.FileUtils;

/**
 * Logger. Wraps the Android logger to simplify the usage.
 *
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void debug(Object object){
        if(BishengConst.ON_DEBUG){
            Log.d(TAG, object.toString());
        }
    }

    /**
     * The message object must be non-null, because toString is called on it directly.
     */
    public static void debug(Object tag, Object object) {
        if(BishengConst.ON_DEBUG){
            Log.d(getTag(tag), object.toString());
        }
    }

    public static void error(Object object) {
        if(BishengConst.ON_DEBUG){
            Log.e(TAG, object.toString());
        }
    }

    public static void error(Object tag, Object object) {
        if(BishengConst.ON_DEBUG){
            Log.e(getTag(tag), object.toString());
        }
    }

    /**
     * A String tag is used as is and a Class gives its simple name; any other object recurses once
     * with its class, so passing this from CqClient gives "CqClient".
     */
    private static String getTag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        } else if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return getTag(tag.getClass());
    }

    /**
     * Appends a debug message to the debug file.
     * @param obj
     */
    public static void persistDebugLog(Object obj){
        if(BishengConst.ON_DEBUG){
            try {
                // Concatenating with "" writes a null obj as the text "null" instead of throwing.
                FileUtils.appendToFile("debug.txt", "" + obj);
            } catch (Exception e) {
                // Write failures are logged, not rethrown, so callers never see them.
                Logger.error(e);
            }
        }
    }
}
