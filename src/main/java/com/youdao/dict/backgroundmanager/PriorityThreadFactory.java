/*
 * Makes threads that set their own Linux priority when they start: each Runnable is wrapped in a
 * PriorityRunnable, which calls Process.setThreadPriority on the new thread before running the
 * target.
 */
package com.youdao.dict.backgroundmanager;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int mThreadPriority;
    /**
     * The accepted range is -19 to 19; lower values mean higher priority, and -20 is rejected.
     */
    private static final int MIN_PRIORITY = -19;
    private static final int MAX_PRIORITY = 19;

    public PriorityThreadFactory(int threadPriority) {
        if (threadPriority > MAX_PRIORITY || threadPriority < MIN_PRIORITY) {
            throw new IllegalArgumentException("priority out of range: " + threadPriority);
        }
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(new PriorityRunnable(mThreadPriority, r));
    }

    public static PriorityThreadFactory newBackgroupThreadFactory() {
        return new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static final class PriorityRunnable implements Runnable {
        private final int mPriority;
        private final Runnable mTarget;

        public PriorityRunnable(int priority, Runnable runnable) {
            mPriority = priority;
            mTarget = runnable;
        }

        @Override
        public void run() {
            // setThreadPriority(int) changes the calling thread, which is why it runs inside the
            // new thread rather than in newThread.
            Process.setThreadPriority(mPriority);
            mTarget.run();
        }
    }
}
