package com.youdao.wordbook.utils;

import android.os.SystemClock;

/**
 * Measures the time since a marked moment, e.g. how long the record button has been held.
 */
public class Timer {
    private long mMarkTime;

    public void markTime() {
        mMarkTime = SystemClock.elapsedRealtime();
    }

    /**
     * True when at least millis ms have passed since markTime.
     */
    public boolean isValidTime(long millis) {
        return SystemClock.elapsedRealtime() - mMarkTime >= millis;
    }
}
