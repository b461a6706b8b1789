package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The vertical pager of the daily advertisement pages; it pages as VerticalViewPager does. */
public class VerticalViewPager2 extends VerticalViewPager {

    public VerticalViewPager2(Context context) {
        super(context);
    }

    public VerticalViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
