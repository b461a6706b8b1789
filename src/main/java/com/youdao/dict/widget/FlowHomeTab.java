/*
 * A RelativeLayout tab that puts a gate in front of its click listener. setOnClickListener stores
 * the caller's listener and registers the tab itself with View, so each click passes through
 * invokeOnClick, which asks an optional OnClickInterceptor before forwarding.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

/**
 * 主页viewPager中的Tab
 *
 */
public class FlowHomeTab extends RelativeLayout implements OnClickListener {

    private OnClickListener mOnClickListener;

    public FlowHomeTab(Context context) {
        super(context);
    }

    public FlowHomeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowHomeTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callable only on API 21 and later, where the four-argument View constructor exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FlowHomeTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        if (mOnClickListener != null) {
            super.setOnClickListener(this);
        } else {
            // Passing null also removes the tab itself as View's listener.
            super.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        invokeOnClick(v);
    }

    private void invokeOnClick(View v) {
        if (mOnClickListener != null) {
            // With no interceptor every click is forwarded; intercept() returning true swallows
            // the click.
            if (mOnClickInterceptor == null || !mOnClickInterceptor.intercept()) {
                mOnClickListener.onClick(v);
            }
        }
    }

    /**
     * Read on each click, so it may be set before or after the click listener.
     */
    private OnClickInterceptor mOnClickInterceptor;

    public void setOnClickInterceptor(OnClickInterceptor interceptor) {
        mOnClickInterceptor = interceptor;
    }

    /**
     * 检测当前是否可以点击
     */
    public interface OnClickInterceptor {
        boolean intercept();
    }
}
