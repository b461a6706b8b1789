package com.youdao.mdict.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A small count badge: a count above the limit shows as "limit+", and a count of zero or less hides
 * the badge.
 */
public class BadgeView extends TextView {
    private int mCountLimit = Integer.MAX_VALUE;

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

    public void setBadgeCount(int count) {
        setText(count > mCountLimit ? mCountLimit + "+" : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
