/*
 * Lets callers set how long a programmatic page change animates by using reflection to replace
 * ViewPager's private mScroller with a FixedSpeedScroller that has the given duration.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.youdao.common.log.YLog;

import java.lang.reflect.Field;

public class ScrollSpeedViewPager extends SlidingViewPager {
	
	public ScrollSpeedViewPager(Context context) {
		super(context);
	}
 
	public ScrollSpeedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * If the field lookup or assignment fails, the error is logged and the existing scroller stays
	 * in place.
	 */
	public void setScrollSpeed(int scrollDuration) {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(), new AccelerateDecelerateInterpolator());
			mScroller.setScrollDuration(scrollDuration);
			scroller.set(this, mScroller);
		} catch (Exception e) {
			YLog.e(this, e.toString());
		}
	}
}
