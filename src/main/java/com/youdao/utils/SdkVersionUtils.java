/*
 * Reports the device's Android API level by parsing the Build.VERSION.SDK string, and compares it
 * with fixed levels; every check goes through getSdkVersion, so each one writes a debug log line.
 */
package com.youdao.utils;

import android.os.Build;
import android.util.Log;

/**
 * 该类用于在代码中判断当前Android版本,以支持新的SDK
 *
 */
public final class SdkVersionUtils {
	private static final String TAG = "SdkVersionUtils";

	/**
	 * 判断当前SDK版本是否新于1.5
	 *
	 * @return 当前sdk版本是否新于1.5
	 */
	public static boolean isNewerThanV3() {
		// Strict comparison: level 3 gives false, level 4 gives true.
		return getSdkVersion() > 3;
	}

	/**
	 * 判断当前SDK是否旧于2.0
	 *
	 * @return 当前SDK版本是否旧于2.0
	 */
	public static boolean isOlderThanV5() {
		return getSdkVersion() < 5;
	}

	/**
	 * 判断当前SDK是否旧于1.6
	 *
	 * @return 当前SDK版本是否旧于1.6
	 */
	public static boolean isOlderThanV4() {
		return getSdkVersion() < 4;
	}

	/**
	 * 获取当前的SDK版本
	 * 
	 * @return 当前sdk版本
	 */
	public static int getSdkVersion() {
		int val = Integer.parseInt(Build.VERSION.SDK);
		Log.d(TAG, "Sdk version is " + val);
		return Integer.parseInt(Build.VERSION.SDK);
	}
}
