/*
 * Renders a compact question card with title, follow count, answer count and follow and unfollow
 * buttons. The card's tag is expected to hold the Question shown. On click the buttons skip fast
 * repeat taps and require login, then call QandaRepository subObject or unsubObject off the main
 * thread and get results on it. A success sets the Question's subscription flag and flips the
 * buttons only if the tag still refers to that Question. destroy cancels the latest pending
 * request of each kind.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewSimpleQuestionCardBinding;
import com.youdao.qanda.entity.Question;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimpleQuestionCardView extends BindableRelativeLayout<ViewSimpleQuestionCardBinding> {


    @Override
    protected int getLayoutId() {
        return R.layout.view_simple_question_card;
    }

    public SimpleQuestionCardView(Context context) {
        this(context, null);
    }

    public SimpleQuestionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleQuestionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Exposes the inflated binding so callers can reach views that have no setter here.
     */
    public ViewSimpleQuestionCardBinding getBinding(){
        return binding;
    }

    private void init() {
        binding.focusQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeat taps return here, before checkLogin is reached.
                if(QandaUtil.isFastClick()){
                    return;
                }
                if(QandaUtil.checkLogin(getContext())){
                    Object object = getTag();
                    // A tag that isn't a Question makes the click do nothing beyond the login
                    // check.
                    if (object instanceof Question) {
                        // Logged before the request starts, from index_ques, with the question id.
                        Qanda.getInstance().sendLog(new MapBuilder().put("action", "follow_ques").put("questionId", ((Question) object).getId()).put("from", "index_ques").build());
                        // Only the latest follow request is kept in this field for destroy to
                        // cancel.
                        mFocusSubscription = QandaRepository.getInstance().subObject(((Question) object).getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(getContext(), "关注问题失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(SubResult subResult) {
                                        // A null result or one whose isOk is false is reported as
                                        // a failure, the same as onError.
                                        if (subResult != null && subResult.isOk()) {
                                            Toast.makeText(getContext(), "关注问题成功", Toast.LENGTH_SHORT).show();
                                            ((Question) object).setIsSubscr(true);
                                            // Reference check: if the card was rebound to another
                                            // Question meanwhile, its buttons are left alone,
                                            // though the clicked Question's flag was still set
                                            // above.
                                            if (getTag() == object) {
                                                setQuestionFocus(true);
                                            }
                                        } else {
                                            Toast.makeText(getContext(), "关注问题失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }

            }
        });

        binding.hasFocusQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(QandaUtil.isFastClick()){
                    return;
                }
                if(QandaUtil.checkLogin(getContext())){
                    Object object = getTag();
                    if (object instanceof Question) {
                        // Mirrors the follow path but sends no log; only the latest unfollow
                        // request is kept.
                        mUnFocusSubscription = QandaRepository.getInstance().unsubObject(((Question) object).getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(getContext(), "取消关注问题失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(SubResult subResult) {
                                        if (subResult != null && subResult.isOk()) {
                                            Toast.makeText(getContext(), "取消关注问题成功", Toast.LENGTH_SHORT).show();
                                            ((Question) object).setIsSubscr(false);
                                            if (getTag() == object) {
                                                setQuestionFocus(false);
                                            }
                                        } else {
                                            Toast.makeText(getContext(), "取消关注问题失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }



                }
            }
        });
    }

    /**
     * Takes a CharSequence so callers can pass styled text; unlike RecommendAnswerCardView, no
     * HTML parsing happens here.
     */
    public void setQuestion(CharSequence question) {
        binding.question.setText(question);
    }

    public void setFocusCount(int count) {
        // The count is placed before a fixed suffix, e.g. 12 shows "12关注".
        binding.focusCount.setText(count + "关注");
    }

    public void setQuestionFocus(boolean isFocus) {
        // Exactly one of the two buttons is visible: focused shows the unfollow button, otherwise
        // the follow button.
        if (isFocus) {
            binding.hasFocusQuestion.setVisibility(VISIBLE);
            binding.focusQuestion.setVisibility(GONE);
        } else {
            binding.hasFocusQuestion.setVisibility(GONE);
            binding.focusQuestion.setVisibility(VISIBLE);
        }
    }

    public void hideFocusView() {
        binding.focusContainer.setVisibility(GONE);
    }

    public void showFocusView() {
        binding.focusContainer.setVisibility(VISIBLE);
    }


    public void setOnCardClick(OnClickListener l) {
        binding.questionContainer.setOnClickListener(l);
    }

    public void setReply(int reply) {
        // Zero or negative counts show the bare label: 5 shows "5回答", 0 shows "回答".
        if (reply > 0) {
            binding.reply.setText(reply + "回答");
        } else {
            binding.reply.setText("回答");
        }
    }

    public void setOnReplyClick(OnClickListener l) {
        binding.reply.setOnClickListener(l);
    }

    public void setCardViewBackground(int resId){
        binding.cardView.setBackgroundResource(resId);
    }

    /**
     * Written by the follow listener in init and read by destroy.
     */
    private Subscription mFocusSubscription;
    /**
     * Written by the unfollow listener in init and read by destroy.
     */
    private Subscription mUnFocusSubscription;
    /**
     * Cancels only the requests held in the two fields; call when the card is discarded so pending
     * callbacks stop acting on it.
     */
    public void destroy(){
        if(mUnFocusSubscription!=null){
            mUnFocusSubscription.unsubscribe();
        }

        if(mFocusSubscription!=null){
            mFocusSubscription.unsubscribe();
        }
    }
}
