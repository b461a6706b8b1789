/*
 * Compares the running Android API level with fixed version codes, and combines it with a resource
 * flag to decide whether the device counts as a tablet.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.youdao.dict.R;

/**
 * SDK版本信息
 * 
 * 
 */
public final class SdkVersionUtils {

	/**
	 * 判断OS 版本是否高于 1.5
	 * 
	 * @return 判断SDK版本是否高于或等于4
	 */
	public static boolean isNewerThanV3() {
		// CUPCAKE is API 3, so this is true from API 4 on.
		return getSdkVersion() > Build.VERSION_CODES.CUPCAKE;
	}
	
	/**
	 * 判断OS 版本是否低于3.0
	 * 
	 * @return 判断SDK版本是否低于11
	 */
	public static boolean isOlderThanV11() {
		return getSdkVersion() < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 判断SDK版本大于 V13
	 * 
	 * @return true/false
	 */
	public static boolean isNewerThanV13() {
		// HONEYCOMB_MR2 is API 13, so this is true from API 14 on.
		return getSdkVersion() > Build.VERSION_CODES.HONEYCOMB_MR2;

	}
	
	public static boolean isNewerThanV14() {
		// ICE_CREAM_SANDWICH is API 14, so this is true from API 15 on.
		return getSdkVersion() > Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isNewerThanV18() {
		// JELLY_BEAN_MR2 is API 18, so this is true from API 19 on.
		return getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * 是否为大屏容器的SDK: Android 3.0及以后版本
	 * 
	 * @return true/false
	 */
	public static boolean isTablet(Context context) {
		Resources res = context.getResources();
		// Needs both the isTablet resource flag and API 11 or higher.
		return res.getBoolean(R.bool.isTablet) && getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static int getSdkVersion() {
		 // Stays 0 if reading SDK_INT throws, which makes every isNewer check false and
		 // isOlderThanV11 true.
		 int sdkVersion = 0;
	        try {
	        	sdkVersion = Build.VERSION.SDK_INT;
	        } catch (Exception e) {}
		return sdkVersion;
	}
}
