/*
 * Static helpers that show a Toast from a string resource id, a string, or two parts joined in
 * order, in short or long duration; only showMsg skips empty text.
 */
package com.youdao.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Toaster {

	/**
	 * Same as showMsgShort with a resource id.
	 */
	public static void show(Context context, int msgId) {

        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

	public static void showMsg(Context context, String msg) {
        // TextUtils.isEmpty treats null and "" alike, so neither shows a toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMsgShort(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showMsgLong(Context context, int msgId1, int msgId2) {
        // Both resource strings are joined with no separator, for example "Saved" and " to list"
        // give "Saved to list".
        String str = context.getString(msgId1) + context.getString(msgId2);
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, int msgId1, int msgId2) {
        String str = context.getString(msgId1) + context.getString(msgId2);
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, int msgId1, String str) {
        // The parameter is reassigned to the joined text; a null str is appended as "null".
        str = context.getString(msgId1) + str;
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
    
}
