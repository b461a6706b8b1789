/*
 * Runs registered UiBlock callbacks once a deadline has passed. markBlock sets dueTime to now plus
 * maxTime and starts a thread that polls it every 100 ms. When the time is reached, that thread
 * posts notifyBlockRelease to the Handler made in the constructor, which calls each block in the
 * list once and removes it.
 */
package com.youdao.dict.controller;

import android.os.Handler;

import com.youdao.common.log.YLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public class UIBlocker {
    public static final long MAX = 5000;
    private long maxTime = MAX;// 5s

    private Handler handler;

    private static UIBlocker blocker;

    private AtomicLong dueTime;
    private ArrayList<UiBlock> blocks;

    public UIBlocker() {
        handler = new Handler();
    }

    public static UIBlocker getInstance() {
        if (blocker == null) {
            blocker = new UIBlocker();
        }

        return blocker;
    }

    public void markBlock() {
        // A new AtomicLong replaces the old one, and earlier polling threads read the field rather
        // than a copy. So calling at t and again at t+3000 keeps both threads waiting until
        // t+8000.
        dueTime = new AtomicLong(System.currentTimeMillis() + maxTime);
        dueTimer();
    }

    public void forceBlock(UiBlock block) {
        if (blocks == null) {
            blocks = new ArrayList<UiBlock>();
        }

        // Adding the same block twice has no effect, so it is called once per release.
        if (!blocks.contains(block)) {
            blocks.add(block);
        }
    }

    private void dueTimer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (System.currentTimeMillis() < dueTime.get()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        YLog.e(this, e.toString());
                    }
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        notifyBlockRelease();
                    }
                });
            }
        }).start();
    }

    public void notifyBlockRelease() {
        if (blocks == null || blocks.isEmpty()) {
            return;
        }

        Iterator<UiBlock> iterator = blocks.iterator();
        while (iterator.hasNext()) {
            UiBlock block = iterator.next();
            block.onBlockRelease();

            // clear
            iterator.remove();
        }
    }

    public void clear() {
        if (blocks == null || blocks.isEmpty()) {
            return;
        }

        blocks.clear();
    }

    public interface UiBlock {
        void onBlockRelease();
    }
}
