package com.youdao.bisheng.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * canScroll 为 false 时不能用手指翻页，只能 setCurrentItem
 */
public class BiShengViewPager extends ViewPager {

    public boolean canScroll = true;

    public BiShengViewPager(Context context) {
        super(context);
    }

    public BiShengViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
