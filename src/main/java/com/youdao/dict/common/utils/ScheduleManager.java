/*
 * Runs queued tasks one at a time on this thread, while each task's work runs on the main thread.
 * The loop polls a task. If shouldStart says yes, it sets the wait flag, posts doTask to the main
 * looper and blocks until the task calls finish(), which clears the flag and signals. A task that
 * should not start is finished at once. After each task the listener gets onFinishOneSchedule, or
 * onFinish once the queue is empty. onStart fires before the first started task of a batch.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.os.Handler;

import com.youdao.common.log.YLog;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ScheduleManager extends Thread {
    /**
     * Set before a task is posted and cleared by finish(); read and written only under waitLock.
     */
    private boolean               isWait         = false;
    /**
     * Makes onStart fire once per batch; postFinish resets it when the queue empties.
     */
    private boolean               isStart        = false;
    private ReentrantLock         waitLock       = new ReentrantLock();
    private Condition             waitCondition  = waitLock.newCondition();
    private Handler               handler;
    private ScheduleListener      listener;
    private ConcurrentLinkedQueue<ScheduleTask> list = new ConcurrentLinkedQueue<ScheduleTask>();

    public interface ScheduleListener {
        public void onStart();

        public void onFinishOneSchedule();

        public void onFinish();
    }

    public ScheduleManager(Context context, ScheduleListener l) {
        handler = new Handler(context.getMainLooper());
        listener = l;
    }
    
    @Override
    public void run() {
        super.run();
        // The loop returns as soon as poll finds the queue empty, so tasks must be queued before
        // it drains to be run by this thread.
        scheduleStart();
    }

    private void scheduleStart() {
        ScheduleTask task = list.poll();
        while (null != task) {
            if (task.shouldStart()) {
                postStart();
                final ScheduleTask doTask = task;
                // The flag is set before posting, so a task that finishes quickly on the main
                // thread cannot clear it first and leave the loop waiting forever.
                startWaitNext();
                handler.post(new Runnable() {
                    public void run() {
                        doTask.doTask();
                    }
                });
            } else {
                task.finish();
            }

            // waitting
            isWaitNext();
            postFinish();
            
            task = list.poll();
        }
    }

    private void postStart() {
        if (null != listener && !isStart) {
            listener.onStart();
            isStart = true;
        }
    }

    // 当所有的都已经结束时，才返回 onFinish
    private void postFinish() {
        // onFinish depends on the queue being empty at this moment. If a task is added just after,
        // it is still polled, and onStart fires again because isStart was reset.
        if (null != listener) {
            if (list.isEmpty()) {
                listener.onFinish();
                isStart = false;
            } else {
                listener.onFinishOneSchedule();
            }
        }
    }

    public void addSchedule(ScheduleTask task) {
        list.add(task);
    }

    /**
     * An inner class, so tasks are created through a ScheduleManager instance. Each doTask must
     * end by calling finish(), or the worker thread stays blocked in isWaitNext.
     */
    public abstract class ScheduleTask {
        protected abstract boolean shouldStart();

        protected abstract void doTask();

        public void finish() {
            scheduleNext();
        }
    }

    private void isWaitNext() {
        waitLock.lock();
        try {
            while (isWait)
                waitCondition.await();
        } catch (InterruptedException ie) {
            YLog.e("loadDex", ie.toString());
        } finally {
            waitLock.unlock();
        }
    }

    private void startWaitNext() {
        waitLock.lock();
        try {
            isWait = true;
        } finally {
            waitLock.unlock();
        }
    }

    private void scheduleNext() {
        waitLock.lock();
        try {
            isWait = false;
            waitCondition.signalAll();
        } finally {
            waitLock.unlock();
        }
    }
}
