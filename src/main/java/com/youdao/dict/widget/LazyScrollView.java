package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.youdao.dict.widget.pulltorefresh.PullToRefreshObject;

/**
 * ScrollView that tells its listener each scroll step, when it reaches its top or its bottom,
 * and when a scroll has come to rest (checked every 200 ms after the finger lifts). It can take
 * part in a PullToRefreshContainer, which may turn its scrolling off.
 */
public class LazyScrollView extends ScrollView implements PullToRefreshObject {
    private static final long IDLE_CHECK_DELAY = 200;

    public interface OnScrollListener {
        void onBottom();

        void onTop();

        void onIdle();

        void onAutoScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener mListener;
    private boolean mScrollEnabled = true;
    private int mLastCheckedY = -1;

    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y == mLastCheckedY) {
                mLastCheckedY = -1;
                if (mListener != null) {
                    mListener.onIdle();
                }
            } else {
                mLastCheckedY = y;
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public LazyScrollView(Context context) {
        super(context);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null) {
            return;
        }
        mListener.onAutoScroll(l, t, oldl, oldt);
        View child = getChildAt(0);
        if (t <= 0 && oldt > 0) {
            mListener.onTop();
        } else if (child != null && t + getHeight() >= child.getMeasuredHeight()
                && oldt + getHeight() < child.getMeasuredHeight()) {
            mListener.onBottom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollEnabled) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mIdleCheck);
            mLastCheckedY = getScrollY();
            postDelayed(mIdleCheck, IDLE_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void enableScroll(boolean enable) {
        mScrollEnabled = enable;
    }

    @Override
    public boolean isAllowPullToRefresh() {
        return getScrollY() == 0;
    }
}
