package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences read and written from more than one process of the app: each call reads the file
 * anew, and each put is written at once.
 */
public class MultiProcessPreferences {
    private static final String NAME = "multi_process_preferences";

    private final Context mContext;

    private MultiProcessPreferences(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MultiProcessPreferences getDefaultSharedPreferences(Context context) {
        return new MultiProcessPreferences(context);
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }
}
