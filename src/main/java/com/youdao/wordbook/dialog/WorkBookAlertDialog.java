/*
 * Shows a confirmation dialog as an AlertDialog with a custom view of title, content, cancel and
 * OK. Cancel calls onNegativeBtnClick with an empty value; OK calls onPositiveBtnClick with the
 * delete position taken from the arguments; both then dismiss. setTitle and setContent must be
 * called before the dialog is created, because initUI reads them only once while building the
 * view.
 */
package com.youdao.wordbook.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;

public class WorkBookAlertDialog extends DialogFragment implements View.OnClickListener {

    public static final String REQUEST_CODE_FLAG = "_request_code";
    
    public static final String DEL_POSITION_FLAG = "_del_position";

    private int mRequestCode;

    private int mDelPosition;

    private TextView mTvTitle;

    private TextView mTvContent;

    private TextView mTvCancel;

    private TextView mTvOk;

    private IDialogFragmentListener mListener;

    private String mTitle;

    private String mContent;

    /**
     * Stores the request code and the position of the item to delete for initData to read.
     */
    public static WorkBookAlertDialog newInstance(int requestCode, int delPosition) {
        WorkBookAlertDialog dialog = new WorkBookAlertDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_CODE_FLAG, requestCode);
        bundle.putInt(DEL_POSITION_FLAG, delPosition);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Has no arguments, so initData leaves the request code and delete position at 0.
     */
    public static WorkBookAlertDialog newInstance() {
        WorkBookAlertDialog dialog = new WorkBookAlertDialog();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The custom view supplies its own cancel and OK buttons, so the builder sets none and
        // clicks arrive in onClick.
        builder.setView(initUI());

        return builder.create();
    }

    public View initUI() {
        // Inflated with no parent because AlertDialog attaches the view itself.
        View parent = getActivity().getLayoutInflater().inflate(R.layout.dialog_del_group, null);

        mTvTitle = (TextView) parent.findViewById(R.id.tv_title);
        // A null or empty title hides the title row; the content is set as given.
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
        }
        mTvContent = (TextView) parent.findViewById(R.id.tv_content);
        mTvContent.setText(mContent);

        mTvCancel = (TextView) parent.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
        mTvOk = (TextView) parent.findViewById(R.id.tv_ok);
        mTvOk.setOnClickListener(this);

        return parent;
    }

    // 设置标题
    public void setTitle(String title) {
        this.mTitle = title;
    }

    // 设置内容
    public void setContent(String content) {
        this.mContent = content;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments, both fields keep their default of 0.
        if (bundle != null) {
            this.mRequestCode = bundle.getInt(REQUEST_CODE_FLAG, 0);
            this.mDelPosition = bundle.getInt(DEL_POSITION_FLAG, 0);
        }
    }

    public void setListener(IDialogFragmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            if (this.mListener != null) {
                // Cancel always passes an empty value.
                mListener.onNegativeBtnClick(mRequestCode, "");
            }
            dismiss();
            break;
        case R.id.tv_ok:
            if (mListener != null) {
                // OK passes the delete position so the caller knows which item to remove.
                mListener.onPositiveBtnClick(mRequestCode, "", mDelPosition);
            }
            dismiss();
            break;
        }
    }
}
