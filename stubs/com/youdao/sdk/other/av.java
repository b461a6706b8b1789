// Stand-in for the ad SDK's logger (com.youdao.sdk.other.av, not served by any registry).
package com.youdao.sdk.other;

import android.util.Log;

public class av {
    private static final String TAG = "YouDaoSdk";

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void a(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }
}
