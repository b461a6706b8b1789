/*
 * A ListView that adds a footer showing either a loading indicator or a text message, and listens
 * to its own scroll events to decide when to ask for more rows. onScroll records three things:
 * whether the header row is on screen, whether the end of the list is reached, and whether the
 * footer is currently visible. When scrolling stops at the end, with no header showing and the
 * footer hidden, onScrollStateChanged shows the loading footer and calls the load-more listener.
 * Callers then report the result through notifyFinishLoad, notifyNoMore or the reset methods,
 * which update the shared flags and the footer's visibility.
 */
package com.youdao.dict.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 滚动到底部时自动显示加载中的footer并回调加载更多的ListView.
 */

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadMoreListViewListener mListener = null;

	/**
	 * Receives every scroll-state change first, before this class runs its own load-more check.
	 */
	private StateChangedListViewListener mScrollListener = null;

	private boolean canLoadingMore = true;
	/**
	 * Blocks a second onListViewLoadMore call until notifyFinishLoad or notifyNoMore clears it.
	 */
	private boolean isLoadingMore = false;

	private LayoutInflater mInflater = null;
	private RelativeLayout mFooterView = null;
	private TextView mTextView = null;
	private TextView mProgressBar = null;

	private boolean isHeaderShow = false;
	private boolean isFooterShow = false;
	/**
	 * Overwritten on each onScroll from the footer's current visibility, so the idle check
	 * compares against the footer state as of the last scroll.
	 */
	private boolean isLastFooterShow = true;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);

        findFooterView();

        addFooterView(mFooterView);

        setOnScrollListener(this);
    }

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadMoreListView(Context context) {
		super(context);
	}

	public interface OnLoadMoreListViewListener {
		public void onListViewLoadMore();
	}

	public void setOnLoadMoreListViewListener(OnLoadMoreListViewListener l) {
		this.mListener = l;
	}

	public interface StateChangedListViewListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

	public void setListViewScrollListener(StateChangedListViewListener l) {
		this.mScrollListener = l;
	}

	/**
	 * Keeps the footer visible only while its text view is showing. Otherwise the footer is
	 * hidden, so the next idle stop at the end can trigger another load.
	 */
	public void notifyFinishLoad() {
		isLoadingMore = false;
		if (mTextView != null)  {
            if (mTextView.getVisibility() == View.VISIBLE) {
                isFooterShow = true;
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                isFooterShow = false;
                mFooterView.setVisibility(View.GONE);
            }
        }
	}

	public void notifyReset() {
		canLoadingMore = true;
		// Clearing isLastFooterShow lets the next idle stop at the end trigger a load even if the
		// footer was showing.
		isLastFooterShow = false;
	}

	public void notifyResetAll() {
		canLoadingMore = true;
		isLastFooterShow = false;
		isFooterShow = false;
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Swaps in a freshly inflated, hidden footer and repoints mTextView and mProgressBar at its
	 * child views.
	 */
	public void notifyResetFooterView() {
        removeFooterView(mFooterView);
        findFooterView();
        addFooterView(mFooterView);
    }

	/**
	 * Switches the footer content from progress to text without changing the footer's own
	 * visibility.
	 */
	public void notifyNoMore() {
		mProgressBar.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		isLoadingMore = false;
		isLastFooterShow = true;
		canLoadingMore = false;
	}

	public RelativeLayout getFooterView() {
        return mFooterView;
    }

	public TextView getTextView() {
		return mTextView;
	}

	private void findFooterView() {
		mFooterView = (RelativeLayout) mInflater.inflate(
				R.layout.flow_list_footer, null);
		mTextView = (TextView) mFooterView
				.findViewById(R.id.listfooter_textview);
		mProgressBar = (TextView) mFooterView.findViewById(R.id.listfooter_loading);
		mFooterView.setVisibility(View.GONE);
	}

	public boolean isFooterShow() {
		return isFooterShow;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int hc = getHeaderViewsCount();
		if (hc == 0) {
			isHeaderShow = false;
		} else if (hc > 0){
			// The header counts as shown only while position 0, the first header row, is the first
			// visible item.
			isHeaderShow = !(firstVisibleItem > 0);
		}

		// The end is reached when the visible range covers the last position. For example, first 5
		// plus 10 visible against 15 total gives true. The total includes the header and footer
		// rows.
		isFooterShow = (firstVisibleItem + visibleItemCount >= totalItemCount);

		// INVISIBLE matches neither branch and leaves the previous value in place.
		if (mFooterView.getVisibility() == View.VISIBLE) {
			isLastFooterShow = true;
		} else if (mFooterView.getVisibility() == View.GONE) {
			isLastFooterShow = false;
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// All three must hold: the footer was hidden, the end is reached, and no header is
			// showing. This prevents loading while pulling the top or while the footer already
			// shows a result.
			if (!isLastFooterShow && isFooterShow && !isHeaderShow) {
				mFooterView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				startLoadingAnimate();
				mTextView.setVisibility(View.GONE);
				if (mListener != null && !isLoadingMore) {
					isLoadingMore = true;
					mListener.onListViewLoadMore();
				}
			}
		}

	}

	private void startLoadingAnimate() {
        // Index 0 is the left compound drawable. It is animated only if it is an
        // AnimationDrawable.
        Drawable cloud = mProgressBar.getCompoundDrawables()[0];
        if (cloud instanceof AnimationDrawable) {
            ((AnimationDrawable) cloud).start();
        }
	}

}
