/*
 * Displays one answer card. Callers push the answer text, author nickname and avatar, publish time
 * and counts into the inflated ViewAnswerBinding through separate setters. The avatar's click
 * handler reads back the User stored by setAvatarTag and the Answer stored by setAnswerData. It
 * opens that user's personal center and sends a uc_click log whose from field tells a MyAnswer
 * apart from other answers.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewAnswerBinding;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.MyAnswer;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.utils.DateTimeUtils;
import com.youdao.qanda.utils.MapBuilder;

public class AnswerView extends BindableRelativeLayout<ViewAnswerBinding> {
    /**
     * Answer last given to setAnswerData; read only by the avatar click, for its id and to choose
     * the from value.
     */
    private Answer mAnswer;

    @Override
    protected int getLayoutId() {
        return R.layout.view_answer;
    }

    public AnswerView(Context context) {
        this(context, null);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        binding.userInfo.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is keyed by R.id.holder; anything but a User, including no tag before
                // setAvatarTag, makes the click do nothing.
                Object object = binding.userInfo.avatar.getTag(R.id.holder);
                if (object instanceof User) {
                    Qanda.getInstance().gotoPersonalCenter(getContext(), (User) object);
                    String from = "ques_detail";
                    // A MyAnswer logs from my_answer, every other answer logs ques_detail.
                    if (mAnswer instanceof MyAnswer) {
                        from = "my_answer";
                    }
                    // Reads mAnswer's id, so setAnswerData must have been called before a tagged
                    // avatar can be clicked.
                    Qanda.getInstance().sendLog(new MapBuilder().put("action", "uc_click").put("answerId", "answer_" + mAnswer.getId()).put("from", from).build());
                }
            }
        });

    }

    /**
     * Null or empty text hides the view and clears it, so a reused card shows no stale answer.
     */
    public void setAnswer(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            binding.answer.setVisibility(View.VISIBLE);
            binding.answer.setText(answer);
        } else {
            binding.answer.setVisibility(View.GONE);
            binding.answer.setText("");
        }
    }

    public void setNickname(String nickname) {
        binding.userInfo.nickname.setText(nickname);
    }

    public void setAvatar(String avatarUrl) {
        Glide.with(getContext()).load(avatarUrl).into(binding.userInfo.avatar);
    }

    public void setPublishTime(long publishTime) {
        binding.publishTime.setText(DateTimeUtils.friendlyTime(publishTime));
    }

    public void setReplyCount(int replyCount) {
        // The count is placed before a fixed suffix, e.g. 3 shows "3评论".
        binding.replyCount.setText(replyCount + "评论");
    }

    public void setApprovalCount(long approvalCount) {
        binding.approvalCount.setText(approvalCount + "赞同");
    }

    public void setCardViewBackground(int resId) {
        binding.cardView.setBackgroundResource(resId);
    }

    /**
     * Without this tag the avatar click does nothing.
     */
    public void setAvatarTag(User user) {
        binding.userInfo.avatar.setTag(R.id.holder, user);
    }

    public void setOnCardClick(OnClickListener l) {
        binding.cardViewChild.setOnClickListener(l);
    }

    public void setAnswerData(Answer answer) {
        this.mAnswer = answer;
    }

}
