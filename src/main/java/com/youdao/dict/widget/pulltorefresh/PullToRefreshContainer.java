/*
 * Adds a pull-to-refresh header above a scrollable child in a vertical LinearLayout, and hides the
 * header off the top with a negative top margin equal to its height. dispatchTouchEvent feeds
 * every event to a GestureDetector. Its onScroll callback moves the header margin and steps mState
 * from NONE to PULL_TO_REFRESH to RELEASE_TO_REFRESH. On ACTION_UP the container either snaps the
 * header back or enters REFRESHING. stateSwitch turns each transition into header visuals, toggles
 * scrolling on the child and calls the listener. A caller must set a PullToRefreshObject child
 * before any pull can start, and must call notifyRefreshComplete or postNotifyRefreshComplete to
 * leave REFRESHING.
 */
package com.youdao.dict.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 下拉刷新功能的容器(支持嵌套其它可滚动的View)
 */
public class PullToRefreshContainer extends LinearLayout implements GestureDetector.OnGestureListener {
    /**
     * listener
     */
    private OnRefreshListener mOnRefreshListener;
    /**
     * 对外接口，类似listview，scrollview等等
     */
    private PullToRefreshObject mPullToRefreshChild = null;
    /**
     * 状态
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Written only through setState. The volatile modifier lets a thread that calls the public
     * isRefreshing see the latest value.
     */
    private volatile int mState = STATE_NONE;

    /**
     * 用来分发touch事件
     */
    private GestureDetector mGestureDetector;

    // 最后更新的时间和是否成功完成
    private long mLastUpdateTimeMs = 0;
    /**
     * Volatile because postNotifyRefreshComplete writes it on the calling thread, while
     * stateSwitch reads it later on the UI thread.
     */
    private volatile boolean mSuccessComplete = false;

    private int mSoundPulling;
    private int mSoundRefreshing;

    /**
     * 业务逻辑成员变量
     */
    private LinearLayout mHeaderContainer;
    /**
     * The view that is moved: its top margin, cached in mHeaderMarginTop, is the header's
     * position. A value of minus the header height hides it, and 0 shows it fully.
     */
    private PullToRefreshHeader mHeader;
    /**
     * Shows an arrow, a progress image, a label and a last-update line. stateSwitch drives it
     * through reset, pull, release and refreshing. Those methods use child views found in
     * onFinishInflate, so they need a fully inflated header.
     */
    public static class PullToRefreshHeader extends RelativeLayout {
        /**
         * A separate copy of the container's time. The container pushes it through
         * setLastUpdateTime only when refreshing ends, and onSaveInstanceState saves it.
         */
        private long mLastUpdateTimeMs = 0;

        private static final int ROTATE_ARROW_ANIMATION_DURATION = 250;
        private RotateAnimation mFlipUpAnimation;
        private RotateAnimation mFlipDownAnimation;

        private ImageView mProgressView;
        private ImageView mImageArrow;
        private TextView mText;
        private TextView mLastUpdateText;

        public PullToRefreshHeader(final Context context, final AttributeSet attrs) {
            super(context, attrs);

            // Rotates about the arrow's center from 0 to 180 degrees. fillAfter keeps the arrow
            // flipped once the animation ends.
            mFlipUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mFlipUpAnimation.setInterpolator(new LinearInterpolator());
            mFlipUpAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
            mFlipUpAnimation.setFillAfter(true);

            // Runs from -180 back to 0. It starts from the same visual angle that the flip-up
            // animation leaves, so the arrow turns back without a jump.
            mFlipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mFlipDownAnimation.setInterpolator(new LinearInterpolator());
            mFlipDownAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
            mFlipDownAnimation.setFillAfter(true);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            // Every display method below dereferences these four views, so the inflated layout
            // must contain all four ids.
            mProgressView = (ImageView) findViewById(R.id.pulltorefresh_progress);
            mImageArrow = (ImageView) findViewById(R.id.pulltorefresh_arrow_image);
            mText = (TextView) findViewById(R.id.pulltorefresh_text);
            mLastUpdateText = (TextView) findViewById(R.id.pulltorefresh_lastupdate_text);
        }

        @Override
        protected Parcelable onSaveInstanceState() {
            final Parcelable superState = super.onSaveInstanceState();
            // Saves only the last update time on top of the base view state.
            SavedState ss = new SavedState(superState);
            ss.updateTimeMs = mLastUpdateTimeMs;
            return ss;
        }

        @Override
        protected void onRestoreInstanceState(Parcelable state) {
            // The cast expects the object that onSaveInstanceState above produced.
            final SavedState ss = (SavedState)state;
            super.onRestoreInstanceState(ss.getSuperState());
            mLastUpdateTimeMs = ss.updateTimeMs;
        }

        /**
         * 初始化状态
         */
        public void reset() {
            setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            mImageArrow.setVisibility(View.VISIBLE);
            // Clears any fillAfter rotation left from an earlier flip, so the arrow points in its
            // starting direction again.
            mImageArrow.clearAnimation();
            mText.setText(R.string.pull_to_refresh_pull_label);
            updateLastUpdateText();

            // The label and the visibilities may have changed size, so a new layout pass is
            // requested.
            requestLayout();
        }
        /**
         * 下拉状态
         */
        public void pull() {
            setVisibility(View.VISIBLE);
            // Clearing first makes the new rotation start from its own starting angle instead of
            // building on a running one.
            mImageArrow.clearAnimation();
            mImageArrow.startAnimation(mFlipDownAnimation);
            mText.setText(R.string.pull_to_refresh_pull_label);
            updateLastUpdateText();
            
            requestLayout();
        }
        /**
         * 释放状态
         */
        public void release() {
            setVisibility(View.VISIBLE);
            mImageArrow.clearAnimation();
            mImageArrow.startAnimation(mFlipUpAnimation);
            mText.setText(R.string.pull_to_refresh_release_label);
            updateLastUpdateText();

            requestLayout();
        }
        /**
         * 刷新状态
         */
        public void refreshing() {
            setVisibility(View.VISIBLE);
            // Swaps the arrow for the progress image. Dropping the arrow's animation also drops
            // its kept rotation.
            mImageArrow.setVisibility(View.GONE);
            mImageArrow.clearAnimation();
            mProgressView.setVisibility(View.VISIBLE);
            mText.setText(R.string.pull_to_refresh_refreshing_label);
            updateLastUpdateText();

            requestLayout();
        }
        /**
         * 设置最近更新的时间
         */
        public void setLastUpdateTime(final long timeMs) {
            // Only stores the time. The text changes on the next call to reset, pull, release or
            // refreshing.
            mLastUpdateTimeMs = timeMs;
        }

        /**
         * 设置下拉的箭头图片
         */
        public void setArrowImage(Drawable drawable) {
            mImageArrow.setImageDrawable(drawable);
        }
        public void setArrowImage(int resId) {
            mImageArrow.setImageResource(resId);
        }
        public Drawable getArrowImage() {
            return mImageArrow.getDrawable();
        }
        /**
         * 设置文字颜色
         */
        public void setTextColor(int color) {
            mText.setTextColor(color);
        }
        /**
         * 设置最近更新时间的颜色
         */
        public void setLastUpdateTextColor(int color) {
            mLastUpdateText.setTextColor(color);
        }

        private void updateLastUpdateText() {
            // TimeHelper turns the stored time into a description, and the result fills the
            // pulltorefresh_lastupdate format string.
            String timeDescription = TimeHelper.getUpdateTimeDescriptionMs(getContext(), mLastUpdateTimeMs).timeDescription;
            String text = String.format(getResources().getString(R.string.pulltorefresh_lastupdate), timeDescription);
            mLastUpdateText.setText(text);
        }

        /**
         * Writes the base state and then one long. The Parcel constructor reads them back in the
         * same order.
         */
        protected static class SavedState extends View.BaseSavedState {
            protected SavedState(Parcel in) {
                super(in);
                updateTimeMs = in.readLong();
            }

            protected SavedState(Parcelable superState) {
                super(superState);
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                super.writeToParcel(out, flags);
                out.writeLong(updateTimeMs);
            }

            /**
             * The Parcelable contract needs this static CREATOR so the framework can rebuild the
             * state.
             */
            public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

                @Override
                public SavedState createFromParcel(Parcel source) {
                    return new SavedState(source);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

            public long updateTimeMs;
        }

    }
    /**
     * 记录header高度的监听
     */
    private class HeaderOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            // Runs after each layout pass. mHeaderHeight starts at -1, and a measured height is
            // never negative, so the first pass always counts as a change.
            int headerHeight = mHeader.getHeight();
            // Tucks the header away only while idle, so a pull or a refresh in progress keeps its
            // position. For example, a height of 120 sets the margin to -120.
            if (headerHeight != mHeaderHeight && STATE_NONE == getState()) {
                setHeaderMarginTop(-headerHeight);
            }
            // Always records the height, because onScroll's clamp and every bounce-back target use
            // it.
            mHeaderHeight = headerHeight;
        }
    }

    /**
     * Stays -1 until the first layout pass measures the header.
     */
    private int mHeaderHeight = -1;

    //PTR为Pull To Refresh的缩写
    private static final float RESISTANCE = 2.5f;
    private static final int BOUNCE_ANIMATION_DURATION = 300;


    public PullToRefreshContainer(Context context) {
        super(context);
        // Every constructor ends in init, which builds the header.
        init();
    }

    public PullToRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public PullToRefreshContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     *内部逻辑
     */
    private boolean mAllowPTR = true;

    /**
     *  设置可以滚动的对象
     */
    public void setPullToRefreshChild(PullToRefreshObject child) {
        // Until a child is set, isAllowPullToRefresh returns false, so a pull can never start.
        mPullToRefreshChild = child;
    }
    /**
     * 设置刷新监听函数
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }
    /**
     * 判断容器是否在刷新
     */
    public boolean isRefreshing() {
        return STATE_REFRESHING == mState;
    }
    /**
     * 将容器的loading状态置为初始
     */
    public void notifyRefreshComplete(boolean success) {
        // Reports the transition as REFRESHING to NONE whatever the previous state was. The header
        // bounces back to hidden, and the refresh sound plays only when success is true. This
        // touches views, so it belongs on the UI thread.
        mSuccessComplete = success;
        if (success) {
            // Only a successful refresh moves the time forward. stateSwitch hands it to the
            // header.
            mLastUpdateTimeMs = System.currentTimeMillis();
        }
        setState(STATE_NONE);
        stateSwitch(STATE_REFRESHING, STATE_NONE);
    }
    /**
     * 将容器的loading状态置为初始，在UI线程
     */
    public void postNotifyRefreshComplete(boolean success) {
        // The flag and the time are set at once on the calling thread, and only the view work is
        // posted to the UI thread.
        mSuccessComplete = success;
        if (success) {
            mLastUpdateTimeMs = System.currentTimeMillis();
        }
        post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NONE);
                stateSwitch(STATE_REFRESHING, STATE_NONE);
            }
        });
    }
    /**
     * 将容器置为loading状态
     */
    public void setAsRefreshing() {
        // From NONE, the last branch of stateSwitch shows the refreshing UI and calls onRefresh.
        // If the state is already REFRESHING, stateSwitch returns early and nothing happens.
        final int oldState = getState();
        setState(STATE_REFRESHING);
        stateSwitch(oldState, STATE_REFRESHING);
    }
    /**
     * 是否允许有下拉刷新功能
     */
    public void setAllowPullToRefresh(boolean isAllowPullToRefresh) {
        mAllowPTR = isAllowPullToRefresh;
    }
    /**
     * 设置header的背景
     */
    public void setHeaderBackground(int resId) {
        // Sets the background of the outer header container, not of the header view inside it.
        mHeaderContainer.setBackgroundResource(resId);
    }
    /**
     * 设置下拉的箭头
     */
    public void setArrowImage(Drawable drawable) {
        mHeader.setArrowImage(drawable);
    }
    public void setArrowImage(int resId) {
        mHeader.setArrowImage(resId);
    }
    public Drawable getArrowImage() {
        return mHeader.getArrowImage();
    }
    /**
     * 设置文字颜色
     */
    public void setPTRTextColor(int color) {
        mHeader.setTextColor(color);
    }
    /**
     * 设置最近更新时间的颜色
     */
    public void setPTRLastUpdateColor(int color) {
        mHeader.setLastUpdateTextColor(color);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, and its return value is ignored.
        // The event is still passed to super below, so the child receives it too, unless the child
        // has turned its scrolling off.
        mGestureDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action) {
        // On lift, a partly shown header snaps back, and a header dragged past margin 0 starts a
        // refresh. NONE and REFRESHING need no action.
        case MotionEvent.ACTION_UP:
            switch (getState()) {
            case STATE_PULL_TO_REFRESH:
                setState(STATE_NONE);
                stateSwitch(STATE_PULL_TO_REFRESH, STATE_NONE);
                break;
            case STATE_RELEASE_TO_REFRESH:
                setState(STATE_REFRESHING);
                stateSwitch(STATE_RELEASE_TO_REFRESH, STATE_REFRESHING);
                break;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // 如果没有成功切换loading状态, 将状态置为稳定态
            if (getState() != STATE_REFRESHING) {
                // Takes PULL_TO_REFRESH, RELEASE_TO_REFRESH or NONE straight to NONE without going
                // through stateSwitch.
                resetToNone();
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 状态恢复默认
     */
    private void resetToNone() {
        // Skips stateSwitch, so the header's text and arrow stay as they were. Only the position
        // and the child's scrolling are restored.
        setState(STATE_NONE);
        bounceBackHeader(-mHeaderHeight);
        // 恢复滚动功能
        if (mPullToRefreshChild != null) {
            mPullToRefreshChild.enableScroll(true);
        }
    }
    /**
     * 是否允许有下拉刷新的功能
     */
    private boolean isAllowPullToRefresh() {
        // Requires all three: the container flag, a child that has been set, and the child's own
        // permission.
        return mAllowPTR && mPullToRefreshChild != null
                && mPullToRefreshChild.isAllowPullToRefresh();
    }

    /**
     * 初始化函数
     */
    private void init() {
        // 初始化手势处理控件
        mGestureDetector = new GestureDetector(getContext(), this);

        setOrientation(LinearLayout.VERTICAL);
        // Inflated without attaching, then added at index 0, so the header sits above any children
        // declared in XML. The casts require the layout's root to be a LinearLayout holding a
        // PullToRefreshHeader with the id pulltorefresh_header.
        mHeaderContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_pulltorefresh_container_header, this, false);
        mHeader = (PullToRefreshHeader) mHeaderContainer.findViewById(R.id.pulltorefresh_header);
        // 添加header viewgroup
        addView(mHeaderContainer, 0);
        // Needed so that HeaderOnGlobalLayoutListener can learn the height once layout happens.
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderOnGlobalLayoutListener());
        // INVISIBLE rather than GONE keeps the header in layout, so it still gets measured. Each
        // display method makes it visible.
        mHeader.setVisibility(View.INVISIBLE);
    }
    /**
     * 调整header的位置
     */
    private void setHeaderMarginTop(int top) {
        // This cached value, not the layout params, is what onScroll and bounceBackHeader read as
        // the current position. setLayoutParams triggers a new layout.
        mHeaderMarginTop = top;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mHeader.getLayoutParams();
        mlp.setMargins(0, top, 0, 0);
        mHeader.setLayoutParams(mlp);
    }
    private int mHeaderMarginTop;
    /**
     * 获取header的位置
     */
    private int getHeaderMarginTop() {
        return mHeaderMarginTop;
    }

    /**
     * 调整状态
     */
    private void setState(int state) {
        mState = state;
    }
    /**
     * 获取状态
     */
    private int getState() {
        return mState;
    }
    /**
     * 由状态更新监听
     */
    private void stateSwitch(int oldState, int newState) {
        // A transition to the same state does nothing. This covers setAsRefreshing while already
        // refreshing.
        if (oldState == newState) {
            return;
        }
        // Starting a pull turns off the child's scrolling, so the drag moves the header instead of
        // the content.
        if (oldState == STATE_NONE && STATE_PULL_TO_REFRESH == newState) {
            if (mPullToRefreshChild != null) {
                mPullToRefreshChild.enableScroll(false);
            }

            mHeader.reset();
            playSound(mSoundPulling);
        } else if (STATE_PULL_TO_REFRESH == oldState && STATE_RELEASE_TO_REFRESH == newState) {
            mHeader.release();
        } else if (STATE_RELEASE_TO_REFRESH == oldState && STATE_PULL_TO_REFRESH == newState) {
            mHeader.pull();
        } else if (STATE_RELEASE_TO_REFRESH == oldState && STATE_REFRESHING == newState) {

            // Moves the header to margin 0 with the spinner, then gives scrolling back to the
            // child. With no listener, the refresh completes at once, which comes back in here as
            // REFRESHING to NONE and hides the header again.
            setUIAsRefreshing();
            if (mPullToRefreshChild != null) {
                mPullToRefreshChild.enableScroll(true);
            }
            if (mOnRefreshListener != null)
                mOnRefreshListener.onRefresh();
            else
                notifyRefreshComplete(true);
        } else if (STATE_REFRESHING == oldState && newState == STATE_NONE) {
            // The header only shows this time the next time it changes state.
            mHeader.setLastUpdateTime(mLastUpdateTimeMs);
            bounceBackHeader(-mHeaderHeight);
            if (mSuccessComplete) {
                playSound(mSoundRefreshing);
            }
        } else if (STATE_PULL_TO_REFRESH == oldState && newState == STATE_NONE) {
            // The pull was let go before reaching the release point: hide the header and give
            // scrolling back to the child.
            bounceBackHeader(-mHeaderHeight);
            // 恢复滚动功能
            if (mPullToRefreshChild != null) {
                mPullToRefreshChild.enableScroll(true);
            }
        } else if (STATE_REFRESHING == newState) {
            // Any other way into REFRESHING, such as NONE through setAsRefreshing, gets the same
            // refresh handling. Transitions with no branch here do nothing.
            setUIAsRefreshing();
            if (mPullToRefreshChild != null) {
                mPullToRefreshChild.enableScroll(true);
            }
            if (mOnRefreshListener != null)
                mOnRefreshListener.onRefresh();
            else
                notifyRefreshComplete(true);
        }

    }
    /**
     * 进入刷新状态
     */
    private void setUIAsRefreshing() {
        mHeader.refreshing();
        // A margin of 0 leaves the whole header showing while the refresh runs.
        bounceBackHeader(0);
    }
    /**
     * 将header移动到指定位置(在屏幕上时带动画)
     */
    private void bounceBackHeader(int endMargin) {
        // When no part of the container is on screen, the margin is set directly without
        // animation.
        if (!isShowOnScreen()) {
            setHeaderMarginTop(endMargin);
            return;
        }

        // Starts from the cached margin, so the animation continues from wherever the drag left
        // the header.
        final int marginBefore = getHeaderMarginTop();
        // 根据上面的属性创建动画对象
        BounceBackAnimation a = new BounceBackAnimation(marginBefore, endMargin);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(BOUNCE_ANIMATION_DURATION);// 设置动画时间
        a.setFillEnabled(true);
        a.setFillAfter(false);
        a.setFillBefore(true);
        // 边界值调整
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the exact target in case the last frame's integer truncation or a skipped
                // frame left the margin short, then removes the finished animation.
                setHeaderMarginTop(endMargin);
                clearAnimation();
            }
        });
        this.startAnimation(a);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops any bounce and drops the listener, so no refresh callback reaches it after detach.
        clearAnimation();
        mOnRefreshListener = null;
    }

    private void playSound(int soundId) {
    }
    /**
     * 自己是否显示
     */
    private boolean isShowOnScreen() {
        Rect currentViewRect = new Rect();
        // getGlobalVisibleRect returns false when no part of this view is visible.
        boolean visible = this.getGlobalVisibleRect(currentViewRect);
        return visible;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Return values of these gesture callbacks are ignored, because dispatchTouchEvent
        // discards the detector's result.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * 下拉处理的核心函数
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 容器的onScroll不处理左右滑动事件
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            return false;
        }
        // 没有滑动
        if (Math.abs(distanceY) < 0.00001) {
            return false;
        }

        boolean needHandle = false;
        // 容器不在转圈圈才需要处理
        switch (getState()) {
        case STATE_REFRESHING:
            break;
        case STATE_NONE:
            // GestureDetector reports the previous position minus the current one, so a negative
            // distanceY means the finger moved down. A pull starts only on a downward move that is
            // allowed.
            if (distanceY < 0 && isAllowPullToRefresh()) {
                setState(STATE_PULL_TO_REFRESH);
                stateSwitch(STATE_NONE, STATE_PULL_TO_REFRESH);
                needHandle = true;
            }
            break;
        case STATE_PULL_TO_REFRESH:
        case STATE_RELEASE_TO_REFRESH:
            needHandle = true;
            break;
        default:
            assert false;
        }

        if (needHandle) {
            // Flips the sign so that positive moves the header down, and applies resistance only
            // on the way down. For example, -10 becomes 4 and +10 becomes -10.
            if (distanceY < 0) {
                distanceY = -Math.round(distanceY / RESISTANCE);
            } else {
                distanceY = -Math.round(distanceY);
            }

            // The header cannot rise above fully hidden. With a height of 120, a margin of -118
            // and an upward move of 10, max(-128, -120) gives -120.
            int marginTop = Math.max(mHeaderMarginTop + (int) (distanceY), -mHeaderHeight);
            if (marginTop == mHeaderMarginTop) {
                // The gesture is consumed even though nothing moved, for example while the header
                // is pinned at hidden.
                return true;
            }

            setHeaderMarginTop(marginTop);
            int state = getState();
            // Above 0 the header is fully shown plus a gap, so releasing would refresh. Below 0 it
            // returns to pull. Exactly 0 keeps the current state.
            if (STATE_PULL_TO_REFRESH == state && marginTop > 0) {
                setState(STATE_RELEASE_TO_REFRESH);
                stateSwitch(STATE_PULL_TO_REFRESH, STATE_RELEASE_TO_REFRESH);
            } else if ((STATE_RELEASE_TO_REFRESH == state && marginTop < 0)) {
                setState(STATE_PULL_TO_REFRESH);
                stateSwitch(STATE_RELEASE_TO_REFRESH, STATE_PULL_TO_REFRESH);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures normally. The second pass adds the header container's height and
        // forces an exact height, so the hidden header and the full child both fit. For example,
        // 800 + 120 gives an exact 920. An UNSPECIFIED parent keeps the first result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 确定自己的高度为带header的高度
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            return;
        }

        int h = getMeasuredHeight();
        int hHeaderContainer = mHeaderContainer.getMeasuredHeight();
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h + hHeaderContainer, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * Saves only the container's state int after the base view state.
     */
    protected static class SavedState extends BaseSavedState {
        protected SavedState(Parcel in) {
            super(in);
            mState = in.readInt();
        }

        protected SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int mState;

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only a refresh in progress is restored, and every other state comes back as NONE. The
        // spinner is shown again, but onRefresh is not called again.
        if (STATE_REFRESHING == ss.mState) {
            setState(ss.mState);
            setUIAsRefreshing();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Saves whatever state is current, including the drag states that restore then ignores.
        ss.mState = getState();
        return ss;
    }

    private class BounceBackAnimation extends Animation {
        private int mMarginBefore, mMarginAfter;

        public BounceBackAnimation(int marginBefore, int marginAfter) {
            mMarginBefore = marginBefore;
            mMarginAfter = marginAfter;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // A linear mix of the two margins over the already eased time. From -120 to 0 at 0.5,
            // it gives -60.
            int top = (int) (mMarginBefore + (mMarginAfter - mMarginBefore) * (interpolatedTime));
            setHeaderMarginTop(top);
        }
    }

    /**
     * Called on the thread that runs stateSwitch. The state stays REFRESHING until
     * notifyRefreshComplete or postNotifyRefreshComplete is called.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

}
