package com.youdao.bisheng.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Static factories for platform AlertDialogs. Every overload ends in the seven-argument
 * buildConfirmOrCancelDialog or the five-argument buildConfirmDialog. The dialog is created but
 * not shown, so the caller must call show().
 */
public class DialogBuilder {

    /**
     * build a dialog which has a confirm button and a cancel button
     * 
     * @param context
     *            activity context
     * @param title
     *            dialog title
     * @param content
     *            dialog content
     * @param positiveListener
     *            the listener of positive button
     */
    public static Dialog buildConfirmOrCancelDialog(Context context, String title, String content,
            OnClickListener positiveListener) {
        // Uses the default Chinese confirm and cancel labels. The cancel button gets the
        // dismissing listener from the six-argument overload.
        return buildConfirmOrCancelDialog(context, title, content, "确定", "取消", positiveListener);
    }

    /**
     * build a dialog which can specified listeners for confirm and cancel
     * button
     * 
     * @param context
     *            activity context
     * @param title
     *            dialog title
     * @param content
     *            dialog content
     * @param positiveListener
     *            the positive button listener
     * @param cancelListener
     *            the cancel button listener
     */
    public static Dialog buildConfirmOrCancelDialog(Context context, String title, String content,
            OnClickListener positiveListener, OnClickListener cancelListener) {

        // Same default labels as above, but the caller's cancel listener is used as given.
        return buildConfirmOrCancelDialog(context, title, content, "确定", "取消", positiveListener, cancelListener);
    }

    /**
     * build the dialog which can specified the words of confirm and cancel
     * buttons
     * 
     * @param context
     *            activity context
     * @param title
     *            dialog title
     * @param content
     *            dialog content
     * @param confirm
     *            the word of confirm button
     * @param cancel
     *            the word of cancel button
     * @param positiveListener
     *            the positive button listener
     */
    public static Dialog buildConfirmOrCancelDialog(Context context, String title, String content, String confirm,
            String cancel, OnClickListener positiveListener) {
        // Supplies a cancel listener that only dismisses, so callers that pass no cancel listener
        // still get a cancel button.
        return buildConfirmOrCancelDialog(context, title, content, confirm, cancel, positiveListener,
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
    }

    public static Dialog buildConfirmOrCancelDialog(Context context, String title, String content, String confirm,
            String cancel, OnClickListener positiveListener, OnClickListener cancelListener) {

        // The listeners receive DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE as which, so
        // one listener can serve both buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(confirm, positiveListener).setNegativeButton(cancel, cancelListener);
        return builder.create();
    }

    public static Dialog buildConfirmDialog(Context context, String title, String content, OnClickListener positiveListener) {
        return buildConfirmDialog(context, title, content, "确定", positiveListener);

    }

    /**
     * Single-button variant with no negative button.
     */
    public static Dialog buildConfirmDialog(Context context, String title, String content, String confirm,
            OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(confirm, positiveListener);
        return builder.create();

    }
}
