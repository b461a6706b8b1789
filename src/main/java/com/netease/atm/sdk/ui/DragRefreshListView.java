/*
 * Extends ListView with a footer that the user reveals by dragging upward; releasing far enough
 * starts a refresh callback. The footer's top padding is the only display variable:
 * -mFootContentHeight hides it and 0 shows it fully. Touch handling moves mState from INITIAL to
 * PULLING while dragging. On release it goes to REFRESHING and calls the listener, or falls back
 * to INITIAL. onRefreshComplete returns it to INITIAL and re-enables the list. Dragging does
 * nothing until setonRefreshListener has been called.
 */
package com.netease.atm.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.atm.sdk.util.ResourceUtil;

/**
 * 可以拖动刷新的列表
 * 
 */
public class DragRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int INITIAL = 0;

    private static final int PULLING = 1;

    private static final int REFRESHING = 2;

    /**
     * Holds INITIAL, PULLING or REFRESHING; REFRESHING is left only through onRefreshComplete.
     */
    private int mState;

    /**
     * Divisor that turns finger travel into footer padding: 200 px of upward drag adds 20 px of
     * footer.
     */
    private static final int RATIO = 10;

    // 底部加载视图，通过顶部padding控制显示高度
    private LinearLayout mFootView;

    private int mFootContentHeight; // footView 内容的高度

    private int mStartY = 0;

    private boolean mIsRecored; // 是否已记录本次拖动的起始位置

    private boolean mIsMove; // 是否产生拉动行为

    private boolean mIsRefreshable; // 是否支持刷新

    public interface OnRefreshListener {
        public void onRefresh();
    }

    private OnRefreshListener mRefreshListener;

    public DragRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public DragRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the footer and measures it before any layout pass so its natural height is known,
     * then hides it with a negative top padding of that height. It is added as a non-selectable
     * footer, so it does not act as a list item.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mFootView = (LinearLayout) inflater.inflate(
                ResourceUtil.getTypeLayout(context, "atm_listview"), null);

        measureView(mFootView);
        mFootContentHeight = mFootView.getMeasuredHeight();
        mFootView.setPadding(0, mFootContentHeight * -1, 0, 0);
        mFootView.invalidate();

        addFooterView(mFootView, null, false);
        mState = INITIAL;
        mIsRefreshable = false;
        this.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops at the last row while the footer is fully shown, pins the selection
        // to the end and disables the list; onRefreshComplete enables it again.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1
                && getFootViewPadding() == 0) {
            view.setSelection(view.getCount() - 1);
            view.setEnabled(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsRefreshable) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down of a gesture records the start point; the flag is cleared
                // again on up or cancel.
                if (!mIsRecored) {
                    mIsRecored = true;
                    mStartY = (int) event.getY();
                    if (mState == INITIAL) { // 第一次正常显示，尚未提示正在刷新
                        setFootViewPadding(-mFootContentHeight);
                    }
                }
                mIsMove = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mState == PULLING) { // 松手之前处于拉动状态
                    // Refresh needs a listener, a real drag and more than half the footer showing.
                    // With a 100 px footer, padding -40 gives 100 > 80 and refreshes; padding -60
                    // gives 100 > 120 and does not.
                    if (mRefreshListener != null && mIsMove
                            && (mFootContentHeight > getFootViewPadding() * -2)) {
                        mState = REFRESHING; // 去刷新
                        setFootViewPadding(0);
                        mRefreshListener.onRefresh();
                    } else {
                        // 不刷新的显示
                        mState = INITIAL; // 不刷新恢复INITIAL状态
                        setFootViewPadding(-mFootContentHeight);
                    }
                }
                mIsRecored = false;
                mIsMove = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mState == PULLING) {
                    mState = INITIAL;
                    setFootViewPadding(-mFootContentHeight);
                }
                mIsRecored = false;
                mIsMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                if (!mIsRecored) // 未收到down事件时，在此记录起始位置
                {
                    mIsRecored = true;
                    mStartY = tempY;
                }
                // Positive when the finger has moved up from the start point.
                int deltaY = mStartY - tempY; // 拖动距离
                if (mState == INITIAL) {
                    mState = PULLING;
                    // The first move jumps to PULLING; with a 100 px footer and a 200 px drag the
                    // padding becomes -100 + 20 = -80.
                    setFootViewPadding(-mFootContentHeight + deltaY / RATIO);
                } else if (mState == PULLING) {
                    if (deltaY > 0) { // 只有向上拖动时才增加显示高度
                        // deltaY is the whole distance since the start, not since the last event,
                        // so every move event adds it again and the footer grows faster as the
                        // finger moves further. A result above 0 is rejected, leaving the last
                        // accepted padding.
                        setFootViewPadding(getFootViewPadding() + deltaY
                                / RATIO);
                    }
                } // 已经在刷新则不重新刷新：REFRESHING
                // Counts as a drag only beyond RATIO pixels upward; read on release.
                mIsMove = deltaY > RATIO;
                break;
            default:
                break;
            }
        }
        // The event is always passed on, so normal list scrolling keeps working alongside the
        // footer logic.
        return super.onTouchEvent(event);
    }

    /**
     * Enables the drag behaviour; without this call onTouchEvent skips all footer handling.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
        mIsRefreshable = true;
    }

    /**
     * Must be called once the work started by onRefresh ends, otherwise the view stays in
     * REFRESHING and ignores further pulls.
     */
    public void onRefreshComplete() {
        mState = INITIAL;
        setFootViewPadding(-mFootContentHeight);
        setEnabled(true);
    }

    // 完全显示footView，展示加载状态
    public void showLoading() {
        setFootViewPadding(0);
    }

    /**
     * Measures a view that has not been laid out yet. Width comes from its layout params with no
     * parent size; height is exact when a positive height is set, otherwise unconstrained so the
     * content's natural height results. Views without params default to match-parent width and
     * wrap-content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 设置footView的顶部padding，仅在 -mFootContentHeight <= height <= 0 时生效
    private void setFootViewPadding(int height) {
        // Values outside the range are dropped, not clamped, so the footer keeps its previous
        // padding.
        if ((height <= 0) && (mFootContentHeight + height >= 0)) {
            mFootView.setPadding(0, height, 0, 0);
        }
    }

    private int getFootViewPadding() {
        return mFootView.getPaddingTop();
    }
}
