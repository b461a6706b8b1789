package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** RelativeLayout of the input box; screens that follow its size changes implement its listener. */
public class NotifySizeChangeRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public NotifySizeChangeRelativeLayout(Context context) {
        super(context);
    }

    public NotifySizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
