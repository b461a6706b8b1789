/*
 * Card for a question the user follows, showing the question text with follower and answer counts.
 * It passes card taps and background changes to the bound views. It has no init, so nothing is
 * wired until the owner calls the setters.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewMyConcernedQuestionCardBinding;

public class MyConcernedQuestionCardView extends BindableRelativeLayout<ViewMyConcernedQuestionCardBinding> {
    @Override
    protected int getLayoutId() {
        return R.layout.view_my_concerned_question_card;
    }

    public MyConcernedQuestionCardView(Context context) {
        this(context, null);
    }

    public MyConcernedQuestionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyConcernedQuestionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQuestion(String question) {
        binding.question.setText(question);
    }

    public void setFocusCount(int count) {
        // The count is joined with a fixed suffix into one string, so 3 shows as "3关注".
        // setAnswerCount does the same with its own suffix.
        binding.focusCount.setText(count + "关注");
    }

    public void setAnswerCount(int count) {
        binding.reply.setText(count + "回答");
    }

    public void setOnCardClick(OnClickListener l) {
        binding.questionContainer.setOnClickListener(l);
    }

    public void setCardViewBackground(int resId) {
        // resId is a resource id applied as cardView's background.
        binding.cardView.setBackgroundResource(resId);
    }
}
