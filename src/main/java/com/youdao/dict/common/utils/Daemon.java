package com.youdao.dict.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper, shared by the handlers that keep database and file work
 * off the main thread.
 */
public class Daemon {

    private static HandlerThread sThread;

    public static synchronized Looper looper() {
        if (sThread == null) {
            sThread = new HandlerThread("Daemon");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
