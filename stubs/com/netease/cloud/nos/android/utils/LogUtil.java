// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.utils.LogUtil, not served by any registry).
package com.netease.cloud.nos.android.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
