/*
 * Lets a ScrollView nested inside another keep vertical drags until its own content reaches the
 * top or bottom, then hands the drag to the parent. It does this through
 * requestDisallowInterceptTouchEvent on the bound parent. The parent is blocked on touch down, and
 * released on touch up and whenever a move pushes past an edge. With no parent bound, it behaves
 * as a plain ScrollView.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可绑定父ScrollView的ScrollView,子ScrollView到达顶部或底部后，上下滚动事件将由父ScrollView获得。
 */

public class InnerScrollView extends ScrollView {
    private ScrollView mParentScrollView;
    /**
     * Y of the last touch position this view handled, used to tell whether the finger moves up or
     * down.
     */
    private int mCurrentY;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        if (null == mParentScrollView) {
            result=super.onInterceptTouchEvent(ev);
        }else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mCurrentY = (int) ev.getY();
                // Blocks the parent at the start of every gesture so the inner view gets the first
                // moves.
                setParentScrollAble(false);
                result=super.onInterceptTouchEvent(ev);
            }else if (ev.getAction() == MotionEvent.ACTION_UP) {
                setParentScrollAble(true);
                result=super.onInterceptTouchEvent(ev);
            }else {
                result=super.onInterceptTouchEvent(ev);
            }

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result=false;
        if (null != mParentScrollView) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                View child = getChildAt(0);
                if (null != child) {
                    int childHeight = child.getMeasuredHeight();
                    // The largest scroll offset is the child height minus this view's height: 1000
                    // - 400 = 600.
                    childHeight = childHeight - getMeasuredHeight();
                    int scrollY = getScrollY();
                    int currentY = (int) ev.getY();
                    if (mCurrentY < currentY) {
                        // When the finger moves down at the top, the parent may intercept and the
                        // event is not consumed here.
                        if (scrollY <= 0) {
                            setParentScrollAble(true);
                            return result;
                        }
                        setParentScrollAble(false);
                    } else {
                        if (mCurrentY > currentY) {
                            if (scrollY >= childHeight) {
                                setParentScrollAble(true);
                                return result;
                            }
                            setParentScrollAble(false);
                        }
                    }
                    // Updated only while this view keeps the drag.
                    mCurrentY = currentY;

                }

            }
        }
        result=super.onTouchEvent(ev);
        return result;
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        if (null == parentScrollView) {
            // The old parent is released before the field is cleared, because afterwards
            // setParentScrollAble has no parent to reach.
            setParentScrollAble(true);
            this.mParentScrollView = parentScrollView;
        }else {
            this.mParentScrollView = parentScrollView;
            setParentScrollAble(false);
        }

    }

    private void setParentScrollAble(boolean flag) {
        if (null != mParentScrollView) {
            mParentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
    }

}
