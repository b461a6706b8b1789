package com.youdao.dict;

import com.youdao.common.log.YLog;

/**
 * Debug timing of a stretch of main-thread work: start, then end logs the ms since start.
 */
public class RunTimeStatHelper {
    private static final String TAG = "RunTimeStat";

    private static long sStartTime;

    public static void log(String message) {
        YLog.d(TAG, message);
    }

    public static void start() {
        sStartTime = System.currentTimeMillis();
    }

    public static void end(String message) {
        YLog.d(TAG, message + " took " + (System.currentTimeMillis() - sStartTime) + " ms");
    }
}
