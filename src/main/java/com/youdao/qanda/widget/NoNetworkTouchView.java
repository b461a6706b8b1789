/*
 * Hint view for the no-network case. It starts hidden, shows a fixed image with a touch-to-reload
 * text, and turns a tap anywhere on it into a ReloadCallback call.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.qanda.R;

public class NoNetworkTouchView extends EmptyImageHintView {

    public NoNetworkTouchView(Context context) {
        super(context);
    }

    public NoNetworkTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoNetworkTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Overrides the base init without calling it. The view therefore stays GONE with the
        // default image and text until the owner makes it visible.
        setVisibility(GONE);
        resetData();
    }

    /**
     * Public so the owner can restore the default image and text after changing them with setImage
     * or setText.
     */
    public void resetData() {
        setImage(R.drawable.qanda_no_network);
        setText(R.string.qanda_touch_to_reload);
    }

    public void setReloadCallback(final ReloadCallback callback) {
        // A null callback leaves l null, which removes any earlier click listener. Otherwise a tap
        // calls onReloadClick.
        OnClickListener l = null;
        if (callback != null) {
            l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onReloadClick();
                }
            };
        }
        setOnClickListener(l);
    }

    public interface ReloadCallback {
        void onReloadClick();
    }
}
