/*
 * Static helpers that show a Toast at once, from either a literal string or a string resource id,
 * with a short or long duration.
 */
package com.youdao.bisheng.utils;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int overload treats resId as a string resource id, not as a number to print.
     */
    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
