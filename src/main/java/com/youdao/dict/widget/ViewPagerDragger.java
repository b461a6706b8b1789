/*
 * Lets the current page of a child ViewPager be dragged vertically between translation 0 (the top)
 * and a maximum translation, shrinking it and fading its neighbours in, while the pager itself
 * never moves. Touches go to a gesture detector, which spots mostly vertical moves, and to a
 * ViewDragHelper, whose clampViewPositionVertical feeds each dy into the transformer that sets the
 * middle page's translation, scale and the side pages' alpha. On release, finishDragging chooses
 * an end from fling velocity or the halfway point and runs a ScrollerCompat animation that
 * computeScroll steps frame by frame; fakeDragging swallows touches meanwhile. When the page comes
 * back to the top, onTouchEvent forwards events to that page, preceded by a synthetic ACTION_DOWN.
 * Nested-scroll callbacks record the inner scrolling view so downward drags can be refused while
 * it can still scroll.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ScrollerCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Lets the pages of its ViewPager child be dragged up and down.
 * Note: This ViewGroup must have a ViewPager as a child
 */
public class ViewPagerDragger extends FrameLayout implements NestedScrollingParent {

    private ViewPagerDraggerTransformer mPagerTransformer;
    private DragCallback mDragCallback;

    /**
     * The value 5 is only a placeholder; the constructor replaces it with the system's scaled
     * touch slop.
     */
    private int mTouchSlop = 5;
    private final GestureDetectorCompat moveDetector;
    private ViewPager mViewPager;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;
    private int mActivePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;
    /**
     * True while the settle animation runs; both touch handlers then return true at once, so the
     * gesture cannot fight the animation.
     */
    private boolean fakeDragging = false;

    /**
     * Whether onTouchEvent forwards events to the middle page; it turns on when the page's
     * translation falls back to 0 and off when it leaves 0.
     */
    private boolean mDispatchEvent;
    /**
     * Middle-page translation seen by the previous onTouchEvent, compared with the current one to
     * detect crossing into or out of 0.
     */
    private float mLastTranslationY;
    /**
     * Middle page captured at ACTION_DOWN in onInterceptTouchEvent; it receives forwarded events
     * and is the page computeScroll reads.
     */
    private View mCurrentMiddleView;
    /**
     * Set when the next forwarded ACTION_MOVE must be preceded by a synthetic ACTION_DOWN, so the
     * page sees a complete gesture.
     */
    private boolean mDispatchFakeEvent;

    /**
     * The helper's sensitivity is 10; its callback redirects vertical motion into page translation
     * instead of moving the captured view.
     */
    private final ViewDragHelper mDragHelper = ViewDragHelper.create(this, 10f, new DragHelperCallback());
    private final NestedScrollingParentHelper mParentHelper;
    private ScrollerCompat mScroller;
    /**
     * Target of the most recently accepted nested scroll; canChildScrollDown asks it whether it
     * can still scroll.
     */
    private View mInnerScrollTarget;

    public ViewPagerDragger(Context context) {
        this(context, null);
    }

    public ViewPagerDragger(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerDragger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
        moveDetector = new GestureDetectorCompat(context, new MoveDetector());
        moveDetector.setIsLongpressEnabled(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mParentHelper = new NestedScrollingParentHelper(this);
        // The scroller animates a translation value, not this view's scroll position;
        // computeScroll reads it back.
        mScroller = ScrollerCompat.create(getContext(), new DecelerateInterpolator());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewPager();

    }

    /**
     * If several children are ViewPagers, the loop keeps the last one; with none, inflation fails
     * with IllegalStateException.
     */
    private void findViewPager() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                mViewPager = (ViewPager) child;
            }
        }

        if (mViewPager == null) {
            throw new IllegalStateException("There must has been a ViewPager as a child");
        }
        mPagerTransformer = new ViewPagerDraggerTransformer(mViewPager.getContext());
        mViewPager.setPageTransformer(false, mPagerTransformer);
        // A negative margin of 24dp makes neighbouring pages overlap the current one so they stay
        // partly visible.
        mViewPager.setPageMargin(dp2px(getContext(), -24));
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * y is the drag delta, positive when the finger moves down. For a downward drag a registered
     * DragCallback alone decides; otherwise an inner scroll target that can still scroll up vetoes
     * it. Every other case falls to pageDraggable, which permits movement only toward the end the
     * page has not reached.
     */
    private boolean draggable(float y) {
        if (y > 0) { // AKA drag down
            if (mDragCallback != null) {
                return mDragCallback.canDragDown();
            } else if (canChildScrollDown()) {
                return false;
            }
        }

        return mPagerTransformer.pageDraggable(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fakeDragging) {
            return true;
        }

        // True when this event completes a mostly vertical move beyond the slop. The drag helper's
        // own intercept answer is ignored; it is fed the event only to keep its tracking state.
        final boolean yScroll = moveDetector.onTouchEvent(ev);
        mDragHelper.shouldInterceptTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture re-arms the synthetic down and snapshots the current middle
                // page for later forwarding.
                mDispatchFakeEvent = true;
                mCurrentMiddleView = mPagerTransformer.getMiddleView();
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDragging();
                recycleVelocityTracker();
                mActivePointerId = INVALID_POINTER;
                break;
        }


        // Also intercepts whenever the middle page sits at the top, so the rest of that gesture is
        // handled by onTouchEvent.
        return yScroll || mPagerTransformer.isOnTop();
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent e) {
        if (fakeDragging) {
            return true;
        }

        try {
            // Exceptions from the helper are printed and swallowed so the forwarding logic below
            // still runs for this event.
            mDragHelper.processTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(e);
                mDispatchFakeEvent = true;
                mActivePointerId = MotionEventCompat.getPointerId(e, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDragging();
                recycleVelocityTracker();
                mActivePointerId = INVALID_POINTER;
                break;
            case MotionEvent.ACTION_MOVE:
                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(e);
                break;
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(e);
        }

        final View middleView = mPagerTransformer.getMiddleView();
        if (middleView == null) {
            return true;
        }
        final float curTranslationY = middleView.getTranslationY();

        // Example: the user drags the page up until its translation reaches 0; from the next event
        // on, forwarding starts and the remaining motion scrolls the page's own content instead.
        if (curTranslationY == 0 && mLastTranslationY > 0) {
            mDispatchFakeEvent = true;
            mDispatchEvent = true;
        } else if (mLastTranslationY == 0 && curTranslationY > 0) {
            mDispatchFakeEvent = false;
            mDispatchEvent = false;
        }

        mLastTranslationY = curTranslationY;

        if (mDispatchEvent) {
            if (mDispatchFakeEvent && e.getAction() == MotionEvent.ACTION_MOVE) {
                // The synthetic down is a copy of the move with its action changed, so it carries
                // the same coordinates; it is recycled once dispatched.
                MotionEvent fakeDownEvent = MotionEvent.obtain(e);
                fakeDownEvent.setAction(MotionEvent.ACTION_DOWN);
                mCurrentMiddleView.dispatchTouchEvent(fakeDownEvent);
                fakeDownEvent.recycle();
            }

            mDispatchFakeEvent = false;
            mCurrentMiddleView.dispatchTouchEvent(e);
        }

        return true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts any nested scroll that includes the vertical axis; horizontal-only scrolls are
        // refused.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedPrePerformAccessibilityAction(View target, int action, Bundle args) {
        return super.onNestedPrePerformAccessibilityAction(target, action, args);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        mParentHelper.onStopNestedScroll(mCurrentMiddleView);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        mParentHelper.onNestedScrollAccepted(child, target, axes);
        // Remembered so later drags can ask this view whether it can still scroll.
        mInnerScrollTarget = target;
    }

    /**
     * Despite the name, reports whether the recorded inner target can scroll in direction -1, that
     * is, toward its own top; false when no nested scroll has been accepted. Before API 14 a list
     * counts as scrolled if its first visible item is past 0 or the first child's top lies above
     * the top padding.
     */
    public boolean canChildScrollDown() {
        if (mInnerScrollTarget != null) {
            if (Build.VERSION.SDK_INT < 14) {
                if (mInnerScrollTarget instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) mInnerScrollTarget;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    return ViewCompat.canScrollVertically(mInnerScrollTarget, -1)
                            || mInnerScrollTarget.getScrollY() > 0;
                }
            } else {
                return ViewCompat.canScrollVertically(mInnerScrollTarget, -1);
            }
        }

        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return mParentHelper.getNestedScrollAxes();
    }

    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 then truncating rounds positive values to nearest, but moves negative values
        // toward zero: at density 2, -24dp gives -47.5, truncated to -47.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Settles a partly dragged page to one end. finishToDown true animates toward translation 0,
     * false toward the maximum.
     */
    private void finishDragging() {
        View varView = mPagerTransformer.getMiddleView();
        if (varView == null) {
            return;
        }

        float y = varView.getTranslationY();
        float maxTranslateY = mPagerTransformer.getMaxTranslateY();
        // do nothing if it had been on the top or the bottom
        if (y == 0 || y == mPagerTransformer.getMaxTranslateY()) {
            return;
        }

        fakeDragging = true;

        boolean finishToDown;
        final VelocityTracker velocityTracker = mVelocityTracker;
        // Velocity is measured in pixels per second and capped at the system maximum fling
        // velocity.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        final int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, mActivePointerId);
        // A fling faster than the minimum picks the end by sign: upward (negative) velocity goes
        // to translation 0. A slow release goes to the nearer end: with max 132 and y 30, 30 < 66,
        // so it settles at 0.
        if (Math.abs(initialVelocity) > mMinimumVelocity) {
            finishToDown = initialVelocity < 0;
        } else {
            if (y < maxTranslateY / 2) {
                finishToDown = true;
            } else {
                finishToDown = false;
            }
        }


        if (finishToDown) {
            // Both targets overshoot by 1px (to -1 or max + 1) so the clamp in getRate lands
            // exactly on 0 or the maximum, which is what computeScroll checks to stop.
            mScroller.startScroll(0, (int) y, 0, (int) -y - 1, 150);
        } else {
            mScroller.startScroll(0, (int) y, 0, (int) (maxTranslateY - y) + 1, 150);
        }

        ViewCompat.postInvalidateOnAnimation(ViewPagerDragger.this);
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each frame applies the gap between the scroller's current value and
        // the page's actual translation through scroll, which clamps to [0, max]. Reaching either
        // end clears fakeDragging and stops, even if the scroller has not finished.
        if (mScroller.computeScrollOffset()) {
            final float oldY = mCurrentMiddleView.getTranslationY();
            if (oldY == 0 || oldY == mPagerTransformer.getMaxTranslateY()) {
                fakeDragging = false;
                return;
            }

            final int y = mScroller.getCurrY();

            mPagerTransformer.scroll(y - oldY);

            ViewCompat.postInvalidateOnAnimation(ViewPagerDragger.this);
        } else {
            fakeDragging = false;
        }
    }

    /**
     * At ACTION_DOWN an existing tracker is cleared and reused rather than obtained anew.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }


    class MoveDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the step since the previous scroll callback; only a step larger than
            // the slop and larger than its horizontal part counts, and GestureDetector returns
            // this result from its onTouchEvent.
            if (Math.abs(distanceY) > mTouchSlop && Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Tracks the pages at slots -1, 0 and 1 and applies the drag state to them. Each transformPage
     * call resets a page to the fully dragged look: minimum scale, maximum translation and full
     * alpha.
     */
    private class ViewPagerDraggerTransformer implements ViewPager.PageTransformer {
        private final float MAX_SCALE_RATE = 0.9111111f;
        private final float PADDING_EXCLUDE_SCALE;

        /**
         * Keys compare by reference; this works because autoboxed -1, 0 and 1 come from Integer's
         * shared cache, so each key is always the same instance.
         */
        private Map<Integer, View> mViewList = new IdentityHashMap<Integer, View>(3);
        private final float SCALE_PADDING;
        private final float MAX_TRANSLATION_Y;

        public ViewPagerDraggerTransformer(Context context) {
            SCALE_PADDING = dp2px(context, 28.444443f);
            // SCALE_PADDING plus this equals dp2px(44), so MAX_TRANSLATION_Y is 44dp in pixels; at
            // density 3, SCALE_PADDING is 85, this is 47, and the maximum is 132.
            PADDING_EXCLUDE_SCALE = dp2px(context, 44) - SCALE_PADDING;
            MAX_TRANSLATION_Y = getTranslationY(1);
        }

        @Override
        public void transformPage(View page, float position) {
            page.setScaleX(MAX_SCALE_RATE);
            page.setScaleY(MAX_SCALE_RATE);
            page.setTranslationY(MAX_TRANSLATION_Y);
            page.setAlpha(1);

            // Only pages within 0.1 of -1, 0 or 1 are recorded; an earlier entry in a slot remains
            // until another page replaces it.
            if (position > -0.1f && position < 0.1f) {
                mViewList.put(0, page);
            } else if (position < 1.1f && position > 0.9f) {
                mViewList.put(1, page);
            } else if (position > -1.1f && position < -0.9f) {
                mViewList.put(-1, page);
            }
        }

        /**
         * return the translation for the middle view
         * @param rate 0 for the top, 1 for {@link #MAX_TRANSLATION_Y}
         */
        private float getTranslationY(float rate) {
            return (SCALE_PADDING + PADDING_EXCLUDE_SCALE) * rate;
        }

        public boolean isOnTop() {
            View middleView = getMiddleView();
            return middleView != null && middleView.getTranslationY() == 0;
        }

        private View getView(int position) {
            return mViewList.get(position);
        }

        public View getMiddleView() {
            return getView(0);
        }

        /**
         * Returns null when slot -1 holds the same view as the middle slot.
         */
        public View getLeftView() {
            View middleView = getMiddleView();
            View leftView = getView(-1);
            if (middleView == leftView) {
                return null;
            }
            return leftView;
        }

        public View getRightView() {
            View middleView = getMiddleView();
            View rightView = getView(1);
            if (middleView == rightView) {
                return null;
            }
            return rightView;
        }

        /**
         * scroll pages when drag up and down
         * @param y scroll for y px
         */
        public void scrollWithResistance(float y) {
            // Drag input is divided by 3 in getRate, so the page moves a third as far as the
            // finger.
            if (y != 0) {
                final float rate = getRate(y, true);
                scrollByRate(rate);
            }
        }

        /**
         * scroll pages when drag up and down
         * @param y scroll for y px
         */
        public void scroll(float y) {
            if (y != 0) {
                final float rate = getRate(y, false);
                scrollByRate(rate);
            }
        }

        /**
         * rate runs from 0 (top) to 1 (maximum translation). At 0.5 the middle page scales to
         * about 0.956, moves half the maximum, and side pages get alpha 0.5. A middle page must
         * already be registered.
         */
        public void scrollByRate(float rate) {
            if (mDragCallback != null) {
                mDragCallback.onOffsetChanged(rate);
            }
            // math function:
            //  translateY = rate * MAX_TRANSLATION_Y
            //  scale = 1 - rate * (1 - MAX_RATE)
            View varView = getMiddleView();
            float scale = 1 - (1 - MAX_SCALE_RATE) * rate;
            varView.setScaleX(scale);
            varView.setScaleY(scale);
            varView.setTranslationY(getTranslationY(rate));

            float alpha = rate;

            varView = getLeftView();
            if (varView != null) {
                varView.setAlpha(alpha);
            }

            varView = getRightView();
            if (varView != null) {
                varView.setAlpha(alpha);
            }
        }

        /**
         * Adds the delta to the current translation, clamps into [0, max] and normalises. With
         * translation 20, max 132 and a dy of 30 with resistance: 20 + 10 = 30, giving a rate of
         * about 0.227.
         */
        private float getRate(float y, boolean withResistance) {
            if (withResistance) {
                y = y / 3;
            }

            y = getMiddleView().getTranslationY() + y;


            if (y < 0) {
                y = 0;
            } else if (y > MAX_TRANSLATION_Y) {
                y = MAX_TRANSLATION_Y;
            }


            return y / MAX_TRANSLATION_Y;
        }

        public boolean pageDraggable(float y) {
            final float translationY = getMiddleView().getTranslationY();
            // Upward movement is allowed only below the top; downward only above the maximum.
            return y < 0 && translationY > 0 || y > 0 && translationY < getMaxTranslateY();
        }

        public float getMaxTranslateY() {
            return MAX_TRANSLATION_Y;
        }
    }

    /**
     * onOffsetChanged receives each new rate; canDragDown, when a callback is set, replaces the
     * built-in check for downward drags.
     */
    public interface DragCallback {
        void onOffsetChanged(float rate);
        boolean canDragDown();
    }

    /**
     * Captures only the pager but returns its current position from both clamp methods, so the
     * helper never moves it; the vertical delta is turned into page translation instead.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == ViewPagerDragger.this.mViewPager;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (draggable(dy)) {
                mPagerTransformer.scrollWithResistance(dy);
            }
            return child.getTop();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive vertical range lets the helper capture vertical drags past its slop,
            // while a zero horizontal range keeps horizontal swipes with the pager.
            return 600;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }
    }

    public void setDragCallback(DragCallback dragCallback) {
        mDragCallback = dragCallback;
    }
}
