/*
 * Runs a Callable on the given Executor and reports its outcome by key. The Callable is wrapped in
 * a FutureTask, which ResultTaskManager runs and then posts to the BackgroundManager. The caller
 * gets the same FutureTask back, so it can wait on the work or cancel it.
 */
package com.youdao.dict.backgroundmanager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExecuteWorker implements CoreWorker {
    private final Executor mExecutor;

    public ExecuteWorker(Executor executor) {
        if (executor == null) {
            throw new NullPointerException("executor is null");
        }
        mExecutor = executor;
    }

    @Override
    public <K> void work(K key, Runnable runnale) {
    }

    @Override
    public <K, T> Future<T> work(K key, Callable<T> future, BackgroundManager crosser) {
        if (future == null) {
            throw new NullPointerException("future is null");
        }
        FutureTask<T> task = new FutureTask<T>(future);
        ResultTaskManager<K, T> taskManager = new ResultTaskManager<K, T>(key,task, crosser);
        mExecutor.execute(taskManager);
        return task;
    }

    private static final class ResultTaskManager<K, T> implements Runnable,
            BackgroundRunnable {
        /**
         * Guards single use: a second run() throws instead of running the task and posting again.
         */
        private final AtomicBoolean mHasBeenRun = new AtomicBoolean(false);
        private final FutureTask<T> mTask;
        private final BackgroundManager mBackgroundManager;
        private final K mKey;

        public ResultTaskManager(K key, FutureTask<T> task, BackgroundManager crosser) {
            mTask = task;
            mBackgroundManager = crosser;
            mKey = key;
        }

        @Override
        public void run() {
            if (mHasBeenRun.getAndSet(true)) {
                throw new IllegalStateException(
                        "This TaskManager has already been run().");
            }
            mTask.run();
            // get() does not block here because mTask.run() has already completed the task. The
            // key must be a String, or the cast throws ClassCastException.
            try {
                mBackgroundManager.postResult((String)mKey, mTask.get());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                // the listener is told the task ended with no result
                mBackgroundManager.postResult((String) mKey, null);
            }
        }

        @Override
        public Object getKey() {
            return mKey;
        }
    }

}
