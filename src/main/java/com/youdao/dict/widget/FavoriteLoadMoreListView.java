/*
 * A ListView that adds a single footer row which switches between a loading indicator, a "no more"
 * text and a tappable failure view. When scrolling stops with the last row in view, it either
 * shows the "no more" text or asks the registered listener to load another page. The host later
 * reports the outcome through notifyFinishLoad or setNerworkFailed. The mNoMoreData flag and the
 * footer's child visibilities are the state these paths share, and the list forwards its scroll
 * callbacks to the same listener.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.dict.R;
import com.youdao.dict.widget.pulltorefresh.SWLoadMoreListView;

public class FavoriteLoadMoreListView extends ListView implements AbsListView.OnScrollListener{
    private View mFooter;
    private View mLoadingView;
    private View mNomore;
    private View mFailed;
    /**
     * Set only inside the delayed notifyFinishLoad runnable. While true, reaching the end shows
     * the "no more" text instead of requesting another page.
     */
    boolean mNoMoreData = false;
    /**
     * Recomputed on every onScroll call. totalItemCount includes the footer row, so this is true
     * once the footer itself comes into view.
     */
    boolean mIsEndShowing;

    public interface OnLoadMoreListViewListener {
        void onListViewLoadMore();
        void onScrollChanged(int l, int t, int oldl, int oldt);
        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);
        void onScrollStateChanged(AbsListView view, int scrollState);
    }
    
    public interface StateChangedListViewListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
    }
    
    /**
     * Delay in milliseconds used by the one-argument notifyFinishLoad.
     */
    private static final long DEFALUT_DELAY_TIME = 2000;
    private SWLoadMoreListView.OnLoadMoreListViewListener mListener = null;
    
    /**
     * Shows only the failure view. While it is visible, reaching the end no longer requests data;
     * only tapping it retries.
     */
    public void setNerworkFailed(){
        mLoadingView.setVisibility(GONE);
        mNomore.setVisibility(GONE);
        mFailed.setVisibility(VISIBLE);
    }

    public FavoriteLoadMoreListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FavoriteLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavoriteLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public void setOnLoadMoreListViewListener(SWLoadMoreListView.OnLoadMoreListViewListener l) {
        this.mListener = l;
    }

    /**
     * Runs from every constructor, so the footer is added before any adapter can be set. The list
     * starts in the loading state.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mFooter = inflater.inflate(R.layout.view_sw_load_more, null, false);
        mLoadingView = mFooter.findViewById(R.id.listfooter_loading_view);
        mNomore = mFooter.findViewById(R.id.listfooter_textview);
        mFailed = mFooter.findViewById(R.id.listfooter_failed);
        // Tapping the failure view puts the footer back into the loading state and requests the
        // same load again.
        mFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setVisibility(VISIBLE);
                mNomore.setVisibility(GONE);
                mFailed.setVisibility(GONE);
                if (mListener != null) {
                    mListener.onListViewLoadMore();
                }
            }
        });
        mLoadingView.setVisibility(VISIBLE);
        mNomore.setVisibility(GONE);
        mFailed.setVisibility(GONE);
        
        addFooterView(mFooter);
        // The list listens to its own scrolls and forwards them through mListener. Calling
        // setOnScrollListener from outside would replace this and stop load-more detection.
        setOnScrollListener(this);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null){
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
    

    public void notifyFinishLoad(boolean isNomore) {
        notifyFinishLoad(isNomore, DEFALUT_DELAY_TIME);
    }
    /**
     * 通知loadmore完成
     * @param isNomore loadmore是否已没有更多数据
     */
    public void notifyFinishLoad(final boolean isNomore, final long delayTime) {
        // Runs on the UI thread after delayTime. If isNomore is true, the footer shows the "no
        // more" text. Otherwise, if no failure is shown, it resets to loading and hides the whole
        // footer. If a failure is shown, the failure view stays and only the flag is cleared.
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isNomore) {
                            mLoadingView.setVisibility(GONE);
                            mNomore.setVisibility(VISIBLE);
                            mFailed.setVisibility(GONE);
                            mFooter.setVisibility(VISIBLE);
                            mNoMoreData  = true;
                        } else if (mFailed.getVisibility() != VISIBLE) {
                            mLoadingView.setVisibility(VISIBLE);
                            mNomore.setVisibility(GONE);
                            mFailed.setVisibility(GONE);
                            mFooter.setVisibility(GONE);
                            mNoMoreData = false;
                        } else{
                            mNoMoreData = false;
                        }
                    }
                }, delayTime);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first 5, visible 6, total 11 gives 5 + 6 = 11 >= 11, so the end is showing.
        mIsEndShowing = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (mListener != null) {
            mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling settles with the end in view. A fling that passes the end
        // without stopping there does not trigger a load.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEndShowing) {
            ListAdapter adapter = getAdapter();
            // The footer makes getAdapter return a HeaderViewListAdapter. Unwrapping it counts
            // only real rows, so an empty list keeps the footer hidden.
            if(adapter instanceof HeaderViewListAdapter){
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if(adapter != null && adapter.getCount() > 0){
                    mFooter.setVisibility(VISIBLE);
                }
            }
            if (mNoMoreData) {
                mLoadingView.setVisibility(GONE);
                mNomore.setVisibility(VISIBLE);
                mFailed.setVisibility(GONE);
            } else if (mFailed.getVisibility() != VISIBLE) {
                mLoadingView.setVisibility(VISIBLE);
                mNomore.setVisibility(GONE);
                mFailed.setVisibility(GONE);
                if (mListener != null) {
                    mListener.onListViewLoadMore();
                }
            }
        }
        // Forwarded on every state change, after any load request made above.
        if(mListener != null){
            mListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void showFooter(){
        if(!mFooter.isShown()) {
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter(){
        mFooter.setVisibility(View.GONE);
    }
}
