/*
 * Builds and shows a centered dialog whose title, button labels and body text come from a
 * DialogInfo that is built with chained setters and creat(). showDialog inflates the layout once,
 * fills the views for the chosen mode, then creates and shows the AlertDialog. dismissDialog hides
 * the soft keyboard and drops both the dialog and its view, so the next showDialog builds them
 * again. In edit mode the body text goes into an EditText that getEditText reads back, and the
 * positive button, unlike the negative one, leaves the dialog open.
 */
package com.youdao.vocabulary.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.Util;

/**
 * 登陆的提示框
 */
public class VocabBaseDialog implements View.OnClickListener {

    /**
     * Null until the first showDialog and again after dismissDialog; isDialogShowing treats null
     * as not showing.
     */
    private AlertDialog mLoginDialog;
    private View mDialogView;
    private TextView mTitle, mContentText, mRightView, mLeftView;
    private View mEditParent;
    private EditText mEditView;
    private Context mContext;
    /**
     * Read on every showDialog, so changes made to this DialogInfo after creat() appear the next
     * time the dialog is shown.
     */
    private DialogInfo mInfo;
    private VocabLoginDialogListener mListener;

    private VocabBaseDialog() {

    }

    private VocabBaseDialog(Context context, DialogInfo info) {
        this.mInfo = info;
        this.mContext = context;
    }

    public interface Mode {
        String TWO_VIEW = "two_view";
        String TWO_VIEW_EDIT = "two_view_edit";
    }

    /**
     * Chained builder where each setter returns the same instance, e.g. new DialogInfo(ctx,
     * Mode.TWO_VIEW).setTitle(t).setRightButtonText(ok).creat(); texts left null are hidden rather
     * than shown empty.
     */
    public static class DialogInfo {
        private Context mContext;
        private String mContentText, mleftButtonText, mRightButtonText, mTitle;
        private String mode;

        private DialogInfo() {

        }

        public DialogInfo(@NonNull Context context, @NonNull String mode) {
            this.mContext = context;
            this.mode = mode;
        }

        public DialogInfo setContentText(String mContentText) {
            this.mContentText = mContentText;
            return this;
        }

        public DialogInfo setLeftButtonText(String mleftButtonText) {
            this.mleftButtonText = mleftButtonText;
            return this;
        }

        public DialogInfo setRightButtonText(String mRightButtonText) {
            this.mRightButtonText = mRightButtonText;
            return this;
        }

        public DialogInfo setTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        /**
         * Passes this instance itself, so the dialog and the builder share the same fields.
         */
        public VocabBaseDialog creat() {
            return new VocabBaseDialog(mContext, this);
        }
    }

    /**
     * 顯示dialog
     */
    public void showDialog() {
        // Skipping while already showing keeps a second call from refilling the views or showing
        // the same dialog twice.
        if (!isDialogShowing()) {
            initLayout();
            loadViewFromMode();
            showDialogView();
        }
    }

    /**
     * dialog展示的逻辑
     */
    private void showDialogView() {
        if (mLoginDialog == null) {
            mLoginDialog = new AlertDialog.Builder(mContext, R.style.TransparentDialog)
                    .setView(mDialogView, 0, 0, 0, 0)
                    .setCancelable(true).create();
        }
        // show() throws BadTokenException when the context's window can no longer host a dialog;
        // the exception is swallowed, adjustDialogParams is skipped and the dialog stays unshown.
        try {
            mLoginDialog.show();
            adjustDialogParams();
        } catch (WindowManager.BadTokenException e) {
            // do nothing
        }
    }

    /**
     * 調整dialog的參數
     */
    private void adjustDialogParams() {
        // Overrides the window layout after show(): 280 dp wide converted by Util.dip2px, centred,
        // with the height wrapping the content.
        WindowManager.LayoutParams params = mLoginDialog.getWindow().getAttributes();
        params.width = Util.dip2px(mContext, 280);
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLoginDialog.getWindow().setAttributes(params);
    }

    /**
     * 加載各控制項的值
     */
    private void loadViewFromMode() {
        int lenght = 0;
        setText(mTitle, mInfo.mTitle);
        setText(mLeftView, mInfo.mleftButtonText);
        setText(mRightView, mInfo.mRightButtonText);

        // Only TWO_VIEW shows the plain text body; every other mode string, not just
        // TWO_VIEW_EDIT, takes the edit branch.
        if (TextUtils.equals(mInfo.mode, Mode.TWO_VIEW)) {
            showEditContent(false);
            setText(mContentText, mInfo.mContentText);
        } else {
            showEditContent(true);
            mEditView.setText(mInfo.mContentText);
            mEditView.setVisibility(View.VISIBLE);
            // Places the cursor after the last character, e.g. content "apple" gives selection 5
            // and null content gives 0.
            if (mInfo.mContentText != null) {
                lenght = mInfo.mContentText.length();
            } else {
                lenght = 0;
            }
            mEditView.setSelection(lenght);
        }
    }

    /**
     * 是否展示輸入框
     */
    private void showEditContent(boolean isShow) {
        if (isShow) {
            mEditParent.setVisibility(View.VISIBLE);
            mContentText.setVisibility(View.GONE);
        } else {
            mEditParent.setVisibility(View.GONE);
            mContentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化彈出框的佈局
     */
    private void initLayout() {
        // Inflated once per dialog lifetime; dismissDialog clears mDialogView, so the next show
        // inflates a fresh layout and rebinds these fields and click listeners.
        if (mDialogView == null) {
            mDialogView = LayoutInflater.from(mContext)
                    .inflate(R.layout.dialog_vocab, null);

            mLeftView = (TextView) mDialogView
                    .findViewById(R.id.tv_cancel);
            mRightView = (TextView) mDialogView.findViewById(R.id.tv_ok);

            mTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
            mContentText = (TextView) mDialogView
                    .findViewById(R.id.tv_content);
            mEditParent = mDialogView.findViewById(R.id.edit_parent);
            mEditView = (EditText) mDialogView
                    .findViewById(R.id.edit_content);

            mLeftView.setOnClickListener(this);
            mRightView.setOnClickListener(this);
        }
    }

    /**
     * 設置文本的內容，為空隱藏
     */
    private void setText(TextView view, String mContent) {
        // Null and empty strings both hide the view, so an unset title or button label takes no
        // space.
        if (TextUtils.isEmpty(mContent)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(mContent);
            view.setVisibility(View.VISIBLE);
        }

    }

    public String getEditText() {
        // Returns null when the edit box is absent, hidden or empty; otherwise it returns trimmed
        // text, so whitespace-only input such as "  " gives an empty string rather than null.
        if (mEditView != null && mEditView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(mEditView.getText())) {
                return mEditView.getText().toString().trim();
            }
        }
        return null;
    }

    public void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(mContext, mEditView);
    }

    /**
     * 移除dialog
     */
    public void dismissDialog() {
        //当dialog关闭时需要隐藏软件盘
        hideSoftKeyboard();
        // Clearing both references after dismiss makes isDialogShowing false and forces the next
        // showDialog to rebuild the view and the dialog.
        if (isDialogShowing()) {
            mLoginDialog.dismiss();
            mDialogView = null;
            mLoginDialog = null;
        }
    }

    public boolean isDialogShowing() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses before notifying the listener; OK only notifies, so the dialog stays
        // open and getEditText can still read the edit box until the caller dismisses it.
        switch (v.getId()) {
            case R.id.tv_cancel_1:
                dismissDialog();
                break;
            case R.id.tv_cancel:
                dismissDialog();
                if (mListener != null) {
                    mListener.onNegativeBtnClick();
                }
                break;
            case R.id.tv_ok:
                if (mListener != null) {
                    mListener.onPositiveBtnClick();
                }
                break;

            default:
                break;
        }
    }

    public interface VocabLoginDialogListener {
        void onPositiveBtnClick();

        void onNegativeBtnClick();
    }

    /**
     * With no listener set, OK does nothing and cancel only dismisses.
     */
    public void setVocabLoginDialogListener(VocabLoginDialogListener mListener) {
        this.mListener = mListener;
    }

}
