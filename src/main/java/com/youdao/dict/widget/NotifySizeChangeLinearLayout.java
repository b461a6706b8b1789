package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** LinearLayout that tells its listener when its size changes (for example when the soft keyboard opens). */
public class NotifySizeChangeLinearLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener mListener;

    public NotifySizeChangeLinearLayout(Context context) {
        super(context);
    }

    public NotifySizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
