package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentAsk2Binding;
import com.youdao.qanda.ui.activity.AskQuestionActivity;
import com.youdao.qanda.ui.activity.GoodQuestionActivity;
import com.youdao.qanda.utils.KeyBoardUtils;

/**
 * The second step of asking: an optional description of the question, kept in the QuestionStore;
 * "next" goes on to choosing the tags.
 */
public class AskFragment2 extends BaseFragment<FragmentAsk2Binding> implements AskQuestionActivity.NextFragmentListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ask2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.questionDesc.setText(GoodQuestionActivity.QuestionStore.getInstance().getQuestionDesc());
        binding.questionDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                GoodQuestionActivity.QuestionStore.getInstance().setQuestionDesc(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AskQuestionActivity activity = (AskQuestionActivity) getActivity();
        activity.setNextTitle("下一步");
        activity.setNextColor(0xFFF03744);
        activity.showNext();
        binding.questionDesc.requestFocus();
        KeyBoardUtils.openKeyboard(getContext(), binding.questionDesc);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyBoardUtils.closeKeyboard(getContext(), binding.questionDesc);
    }

    @Override
    public void next() {
        ((AskQuestionActivity) getActivity()).showAskFragment3();
    }
}
