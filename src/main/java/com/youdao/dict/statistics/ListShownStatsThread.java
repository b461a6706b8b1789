/*
 * Tracks which list rows become visible and logs each row once per stay on screen. The UI thread
 * calls onScroll, which passes the position through the PositionFixer and posts it, 500 ms later,
 * to a Handler bound to this thread's own Looper. That Handler compares the visible ids with those
 * of the previous pass and calls Executor.doLog for each new one. mHandler exists only once run()
 * has started on this thread, so earlier calls to onScroll, notifyDataSetChanged or quit do
 * nothing. onScroll writes the position fields on the UI thread; shownInfoChanged is written by
 * both threads.
 */
package com.youdao.dict.statistics;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView显示行时统计类
 */

public class ListShownStatsThread<ID> extends Thread {

    public static interface Executor<T> {

        /**
         * Returns the id of the row at a position, or null to skip that row.
         */
        T getId(int index);

        /**
         * Called for a row whose id was not visible on the previous pass; the boolean it returns
         * is not read here.
         */
        boolean doLog(int index);
    }

    public static interface PositionFixer {
        /**
         * Turns raw scroll values into the window that is stored and sent to the handler.
         */
        Position convert(int oldFirstVisibleItem, int oldVisibleItemCount);
    }

    public static class Position {
        public int firstVisibleItem;
        public int visibleItemCount;

        public Position(int firstVisibleItem, int visibleItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
        }
    }

    private boolean shownInfoChanged;
    private int shownItemNum;
    private int firstItem;

    private Executor<ID> mExecutor;
    private PositionFixer mFixer;

    private static int MSG_QUIT = 1;
    private static int MSG_LOG = 2;
    private static int MSG_CLEAR = 3;

    public Handler mHandler = null;
    // 用来保存显示了哪些“信息”
    private Set<ID> shownInfo = new HashSet<>();

    public ListShownStatsThread(@NonNull Executor<ID> executor) {
        this(executor, null);
    }

    public ListShownStatsThread(@NonNull Executor<ID> executor, @Nullable final PositionFixer fixer) {
        mExecutor = executor;
        if (fixer == null) {
            // With no fixer, positions pass through unchanged.
            mFixer = new PositionFixer() {
                @Override
                public Position convert(int firstVisibleItem, int visibleItemCount) {
                    return new Position(firstVisibleItem, visibleItemCount);
                }
            };
        } else {
            mFixer = fixer;
        }
        // Checked after the fields are set, yet a null executor still fails construction.
        if (mExecutor == null) {
            throw new IllegalArgumentException("executor can not be null!!");
        }
    }

    /**
     * 列表数据变化时调用
     */
    public void notifyDataSetChanged() {
        // Skipped once a quit is pending; otherwise it queues a clear, so every row visible on the
        // next pass is logged again.
        if (mHandler != null && !mHandler.hasMessages(MSG_QUIT)) {
            mHandler.removeMessages(MSG_LOG);
            mHandler.sendEmptyMessage(MSG_CLEAR);
        }
    }

    public void quit() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    /**
     * gui线程在AbsListView.OnScrollListener.onScroll中调用
     *
     * @param firstVisibleItem
     * @param visibleItemCount
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount) {
        Position realPosition = mFixer.convert(firstVisibleItem, visibleItemCount);
        if (!shownInfoChanged && (firstItem != realPosition.firstVisibleItem
                || shownItemNum != realPosition.visibleItemCount))
            shownInfoChanged = true;
        if (shownInfoChanged) {
            shownItemNum = realPosition.visibleItemCount;
            firstItem = realPosition.firstVisibleItem;
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(0, realPosition.firstVisibleItem,
                        realPosition.visibleItemCount);
                // The window travels as arg1 (first position) and arg2 (count) and is handled on
                // this thread after 500 ms.
                mHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_QUIT) {
                    // From API 18, quitSafely still handles messages already due and drops later
                    // ones; quit drops all pending messages.
                    if (Build.VERSION.SDK_INT >= 18) {
                        Looper.myLooper().quitSafely();
                    } else {
                        Looper.myLooper().quit();
                    }
                } else if (msg.what == MSG_CLEAR) {
                    shownInfoChanged = true;
                    shownInfo.clear();
                } else {
                    if (shownInfoChanged) {
                        // Example: if the last pass saw ids {a,b,c} and this window holds b, c and
                        // d, only d is logged and the set becomes {b,c,d}; a row that scrolls away
                        // and comes back is logged again.
                        Set<ID> tmpSet = new HashSet<>(msg.arg2 + 1);
                        // Positions run from arg1 to arg1+arg2-1; a count of 0 logs nothing and
                        // empties the set.
                        for (int i = 0; i < msg.arg2; i++) {
                            int pos = msg.arg1 + i;
                            ID id = mExecutor.getId(pos);
                            if (id != null) {
                                tmpSet.add(id);
                                if (!shownInfo.contains(id)) {
                                    // 没有显示过该“信息”
                                    mExecutor.doLog(pos);
                                }
                            }
                        }
                        shownInfo.clear();
                        shownInfo = tmpSet;
                    }
                    shownInfoChanged = true;
                }
            }
        };
        // Handles messages here until MSG_QUIT stops the Looper, which ends the thread.
        Looper.loop();
    }
}
