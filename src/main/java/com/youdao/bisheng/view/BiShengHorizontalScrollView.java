package com.youdao.bisheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 滚动时通知监听者的横向滚动视图
 */
public class BiShengHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScroll(BiShengHorizontalScrollView self);
    }

    private OnScrollListener onScrollListener;

    public BiShengHorizontalScrollView(Context context) {
        super(context);
    }

    public BiShengHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(this);
        }
    }
}
