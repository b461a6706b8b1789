/*
 * ViewPager whose swipe paging can be turned off and back on through the PageController methods.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

// A ViewPager that you can switch scroll policy (scroll or not)
public class ControllabeViewPager extends ViewPager implements PageController {
    private boolean mIsPagingEnabled = true;

    public ControllabeViewPager(Context context) {
        super(context);
    }

    public ControllabeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting that a child can scroll makes ViewPager leave the drag to the child and never
        // start a page swipe, so swiping is blocked while paging is disabled.
        if (!mIsPagingEnabled) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public void setPagingEnabled(boolean enable) {
        mIsPagingEnabled = enable;
    }

    @Override
    public boolean isPagingEnabled() {
        return mIsPagingEnabled;
    }
}
