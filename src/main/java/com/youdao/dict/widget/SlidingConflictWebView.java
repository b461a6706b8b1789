/*
 * A WebView that keeps vertical drags for itself while its content can still scroll, and lets its
 * parent intercept once the content is at its top or bottom edge in the drag direction.
 */
package com.youdao.dict.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SlidingConflictWebView extends WebView{
    public SlidingConflictWebView(Context context) {
        super(context);
    }

    public SlidingConflictWebView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingConflictWebView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SlidingConflictWebView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Touch position from the previous event in view coordinates; it gives the direction of each
     * move.
     */
    int mLastX,mLastY;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	int x = (int)ev.getX();
    	int y = (int)ev.getY();
        switch(ev.getAction()){
	        case MotionEvent.ACTION_DOWN:
	        	// Each gesture starts by forbidding interception, so the parent gets the drag only
	        	// after a later MOVE releases it.
	        	getParent().requestDisallowInterceptTouchEvent(true);
	        	break;
	    	case MotionEvent.ACTION_MOVE:
	        	int delatX = x - mLastX;
	        	int delatY = y - mLastY;
	        	// let the parent intercept once the content is scrolled to its top or bottom edge
	        	if (delatY > 0 && getScrollY() == 0 || delatY < 0 && getContentHeight()*getScale() - getHeight() - getScrollY() < 2) {
	        		getParent().requestDisallowInterceptTouchEvent(false);
	        	}
	        	break;
	        	
        }
        // Updated on every event, so deltas are measured between consecutive events, not from the
        // down position.
        mLastX = x;
        mLastY = y;
        return super.dispatchTouchEvent(ev);
    }

}
