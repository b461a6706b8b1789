/*
 * Reads, writes and removes string values in the application's default SharedPreferences,
 * alongside key constants for user info, the last reader webview address, the message center, the
 * new-user flag and crash reports. Each method is static and synchronized on the class, and
 * exceptions are swallowed or only logged.
 */
package com.youdao.bisheng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youdao.common.log.YLog;

public class PreferenceUtils {
    /**
     * 保存用户信息
     */
    public static final String KEY_USER_INFO = "com.youdao.bisheng.user_info";
    /**
     * 保存之前打开书本webview的地址
     */
    public static final String KEY_LAST_WEBVIEW_ADDRESS = "com.youdao.bisheng.webview_address";

    /**
     * 消息中心信息
     */
    public static final String KEY_MESSAGE_CENTER_INFO = "com.youdao.bisheng.message_center";
    /**
     * 是否新用户
     */
    public static final String KEY_IS_NEW_USER = "com.youdao.bisheng.is_new_user";

    /**
     * 发送crash的key
     */
    public static final String KEY_CRASH_REPORT = "com.youdao.bisheng.crashreport";

    /**
     * Returns an empty string both for a missing key and when reading fails, so callers cannot
     * tell the two apart.
     */
    public static synchronized String getPreference(Context context, String key) {
        String value = "";
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            value = preference.getString(key, "");
        } catch (Exception e) {
        }
        return value;
    }

    public static synchronized void putPreference(Context context, String key, String value) {
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            // apply writes to disk asynchronously, while removePreference uses commit, which
            // writes synchronously on the calling thread.
            preference.edit().putString(key, value).apply();
        } catch (Exception e) {
            YLog.d("PreferenceUtils", "", e);
        }
    }

    public static synchronized void removePreference(Context context, String key) {
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            preference.edit().remove(key).commit();
        } catch (Exception e) {
            YLog.d("PreferenceUtils", "", e);
        }
    }
}
