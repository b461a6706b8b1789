package com.youdao.dict.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that refreshes when pulled down at its top: a header grows with the pull (at half the
 * finger's distance) and springs back on release; released past REFRESH_HEIGHT it stays open with
 * a spinner and the OnRefreshListener is called, until onRefreshComplete.
 */
public class PullToRefreshReboundListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int REFRESH_HEIGHT_DP = 60;

    private final FrameLayout mHeader;
    private final ProgressBar mSpinner;
    private final int mRefreshHeight;
    private OnRefreshListener mRefreshListener;
    private OnScrollListener mOuterScrollListener;
    private boolean mRefreshing;
    private float mDownY = -1;
    private int mScrollState = SCROLL_STATE_IDLE;

    public PullToRefreshReboundListView(Context context) {
        this(context, null);
    }

    public PullToRefreshReboundListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshReboundListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mHeader = new FrameLayout(context);
        mSpinner = new ProgressBar(context);
        mHeader.addView(mSpinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setHeaderHeight(0);
        addHeaderView(mHeader, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOuterScrollListener = l;
    }

    /** Shows the refreshing header without calling the listener (the caller loads by itself). */
    public void setRefreshing() {
        mRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        setSelection(0);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /** A failed load ends the refresh as well. */
    public void setNerworkFailed() {
        onRefreshComplete();
    }

    public boolean isScrolling() {
        return mScrollState != SCROLL_STATE_IDLE;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Math.max(height, 0));
        mHeader.setLayoutParams(params);
        mSpinner.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshListener != null && !mRefreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = atTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY < 0 && atTop()) {
                        mDownY = ev.getY();
                    }
                    if (mDownY >= 0) {
                        int pull = (int) ((ev.getY() - mDownY) / 2);
                        if (pull > 0) {
                            setHeaderHeight(pull);
                            return true;
                        }
                        setHeaderHeight(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDownY >= 0) {
                        int pull = (int) ((ev.getY() - mDownY) / 2);
                        mDownY = -1;
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= mRefreshHeight) {
                            mRefreshing = true;
                            setHeaderHeight(mRefreshHeight);
                            mRefreshListener.onRefresh();
                        } else {
                            setHeaderHeight(0);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mOuterScrollListener != null) {
            mOuterScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOuterScrollListener != null) {
            mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
