/*
 * Shows a menu without a title bar for a long-pressed word, with entries to add to a group, add to
 * a review plan, edit the explanation and delete. Any tap reports back through
 * IDialogFragmentListener.onPositiveBtnClick with the request code, a label string and the
 * position given at creation, then dismisses. Request code and position come from the arguments
 * set in newInstance. The listener and the review-plan label come from setters called before the
 * dialog is shown.
 */
package com.youdao.wordbook.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class WordLongPressDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores the request code and position for initData.
     */
    public static final String REQUEST_CODE_FLAG = "_request_code";

    public static final String POSITION_FLAG = "_position";

    private int mRequestCode = 0;

    /**
     * While empty, the layout's own text stays on the review-plan entry, and tapping that entry
     * sends an empty label.
     */
    private String mRemPlanTitle = "";

    private int mPosition = -1;

    private LinearLayout mAddGroupLayout = null;

    private LinearLayout mAddRemLayout = null;

    private LinearLayout mDelWordLayout = null;

    private TextView mRemPlan = null;

    private IDialogFragmentListener mListener;

    public void setRemPlanTitle(String remTitle) {
        mRemPlanTitle = remTitle;
    }

    /**
     * The dialog must be built here, because initData reads getArguments without a null check.
     */
    public static WordLongPressDialog newInstance(int requestCode, int position) {
        WordLongPressDialog dialog = new WordLongPressDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_CODE_FLAG, requestCode);
        bundle.putInt(POSITION_FLAG, position);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from arguments in onCreate lets the request code and position come back when the
        // fragment is recreated.
        initData();
        // Use a dialog without title
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setListener(IDialogFragmentListener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initUI(inflater, container);
    }

    private void initData() {
        Bundle bundle = getArguments();
        this.mRequestCode = bundle.getInt(REQUEST_CODE_FLAG, 0);
        this.mPosition = bundle.getInt(POSITION_FLAG, -1);
    }

    private View initUI(LayoutInflater inflater, ViewGroup container) {
        View parent = inflater.inflate(R.layout.dialog_word_long_press, container, false);
        mAddGroupLayout = (LinearLayout) parent.findViewById(R.id.layout_add_group);
        mAddGroupLayout.setOnClickListener(this);
        mAddRemLayout = (LinearLayout) parent.findViewById(R.id.layout_add_rem);
        mAddRemLayout.setOnClickListener(this);
        mRemPlan = (TextView) parent.findViewById(R.id.rem_plan);
        // setRemPlanTitle must be called before the view is created, or the layout text is kept.
        if (!TextUtils.isEmpty(mRemPlanTitle)) {
            mRemPlan.setText(mRemPlanTitle);
        }
        mDelWordLayout = (LinearLayout) parent.findViewById(R.id.layout_del_word);
        mDelWordLayout.setOnClickListener(this);

        parent.findViewById(R.id.layout_edit_explain).setOnClickListener(this);

        return parent;
    }

    @Override
    public void onClick(View v) {
        // The listener tells actions apart by this label text, not by view id; an unmatched id
        // sends an empty string.
        String msg = "";
        switch (v.getId()) {
        case R.id.layout_add_group:
            msg = getString(R.string.word_long_press_dialog_item0);
            break;
        case R.id.layout_add_rem:
            msg = mRemPlanTitle;
            break;
        case R.id.layout_edit_explain:
            msg = getString(R.string.word_long_press_dialog_item2);
            break;
        case R.id.layout_del_word:
            msg = getString(R.string.word_long_press_dialog_item3);
            break;
        }
        if (mListener != null) {
            // Every entry is reported as a positive click; onNegativeBtnClick is never called
            // here.
            mListener.onPositiveBtnClick(mRequestCode, msg, mPosition);
        }
        // Dismisses whether or not a listener is set.
        dismiss();
    }
}
