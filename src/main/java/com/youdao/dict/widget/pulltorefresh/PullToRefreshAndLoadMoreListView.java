/*
 * A pull-to-refresh list with a footer that shows one of three child views: loading, no more data,
 * or load failed. onScroll records whether the end of the list is visible. When scrolling stops
 * there, the footer switches to loading and the listener is asked for more data, unless no more
 * data is expected or the failed view is showing. Results come back through notifyFinishLoad,
 * which applies them after a delay and sets mNoMoreData. setNerworkFailed switches the footer to
 * the failed view, and tapping that view retries the load. The listener also receives every scroll
 * event and scroll-state change.
 */
package com.youdao.dict.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 可以下拉刷新和上拉加载更多的ListView
 *
 */
public class PullToRefreshAndLoadMoreListView extends PullToRefreshReboundListView implements PullToRefreshObject {

    private TextView mLoadingView;

    private View mNomore;

    private View mFailed;

    private View mFooter;

    /**
     * Delay, in milliseconds, used by the one-argument notifyFinishLoad before applying the load
     * result.
     */
    private static final long DEFALUT_DELAY_TIME = 2000;

    /**
     * Set on each onScroll; read in onScrollStateChanged to decide whether an idle stop happened
     * at the end.
     */
    boolean mIsEndShowing;

    /**
     * While true, an idle stop at the end shows the no-more text instead of loading.
     */
    boolean mNoMoreData = false;

    private OnLoadMoreListViewListener mListener = null;

    public PullToRefreshAndLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setNerworkFailed() {
        super.setNerworkFailed();
        mLoadingView.setVisibility(View.GONE);
        mNomore.setVisibility(View.GONE);
        mFailed.setVisibility(View.VISIBLE);
    }

    public interface StateChangedListViewListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    public interface OnLoadMoreListViewListener {
        void onListViewLoadMore();
        void onScrollStateChanged(AbsListView view, int scrollState);
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


    /**
     * 设置加载更多回调
     * @param l 回调实现
     */
    public void setOnLoadMoreListViewListener(OnLoadMoreListViewListener l) {
        this.mListener = l;
    }

    /**
     * Called by every constructor. The footer starts in the loading state and is not hidden before
     * it is added.
     */
    private void init(Context context) {
        mFooter = LayoutInflater.from(context).inflate(R.layout.flow_list_footer, null);
        mLoadingView = (TextView) mFooter.findViewById(R.id.listfooter_loading);
        mNomore = mFooter.findViewById(R.id.listfooter_textview);
        mFailed = mFooter.findViewById(R.id.listfooter_failed);
        // Retry: shows loading again and calls onListViewLoadMore without waiting for a scroll.
        mFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setVisibility(View.VISIBLE);
                startLoadingAnimate();
                mNomore.setVisibility(View.GONE);
                mFailed.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onListViewLoadMore();
                }
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
        startLoadingAnimate();
        mNomore.setVisibility(View.GONE);
        mFailed.setVisibility(View.GONE);
        addFooterView(mFooter);
    }

    /**
     * View完成加载
     * @param isNomore 是否已没有更多
     */
    public void notifyFinishLoad(boolean isNomore) {
        notifyFinishLoad(isNomore, DEFALUT_DELAY_TIME);
    }

    /**
     * Runs on the view's message queue after delayMs. True shows the no-more text with the footer
     * visible. False hides the footer and resets it to loading, unless the failed view is showing,
     * in which case only mNoMoreData is cleared and the failure prompt stays.
     */
    public void notifyFinishLoad(final boolean isNomore, long delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNomore) {
                    mLoadingView.setVisibility(View.GONE);
                    mNomore.setVisibility(View.VISIBLE);
                    mFailed.setVisibility(View.GONE);
                    mFooter.setVisibility(View.VISIBLE);
                    mNoMoreData = true;
                } else{
                    if (mFailed.getVisibility() != View.VISIBLE) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mNomore.setVisibility(View.GONE);
                        mFailed.setVisibility(View.GONE);
                        mFooter.setVisibility(View.GONE);
                        mNoMoreData = false;
                    } else{
                        mNoMoreData = false;
                    }
                }
            }
        }, delayMs);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The end counts as showing when the visible range reaches the last position. For example,
        // 20 plus 8 against 28 gives true.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsEndShowing = true;
        } else{
            mIsEndShowing = false;
        }
        // Forwarded after mIsEndShowing is updated, so the listener sees the same scroll values.
        if (mListener != null) {
            mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only an idle stop with the end visible can change the footer or request data.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEndShowing) {
            if (mNoMoreData) {
                mLoadingView.setVisibility(View.GONE);
                mNomore.setVisibility(View.VISIBLE);
                mFailed.setVisibility(View.GONE);
            } else{
                // A visible failed view suppresses automatic loading; only a tap on it retries.
                if (mFailed.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    startLoadingAnimate();
                    mNomore.setVisibility(View.GONE);
                    mFailed.setVisibility(View.GONE);
                    mFooter.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onListViewLoadMore();
                    }
                }
            }
        }
        // The listener gets the state change after any load request made above.
        if (mListener != null) {
            mListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void startLoadingAnimate() {
        Drawable cloud = mLoadingView.getCompoundDrawables()[0];
        if (cloud instanceof AnimationDrawable) {
            ((AnimationDrawable) cloud).start();
        }
    }

    public void showFooter() {
        // isShown also checks ancestors, so this can set VISIBLE again when the footer is already
        // visible but a parent is hidden.
        if (!mFooter.isShown()) {
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (mFooter.getVisibility() != View.GONE) {
            mFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAllowPullToRefresh() {
        return false;
    }

    @Override
    public void enableScroll(boolean scrollEnable) {

    }
}
