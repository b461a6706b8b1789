package com.youdao.mdict.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new text replaces the one on screen instead of queueing behind it.
 */
public class SingleToast {
    private static Toast sToast;

    public static void show(Context context, int resId) {
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getText(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        cancel();
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
