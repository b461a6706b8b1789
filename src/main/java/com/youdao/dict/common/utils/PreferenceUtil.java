/*
 * Wraps the default SharedPreferences in static typed getters and setters, so callers read and
 * write settings without holding a Context. Each call looks up the preferences again through
 * prefs(). That uses the context stored by init() when one was given, and the application instance
 * otherwise. Writes use apply(), which updates the in-memory values at once and writes to disk
 * later, so a put returns before the data is on disk.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youdao.dict.DictApplication;

/**
 * 使用SharedPreference方便存取数据
 * 
 */
public class PreferenceUtil {
	private static Context sContext;

	/**
	 * For a module that runs before the application is set up: the preferences of this context
	 * are used from then on.
	 */
	public synchronized static void init(Context context) {
		// Keeps the application context rather than the one passed in, so the static field never
		// holds a short-lived Activity.
		sContext = context.getApplicationContext();
	}

	private static SharedPreferences prefs() {
		// Falls back to the application singleton until init() is called; after init(), every
		// later call uses the preferences of the given context.
		return PreferenceManager.getDefaultSharedPreferences(
				sContext != null ? sContext : DictApplication.getInstance());
	}

	public synchronized static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public synchronized static void putInt(String key, int value) {
		prefs().edit()
				.putInt(key, value).apply();
	}

	public synchronized static float getFloat(String key, float defaultValue) {
		return prefs().getFloat(key,
				defaultValue);
	}

	public synchronized static void putFloat(String key, float value) {
		prefs().edit()
				.putFloat(key, value).apply();
	}

	public synchronized static String getString(String key, String defaultValue) {
		return prefs().getString(key,
				defaultValue);
	}

	public synchronized static void putString(String key, String value) {
		prefs().edit()
				.putString(key, value).apply();
	}

	public synchronized static long getLong(String key, long defaultValue) {
		return prefs().getLong(key,
				defaultValue);
	}

	public synchronized static void putLong(String key, long value) {
		prefs().edit()
				.putLong(key, value).apply();
	}

	public synchronized static boolean getBoolean(String key, boolean defaultValue) {
		return prefs().getBoolean(
				key, defaultValue);
	}

	public synchronized static void putBoolean(String key, boolean value) {
		prefs().edit()
				.putBoolean(key, value).apply();
	}

	public synchronized static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	/**
	 * Tells a stored value apart from a default: getInt(key, 0) cannot tell a missing key from a
	 * stored 0.
	 */
	public synchronized static boolean contains(String key) {
		return prefs().contains(key);
	}
}
