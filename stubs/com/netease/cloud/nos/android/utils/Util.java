// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.utils.Util, not served by any registry):
// keeps the upload context of each file (to resume an upload) in the app's preferences.
package com.netease.cloud.nos.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nos_upload_context", Context.MODE_PRIVATE);
    }

    public static String getData(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
