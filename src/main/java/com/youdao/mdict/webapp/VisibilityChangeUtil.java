/*
 * Forwards page visibility changes to DictYDKManager, passing the negation of visibleToUser. Hints
 * that arrive before onPageFinished are dropped, and onPageStarted clears all state for the next
 * page. Only changes are sent, and the first report after each load is delayed by 400 ms through
 * the view.
 */
package com.youdao.mdict.webapp;

import android.view.View;

import com.youdao.mdict.ydk.DictYDKManager;

import java.lang.ref.WeakReference;

/**
 * 维持页面Visible状态一致性工具类
 */

public class VisibilityChangeUtil {
    private WeakReference<View> mRefView;
    private WeakReference<DictYDKManager> mRefManager;

    /**
     * Null means nothing has been reported since the page started, so the next value always goes
     * through.
     */
    private Boolean mLastVisibility;

    private boolean mIsPageFinished = false;

    private boolean mHasReportVisibilityChange = false;

    public VisibilityChangeUtil(DictYDKManager manager, View webview) {
        mRefView = new WeakReference<View>(webview);
        mRefManager = new WeakReference<DictYDKManager>(manager);
    }

    void setUserVisibleHint(boolean visibleToUser) {
        // Visibility hints are ignored until the current page has finished loading.
        if (mIsPageFinished) {
            sendOnPageVisibilityChange(visibleToUser);
        }
    }

    public void onPageStarted() {
        mIsPageFinished = false;
        mHasReportVisibilityChange = false;
        mLastVisibility = null;
    }

    public void onPageFinished(boolean visibleToUser) {
        sendOnPageVisibilityChange(visibleToUser);
        mIsPageFinished = true;
    }

    private void sendOnPageVisibilityChange(final boolean visibleToUser) {
        final DictYDKManager mYdkManager = mRefManager.get();
        final View view = mRefView.get();
        if (mYdkManager != null && view != null) {
            // A repeat of the last value is dropped.
            if (mLastVisibility == null || visibleToUser != mLastVisibility) {
                mLastVisibility = visibleToUser;

                // the first report after a page load is delayed
                if (!mHasReportVisibilityChange) {
                    // The report flag is set only when the delayed task runs, so a second change
                    // within those 400 ms is also delayed; both still fire in order.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mYdkManager.onPageVisibilityChange(!visibleToUser);
                            mHasReportVisibilityChange = true;
                        }
                    }, 400);
                } else {
                    mYdkManager.onPageVisibilityChange(!visibleToUser);
                }
            }
        }
    }

}
