package com.youdao.dict.widget.revision;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout of a header (first child) above the pages (last child, as tall as this view).
 * Scrolling the list of the current page first scrolls the header away, and pulling the list back
 * at its top brings the header back. Listeners hear the header position, and, for the quick
 * positioning bar and the back-to-top button, where the first page's list stands.
 */
public class HeaderViewPager extends LinearLayout implements NestedScrollingParent {

    public interface OnScrollHeaderListener {
        /** @param currentPosition how far the header is scrolled away, up to maxPosition */
        void onScroll(int currentPosition, int maxPosition);
    }

    public interface OnScrollBarVisibleListener {
        void onVisible(boolean visible);
    }

    public interface OnScrollBarListener {
        /** @param y where the bar stands, from the top of this view; down is the list's direction */
        void onScroll(float y, boolean down);
    }

    public interface OnFastBackVisibleListener {
        void onVisible(boolean visible);
    }

    private final List<OnScrollHeaderListener> mScrollHeaderListeners = new ArrayList<OnScrollHeaderListener>();
    private OnScrollBarVisibleListener mScrollBarVisibleListener;
    private OnScrollBarListener mScrollBarListener;
    private OnFastBackVisibleListener mFastBackVisibleListener;
    private ViewPager mViewPager;
    private FragmentTagPagerAdapter mAdapter;
    private boolean mFastBackVisible;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setupViewPager(ViewPager viewPager, FragmentTagPagerAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
    }

    public void addOnScrollHeaderListener(OnScrollHeaderListener listener) {
        if (listener != null && !mScrollHeaderListeners.contains(listener)) {
            mScrollHeaderListeners.add(listener);
        }
    }

    public void setScrollBarVisibleListener(OnScrollBarVisibleListener listener) {
        mScrollBarVisibleListener = listener;
    }

    public void setScrollBarListener(OnScrollBarListener listener) {
        mScrollBarListener = listener;
    }

    public void setOnFastBackVisibleListener(OnFastBackVisibleListener listener) {
        mFastBackVisibleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            content.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private int getHeaderHeight() {
        if (getChildCount() < 2) {
            return 0;
        }
        View header = getChildAt(0);
        return header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
    }

    private int getMaxScroll() {
        return getHeaderHeight();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, getMaxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollHeaderListener listener : mScrollHeaderListeners) {
            listener.onScroll(t, getMaxScroll());
        }
    }

    /** @return the height in which the pages are seen below what is left of the header */
    public int leftVisibleHeight() {
        return getHeight() - getHeaderHeight() + getScrollY();
    }

    public int getScrollBarStart() {
        return getHeaderHeight() - getScrollY();
    }

    public int getScrollBarEnd() {
        return getHeight();
    }

    public void scrollToTop() {
        RecyclerView list = getCurrentList();
        if (list != null) {
            list.smoothScrollToPosition(0);
        }
        ObjectAnimator.ofInt(this, "scrollY", 0).start();
        updateFastBack(false);
    }

    public void scrollToTopImmediately() {
        RecyclerView list = getCurrentList();
        if (list != null) {
            list.scrollToPosition(0);
        }
        scrollTo(0, 0);
        updateFastBack(false);
    }

    /** Hides the header and brings the item at index of the current page's list to its top. */
    public void scrollToPosition(int index) {
        RecyclerView list = getCurrentList();
        if (list != null) {
            scrollTo(0, getMaxScroll());
            list.smoothScrollToPosition(index);
        }
    }

    private RecyclerView getCurrentList() {
        if (mAdapter == null) {
            return null;
        }
        Fragment fragment = mAdapter.getCurrentFragment();
        return fragment == null ? null : findList(fragment.getView());
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        boolean hideHeader = dy > 0 && scrollY < getMaxScroll();
        boolean showHeader = dy < 0 && scrollY > 0 && !ViewCompat.canScrollVertically(target, -1);
        if (hideHeader || showHeader) {
            scrollBy(0, dy);
            consumed[1] = getScrollY() - scrollY;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0) {
            scrollBy(0, dyUnconsumed);
        }
        if (target instanceof RecyclerView && dyConsumed != 0) {
            onListScrolled((RecyclerView) target, dyConsumed > 0);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    /** Places the quick positioning bar by the share of the list scrolled, and shows the back-to-top button past one page. */
    private void onListScrolled(RecyclerView list, boolean down) {
        int offset = list.computeVerticalScrollOffset();
        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        if (range <= 0) {
            return;
        }
        boolean firstPage = mViewPager == null || mViewPager.getCurrentItem() == 0;
        if (mScrollBarVisibleListener != null) {
            mScrollBarVisibleListener.onVisible(firstPage && offset > 0);
        }
        if (firstPage && mScrollBarListener != null) {
            int start = getScrollBarStart();
            mScrollBarListener.onScroll(start + (getScrollBarEnd() - start) * (float) offset / range, down);
        }
        updateFastBack(offset > list.getHeight());
    }

    private void updateFastBack(boolean visible) {
        if (visible != mFastBackVisible) {
            mFastBackVisible = visible;
            if (mFastBackVisibleListener != null) {
                mFastBackVisibleListener.onVisible(visible);
            }
        }
    }
}
