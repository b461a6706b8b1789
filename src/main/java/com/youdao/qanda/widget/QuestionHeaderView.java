/*
 * Header for a question detail screen, showing the question title, asker info, answer and follower
 * counts, a follow/unfollow toggle and a WebView for the question body. The Question to act on is
 * read from this view's own tag, and the asker User from a keyed tag on the avatar, so the owner
 * must set both before taps do anything. Follow and unfollow taps run a repository request on the
 * io scheduler and handle the result on the main thread. The handler then flips the toggle and
 * adjusts the follower count, which is kept as an Integer tag on the count view. destroy tears
 * down the WebView and cancels pending requests.
 */
package com.youdao.qanda.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.youdao.luna.sslerrormanagerlib.SslManager;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewQuestionDetailHeaderBinding;
import com.youdao.qanda.entity.Question;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionHeaderView extends BindableRelativeLayout<ViewQuestionDetailHeaderBinding> {

    /**
     * Holds the latest follow request so destroy can unsubscribe it if the view goes away before
     * the result arrives. mUnSubObjSubscription does the same for unfollow.
     */
    private Subscription mSubObjSubscription;
    private Subscription mUnSubObjSubscription;
    private ObjectAnimator mObjectAnimator;
    /**
     * Set only by the Fragment constructor, before init runs. init then passes it to setAttach,
     * while other constructors leave it null and no attach happens.
     */
    private Fragment mFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.view_question_detail_header;
    }

    public QuestionHeaderView(Context context) {
        super(context);
        init();
    }

    public QuestionHeaderView(Context context, Fragment fragment) {
        super(context);
        mFragment = fragment;
        init();
    }

    public QuestionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Wires three click listeners. Each reads its data from tags at tap time rather than at setup,
     * so setTag and setAvatarTag may be called later.
     */
    private void init() {
        binding.unconcernedIssues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips rapid repeat taps and users who are not logged in. Because of the
                // short-circuit &&, checkLogin is evaluated only when the tap is not a fast click.
                if (!QandaUtil.isFastClick() && QandaUtil.checkLogin(getContext())) {
                    Object tag = getTag();
                    // Nothing happens unless this view's tag is a Question.
                    if (tag instanceof Question) {
                        // Logs the follow action before the request is sent, so it is logged
                        // whether or not the request succeeds.
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "follow_ques")
                                .put("questionId", ((Question) tag).getId())
                                .put("from", "ques")
                                .build());
                        // subscribeOn io runs the request off the main thread. observeOn
                        // mainThread is needed because the callbacks touch views and show toasts.
                        mSubObjSubscription = QandaRepository.getInstance().subObject(((Question) tag).getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed request leaves the toggle in the not-followed
                                        // state and the count unchanged.
                                        Toast.makeText(v.getContext(), "关注失败", Toast.LENGTH_LONG).show();
                                        setConcernedState(false);
                                    }

                                    @Override
                                    public void onNext(SubResult result) {
                                        // Success means a non-null result whose isOk is true. The
                                        // toggle then shows followed and the count rises by one,
                                        // for example from 5 to 6. Any other result is handled
                                        // like an error.
                                        if (result != null && result.isOk()) {
                                            Toast.makeText(v.getContext(), "关注成功", Toast.LENGTH_LONG).show();
                                            setConcernedState(true);
                                            increaseFocusCount();
                                        } else {
                                            Toast.makeText(v.getContext(), "关注失败", Toast.LENGTH_LONG).show();
                                            setConcernedState(false);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        binding.concernedIssues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mirrors the follow handler with the same guards, but calls unsubObject and sets
                // the opposite toggle state.
                if (!QandaUtil.isFastClick() && QandaUtil.checkLogin(getContext())) {
                    Object tag = getTag();
                    if (tag instanceof Question) {
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "unfollow_ques")
                                .put("questionId", ((Question) tag).getId())
                                .put("from", "ques")
                                .build());
                        mUnSubObjSubscription = QandaRepository.getInstance().unsubObject(((Question) tag).getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(v.getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
                                        setConcernedState(true);
                                    }

                                    @Override
                                    public void onNext(SubResult subResult) {
                                        // On success the toggle returns to not-followed and the
                                        // count drops by one, for example from 6 to 5. Otherwise
                                        // the toggle stays followed.
                                        if (subResult != null && subResult.isOk()) {
                                            Toast.makeText(v.getContext(), "取消关注成功", Toast.LENGTH_LONG).show();
                                            setConcernedState(false);
                                            decreaseFocusCount();
                                        } else {
                                            Toast.makeText(v.getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
                                            setConcernedState(true);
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
                // The User comes from the keyed R.id.holder tag set by setAvatarTag. A tap with no
                // User stored there does nothing.
                Object tag = binding.userInfo.avatar.getTag(R.id.holder);
                if (tag instanceof User) {
                    Qanda.getInstance().gotoPersonalCenter(getContext(), (User) tag);
                    // The log uses "-1" as the question id when this view's tag is not a Question.
                    // Navigation to the user page has already been started by then.
                    String questionId = "-1";
                    Object qTag = getTag();
                    if (qTag instanceof Question) {
                        questionId = ((Question) qTag).getId();
                    }
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "uc_click")
                            .put("questionId", questionId)
                            .put("from", "ques_detail")
                            .build());
                }
            }
        });
        // Only the Fragment constructor has set mFragment at this point.
        if (mFragment != null) {
            setAttach(mFragment);
        }
    }

    public void setAvatarTag(User user) {
        // Stored under a key rather than the plain tag slot, keeping it apart from any untagged
        // value on the avatar view.
        binding.userInfo.avatar.setTag(R.id.holder, user);
    }

    /**
     * Must be called to route link taps to Qanda.shouldOverrideUrlLoading and SSL errors to
     * SslManager. Until then the WebView keeps whatever client it already had.
     */
    public void setWebView() {
        binding.questionWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return Qanda.getInstance().shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                SslManager.getInstance(view.getContext()).handleSslError(handler, error);
            }
        });
    }

    /**
     * The title of an answer's question, given as formatted text.
     */
    public void setHasLogoTitle(Spanned title) {
        // Writes the same view as setQuestion, so whichever is called last decides the title.
        binding.question.setText(title);
    }

    public void hideInfoBar() {
        binding.questionInfoBar.setVisibility(GONE);
    }

    public void hideUserInfo() {
        binding.userInfo.getRoot().setVisibility(GONE);
    }

    public void showReplyContainer() {
        binding.replyContainer.setVisibility(VISIBLE);
    }

    public void setQuestion(String question) {
        binding.question.setText(question);
    }

    public void setNickname(String nickname) {
        binding.userInfo.nickname.setText(nickname);
    }

    public void setAvatar(String avatarUrl) {
        // Glide loads the URL asynchronously into the avatar, with the request bound to
        // getContext().
        Glide.with(getContext())
                .load(avatarUrl)
                .into(binding.userInfo.avatar);
    }

    public void setAnswerQuestionCount(int answerCount) {
        // The number is kept as an Integer tag so increaseAnswerCount can read it back. The text
        // is the number plus a fixed suffix, so 4 gives "4回答".
        binding.answerQuestionCount.setTag(answerCount);
        binding.answerQuestionCount.setText(answerCount + "回答");
    }

    public void setFocusQuestionCount(int focusCount) {
        // Uses the same pattern for followers. This Integer tag is what increaseFocusCount and
        // decreaseFocusCount update.
        binding.focusQuestionCount.setTag(focusCount);
        binding.focusQuestionCount.setText(focusCount + "关注");
    }

    public void setConcernedState(boolean isConcerned) {
        // Exactly one of the two buttons is visible: concernedIssues when followed,
        // unconcernedIssues otherwise.
        if (isConcerned) {
            binding.unconcernedIssues.setVisibility(GONE);
            binding.concernedIssues.setVisibility(VISIBLE);
        } else {
            binding.unconcernedIssues.setVisibility(VISIBLE);
            binding.concernedIssues.setVisibility(GONE);
        }
    }

    private void increaseFocusCount() {
        // Does nothing if setFocusQuestionCount was never called, because the tag is then not an
        // Integer. Otherwise it rewrites both the tag and the text with the count plus one.
        Object tag = binding.focusQuestionCount.getTag();
        if (tag instanceof Integer) {
            int count = (Integer) tag;
            setFocusQuestionCount(++count);
        }
    }

    public void increaseAnswerCount() {
        // Public counterpart for answers. It is likewise a no-op when no answer count has been
        // set.
        Object tag = binding.answerQuestionCount.getTag();
        if (tag instanceof Integer) {
            int count = (Integer) tag;
            setAnswerQuestionCount(++count);
        }
    }

    private void decreaseFocusCount() {
        // Mirrors increaseFocusCount, subtracting one instead of adding.
        Object tag = binding.focusQuestionCount.getTag();
        if (tag instanceof Integer) {
            int count = (Integer) tag;
            setFocusQuestionCount(--count);
        }
    }

    public void enableBridge(Object bridgeCallbackTarget) {
        binding.questionWebview.enableBridge(bridgeCallbackTarget);
    }

    public void setAttach(Object attach) {
        binding.questionWebview.setAttach(attach);
    }

    public void loadUrl(String url) {
        binding.questionWebview.loadUrl(url);
    }

    /**
     * Exposes the WebView itself, so callers can configure it beyond what setWebView does.
     */
    public WebView getContentWebView() {
        return binding.questionWebview;
    }

    public TextView getQuestionTitleView() {
        return binding.question;
    }

    public void destroy() {
        // Destroys the WebView first, so it must not be used afterwards. It then unsubscribes any
        // held request so its callbacks no longer touch this view.
        binding.questionWebview.destroy();
        if (mSubObjSubscription != null) {
            mSubObjSubscription.unsubscribe();
        }
        if (mUnSubObjSubscription != null) {
            mUnSubObjSubscription.unsubscribe();
        }
    }
}
