/*
 * Opens a game's detail page from an app id and provides a sleep that swallows interruptions.
 */
package com.netease.atm.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.netease.atm.sdk.activity.GameDetailActivity;

/**
 * 提供util方法
 * 
 * 
 */
public class SDKUtil {

	/**显示第三方游戏详情页面*/
	public static void showThirdPartyInfoPage(Context context,String appId,String packageName) {
		try {
			if (StringUtil.isNotBlank(packageName)) {

				try {
					// The package info result is discarded and any failure is ignored, so whether
					// the package is installed does not affect the flow.
					context.getPackageManager()
							.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				} catch (Exception e) {
					//ignore
				}
			}
			// A null appId opens nothing, while other errors are caught and logged below.
			if (appId != null) {
				GameDetailActivity.start(context, appId, packageName, null);
			}
		} catch (Exception e) {
			SDKLogger.e(SDKUtil.class," showThirdPartyInfoPage error"+appId,e);
		}
	}
	
	/**
	 * 封装睡眠毫秒时间的函数
	 * 
	 * @param miliseconds
	 *            睡眠毫秒时间，也可以填写秒到毫秒的转换，如(100 * 1000);
	 */
	public final static void sleepNoInterrupt(long miliseconds) {
		// Values below 1, including negatives, return at once without sleeping.
		if (miliseconds >= 1) {
			try {
				Thread.sleep(miliseconds);
			} catch (Exception e) {
				// The exception is only logged, and the thread's interrupt status is left cleared.
				// The log tag is the class name of the current Thread object.
				Log.e(Thread.currentThread().getClass().getName(),
						"Sleep interruptted!!!!");
			}
		}
	}


}
