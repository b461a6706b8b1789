/*
 * Header carousel for the home page: a LinearLayout that wraps a FlowHomeImagePager and a
 * LinePageIndicator, fills the pager with one fragment per JSON item through MyAdapter, and
 * advances pages on a 7-second timer. Two flags record how a page change started: mIsAuto is set
 * just before a programmatic change, and mIsManual is set when the inner pager reports a sideways
 * fling, which also stops the timer. onPageSelected reads both flags to log a page view and either
 * an automatic or a manual slide, and restarts the timer after a manual change. The view also
 * keeps enclosing containers from taking over horizontal swipes.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.viewpagerindicator.LinePageIndicator;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.fragment.FlowHomeFragment;
import com.youdao.dict.fragment.FlowHomeImageSumFragment;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.FlowHomeNewUpdateTask;
import com.youdao.mdict.opener.UriOpener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 首页
 */
public class FlowHomeSumPager extends LinearLayout implements FlowHomeImagePager.TapListener,
		GestureDetector.OnGestureListener {

	public interface FlowHomeSumPagerListener {
		public void onRefreshClick();
	}

	/**
	 * Set by setListener; autoScroll checks whether it is a FlowHomeFragment to decide if the page
	 * may move.
	 */
	FlowHomeSumPagerListener listener;
	MyAdapter mAdapter;
	FlowHomeImagePager mPager;
	LinePageIndicator mIndicator;
	/**
	 * One page per entry; the adapter reads this list for both the count and each page's data.
	 */
	ArrayList<JSONObject> headData = new ArrayList<JSONObject>();

	public FlowHomeSumPager(Context context) {
		super(context);
	}

	public FlowHomeSumPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Static, so every instance shares one Handler bound to the looper of the thread that loads
	 * this class. removeCallbacks with this instance's runnable leaves other instances' timers
	 * alone.
	 */
	private static final Handler mHandler = new Handler();

	/**
	 * True while no advance is scheduled; it keeps repeated startAuto or stopAuto calls from
	 * posting twice or removing twice.
	 */
	private boolean mIsStop = true;
	/**
	 * Both flags are created in onFinishInflate, so the code that uses them assumes inflation has
	 * finished.
	 */
	private AtomicBoolean mIsAuto;
	private AtomicBoolean mIsManual;

	private static final int DEFAULT_DULATION = 7 * 1000;

	/**
	 * Reposts itself after each step, which makes a loop that only removeCallbacks in stopAuto or
	 * onDetachedFromWindow ends.
	 */
	private final Runnable mAutoRunnable = new Runnable() {

		@Override
		public void run() {
			autoScroll();
			mHandler.postDelayed(mAutoRunnable, DEFAULT_DULATION);
		}

	};

	/**
	 * Wraps from the last page to the first: with 4 pages, position 3 goes to 0 and position 1
	 * goes to 2. An empty adapter does nothing.
	 */
	private void autoScroll() {
		if (mPager == null || mAdapter == null) {
			return;
		}

		int currentPosition = mPager.getCurrentItem();
		int count = mAdapter.getCount();
		int newCount = 0;
		if (count > 0 && currentPosition == count - 1) {
			newCount = 0;
		} else if (count > 0) {
			newCount = currentPosition + 1;
		} else {
			return;
		}

		// Set before the page change so that onPageSelected, which the change triggers, counts it
		// as automatic.
		mIsAuto.set(true);

		// When the listener is a FlowHomeFragment, the page moves only while that fragment is
		// visible to the user; with any other listener, or none, it always moves.
		if (listener != null && listener instanceof FlowHomeFragment) {
			if (((FlowHomeFragment) listener).getUserVisibleHint()) {
				mPager.setCurrentItem(newCount, true);
			}
		} else {
			mPager.setCurrentItem(newCount, true);
		}
	}

	public void releaseUnusedBitmap() {
		if (mAdapter != null) {
			mAdapter.releaseUnusedBitmap();
		}
	}

	/**
	 * 拦截MotionEvent,防止滑动横行屏幕而自动切换tab
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asks the grandparent, not the direct parent, to stop intercepting for this gesture. The
		// detector then sees the event so that onScroll can lock the direct parent as well.
		this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
		mGestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	private GestureDetector mGestureDetector;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Setup needs the inflated children flow_flipper and indicator, and a context that is a
		// FragmentActivity to supply the support FragmentManager.
		mGestureDetector = new GestureDetector(getContext(), this);
		mIsAuto = new AtomicBoolean(false);
		mIsManual = new AtomicBoolean(false);
		mPager = (FlowHomeImagePager) findViewById(R.id.flow_flipper);
		mAdapter = new MyAdapter(((FragmentActivity) getContext())
				.getSupportFragmentManager());
		mPager.setTapListener(this);
		mPager.setAdapter(mAdapter);
		// set pager's scroll speed
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mPager.getContext(),
					new AccelerateDecelerateInterpolator());
			scroller.setScrollDuration(300);
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException x) {
		} catch (IllegalArgumentException x) {
		} catch (IllegalAccessException x) {
		}
		mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The adapter doubles as the page-change listener and is registered through the indicator,
		// which setViewPager attached to the pager. This is the route by which onPageSelected is
		// called.
		mIndicator.setOnPageChangeListener(mAdapter);

	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoRunnable);
		mIsStop = true;
		super.onDetachedFromWindow();
	}

	public boolean isStopAuto() {
		return mIsStop;
	}

	/**
	 * The first advance comes one full period after the call, not at once.
	 */
	public void startAuto() {
		if (mIsStop) {
			mIsStop = false;
			mHandler.postDelayed(mAutoRunnable, DEFAULT_DULATION);
		}
	}

	public void stopAuto() {
		if (!mIsStop) {
			mIsStop = true;
			mHandler.removeCallbacks(mAutoRunnable);
		}
	}

	/**
	 * Same wrap-around as autoScroll, but without the empty-count or visibility checks. It is
	 * marked automatic for statistics.
	 */
	public void nextFrame() {
		if (mPager == null || mAdapter == null) {
			return;
		}

		int currentPosition = mPager.getCurrentItem();
		int count = mAdapter.getCount();
		int newCount = 0;
		if (currentPosition == count - 1) {
			newCount = 0;
		} else {
			newCount = currentPosition + 1;
		}

		mIsAuto.set(true);
		mPager.setCurrentItem(newCount, true);
	}

	public void setListener(FlowHomeSumPagerListener listener) {
		this.listener = listener;
	}

	/**
	 * Compares the new data with what is shown, ignoring order. A null or empty new list never
	 * replaces the current data; an empty current list or a different size always does. Otherwise
	 * the data changes only if some new item's JSON text matches no current item.
	 */
	private boolean needChange(ArrayList<JSONObject> headData) {
		boolean needChange = true;
		if (headData == null || headData.size() == 0) {
			needChange = false;
			return needChange;
		}
		if (this.headData == null || this.headData.size() == 0) {
			return needChange;
		}

		if (this.headData.size() != headData.size()) {
			return needChange;
		}

		// Example: against current [A, B], new [B, A] gives false and new [A, C] gives true.
		// Duplicates are not counted, so new [A, A] gives false.
		for (int i = 0; i < headData.size(); i++) {
			JSONObject newHead = headData.get(i);
			boolean hasEquals = false;
			for (int j = 0; j < this.headData.size(); j++) {
				JSONObject currentHead = this.headData.get(j);
				if (newHead.toString().equals(currentHead.toString())) {
					hasEquals = true;
					break;
				}
			}
			if (!hasEquals) {
				return needChange;
			}
		}

		return false;
	}

	public void setData(ArrayList<JSONObject> headData) {
		YLog.d("HeaderData", "headData.size() = " + headData.size()
				+ ", headData = " + headData);

		if (!needChange(headData)) {
			return;
		}
		// Keeps the caller's list itself and then sorts it in place, so the caller sees the new
		// order too.
		this.headData = headData;
		if (headData != null && headData.size() > 1) {
			// Puts items in ascending order of the position HeadStyle gives to each item's style
			// field.
			Collections.sort(headData, new Comparator<JSONObject>() {

				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					String styleA = lhs.optString("style");
					String styleB = rhs.optString("style");
					return FlowHomeNewUpdateTask.HeadStyle.getPosByStyle(styleA) > FlowHomeNewUpdateTask.HeadStyle
							.getPosByStyle(styleB) ? 1 : -1;
				}
			});
			// The indicator is shown only for two or more pages; INVISIBLE keeps its space in the
			// layout.
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.INVISIBLE);
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
		// against the new list.
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		if (headData.size() > 0) {
			// A limit of size minus one keeps every page alive off screen: 5 items give a limit of
			// 4.
			mPager.setOffscreenPageLimit(headData.size() - 1);

		}

	}

	public class MyAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {
		/**
		 * Created on the first getItem call; maps a position to its fragment so that each position
		 * reuses the same fragment.
		 */
		private SparseArray<FlowHomeImageSumFragment> fragmentCache;

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class can return an existing fragment without calling getItem, so the
			// current item's data is applied again here.
			FlowHomeImageSumFragment fragment = (FlowHomeImageSumFragment) super
					.instantiateItem(container, position);
			fragment.setData(headData.get(position));
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		};

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * The last page seen by onPageSelected, starting at 0. It tells a real slide from a
		 * repeated selection and spares the visible page in releaseUnusedBitmap.
		 */
		int position;

		public int getCurrentPosition() {
			return position;
		}

		@Override
		public int getCount() {
			return headData.size();
		}

		@Override
		public Fragment getItem(int position) {

			if (fragmentCache == null) {
				fragmentCache = new SparseArray<FlowHomeImageSumFragment>();
			}
			FlowHomeImageSumFragment fragment = fragmentCache.get(position);
			if (fragment == null) {
				fragment = FlowHomeImageSumFragment.newInstance(headData
						.get(position));
				fragmentCache.put(position, fragment);
			}
			// Data is reapplied to cached fragments too, since the same position may now hold a
			// different item.
			fragment.setData(headData.get(position));
			return fragment;
		}

		public void releaseUnusedBitmap() {
			if (fragmentCache != null) {
				int currentPosition = getCurrentPosition();
				for (int i = 0; i < fragmentCache.size(); i++) {
					if (i == currentPosition) {
						continue;
					}
					FlowHomeImageSumFragment temp = fragmentCache.get(i);
					temp.releaseBitmap();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 统计页面切换
		 */
		@Override
		public void onPageSelected(int position) {
			// A manual fling stopped the timer in onManualScroll; the timer restarts once a page
			// is selected.
			if (mIsManual.get()) {
				startAuto();
			}

			boolean isSlided = false;
			if (this.position != position) {
				isSlided = true;
			}
			this.position = position;
			String biType = null;
			// Page-view keys exist only for positions 0 to 5. Later pages log no page view but
			// still log a slide event.
			switch (position) {
			case 0:
				biType = "index_daily";
				break;
			case 1:
				biType = "index_2ndframe";
				break;
			case 2:
				biType = "index_3rdframe";
				break;
			case 3:
				biType = "index_4rdframe";
				break;
			case 4:
				biType = "index_5rdframe";
				break;
			case 5:
				biType = "index_6rdframe";
				break;
			}

			JSONObject headDatum = headData.get(mPager.getCurrentItem());
			String infoId = null;
			if (headDatum != null) {
				infoId = headDatum.optString("id");
			}

			if (biType != null) {
				Stats.doPageViewStatistics(biType, infoId);
			}

			// A change counts as automatic when mIsAuto is set, unless a manual fling also moved
			// to a new page. If the timer moves from 1 to 2, it logs auto; a fling from 1 to 2
			// while mIsAuto is still set logs manual. Each branch clears only its own flag.
			if (mIsAuto.get() && !(mIsManual.get() & isSlided)) {
				mIsAuto.set(false);
				Stats.doEventStatistics("index", "index_frame_slide_auto", ""
						+ position, null, null, null, infoId, null, null);
			} else {
				Stats.doEventStatistics("index", "index_frame_slide", ""
						+ position, null, null, null, infoId, null, null);
				mIsManual.set(false);
			}
		}
	}

	@Override
	public void onTap() {
		if (headData != null && mPager.getCurrentItem() < headData.size()) {
			JSONObject jsonObject = headData.get(mPager.getCurrentItem());
			UriOpener.open(getContext(), jsonObject);
		}
	}

	@Override
	public void onManualScroll() {
		// Marks the next selection as manual and pauses the timer until onPageSelected restarts
		// it.
		mIsManual.set(true);
		if (!isStopAuto()) {
			stopAuto();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 横向滑动时禁止父容器拦截事件
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Locks the direct parent out of intercepting if any test finds the move horizontal:
		// vertical distance plus 20 px below horizontal distance, vertical speed below horizontal
		// speed, or vertical speed below the minimum fling speed. With distanceX 30 and distanceY
		// 5, 25 < 30, so it locks.
		boolean iflock = false;
		ViewConfiguration viewConfiguration = ViewConfiguration
				.get(getContext());
		VelocityTracker mVelocityTracker = VelocityTracker.obtain();
		if (e1 != null) {
			mVelocityTracker.addMovement(e1);
		}
		mVelocityTracker.addMovement(e2);
		// A unit of 1000 gives velocities in pixels per second, which can be compared with
		// getScaledMinimumFlingVelocity.
		mVelocityTracker.computeCurrentVelocity(1000);
		if (Math.abs(distanceY) + 20f < Math.abs(distanceX)
				|| Math.abs(mVelocityTracker.getYVelocity()) < Math.abs(mVelocityTracker
						.getXVelocity())
				|| Math.abs(mVelocityTracker.getYVelocity()) < viewConfiguration
						.getScaledMinimumFlingVelocity()) {
			iflock = true;
			getParent().requestDisallowInterceptTouchEvent(iflock);
			mVelocityTracker.recycle();
		}
		return iflock;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getHistorySize();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
