/*
 * A fragment that shows one "study again" layout and forwards taps on it to a listener set from
 * outside. It holds no other state.
 */
package com.youdao.wordbook.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.youdao.dict.R;

public class StudyAgainFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initUI(inflater, container);
    }

    private OnStudyAgainFragmentListener mListener;

    private View initUI(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.wb_card_study_again, container , false);
        RelativeLayout studyAgainLayout = (RelativeLayout)v.findViewById(R.id.layout_study_again);
        studyAgainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener works whether it is called
                // before or after the view is created. With no listener set, taps are ignored.
                if (mListener != null) {
                    mListener.onStudyAgainClick();
                }
            }
        });
        return v;
    }

    public void setListener(OnStudyAgainFragmentListener listener) {
        mListener = listener;
    }

    public static interface OnStudyAgainFragmentListener {
        public void onStudyAgainClick();
    }

}
