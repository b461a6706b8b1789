package com.youdao.mdict.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A small count badge: a count above the limit shows the beyond-limit sign ("limit+" until one is
 * set), and a count of zero or less hides the badge.
 */
public class BadgeView extends TextView {
    private int mCountLimit = Integer.MAX_VALUE;
    private String mBeyondLimitSign = null;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCountLimit(int limit) {
        mCountLimit = limit;
    }

    public void setBeyondLimitSign(String sign) {
        mBeyondLimitSign = sign;
    }

    public void setBadgeCount(int count) {
        String beyond = mBeyondLimitSign != null ? mBeyondLimitSign : mCountLimit + "+";
        setText(count > mCountLimit ? beyond : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
