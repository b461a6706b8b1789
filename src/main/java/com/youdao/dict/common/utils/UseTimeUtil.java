/*
 * Adds the length of each usage session to a running total kept in preferences under useInterval.
 */
package com.youdao.dict.common.utils;

public class UseTimeUtil {
	static long startTime = 0, endTime = 0;

	public static void startUse() {
		startTime = System.currentTimeMillis();
	}

	public static void endUse() {
		endTime = System.currentTimeMillis();

		// If endUse runs without startUse, startTime is still 0 and the whole epoch time is added.
		long interval = endTime - startTime;
		long needInterval = PreferenceUtil.getLong("useInterval", 0);
		interval += needInterval;

		PreferenceUtil.putLong("useInterval", interval);

	}
}
