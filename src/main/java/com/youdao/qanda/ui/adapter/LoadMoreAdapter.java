/*
 * Adds a load-more footer to the header/item adapter. The footer holder draws one of three states
 * and asks the registered listener for the next page when tapped. Both the tap and the scroll
 * trigger from RecyclerViewHelper go through isFooterLoading, so no new request starts while the
 * footer shows LOADING. Callers must call loadMore(recyclerView, listener) first to register the
 * listener. They then move the footer between states with the show* methods as pages arrive or run
 * out.
 */
package com.youdao.qanda.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.widget.FooterView;
import com.youdao.qanda.widget.recyclerview.HeaderRecyclerViewAdapter;
import com.youdao.qanda.widget.recyclerview.RecyclerViewFooter;
import com.youdao.qanda.widget.recyclerview.RecyclerViewHelper;

public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder, H, T> extends HeaderRecyclerViewAdapter<VH, H, T, RecyclerViewFooter> {

    /**
     * Inner (non-static) holder, so its click handler can reach the adapter's listener and footer
     * state.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterView mRecyclerFooterView;

        public FooterView getFooterView(){
            return mRecyclerFooterView;
        }

        public FooterViewHolder(FooterView itemView) {
            super(itemView);
            mRecyclerFooterView = itemView;
            mRecyclerFooterView.setOnClickLoadMoreListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a tap, the footer switches to LOADING before the callback runs. Further
                    // taps and scroll triggers are then ignored until the caller moves the footer
                    // to another state.
                    if (mLoadMoreListener != null && !isFooterLoading()) {
                        showFooterLoading();
                        mLoadMoreListener.loadMore();
                    }
                }
            });
        }

        public void render(RecyclerViewFooter footer) {

            // A state without a case here leaves the view as it was last drawn.
            switch (footer.state) {
                case LOADING:
                    mRecyclerFooterView.showLoading();
                    break;
                case LOADED:
                    mRecyclerFooterView.showLoadMore();
                    break;
                case NONE:
                    mRecyclerFooterView.showNone();
                    break;
            }
        }
    }

    private FooterView mFooterView;

    @Override
    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        mFooterView = new FooterView(parent.getContext());
        FooterViewHolder footerViewHolder = new FooterViewHolder(mFooterView);
        // Unchecked cast. onBindFooterViewHolder casts the holder back to FooterViewHolder, so the
        // footer slot must always get the holder made here.
        return (VH) footerViewHolder;
    }

    @Override
    protected void onBindFooterViewHolder(VH holder, int position) {
        RecyclerViewFooter footer = getFooter();
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        footerViewHolder.render(footer);
    }

    /**
     * Each show* method installs a fresh footer object and calls notifyDataSetChanged. That
     * rebinds every row, not just the footer.
     */
    public void showFooterLoading() {
        RecyclerViewFooter footer = new RecyclerViewFooter();
        footer.state = RecyclerViewFooter.FooterState.LOADING;
        setFooter(footer);
        notifyDataSetChanged();
    }

    public void showFooterLoadMore() {
        RecyclerViewFooter footer = new RecyclerViewFooter();
        footer.state = RecyclerViewFooter.FooterState.LOADED;
        setFooter(footer);
        notifyDataSetChanged();
    }

    public void showFooterNone() {
        RecyclerViewFooter footer = new RecyclerViewFooter();
        footer.state = RecyclerViewFooter.FooterState.NONE;
        setFooter(footer);
        notifyDataSetChanged();
    }

    public boolean isFooterLoading() {
        return getFooter().state == RecyclerViewFooter.FooterState.LOADING;
    }
    
    /**
     * Changes the current footer's state in place without notifying. isFooterLoading is false at
     * once, but the footer on screen keeps its old look until it is next bound.
     */
    public void setLoaded(){
    	getFooter().state = RecyclerViewFooter.FooterState.LOADED;
    }
    
    public interface LoadMoreListener{
    	public void loadMore();
    }

    private LoadMoreListener mLoadMoreListener;
	public void loadMore(RecyclerView recyclerView,final LoadMoreListener
			loadMoreListener){
		mLoadMoreListener = loadMoreListener;
		// The scroll path checks for LOADING but never calls showFooterLoading. The caller's
		// loadMore must set the footer to LOADING itself to block repeat triggers.
		RecyclerViewHelper.loadMore(recyclerView, new LoadMoreListener() {
			
			@Override
			public void loadMore() {
				if(loadMoreListener != null && !isFooterLoading()){
					loadMoreListener.loadMore();
				}
			}
		});
	}
    
}
