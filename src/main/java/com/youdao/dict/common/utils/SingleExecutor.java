package com.youdao.dict.common.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another on one named background thread.
 */
public class SingleExecutor implements Executor {
    private final ExecutorService mExecutor;

    public SingleExecutor(final String name) {
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name);
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }
}
