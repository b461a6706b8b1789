/*
 * A vertical list container whose children scroll inside a ScrollListenerView, which hands itself
 * over through onAttach and reports each scroll through onScrollViewChanged. On every scroll it
 * rescans its children to find the first and last visible index, then notifies a raw-offset
 * listener and an index-based listener. onSizeChanged caches each child's cumulative bottom
 * offset, which getFirstVisibleAccutePosition and getChildPosition read. dispatchDraw notifies a
 * completion listener whenever every result and header child reports its web view done.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.common.log.YLog;

import java.util.HashMap;

public class DictQueryLinearListView extends LinearListView implements ScrollListenerView.OnScrollListener {

    private int firstVisiblePosition, lastVisiblePosition;

    /**
     * Keyed by child view; each value is the sum of the measured heights of that child and every
     * child above it, so it is the child's bottom offset inside this list.
     */
    private HashMap<View, Integer> mChildHeightsMap = new HashMap<View, Integer>();

    private ScrollListenerView scrollListenerView;

    private OnScrollListener onScrollListener;

    private OnProtoScrollListener onProtoScrollListener;
    
    private OnListDrawCompletedListener onListDrawCompletedListener;

    public static interface OnProtoScrollListener {
        public void onScrollWithProtoDetail(DictQueryLinearListView view, int l, int t,
                int oldl, int oldt);

    }

    /**
     * Interface definition for a callback to be invoked when the list
     * has been scrolled.
     */
    public static interface OnScrollListener {

        /**
         * Callback method to be invoked when the list has been scrolled.
         *
         * @param view The view whose scroll state is being reported
         *
         * @param firstVisibleItem the index of the first visible child
         * @param visibleItemCount the index distance between the last and the first visible child
         * @param totalItemCount the number of children in the list
         */
        public void onScroll(DictQueryLinearListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    }
    
    /**
     * Interface definition for a callback to be invoked when the list
     * has been drawn and all of its web views are done.
     */
    public static interface OnListDrawCompletedListener {

        /**
         * Callback method to be invoked when the list has been drawn completely.
         *
         * @param view The view that has been drawn
         */
        public void onListDrawCompletedListener(DictQueryLinearListView view, int l, int t, int oldl, int oldt);

    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }

    public DictQueryLinearListView(Context context) {
        this(context, null);
    }

    public DictQueryLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        headerCount = 0;
    }

    /**
     * Counts only headers added through addHeader(View), which also uses it as the insert index so
     * those headers stay at the top in the order added; addHeader(View, int) leaves it unchanged.
     */
    private int headerCount;

    public void addHeader(View child) {
        addHeader(child, headerCount);
        headerCount++;
    }

    public void addHeader(View child, int index) {
        addView(child, index);
    }

    public int getHeaderViewsCount() {
        return headerCount;
    }

    /**
     * getLocalVisibleRect overwrites the passed rect and returns true when any part of the child
     * is on screen, so only its boolean result is used here.
     */
    private boolean isChildVisible(View child) {
        boolean tag = false;
        if (child == null) {
            return tag;
        }
        Rect scrollBounds = new Rect();
        getHitRect(scrollBounds);
        if (child.getLocalVisibleRect(scrollBounds)) {
            tag = true;
        }
        return tag;
    }

     
    @Override
    public void onScrollViewChanged(int l, int t, int oldl, int oldt) {

        // Positions are refreshed before either listener runs so both read the current values.
        updateVisiblePosition();

        if (onProtoScrollListener != null) {
            onProtoScrollListener.onScrollWithProtoDetail(this, l,
                    t, oldl, oldt);
        }

        if (onScrollListener != null) {
            // The count passed is last minus first, so children 2 through 5 being visible report
            // 3.
            onScrollListener.onScroll(this, firstVisiblePosition,
                    lastVisiblePosition - firstVisiblePosition, getChildCount());
        }
    }

    /**
     * Walks the cached bottom offsets, shifted by this view's top, until one reaches the
     * container's scroll Y. Example: top 0, offsets 100, 250, 400 and scroll Y 180 give 100 < 180,
     * advance, 250 >= 180, result 1. Returns 0 before sizes are cached, and the child count once
     * the scroll is past every child, because the lookup for the missing child yields null.
     */
    public int getFirstVisibleAccutePosition() {
        int visibleTop = scrollListenerView.getScrollY();
        int top = getTop();
        int i = 0;
        Integer height = mChildHeightsMap.get(getChildAt(i));
        if (height == null) {
            return i;
        }
        height += top;

        while (height < visibleTop && i < getChildCount()) {
            Integer childHeight = mChildHeightsMap.get(getChildAt(++i));
            if (childHeight == null) {
                break;
            }
            height = childHeight + top;
        }
        return i;
    }

    /**
     * Visibility of the previous child during the scan in updateVisiblePosition; reset at index 0
     * so an earlier scan cannot leak in.
     */
    private boolean preTag = false;

    /**
     * One pass: an invisible-to-visible change sets both positions, the first visible-to-invisible
     * change ends the range at the previous child and stops, and a visible last child closes the
     * range. Example: hidden, shown, shown, hidden gives first 1, last 2. If no child is visible
     * both keep their earlier values.
     */
    public void updateVisiblePosition() {

        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                preTag = false;
            }
            boolean tag = isChildVisible(getChildAt(i));

            if (!preTag && tag) {
                firstVisiblePosition = i;
                lastVisiblePosition = i;
            } else if (preTag && !tag) {
                lastVisiblePosition = i - 1;
                return;
            } else if (tag && i == (getChildCount() - 1)) {
                lastVisiblePosition = i;
            }

            preTag = tag;
        }
    }

    public ScrollListenerView getScrollListenerView() {
        return scrollListenerView;
    }

    /**
     * Returns the cached cumulative height of child i, not an index; 0 when i is out of range or
     * sizes are not cached yet.
     */
    public int getChildPosition(int i) {
        View childView = getChildAt(i);
        Integer position = childView != null ? mChildHeightsMap.get(childView) : null;
        return position != null ? position : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 初始化childView对应的累积高度（含自身高度）
        View childView = null;
        // Example: measured heights 100 and 150 store 100 and 250.
        int totalChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            childView = getChildAt(i);
            YLog.d("wll", "child " + i + " : w = " + childView.getWidth() + " ,h = " + childView.getHeight());
            mChildHeightsMap.put(childView, childView.getMeasuredHeight() + totalChildHeight);
            
            totalChildHeight += childView.getMeasuredHeight();
        }

        // Reports the current scroll with zero old offsets so the listener can react to the new
        // sizes.
        if (onProtoScrollListener != null) {
            onProtoScrollListener.onScrollWithProtoDetail(this, scrollListenerView.getScrollX(),
                    scrollListenerView.getScrollY(), 0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onAttach(ScrollListenerView view) {
        scrollListenerView = view;
    }

    /**
     * Jumps without animation so the child's top within this list becomes the container's scroll
     * Y; does nothing for an out-of-range index or before onAttach.
     */
    public void setSelection(int i) {
        View childView = getChildAt(i);
        if (childView != null && scrollListenerView != null) {
            Rect r = new Rect();
            getGlobalVisibleRect(r);

            scrollListenerView.scrollTo(0, childView.getTop());
        }

    }

    /**
     * Delegates to the scroll container; ignored until onAttach has set it.
     */
    public void smoothScrollBy(int i, int j) {
        if (scrollListenerView != null) {
            scrollListenerView.smoothScrollBy(i, j);
        }

    }

    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    public void setOnProtoScrollListener(OnProtoScrollListener l) {
        onProtoScrollListener = l;
    }
    
    public void setOnListDrawCompletedListener(OnListDrawCompletedListener l) {
        onListDrawCompletedListener = l;
    }

    /**
     * After the children draw, ANDs the web-view state of result and header children and ignores
     * other child types; with none of those it counts as complete, and the listener fires again on
     * each draw while everything stays done.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View childView = null;
        boolean isCompleteDrawCallBack = true;
        for (int i = 0; i < getChildCount(); i++) {
            childView = getChildAt(i);
            if (childView instanceof DictResultView) {
                isCompleteDrawCallBack = isCompleteDrawCallBack && ((DictResultView) childView).isWebViewDone();
            } else if (childView instanceof DictResultHeaderView) {
                isCompleteDrawCallBack = isCompleteDrawCallBack && ((DictResultHeaderView) childView).isWebViewDone();
            }
        }

        if (isCompleteDrawCallBack && onListDrawCompletedListener != null) {
            onListDrawCompletedListener.onListDrawCompletedListener(this, 0, 0, 0, 0);
        }
        
        YLog.d("wll", "dispatchDraw = ==== " + isCompleteDrawCallBack + "," + System.currentTimeMillis());
    }
    
    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        
    }

}
