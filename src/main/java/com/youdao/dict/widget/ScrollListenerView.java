package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that passes each scroll step on to several listeners (a list inside it works out
 * which of its rows are visible from it), and tells when it is scrolled to its end.
 */
public class ScrollListenerView extends ScrollView {

    public interface OnScrollListener {
        void onScrollViewChanged(int l, int t, int oldl, int oldt);

        /** The listener is tied to this scroll view; it may read and set its scroll position. */
        void onAttach(ScrollListenerView view);
    }

    public interface OnOverScrollListener {
        void onScrollEnd();
    }

    private final List<OnScrollListener> mListeners = new ArrayList<OnScrollListener>();
    private OnOverScrollListener mOverScrollListener;

    public ScrollListenerView(Context context) {
        super(context);
    }

    public ScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** @param view the scroll view the listener is attached to, or null when it needs none */
    public void addScrollListener(OnScrollListener listener, ScrollListenerView view) {
        if (listener == null) {
            return;
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (view != null) {
            listener.onAttach(view);
        }
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        mOverScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : mListeners) {
            listener.onScrollViewChanged(l, t, oldl, oldt);
        }
        View child = getChildAt(0);
        if (mOverScrollListener != null && child != null && t != oldt
                && t + getHeight() >= child.getMeasuredHeight() + getPaddingBottom()) {
            mOverScrollListener.onScrollEnd();
        }
    }
}
