/*
 * A ViewPager that watches its own touch stream with a GestureDetector and reports two gestures to
 * one TapListener: a single tap, and a fling that moved mostly sideways by more than the paging
 * touch slop. Detection runs alongside normal paging, because every event still reaches
 * ViewPager's own handling and both callbacks return false.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class FlowHomeImagePager extends ViewPager {

	public interface TapListener {
		void onTap();

		void onManualScroll();
	}

	/**
	 * May be null. Gestures are still detected then, but nobody is told.
	 */
	TapListener listener;

	public FlowHomeImagePager(Context context) {
		this(context, null);
	}

	public FlowHomeImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTapListener(TapListener listener) {
		this.listener = listener;
	}

	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (listener != null) {
				listener.onTap();
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1,
				float velocityX, float velocityY) {
			ViewConfiguration configuration = ViewConfiguration
					.get(getContext());
			final int touchSlop = ViewConfigurationCompat
					.getScaledPagingTouchSlop(configuration);

			// Uses the travel between the down and up events, not the fling speed. A drag from
			// x=10 to x=90 with 10 px of vertical travel gives xDiff 80 and yDiff 10, so it counts
			// as manual if 80 exceeds the slop.
			float xDiff = Math.abs(arg1.getX() - arg0.getX());
			float yDiff = Math.abs(arg1.getY() - arg0.getY());

			if (xDiff > touchSlop && xDiff > yDiff && listener != null) {
				listener.onManualScroll();
			}

			return false;
		};
	};

	/**
	 * Field initializers run after the ViewPager constructor, so getContext() is set here, and
	 * gestureListener, declared above, is already non-null.
	 */
	private final GestureDetector gestureDetector = new GestureDetector(
			getContext(), gestureListener);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored so that paging works exactly as in a plain ViewPager.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

}
