/*
 * Shows a small dialog with a title, an optional notice line and one text field, and reports the
 * trimmed text through IDialogFragmentListener. A factory method packs the request code, and
 * optionally a list position or a ready DialogInfo, into the fragment arguments. onCreate reads
 * them into mInfo and the fields, and onCreateView then fills the inflated layout from mInfo. Save
 * and cancel both hide the keyboard, notify the listener if setListener supplied one, and dismiss.
 */
package com.youdao.wordbook.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.widget.DictToast;

import java.io.Serializable;

public class SimpleEditDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for a serialized DialogInfo; when present it replaces the texts chosen from the
     * request code.
     */
    private static final String DIALOG_INFO_FLAG = "_dialog_info";
    public static final String REQUEST_CODE_FLAG = "_request_code";
    public static final String POSITION_FLAG = "_position";

    /**
     * Starts empty, so a request code other than 0 or 2 with no DialogInfo keeps the layout's own
     * title and hides the notice.
     */
    private DialogInfo mInfo = new DialogInfo();
    private int mRequestCode = 0;
    /**
     * Stays -1 unless the factory that takes a position was used; it is passed unchanged to
     * onPositiveBtnClick.
     */
    private int mPosition = -1;

    TextView mTvCancel;
    TextView mTvSave;
    TextView mTvTitle;
    TextView mTvNotice;
    EditText mEtName;

    IDialogFragmentListener mListener;

    public static SimpleEditDialog newInstance(int requestCode) {
        SimpleEditDialog dialog = new SimpleEditDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_CODE_FLAG, requestCode);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds on the request-code factory and adds the position to that same arguments Bundle.
     */
    public static SimpleEditDialog newInstance(int requestCode, int position) {
        SimpleEditDialog dialog = newInstance(requestCode);
        Bundle bundle = dialog.getArguments();
        bundle.putInt(POSITION_FLAG, position);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Passes the texts in directly; initData lets them override any request-code defaults.
     */
    public static SimpleEditDialog newInstance(int requestCode, DialogInfo info) {
        SimpleEditDialog dialog = new SimpleEditDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_CODE_FLAG, requestCode);
        bundle.putSerializable(DIALOG_INFO_FLAG, info);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData runs here, before onCreateView, so mInfo is filled by the time initUI reads it.
        super.onCreate(savedInstanceState);
        initData();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initUI(inflater, container);
    }

    private void initData() {
        Bundle bundle = getArguments();
        mRequestCode = bundle.getInt(REQUEST_CODE_FLAG, 0);

        mPosition = bundle.getInt(POSITION_FLAG, -1);

        // request code 0: add group, 2: rename group
        if (mRequestCode == 0) {
            mInfo.firstTitle = getString(R.string.add_group_dialog_title);
            mInfo.secondTitle = getString(R.string.add_group_dialog_second_title);
            mInfo.editHint = getString(R.string.add_group_dialog_edit_hint);
        } else if (mRequestCode == 2) {
            mInfo.firstTitle = getString(R.string.rename_group_dialog_title);
            mInfo.secondTitle = getString(R.string.rename_group_dialog_second_title);
            mInfo.editHint = getString(R.string.rename_group_dialog_edit_hint);
        }

        // Replaces mInfo as a whole, so a supplied DialogInfo wins even for codes 0 and 2, and any
        // field it leaves null is not filled from those defaults.
        if (bundle.getSerializable(DIALOG_INFO_FLAG) != null) {
            mInfo = (DialogInfo) bundle.getSerializable(DIALOG_INFO_FLAG);
        }
    }

    private View initUI(LayoutInflater inflater, ViewGroup container) {
        View parent = inflater.inflate(R.layout.dialog_add_group, container, false);

        mTvCancel = (TextView) parent.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);

        mTvSave = (TextView) parent.findViewById(R.id.tv_save);
        mTvSave.setOnClickListener(this);

        mTvTitle = (TextView) parent.findViewById(R.id.tv_title);
        // An empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mInfo.firstTitle)) {
            mTvTitle.setText(mInfo.firstTitle);
        }

        mTvNotice = (TextView) parent.findViewById(R.id.tv_notice);
        // The notice row is shown only when it has text, so it takes no space otherwise.
        if (!TextUtils.isEmpty(mInfo.secondTitle)) {
            mTvNotice.setText(mInfo.secondTitle);
            mTvNotice.setVisibility(View.VISIBLE);
        } else {
            mTvNotice.setVisibility(View.GONE);
        }

        mEtName = (EditText) parent.findViewById(R.id.et_group_name);
        mEtName.setHint(mInfo.editHint);
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Runs before the branch, so the keyboard closes whether the user saves or cancels.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:
                // Blank or whitespace-only input such as "  " shows a toast and returns without
                // dismissing, so the user can keep typing.
                if (!checkInput()) {
                    DictToast.show(getActivity().getApplicationContext(), R.string.alert_empty_input);
                    return;
                }
                if (mListener != null) {
                    // Sends the same trimmed text that checkInput tested, with mRequestCode so one
                    // listener can tell add from rename.
                    mListener.onPositiveBtnClick(mRequestCode,
                            mEtName.getEditableText().toString().trim(), mPosition);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel reports an empty string as the value and no position.
                if (mListener != null) {
                    mListener.onNegativeBtnClick(mRequestCode, "");
                }
                dismiss();
                break;
        }
    }

    /**
     * Integer math multiplies first: a 1080-pixel-wide screen gives 1080 * 5 / 6 = 900 pixels.
     * getDialog() is non-null only once the dialog exists, so this has to run after it is created.
     */
    private void adjustDialogSize() {
        // dialog width is 5/6 of the screen width
        int width = Util.getScreenWidth(getActivity().getApplicationContext()) * 5 / 6;
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(IDialogFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Trims before testing, so whitespace alone counts as empty.
     */
    private boolean checkInput() {
        String s = mEtName.getEditableText().toString().trim();
        return !TextUtils.isEmpty(s);
    }

    private void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(getActivity(), mEtName);
    }

    /**
     * Serializable so it can be stored in the arguments Bundle by newInstance(int, DialogInfo).
     */
    public static class DialogInfo implements Serializable {
        public String firstTitle;
        public String secondTitle;
        public String editHint;

        public DialogInfo() {
        }

        public DialogInfo(String firstTitle, String secondTitle, String editHint) {
            this.firstTitle = firstTitle;
            this.secondTitle = secondTitle;
            this.editHint = editHint;
        }
    }
}
