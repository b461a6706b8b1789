/*
 * A TextView stopwatch. While running, a shared single-thread scheduler posts a message every 10
 * ms to a Handler bound to the thread that built the view. The Handler adds one tick and shows the
 * count as two-digit seconds and hundredths. mIsWorking gates start, stop and tick handling. Once
 * the count reaches MAX_TIME, the callback fires on every later tick until the timer is stopped.
 */
package com.youdao.wordbook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimerTextView extends TextView implements ITimerInterface {
	public static interface ITimerCallback {
		public void onMaxTimeEvent();
	}
	
	/**
	 * This scheduler is static, so every TimerTextView shares one scheduling thread.
	 */
	private static ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
	private ITimerCallback mCallback;
	ScheduledFuture<?> future = null;
	private long mTimeCnt = 0;
	private static final int MAX_TIME = 5999;
	private boolean mIsWorking = false;
	private static final int MSG_UPDATE = 0;
	private static final int UPDATE_VIEW_TIME_INTERVAL = 10; 
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A tick posted after stop has cleared the queue is dropped here, because mIsWorking
			// is already false.
			if(msg.what == MSG_UPDATE && mIsWorking) {
				mTimeCnt++;
				String ss = longToTimeStr(mTimeCnt);
				setText(ss);
				
				// checkMax is true for every count of 5999 or more, which displays as "59:99". The
				// callback therefore repeats on each tick until stop is called.
				if(checkMax(mTimeCnt)) {
					if(mCallback != null) {
						mCallback.onMaxTimeEvent();
					}
				}
			}
		}
	};
	
	private StringBuilder sb = new StringBuilder();
	
	public TimerTextView(Context context) {
		super(context);
		init();
	}
	
	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setCallback(ITimerCallback callback) {
		mCallback = callback;
	}
	
	// Formats a count of 10 ms ticks as "ss:hh"
	public String longToTimeStr(long cnt) {
		if(cnt == 0) {
			return "00:00";
		} else {
			// The builder is reused between calls, so it is cleared first.
			sb.delete(0, sb.length());
			// Seconds wrap at 60 and minutes are not shown. For example, cnt 6123 gives 61 % 60 =
			// 1 second and 23 hundredths, so "01:23".
			long ss = (cnt/100)%60;
			if(ss < 10) {
				sb.append("0").append(ss);
			} else {
				sb.append(ss);
			}
			sb.append(":");
			ss = cnt % 100;
			if(ss < 10) {
				sb.append("0").append(ss);
			} else {
				sb.append(ss);
			}
			return sb.toString();
		}
	}
	
	private boolean checkMax(long curr) {
		if(curr >= MAX_TIME) {
			return true;
		}
		return false;
	}
	
	public void init() {
		mTimeCnt = 0;
		mIsWorking = false;
	}
	
	@Override
	public void start(boolean reset) {
		// A start call while the timer is running is ignored, so a second schedule is never
		// created.
		if(!mIsWorking) {
			
			if(reset) {
				reset();
			}
			
			// The first tick comes after 10 ms and then every 10 ms. The display counts delivered
			// ticks rather than measuring elapsed time.
			future = mExecutor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_UPDATE);
				}
			}, UPDATE_VIEW_TIME_INTERVAL, UPDATE_VIEW_TIME_INTERVAL, TimeUnit.MILLISECONDS);
			
			mIsWorking = true;
		}
	}

	@Override
	public void stop() {
		if(mIsWorking) {
			mHandler.removeMessages(MSG_UPDATE);
			
			if(future != null) {
				// cancel(false) lets a run already in progress finish, and its message is then
				// discarded by the mIsWorking check.
				future.cancel(false);
			}
			
			mIsWorking = false;
		}
	}
	
	public void reset() {
		// reset stops the timer first so a running task cannot advance the count after it is
		// zeroed. It does not restart the timer.
		if(mIsWorking) {
			stop();
		}
		mTimeCnt = 0;
		setText("00:00");
	}
	
	public boolean isWorking() {
		return mIsWorking;
	}
	
	public long getTime () {
		return mTimeCnt;
	}
}
