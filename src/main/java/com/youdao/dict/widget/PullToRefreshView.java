package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout around a list or scroll view that can be pulled down at its top to show a
 * header with a title and a subtitle. The listener hears each state: pulling (not far enough
 * yet), far enough to refresh on release, refreshing (after release, or by setHeaderRefresh) and
 * refresh complete (onHeaderRefreshComplete closes the header).
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onPullToRefresh(PullToRefreshView view);

        void onReleaseToRefresh(PullToRefreshView view);

        void onRefreshing(PullToRefreshView view);

        void onRefreshComplete(PullToRefreshView view);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final LinearLayout mHeader;
    private final TextView mTitle;
    private final TextView mSubTitle;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private OnHeaderRefreshListener mListener;
    private int mState = STATE_IDLE;
    private float mDownY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mSubTitle = new TextView(context);
        mHeader.addView(mTitle);
        mHeader.addView(mSubTitle);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        params.topMargin = -mHeaderHeight;
        addView(mHeader, 0, params);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mListener = listener;
    }

    public void setHeaderTitle(String title) {
        mTitle.setText(title);
    }

    public void setHeaderSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setHeaderSubTitle(int resId) {
        mSubTitle.setText(resId);
    }

    /** Opens the header and starts a refresh as if the user had pulled it. */
    public void setHeaderRefresh() {
        setHeaderTopMargin(0);
        setState(STATE_REFRESHING);
    }

    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        if (mState != STATE_IDLE) {
            mState = STATE_IDLE;
            if (mListener != null) {
                mListener.onRefreshComplete(this);
            }
        }
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mListener == null) {
            return;
        }
        if (state == STATE_PULL) {
            mListener.onPullToRefresh(this);
        } else if (state == STATE_RELEASE) {
            mListener.onReleaseToRefresh(this);
        } else if (state == STATE_REFRESHING) {
            mListener.onRefreshing(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.topMargin = topMargin;
        mHeader.setLayoutParams(params);
    }

    private boolean contentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() == 0;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                return ev.getRawY() - mDownY > mTouchSlop && contentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE: {
                int topMargin = (int) ((ev.getRawY() - mDownY) / 2) - mHeaderHeight;
                setHeaderTopMargin(Math.max(-mHeaderHeight, topMargin));
                if (topMargin >= 0) {
                    setState(STATE_RELEASE);
                } else if (topMargin > -mHeaderHeight) {
                    setState(STATE_PULL);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setHeaderTopMargin(0);
                    setState(STATE_REFRESHING);
                } else {
                    setHeaderTopMargin(-mHeaderHeight);
                    mState = STATE_IDLE;
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
