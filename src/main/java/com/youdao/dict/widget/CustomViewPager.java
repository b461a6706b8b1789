package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.youdao.dict.R;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshAndLoadMoreListView;

/**
 * This viewpager does not intercept touches on the banner image pager of its
 * first page, so the banner can receive them.
 */
public class CustomViewPager extends ViewPager implements PageController {
	/** false: the pages change only from code (the tabs), not by swiping. */
	private boolean mPagingEnabled = true;
	/** true: the next setCurrentItem slides to its page instead of jumping there. */
	private boolean mValidScroll;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	/**
	 * On page 0, touches inside the banner are left to the banner. The exception is when the
	 * banner shows its last image.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPagingEnabled) {
			return false;
		}
		HomeImagePager imagePager = (HomeImagePager) findViewById(R.id.flipper);
		if (imagePager == null) {
			return super.onInterceptTouchEvent(event);
		} else {
			// Off page 0, or on the banner's last image, this pager intercepts as usual, so a
			// swipe past the last image changes pages.
			if ((getCurrentItem() != 0)
					|| (imagePager.getCurrentItem() >= imagePager.getAdapter().getCount() - 1)) {
				return super.onInterceptTouchEvent(event);
			} else {
				// check if the positon is in banner area, return no intercept in this case.
				Rect imagePagerRect = new Rect();
				imagePager.getHitRect(imagePagerRect);
				
				// The list and the scroll view each give a pixel offset, which is added to the
				// touch Y before the hit test.
				int scrollY;
				PullToRefreshAndLoadMoreListView flow_listview = (PullToRefreshAndLoadMoreListView) findViewById(R.id.flow_listview);                                    
				if (flow_listview != null){
					if (flow_listview.getFirstVisiblePosition() == 0 && flow_listview.getChildCount() > 0) {
						scrollY = -flow_listview.getChildAt(0).getTop();
					} else {
						scrollY = imagePagerRect.bottom;
					}
				} else {
				    LazyScrollView waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
				    scrollY = waterfall_scroll.getScrollY();
				}

				if (imagePagerRect.contains((int) event.getX(), (int) (event.getY() + scrollY))) {
					return false;
				}
				return super.onInterceptTouchEvent(event);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean isPagingEnabled() {
		return mPagingEnabled;
	}

	@Override
	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	public void setValidScroll(boolean validScroll) {
		mValidScroll = validScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		boolean smooth = mValidScroll;
		mValidScroll = false;
		super.setCurrentItem(item, smooth);
	}
}
