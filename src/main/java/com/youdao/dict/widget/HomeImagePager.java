/*
 * A ViewPager that reports single taps to a TapListener while still paging normally, and keeps its
 * parent from intercepting touches once pages scroll. The listener must be set through
 * setTapListener before a tap arrives.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class HomeImagePager extends ViewPager {
    private final GestureDetector.OnGestureListener gestureListener = new GestureListener();
    private final GestureDetector gestureDetector = new GestureDetector(
            gestureListener);
    /**
     * Returning false does not matter, since onTouchEvent ignores the detector's result.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            listener.onTap();
            return false;
        }
    }

    public interface TapListener {
        public void onTap();
    }

    TapListener listener;

    public HomeImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeImagePager(Context context) {
        super(context);
    }

    public void setTapListener(TapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and its result is dropped so super still handles
        // swipes.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This runs on each scroll change, so a scrolling parent cannot take over the drag
        // mid-swipe.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
