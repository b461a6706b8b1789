package com.youdao.dict.resourcemanager.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the resource downloads, a few at a time, off the main thread; each task reports through
 * its own listener.
 */
public class DownloadManager {
    private static final int MAX_RUNNING = 3;

    private static volatile DownloadManager sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_RUNNING);

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    public void excute(DownloadTask task) {
        mExecutor.execute(task);
    }
}
