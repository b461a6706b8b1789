/*
 * Gates and filters page visibility reports from a web view before they reach a
 * CommunityYDKManager. onPageStarted resets all state, onPageFinished sends the first report and
 * opens the gate for setUserVisibleHint. The manager and the view are both held weakly, so reports
 * stop silently once either is collected.
 */
package com.youdao.community.tools;

import android.view.View;

import com.youdao.community.ydk.CommunityYDKManager;

import java.lang.ref.WeakReference;

/*
* 简化网页的可见性通知：只有可见性与上一次不同时才通知网页，
* 每次页面加载后的第一次通知延迟400毫秒发送。
* */
public class CommunityVisibilityChangeUtil {

    private boolean mIsPageFinished = false;
    private boolean mHasReportVisibilityChange = false;
    /**
     * Null means nothing has been sent since the last page start, so the next value always passes
     * the duplicate check.
     */
    private Boolean mLastVisibility;    //最后一次可见性
    private WeakReference<CommunityYDKManager> mRefManager;
    private WeakReference<View> mRefView;


    public CommunityVisibilityChangeUtil(CommunityYDKManager manager, View webview) {
        mRefView = new WeakReference<View>(webview);
        mRefManager = new WeakReference<CommunityYDKManager>(manager);
    }

    /*
    * 只有页面加载完毕之后才发送可见性变化
    * */
    public void setUserVisibleHint(boolean userVisibleHint) {
        if (mIsPageFinished) {
            sendOnPageVisibilityChange(userVisibleHint);
        }

    }

    public void onPageStarted() {
        mIsPageFinished = false;
        mHasReportVisibilityChange = false;
        mLastVisibility = null;
    }

    public void onPageFinished(boolean visibility) {
        sendOnPageVisibilityChange(visibility);
        // The flag is set after sending, so setUserVisibleHint calls made before the page finishes
        // are dropped, not queued.
        mIsPageFinished = true;
    }

    private void sendOnPageVisibilityChange(final boolean isVisibleToUser) {

        final CommunityYDKManager mYdkManager = mRefManager.get();
        final View view = mRefView.get();
        if (mYdkManager == null || view == null) {
            return;
        }

        /* 与上次可见性相同不予处理 */
        if (mLastVisibility != null &&  isVisibleToUser == mLastVisibility) {
            return;
        }

        // Recorded before the delayed post runs, so a different value arriving within those 400 ms
        // is also posted with a delay, and both are delivered in order.
        mLastVisibility = isVisibleToUser;

        if (!mHasReportVisibilityChange) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The manager receives the negation of isVisibleToUser.
                    mYdkManager.onPageVisibilityChange(!isVisibleToUser);
                    mHasReportVisibilityChange = true;
                }
            }, 400);

        } else {
            mYdkManager.onPageVisibilityChange(!isVisibleToUser);
        }

    }

}
