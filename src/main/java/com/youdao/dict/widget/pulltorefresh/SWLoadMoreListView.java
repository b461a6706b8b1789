/*
 * A ListView that keeps one footer showing one of three states (loading, no more data, failed) and
 * asks its listener for the next page when scrolling stops with the end of the list in view.
 * onScroll records whether the end is visible, and onScrollStateChanged reads that flag when the
 * list goes idle: it shows the no-more text or switches to loading and calls onListViewLoadMore.
 * The caller reports the outcome through notifyFinishLoad or setNerworkFailed. These set
 * mNoMoreData and the footer state that the next idle scroll reads. Every scroll event is also
 * passed on to both optional listeners.
 */
package com.youdao.dict.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.dict.R;

public class SWLoadMoreListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * Wait in milliseconds before notifyFinishLoad applies the new footer state, when no delay is
     * given.
     */
    private static final long DEFALUT_DELAY_TIME = 2000L;

    private View mFooter;
    private View mLoadingView;
    private View mNomore;
    private View mFailed;

    /**
     * True while the list is being touched or flung; only the idle state clears it.
     */
    private boolean mIsScrolling;

    /**
     * Set in onScroll and read by onScrollStateChanged at idle; the total count includes headers
     * and the footer row.
     */
    boolean mIsEndShowing;
    /**
     * While true, idle scrolls at the end show the no-more text instead of requesting a page; only
     * notifyFinishLoad changes it.
     */
    boolean mNoMoreData = false;

    private OnListViewScrollListener mListViewListener = null;

    private OnLoadMoreListViewListener mListener = null;


    public SWLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public SWLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SWLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * While the failed view stays visible, idle scrolls request nothing, so loading resumes only
     * when the user taps it.
     */
    public void setNerworkFailed() {
        mLoadingView.setVisibility(View.GONE);
        mNomore.setVisibility(View.GONE);
        mFailed.setVisibility(View.VISIBLE);
    }

    public void setOnLoadMoreListViewListener(OnLoadMoreListViewListener l) {
        mListener = l;
    }

    public void setOnListViewScrollListener(OnListViewScrollListener l){
        mListViewListener = l;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    private void init(Context context) {
        mFooter = LayoutInflater.from(context).inflate(R.layout.view_sw_load_more, null, false);
        mLoadingView = mFooter.findViewById(R.id.listfooter_loading_view);
        mNomore = mFooter.findViewById(R.id.listfooter_textview);
        mFailed = mFooter.findViewById(R.id.listfooter_failed);

        // Tapping the failed view retries at once, restoring the loading state and calling the
        // listener without waiting for a scroll.
        mFailed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mNomore.setVisibility(View.GONE);
                mFailed.setVisibility(View.GONE);
                if (null != mListener) {
                    mListener.onListViewLoadMore();
                }
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
        mNomore.setVisibility(View.GONE);
        mFailed.setVisibility(View.GONE);

        // The footer is added before any adapter is set, so ListView wraps the later adapter in
        // the HeaderViewListAdapter that onScrollStateChanged checks for.
        addFooterView(mFooter);
        // The list listens to its own scrolling; outside code registers through the two setters
        // instead and gets the forwarded events.
        setOnScrollListener(this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mListener) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
        if (null != mListViewListener) {
            mListViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void notifyFinishLoad(final boolean isNomore) {
        notifyFinishLoad(isNomore, DEFALUT_DELAY_TIME);
    }

    /**
     * The result is applied after delayMs on the UI thread. With isNomore the footer shows the
     * no-more text. Otherwise, unless the failed view is up, the footer returns to loading and is
     * hidden until the next idle stop at the end shows it again. A failed state is left as it is.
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
                    //是否无更多数据，用于滚动结束不需要显示view时调用
                    mNoMoreData = true;
                } else {
                    if (mFailed.getVisibility() != VISIBLE) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mNomore.setVisibility(View.GONE);
                        mFailed.setVisibility(View.GONE);

                        mFooter.setVisibility(View.GONE);
                        //展示了底部刷新view切为负值，下次滚动显示底部需要展示view
                        mNoMoreData = false;
                    } else {
                        mNoMoreData = false;
                    }
                }
            }
        }, delayMs);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first 5, 4 visible, 9 total gives 9 >= 9, so the end is showing; because the
        // footer is counted in the total, this means the footer row has come into view.
        mIsEndShowing = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (null != mListener) {
            mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (null != mListViewListener) {
            mListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mIsScrolling = !(scrollState == OnScrollListener.SCROLL_STATE_IDLE);
        // The value 0 is SCROLL_STATE_IDLE, so load-more is considered only once scrolling stops.
        if (scrollState == 0) {
            if (mIsEndShowing) {

                ListAdapter adapter = getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    ListAdapter wrapperadapter = ((HeaderViewListAdapter) adapter)
                            .getWrappedAdapter();
                    // The footer becomes visible only when the wrapped data adapter has rows, so
                    // an empty list does not show it.
                    if (wrapperadapter != null && wrapperadapter.getCount() > 0) {
                        mFooter.setVisibility(View.VISIBLE);
                    }
                }
                if (mNoMoreData) {
                    mLoadingView.setVisibility(View.GONE);
                    mNomore.setVisibility(View.VISIBLE);
                    mFailed.setVisibility(View.GONE);
                } else if (mFailed.getVisibility() != VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mNomore.setVisibility(View.GONE);
                    mFailed.setVisibility(View.GONE);
                    if (null != mListener) {
                        mListener.onListViewLoadMore();
                    }
                }
            }
        }
        // Outside listeners are told after the footer logic, so they see the updated footer state.
        if (null != mListener) {
            mListener.onScrollStateChanged(view, scrollState);
        }
        if (null != mListViewListener) {
            mListViewListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 显示底部加载提示
     */
    public void showFooter() {
        if(!mFooter.isShown()) {
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部加载提示
     */
    public void hideFooter() {
        mFooter.setVisibility(View.GONE);
    }

    /**
     * Implemented by the list's owner: it gets mirrored scroll events plus the request for the
     * next page.
     */
    public interface OnLoadMoreListViewListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);

        /**
         * 加载更多
         */
        void onListViewLoadMore();

    }

    /**
     * The same scroll events without the load request, for a second observer.
     */
    public interface OnListViewScrollListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);
    }

    public interface StateChangedListViewListener{
        void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
