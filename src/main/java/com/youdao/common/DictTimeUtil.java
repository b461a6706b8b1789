package com.youdao.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Named stopwatches for start-up and loading times, and the reading of server times.
 */
public class DictTimeUtil {

    /** The cold part of the launch, in ms, kept for the hot start to add to. */
    public static long coldStartTime = 0;

    private static final Map<String, Long> sBeginTimes = new HashMap<String, Long>();

    public static synchronized void beginTimeCalculate(String key) {
        sBeginTimes.put(key, System.currentTimeMillis());
    }

    /**
     * The ms since beginTimeCalculate(key), or -1 when that timer was not begun or was cleared.
     */
    public static synchronized long getTimeCalculate(String key) {
        Long begin = sBeginTimes.get(key);
        return begin == null ? -1 : System.currentTimeMillis() - begin;
    }

    /**
     * Drops every running timer: a start from another entry than the launcher is not timed.
     */
    public static synchronized void clearStartTimeCalculate() {
        sBeginTimes.clear();
        coldStartTime = 0;
    }

    /**
     * A server time in ms: a time given in seconds is turned into ms.
     */
    public static long getTime(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }
}
