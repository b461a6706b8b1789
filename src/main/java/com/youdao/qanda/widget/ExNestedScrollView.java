package com.youdao.qanda.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A NestedScrollView that first shows each intercepted touch to a listener; the listener may take
 * the touch by returning true.
 */
public class ExNestedScrollView extends NestedScrollView {
    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;

    public ExNestedScrollView(Context context) {
        super(context);
    }

    public ExNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInterceptTouchEvent(OnInterceptTouchEventListener listener) {
        mOnInterceptTouchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchEventListener != null && mOnInterceptTouchEventListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }
}
