/*
 * Shows a like/dislike prompt as a dialog fragment and routes the answer: a like opens the intent
 * built by ViewUtils.checkMarketMark, a dislike opens FeedbackActivity, and a third button only
 * closes the dialog. onCreateDialog inflates the layout and registers the fragment itself as the
 * click listener for the three buttons. onClick then records one Stats event for the answer and
 * dismisses.
 */
package com.youdao.dict.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.FeedbackActivity;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.statistics.Stats;

public class DictAppraiseDialog extends DialogFragment implements View.OnClickListener{

    private View mRootView;
    private TextView mContent;
    private TextView mGood;
    private TextView mNotGood;
    private TextView mCancel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate because the style has to be set before the framework builds the
        // dialog in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mRootView = inflater.inflate(R.layout.dialog_dict_appraise, null);
        builder.setView(mRootView);

        TextView title = (TextView) mRootView.findViewById(R.id.tv_title);
        mContent = (TextView) mRootView.findViewById(R.id.tv_content);

        mGood = (TextView) mRootView.findViewById(R.id.good);
        mNotGood = (TextView) mRootView.findViewById(R.id.not_good);
        mCancel = (TextView) mRootView.findViewById(R.id.cancel);

        mNotGood.setOnClickListener(this);
        mGood.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        return builder.create();
    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the fields set in onCreateDialog. Only these
        // three views carry this listener, so the else branch is the cancel button.
        if (v == mGood) {
            Stats.doStatistics(new Stats.Builder().put("action", "ugc_like").build());
            Intent intent = ViewUtils.checkMarketMark(getContext());
            startActivity(intent);
        } else if (v == mNotGood) {
            Stats.doStatistics(new Stats.Builder().put("action", "ugc_dislike").build());
            Intent intent = new Intent();
            intent.setClass(getContext(), FeedbackActivity.class);
            startActivity(intent);
        } else {
            Stats.doStatistics(new Stats.Builder().put("action", "ugc_dismiss").build());
        }

        // Every branch ends here, so any button closes the dialog, and the stats event is recorded
        // before any new activity starts. Closing by back press or an outside touch does not pass
        // through onClick, so no ugc_dismiss event is recorded in that case.
        dismiss();
    }
}
