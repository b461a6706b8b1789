package com.youdao.ydchatroom.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds the message list: pulling it down past its top asks the refresh listener for older
 * messages; scrolling past its end asks the load-more listener. setRefreshing(false) ends either.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshListenerSet;

    public PullToRefreshLayout(Context context) {
        super(context);
        setEnabled(false);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        mRefreshListenerSet = listener != null;
        setEnabled(mRefreshListenerSet);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0 && mOnLoadMoreListener != null && !isRefreshing()) {
            setRefreshing(true);
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
