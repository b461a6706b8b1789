/*
 * Runs one Callable on a fresh single-thread executor with background priority, passing it to
 * ExecuteWorker so the result is posted to the given BackgroundManager.
 */
package com.youdao.dict.backgroundmanager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundLoader {
    private BackgroundLoader(){
        // Throwing here blocks instantiation even through reflection.
        throw new AssertionError();
    }
    
    public static <K, T> Future<T> onLoad(K key, Callable<T> callable,
            BackgroundManager crosser) {
        ExecutorService executor = Executors
                .newSingleThreadExecutor(PriorityThreadFactory
                        .newBackgroupThreadFactory());
        CoreWorker ahandler = new ExecuteWorker(executor);
        try {
            Future<T> result = ahandler.work(key, callable, crosser);
            return result;
        } finally {
            // shutdown lets the task already submitted finish but accepts no more, so the thread
            // ends after that one task.
            executor.shutdown();
        }
    }
}
