package com.youdao.dict.common.utils;

import android.preference.PreferenceManager;

import com.youdao.dict.DictApplication;

/**
 * 使用SharedPreference方便存取数据
 * 
 */
public class PreferenceUtil {
	public synchronized static int getInt(String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).getInt(key, defaultValue);
	}

	public synchronized static void putInt(String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).edit()
				.putInt(key, value).apply();
	}

	public synchronized static float getFloat(String key, float defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).getFloat(key,
				defaultValue);
	}

	public synchronized static void putFloat(String key, float value) {
		PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).edit()
				.putFloat(key, value).apply();
	}

	public synchronized static String getString(String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).getString(key,
				defaultValue);
	}

	public synchronized static void putString(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).edit()
				.putString(key, value).apply();
	}

	public synchronized static long getLong(String key, long defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).getLong(key,
				defaultValue);
	}

	public synchronized static void putLong(String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).edit()
				.putLong(key, value).apply();
	}

	public synchronized static boolean getBoolean(String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).getBoolean(
				key, defaultValue);
	}

	public synchronized static void putBoolean(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).edit()
				.putBoolean(key, value).apply();
	}

	public synchronized static void remove(String key) {
		PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).edit().remove(key).apply();
	}

	public synchronized static boolean contains(String key) {
		return PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance()).contains(key);
	}
}
