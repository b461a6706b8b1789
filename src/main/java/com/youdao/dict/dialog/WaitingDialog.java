/*
 * Provides a waiting dialog whose content is a layout with a message text, sized from dimension
 * resources and centered on screen. Builder inflates dialog_waiting once in its constructor, and
 * setMessage writes into that view's text_view_message. create then hands the same view to the
 * WaitingDialog constructor. Because the dialog shows the builder's own view, setMessage changes
 * the displayed text whether it is called before or after create.
 */
package com.youdao.dict.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 等待Dialog
 *
 */
public class WaitingDialog extends Dialog {
    public WaitingDialog(Context context) {
        super(context);
    }

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
    }

    protected WaitingDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Overrides the window width and height with the two dimension resources converted to pixels,
     * and centers the window. This replaces the size the theme would otherwise give.
     */
    public WaitingDialog(Context context, View contentView, int theme) {
        super(context, theme);

        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_waiting_width);
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_waiting_height);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }


    /**
     * Dialog产生器
     *
     */
    public static class Builder {
        private Context mContext;
        private int mTheme;
        private View mRootView;

        private WaitingDialog mDialog;

        public Builder(Context context) {
            // Defaults to the ShareDialog style when no theme is given.
            this(context, R.style.ShareDialog);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_waiting, null);
        }

        public Context getContext() {
            return mContext;
        }

        /**
         * 设置消息
         */
        public Builder setMessage(int resId) {
            final TextView textView = (TextView) mRootView.findViewById(R.id.text_view_message);
            textView.setText(getContext().getText(resId));
            return this;
        }

        public Builder setMessage(CharSequence message) {
            final TextView textView = (TextView) mRootView.findViewById(R.id.text_view_message);
            textView.setText(message);
            return this;
        }

        /**
         * 创建Dialog
         */
        public WaitingDialog create() {
            // Each call builds a new WaitingDialog around the same root view and keeps the latest
            // one in mDialog.
            mDialog = new WaitingDialog(mContext, mRootView, mTheme);
            return mDialog;
        }
    }
}
