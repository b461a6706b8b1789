/*
 * Hint view showing a no-network picture with a "touch to reload" text, where a click on the whole
 * view forwards to an optional reload callback.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;

public class NoNetworkTouchView extends EmptyImageHintView {

    public interface ReloadCallback {
        void onReloadClick();
    }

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
        resetData();
    }

    public void resetData() {
        setImage(R.drawable.pic_no_network);
        setText(R.string.touch_to_reload);
    }

    /**
     * Passing null removes the click listener, so the view stops reacting to taps.
     */
    public void setReloadCallback(final ReloadCallback callback) {
        OnClickListener listener;
        if (callback != null) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onReloadClick();
                }
            };
        } else {
            listener = null;
        }
        this.setOnClickListener(listener);
    }

}
