/*
 * Shows a guide dialog for the study dictionary with two buttons, both of which set the
 * study_dict_add_guide preference to false and close the dialog. newInstance stores the word and
 * study types in the fragment arguments, and onCreate reads them back. The look button then
 * forwards them as extras to StudyDictFirstSelectActivity.
 */
package com.youdao.dict.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.activity.StudyDictFirstSelectActivity;
import com.youdao.dict.common.utils.PreferenceUtil;

public class StudyGuideDialog extends DialogFragment implements View.OnClickListener {
    private String mWord;
    private String mStudyTypes;

    /**
     * Values are passed through the arguments bundle because it is kept when the framework
     * recreates the fragment, unlike plain fields.
     */
    public static StudyGuideDialog newInstance(String word, String studyTypes) {
        StudyGuideDialog dialog = new StudyGuideDialog();
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        bundle.putString("study_types", studyTypes);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created through newInstance. Otherwise getArguments
        // returns null and the reads below throw.
        Bundle args = getArguments();
        mWord = args.getString("word");
        mStudyTypes = args.getString("study_types");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity(), R.style.TransparentActionBarDialog);
        dialogBuilder.setView(initUI());
        return dialogBuilder.create();
    }

    public View initUI() {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_study_guide, null);
        rootView.findViewById(R.id.ok).setOnClickListener(this);
        rootView.findViewById(R.id.look).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Both buttons clear the same flag before closing, so either answer has the same
                // effect on the preference.
                PreferenceUtil.putBoolean("study_dict_add_guide", false);
                dismiss();
                break;
            case R.id.look:
                PreferenceUtil.putBoolean("study_dict_add_guide", false);
                Intent intent = new Intent(getActivity(), StudyDictFirstSelectActivity.class);
                intent.putExtra("word", mWord);
                intent.putExtra("study_types", mStudyTypes);
                // The activity is started before dismiss, while the fragment is still attached and
                // getActivity is non-null.
                getActivity().startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }
}
