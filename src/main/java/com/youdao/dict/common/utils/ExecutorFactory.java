package com.youdao.dict.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The two pools of ImageTask: a fast one for work from memory or disk and a slow one for work
 * that waits on the network, so that slow downloads never hold up cached pictures.
 */
public class ExecutorFactory {

    private static ThreadPoolExecutor sSlowExecutor;
    private static ThreadPoolExecutor sFastExecutor;

    private static ThreadPoolExecutor newPool(int threads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static synchronized ThreadPoolExecutor getSlowExecutor() {
        if (sSlowExecutor == null) {
            sSlowExecutor = newPool(3);
        }
        return sSlowExecutor;
    }

    public static synchronized ThreadPoolExecutor getFastExecutor() {
        if (sFastExecutor == null) {
            sFastExecutor = newPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        return sFastExecutor;
    }
}
