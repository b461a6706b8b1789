package com.youdao.qanda.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.youdao.qanda.Qanda;

public class PrefUtils {

    /**
     * Help method to get shared preferences
     * @return SharedPreferences
     */
    public static SharedPreferences pref() {
        // Needs Qanda to hold an application context. Every helper here uses the same private
        // preferences file.
        SharedPreferences sharedPreferences = Qanda.getInstance().getApplicationContext().getSharedPreferences("qanda", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Help method to get shared preferences editor
     */
    public static SharedPreferences.Editor editor() {
        SharedPreferences pref = pref();
        return pref.edit();
    }

    /**
     * apply updates memory at once and writes to disk in the background, with no result reported.
     */
    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }


}
