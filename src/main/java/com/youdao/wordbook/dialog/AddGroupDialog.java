/*
 * Shows a dialog that asks for a group name, either to create a group (request code 0) or to
 * rename one (code 2). The chosen name goes back through IDialogFragmentListener together with the
 * request code and a list position. onCreate fills DialogInfo from the arguments before
 * onCreateView copies its texts into the title, notice and hint. Any other code leaves those texts
 * null. The listener comes from setListener, not from the arguments.
 */
package com.youdao.wordbook.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.widget.DictToast;

public class AddGroupDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * The bundle keys used by both factory methods and read back in initData.
	 */
	public static final String REQUEST_CODE_FLAG = "_request_code";
	public static final String POSITION_FLAG = "_position";
	TextView mTvCancel;
	TextView mTvSave;
	TextView mTvTitle;
	TextView mTvNotice;
	EditText mEtName;
	IDialogFragmentListener mListener;
	private DialogInfo mInfo = new DialogInfo();
	private int mRequestCode = 0;
	/**
	 * Stays -1 when the one-argument factory is used, and this value is passed to
	 * onPositiveBtnClick unchanged.
	 */
	private int mPosition = -1;

	public static AddGroupDialog newInstance(int requestCode) {
		AddGroupDialog dialog = new AddGroupDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(REQUEST_CODE_FLAG, requestCode);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Reuses the bundle from the one-argument factory; newInstance(2, 3), for example, opens a
	 * rename dialog for position 3.
	 */
	public static AddGroupDialog newInstance(int requestCode, int position) {
		AddGroupDialog dialog = newInstance(requestCode);
		Bundle bundle = dialog.getArguments();
		bundle.putInt(POSITION_FLAG, position);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initUI(inflater, container);
		return view;
	}

	private void initData() {
		// Expects arguments from one of the newInstance factories; missing keys fall back to code
		// 0 and position -1.
		Bundle bundle = getArguments();
		mRequestCode = bundle.getInt(REQUEST_CODE_FLAG, 0);
		mPosition = bundle.getInt(POSITION_FLAG, -1);
		// 0: create a new group, 2: rename an existing group
		if (mRequestCode == 0) {
			mInfo.firstTitle = getString(R.string.add_group_dialog_title);
			mInfo.secondTitle = getString(R.string.add_group_dialog_second_title);
			mInfo.editHint = getString(R.string.add_group_dialog_edit_hint);
		} else if (mRequestCode == 2) {
			mInfo.firstTitle = getString(R.string.rename_group_dialog_title);
			mInfo.secondTitle = getString(R.string.rename_group_dialog_second_title);
			mInfo.editHint = getString(R.string.rename_group_dialog_edit_hint);
		}
	}

	/**
	 * Relies on initData having filled mInfo, which holds because onCreate runs before
	 * onCreateView.
	 */
	private View initUI(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.dialog_add_group, container,
				false);
		mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(this);
		mTvSave = (TextView) view.findViewById(R.id.tv_save);
		mTvSave.setOnClickListener(this);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(mInfo.firstTitle);
		mTvNotice = (TextView) view.findViewById(R.id.tv_notice);
		mTvNotice.setText(mInfo.secondTitle);
		mEtName = (EditText) view.findViewById(R.id.et_group_name);
		mEtName.setHint(mInfo.editHint);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before either branch, including a rejected save.
		hideSoftKeyboard();
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (mListener != null)
				mListener.onNegativeBtnClick(mRequestCode, "");
			dismiss();
		break;
		case R.id.tv_save:
			boolean valid = checkInput();
			if (!valid) {
				DictToast.show(getActivity().getApplicationContext(),
						R.string.alert_group_name_empty_input);
				// Returns without dismiss, so the dialog stays open for the user to correct the
				// name.
				return;
			}
			if (mListener != null)
				mListener.onPositiveBtnClick(mRequestCode, mEtName
						.getEditableText().toString().trim(), mPosition);
			dismiss();
			break;
		default:
			break;
		}
	}

	private void adjustDialogSize() {
		int screenWidth = Util.getScreenWidth(getActivity()
				.getApplicationContext());
		// Integer arithmetic gives 5/6 of the screen: a 1080-pixel width becomes 5400 / 6 = 900.
		int dialogWidth = screenWidth * 5 / 6;
		getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setListener(IDialogFragmentListener listener) {
		mListener = listener;
	}

	private boolean checkInput() {
		String input = mEtName.getEditableText().toString().trim();
		// Whitespace-only input trims to empty and fails, which triggers the empty-name toast.
		return !TextUtils.isEmpty(input);
	}

	private void hideSoftKeyboard() {
		KeyboardUtils.hideSoftKeyboard(getActivity(), mEtName);
	}

	/**
	 * Holds the three texts that initData picks according to the request code.
	 */
	public static class DialogInfo {
		public String firstTitle;
		public String secondTitle;
		public String editHint;

		public DialogInfo() {
		}

		public DialogInfo(String firstTitle, String secondTitle,
				String editHint) {
			this.firstTitle = firstTitle;
			this.secondTitle = secondTitle;
			this.editHint = editHint;
		}
	}
}
