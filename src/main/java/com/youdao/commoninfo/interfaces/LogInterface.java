package com.youdao.commoninfo.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * The host app's statistics, as the shared modules report to it.
 */
public interface LogInterface {
    void logWithActionName(Context context, String actionName, Map<String, String> logStringMap);

    void logMap(Context context, Map<String, String> logStringMap);

    void logOnlyName(Context context, String logName);

    void logStrings(Context context, String key, String value);

    void logOnResume(Context context);

    void logOnPause(Context context);
}
