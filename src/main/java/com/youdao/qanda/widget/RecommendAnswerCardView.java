/*
 * Renders a recommended answer card: question title, answer excerpt, author info, badges, counts,
 * and follow and unfollow buttons for the question. The card's tag is expected to hold the Answer
 * shown. The buttons and avatar read it at click time, call QandaRepository on the io scheduler
 * and get results on the main thread. A success flips the buttons only if the tag is still that
 * same Answer, since the card may have been rebound meanwhile. destroy cancels the latest follow
 * and unfollow requests.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewQuestionCardBinding;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.DateTimeUtils;
import com.youdao.qanda.utils.HtmlUtils;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendAnswerCardView extends BindableRelativeLayout<ViewQuestionCardBinding> {
    public static final int VIEW_TYPE_ONLY_QUESTION = 6000;
    /**
     * Latest follow request; each click replaces it, and destroy cancels it.
     */
    private Subscription mSubscription;
    /**
     * Latest unfollow request; each click replaces it, and destroy cancels it.
     */
    private Subscription mUnSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.view_question_card;
    }

    public RecommendAnswerCardView(Context context) {
        super(context);
        init();
    }

    public RecommendAnswerCardView(Context context, int viewType) {
        super(context);
        init();
    }

    public RecommendAnswerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendAnswerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFontType();
        binding.focusQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so a fast repeat tap returns before checkLogin runs; a false
                // from checkLogin also stops the request.
                if (!QandaUtil.isFastClick()&&QandaUtil.checkLogin(getContext())) {
                    // Captured as final so the callbacks work on the Answer that was clicked, not
                    // whatever the card shows later.
                    final Object answer = getTag();
                    if (answer instanceof Answer) {
                        // The question is identified by the answer's post id, the same id passed
                        // to subObject below.
                        Qanda.getInstance().sendLog(new MapBuilder().put("action", "follow_ques").put("questionId", ((Answer) answer).getPostId()).put("from", "index_recommend").build());
                        // subscribeOn io keeps the request off the main thread; observeOn
                        // mainThread lets the callbacks show Toasts and change views.
                        mSubscription = QandaRepository.getInstance().subObject(((Answer) answer).getPostId())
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
                                            ((Answer) answer).setIsSubscr(true);
                                            // Reference check: if a recycled card is now tagged
                                            // with another answer B, B's buttons are left as they
                                            // are, though the clicked Answer's flag was still
                                            // updated above.
                                            if (getTag() == answer) {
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
                if (!QandaUtil.isFastClick()&&QandaUtil.checkLogin(getContext())) {
                    final Object answer = getTag();
                    if (answer instanceof Answer) {
                        // Mirrors the follow path but sends no log.
                        mUnSubscription = QandaRepository.getInstance().unsubObject(((Answer) answer).getPostId())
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
                                            ((Answer) answer).setIsSubscr(false);
                                            if (getTag() == answer) {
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

        binding.userInfo.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = binding.userInfo.avatar.getTag(R.id.holder);
                if (object instanceof User) {
                    Qanda.getInstance().gotoPersonalCenter(getContext(), (User) object);
                    Object answer = getTag();
                    // "-1" is logged when the card tag isn't an Answer; otherwise the answer's
                    // reply id is logged.
                    String answerId = "-1";
                    if (answer instanceof Answer) {
                        answerId = ((Answer) answer).getReplyId();
                    }
                    Qanda.getInstance().sendLog(new MapBuilder().put("action", "uc_click").put("answerId", answerId).put("from", "index_recommend").build());
                }
            }
        });
    }

    private void setFontType() {
    }

    public void setAvatarTag(User user) {
        binding.userInfo.avatar.setTag(R.id.holder, user);
    }

    // 2 marks a good answer, 1 an active answer, anything else hides both badges
    public void setAnswerEvaluate(int evaluateType) {
        // Both containers are made visible first so a card reused after the hiding branch shows
        // badges again; only the else branch hides goodActiveParent.
        binding.userInfo.answerEvaluateContainer.setVisibility(VISIBLE);
        binding.userInfo.goodActiveParent.setVisibility(VISIBLE);
        if (evaluateType == 2) {
            binding.userInfo.goodAnswer.setVisibility(VISIBLE);
            binding.userInfo.activeAnswer.setVisibility(GONE);
        } else if (evaluateType == 1) {
            binding.userInfo.goodAnswer.setVisibility(GONE);
            binding.userInfo.activeAnswer.setVisibility(VISIBLE);
        } else {
            binding.userInfo.goodActiveParent.setVisibility(GONE);
            binding.userInfo.goodAnswer.setVisibility(GONE);
            binding.userInfo.activeAnswer.setVisibility(GONE);
        }
    }

    public void setQuestion(String question) {
        // The question is parsed as HTML, so markup in it is rendered rather than shown as text.
        binding.question.setText(Html.fromHtml(question));
    }

    public void setTime(long timeStamp) {
        binding.time.setText(DateTimeUtils.friendlyTime(timeStamp));
    }

    public void showTime() {
        binding.timeParent.setVisibility(VISIBLE);
    }

    public void hideTime() {
        binding.timeParent.setVisibility(GONE);
    }

    /**
     * Prefers the Answer's cached plain text. Otherwise it converts the HTML content and caches
     * the result with setPlainTextContent, so on a second bind of the same Answer the first branch
     * is taken and no conversion runs.
     */
    public void setAnswerDesc(Answer answer) {
        String des = answer.getPlainTextContent();
        String content = answer.getContent();
        String dest = "";
        if (!TextUtils.isEmpty(des)) {
            dest = des;
        } else if (!TextUtils.isEmpty(content)) {
            // Only content holding "<img" goes through replaceImg, which puts the [图片] marker in
            // place of images before html2text strips the markup.
            if(content.contains("<img")){
                content = HtmlUtils.replaceImg(content,"[图片]");
            }
            answer.setPlainTextContent(content = HtmlUtils.html2text(content));
            dest = content;
        }
        // An empty result from both sources hides the description and clears its text.
        if (!TextUtils.isEmpty(dest)) {
            binding.questionDesc.setVisibility(VISIBLE);
            binding.questionDesc.setText(dest);
        } else {
            binding.questionDesc.setVisibility(GONE);
            binding.questionDesc.setText("");
        }
    }

    public void setNickname(String nickname) {
        binding.userInfo.nickname.setText(nickname);
    }

    public void setAvatar(String avatarUrl) {
        Glide.with(getContext()).load(avatarUrl).into(binding.userInfo.avatar);
    }

    public void setQuestionFocus(boolean isFocus) {
        // Exactly one of the two buttons is visible: focused shows the unfollow button, otherwise
        // the follow button.
        if (isFocus) {
            binding.focusQuestion.setVisibility(GONE);
            binding.hasFocusQuestion.setVisibility(VISIBLE);
        } else {
            binding.focusQuestion.setVisibility(VISIBLE);
            binding.hasFocusQuestion.setVisibility(GONE);
        }
    }

    public void setAgreeCount(long agreeCount) {
        binding.agree.setText(agreeCount + "赞同");
    }

    /**
     * The reply count lives in the likeCount view, the same view setOnReplyClick attaches to.
     */
    public void setReplyCount(long replyCount) {
        binding.likeCount.setText(replyCount + "评论");
    }

    public void setOnQuestionTitleClick(OnClickListener l) {
        binding.question.setOnClickListener(l);
    }

    public void setOnCardClick(OnClickListener l) {
        binding.cardViewChild.setOnClickListener(l);
    }

    public void setOnAnswerEvaluateClick(OnClickListener l) {
        binding.userInfo.goodAnswer.setOnClickListener(l);
        binding.userInfo.activeAnswer.setOnClickListener(l);
    }

    public void setOnReplyClick(OnClickListener l) {
        binding.likeCount.setOnClickListener(l);
    }

    /**
     * Cancels only the requests held in the two fields, which are the latest of each kind; call
     * when the card is discarded so pending callbacks stop acting on it.
     */
    public void destroy(){
        if(mSubscription!=null){
            mSubscription.unsubscribe();
        }

        if(mUnSubscription!=null){
            mUnSubscription.unsubscribe();
        }
    }

    public void setCardViewBackground(int resId) {
        binding.cardView.setBackgroundResource(resId);
    }
}
