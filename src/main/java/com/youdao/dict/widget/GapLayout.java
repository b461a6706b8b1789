package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom layout which layout its child views one by one horizontally, child views has gap between them.
 */
public class GapLayout extends ViewGroup {

    public GapLayout(Context context) {
        super(context);
    }

    public GapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private final Rect mContainerRect = new Rect();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int left = getPaddingLeft();
        final int right = r - l - getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = b - t - getPaddingBottom();
        mContainerRect.top = top;
        mContainerRect.bottom = bottom;

        // Free width is the inner width minus visible children, shared across visible count - 1 gaps.
        // Inner width 300 with three children of 60 gives 120 free, so a gap of 60. Integer
        // division drops any remainder.
        int gap = right - left;
        int visibleCount = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(r - l, b - t);
                gap -= child.getMeasuredWidth();
                visibleCount++;
            }
        }
        if (visibleCount > 1) {
            gap = gap / (visibleCount - 1);
        }

        int width;
        int placed = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            width = child.getMeasuredWidth();
            if (child.getVisibility() != GONE) {
                if (placed++ > 0) {
                    // The first visible child sits at the left padding; each later one starts one
                    // gap after the previous right edge.
                    mContainerRect.left = left + gap;
                } else {
                    mContainerRect.left = left;
                }
                mContainerRect.right = mContainerRect.left + width;
                left = mContainerRect.right;
            }
            // Every child spans the full inner height.
            child.layout(mContainerRect.left, mContainerRect.top, mContainerRect.right, mContainerRect.bottom);
        }
    }
}
