/*
 * Native logging hook that React code reaches to record stats, with or without an action name.
 */
package com.youdao.coursenaive.interfaces;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;

public interface NaiveLogInterface {
    void logWithActionName(Context context, String actionName, ReadableMap measurementMap);
    void logMap(Context context, ReadableMap measurementMap);
}
