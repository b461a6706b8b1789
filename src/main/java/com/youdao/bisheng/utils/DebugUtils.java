/*
 * Gathers device, system and app details for debugging, either as single values or as one
 * multi-line diagnosis text. buildDebugInfo builds that text once through getDiagnosisMessage,
 * which uses the private version and Android ID helpers. It stores the text in the static
 * commonInfo, so getCommonInfo returns null until buildDebugInfo has run.
 */
package com.youdao.bisheng.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.youdao.bisheng.debug.Logger;

import java.util.Locale;

public class DebugUtils {

	/**
	 * Cached diagnosis text shared by all callers; only buildDebugInfo writes it, so a later call
	 * replaces the earlier text.
	 */
	private static String commonInfo;

	public static String getScreenResolution(Activity activity) {
		DisplayMetrics metrix = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
		// Width comes before height, in pixels; for example, a 1080 by 1920 display gives
		// "1080x1920".
		return metrix.widthPixels + "x" + metrix.heightPixels;
	}

	public static void buildDebugInfo(Context context) {
		commonInfo = getDiagnosisMessage(context);
	}

	public static String getMaid() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrandAndProductName() {
		return Build.BRAND + "," + Build.PRODUCT;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String m_szAndroidID = TelephonyMgr.getLine1Number();
		// An empty number is normalised to "" before it is returned.
		if (StringUtils.isEmpty(m_szAndroidID)) {
			m_szAndroidID = "";
		}
		return m_szAndroidID;
	}

	public static String getCommonInfo() {
		return commonInfo;
	}

	public static String getImei(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}

	private static String getAndroidId(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// When the secure settings table has no value, it falls back to the system table under the
		// same key; the result can still be null.
		if (androidID == null) {
			androidID = Settings.System.getString(
					context.getContentResolver(), "android_id");
		}

		return androidID;
	}

	// application version
	private static String getApplicationVersionString(Context context) {
		// Starts as "" so that a swallowed NameNotFoundException yields an empty version rather
		// than null.
		String version = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private static String getDiagnosisMessage(Context context) {
		// Builds "key: value" lines in four groups (app, device, system build and network), with
		// blank lines between the groups.
		StringBuilder sb = new StringBuilder();

		sb.append("application_version: ")
				.append(getApplicationVersionString(context)).append("\n");
		sb.append("android_id: ").append(getAndroidId(context)).append("\n");
		sb.append("device_locale: ").append(Locale.getDefault()).append("\n");

		sb.append("\n");

		sb.append("model_name: ").append(Build.MODEL).append("\n");
		sb.append("brand_name: ").append(Build.BRAND).append("\n");
		sb.append("product_name: ").append(Build.PRODUCT).append("\n");
		sb.append("device_name: ").append(Build.DEVICE).append("\n");

		sb.append("\n");

		sb.append("system_version: ").append(Build.VERSION.RELEASE)
				.append("\n");
		sb.append("system_build_version: ")
				.append(Build.ID + " " + Build.VERSION.INCREMENTAL).append("\n");
		sb.append("system_build_tags: ").append(Build.TAGS).append("\n");
		sb.append("system_build_type: ").append(Build.TYPE).append("\n");

		sb.append("\n");

		ContentResolver resv = context.getContentResolver();
		// getInt throws when "wifi_on" is absent; the error is then logged and both network lines
		// are left out, while the earlier groups are kept.
		try {
			// Any non-zero value counts as Wi-Fi on; zero is reported as DATA.
			boolean isWifi = Settings.Secure.getInt(resv, "wifi_on") != 0;
			String networkMode = isWifi ? "WIFI" : "DATA";
			sb.append("network_mode: ").append(networkMode).append("\n");
			String proxy = Settings.Secure.getString(resv, "http_proxy");
			// A missing proxy setting is appended as the text "null".
			sb.append("network_proxy: ").append(proxy).append("\n");
		} catch (Exception e) {
			Logger.error(e);
		}
		return sb.toString();
	}

}
