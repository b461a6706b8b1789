/*
 * Decides when to trigger another camera autofocus. needCallRequestAutoFocus fires the callback
 * when more than three seconds have passed since the last focus, or when at least two failures
 * have been recorded, but only if at least one second has passed. Firing the callback, clearCount
 * and setLastRequestFocusTime all restart the timer, and firing and clearCount also reset the
 * failure count.
 */
package com.youdao.dict.common.ocr;

import com.youdao.common.log.YLog;

public class AutoFocusController {

	public static final float K1 = 0.45f;
	public static final float K2 = 0.6f;

	private static final int MIN_INTERVAL = 1000;
	private static final int MAX_INTERVAL = 3000;

	private long lastAutoFocusTime;
	private int failCount = 0;
	private AutoFocusCallBack callback;

	public AutoFocusController(AutoFocusCallBack callback) {
		this.callback = callback;
	}

	public void increaseFailCount() {
		failCount++;
	}

	public boolean needCallRequestAutoFocus() {
		boolean ret = false;
		YLog.d(this, "fail count = " + failCount + "auto focus inteval = "
				+ (System.currentTimeMillis() - lastAutoFocusTime));
		// Example: with failCount 2, an elapsed time of 800 ms gives no call, and 1200 ms fires
		// the callback. With failCount 0, a call needs more than 3000 ms.
		if (System.currentTimeMillis() - lastAutoFocusTime > MAX_INTERVAL
				|| failCount >= 2) {
			if (System.currentTimeMillis() - lastAutoFocusTime > MIN_INTERVAL) {
				callAutoFocus();
				ret = true;
			}
		}
		return ret;
	}

	public void setLastRequestFocusTime() {
		this.lastAutoFocusTime = System.currentTimeMillis();
	}

	private void callAutoFocus() {
		if (callback != null) {
			callback.callAutoFocusForQuickPic();
		}
		lastAutoFocusTime = System.currentTimeMillis();
		failCount = 0;
	}

	public void clearCount() {
		this.lastAutoFocusTime = System.currentTimeMillis();
		failCount = 0;
	}

	public interface AutoFocusCallBack {
		void callAutoFocusForQuickPic();
	}
}
