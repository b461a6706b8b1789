/*
 * Keeps one app-wide Toast with a custom layout and reuses it for every message. getToast creates
 * it lazily with double-checked locking on the volatile field, and show swaps in the new text and
 * duration before showing it. show always passes the application context, so the shared toast is
 * not tied to the caller's Activity.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.R;

public class DictToast {

    private static TextView mTextView;

    private static volatile Toast mToast;

    public static Toast getToast(Context context) {
        if (mToast == null) {
            synchronized (Toast.class) {
                if (mToast == null) {
                    mToast = new Toast(context);
                    initToastView(context);
                }
            }
        }
        return mToast;
    }

    /**
     * toast with time length
     */
    public static void show(Context context, int msgId, int length) {
        String msg = context.getResources().getString(msgId);
        show(context, msg, length);
    }

    /**
     * toast duration is Toast.LENGTH_SHORT
     */
    public static void show(Context context, int msgId) {
        String msg = context.getResources().getString(msgId);
        show(context, msg);
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        Toast toast = getToast(context.getApplicationContext());
        toast.setDuration(duration);
        // mTextView is set only once getToast has run initToastView.
        mTextView.setText(msg);
        toast.show();
    }

    private static void initToastView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_dict,
                null);
        mTextView = (TextView) view.findViewById(R.id.tv_toast);
        // mToast is already assigned at this point, so this getToast call returns it without
        // entering the lock again.
        getToast(context).setView(view);
    }
}
