// Stand-in for the maker's material dialog library (com.youdao.ydmaterial), which no registry serves.
// Replaces com.youdao.ydmaterial.YDMaterialDialog: a title, a message and two buttons, on android.app.AlertDialog.
// The buttons run the caller's View.OnClickListener and do not dismiss by themselves.
package com.youdao.ydmaterial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class YDMaterialDialog {

    private final AlertDialog mDialog;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public YDMaterialDialog(Context context) {
        mDialog = new AlertDialog.Builder(context).create();
    }

    public YDMaterialDialog setTitle(int resId) {
        mDialog.setTitle(resId);
        return this;
    }

    public YDMaterialDialog setMessage(int resId) {
        mDialog.setMessage(mDialog.getContext().getText(resId));
        return this;
    }

    public YDMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public YDMaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        mPositiveListener = listener;
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mDialog.getContext().getText(resId),
                (DialogInterface.OnClickListener) null);
        return this;
    }

    public YDMaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        mNegativeListener = listener;
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mDialog.getContext().getText(resId),
                (DialogInterface.OnClickListener) null);
        return this;
    }

    public void show() {
        mDialog.show();
        if (mPositiveListener != null) {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositiveListener);
        }
        if (mNegativeListener != null) {
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegativeListener);
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
