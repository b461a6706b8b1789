/*
 * Shows a full-width popup with an up or down arrow and two actions, "see more" and "not
 * interested". Callers set the type, tag, vertical offset and listener before showing it, because
 * onCreateDialog reads them only once, when it builds the window. A click on either action passes
 * the stored tag to the listener and then dismisses the dialog.
 */
package com.youdao.dict.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.youdao.dict.R;

public class FlowHomeArrowDialogFragment extends DialogFragment
        implements View.OnClickListener {
    private OnArrowDialogClickListener mListener;
    private ImageView mDownArrow;
    private ImageView mUpArrow;
    /**
     * Read only in notifyChangeType, which runs during initUI, so calling setType after the dialog
     * is built does not change the arrow.
     */
    private TYPE mType = TYPE.ARROW_DOWN;
    /**
     * Passed back unchanged to whichever listener callback fires.
     */
    private Object mTag;
    private int mOffsetY;
    private int mOffsetX;

    public void setType(TYPE type) {
        mType = type;
    }

    private void notifyChangeType() {
        if (TYPE.ARROW_DOWN == mType) {
            mDownArrow.setVisibility(View.VISIBLE);
            mUpArrow.setVisibility(View.GONE);
        } else {
            mDownArrow.setVisibility(View.GONE);
            mUpArrow.setVisibility(View.VISIBLE);
        }
    }

    public TYPE getDialogType() {
        return mType;
    }

    public void setOnArrowDialogClickListener(OnArrowDialogClickListener l) {
        mListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return initDialog();
    }

    private Dialog initDialog() {

        final Dialog dlg = new Dialog(getActivity(), R.style.arrow_dialog);
        dlg.setContentView(initUI());
        WindowManager m = dlg.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        p.height = getResources().getDimensionPixelSize(R.dimen.arrow_dialog_height);
        p.width = dm.widthPixels;
        // Shifts the window up by half the screen height, then back down by mOffsetY. For example,
        // a 1920-pixel-tall screen with mOffsetY 300 gives y = -960 + 300 = -660.
        p.y = -dm.heightPixels / 2 + mOffsetY;
        // Inflates a second layout to attach the params, so the arrow fields end up pointing at
        // the views from this call.
        dlg.setContentView(initUI(), p);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    public void setTAG(Object tag) {
        mTag = tag;
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }

    private View initUI() {
        View root = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_flow_arrow_item, null, false);
        root.findViewById(R.id.flow_dialog_see_more_title).setOnClickListener(this);
        root.findViewById(R.id.flow_dialog_not_interested).setOnClickListener(this);
        mDownArrow = (ImageView) root.findViewById(R.id.dialog_arrow_down);
        mUpArrow = (ImageView) root.findViewById(R.id.dialog_arrow_up);
        notifyChangeType();
        return root;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v.getId() == R.id.flow_dialog_see_more_title) {
                mListener.onClickSeeMore(mTag);
            } else {
                mListener.onClickNotInterested(mTag);
            }
        }
        // Runs even when no listener is set, so every click closes the dialog.
        dismiss();
    }

    public enum TYPE {ARROW_UP, ARROW_DOWN}

    public interface OnArrowDialogClickListener {
        void onClickSeeMore(Object tag);

        void onClickNotInterested(Object tag);
    }
}
