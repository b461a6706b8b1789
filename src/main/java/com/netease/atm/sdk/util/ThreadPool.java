package com.netease.atm.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public class ThreadPool {
    private static ThreadPool sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPool();
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }
}
