/*
 * Shows one answer to a question. It reads the answer id from the fragment arguments and fetches
 * the answer through the repository once the view exists. The result fills an inline question
 * header, a floating copy of that header, the author's info with follow buttons, an
 * agree/comment/share bar, and a web view that loads a local HTML page; that page pulls the answer
 * text and creation time back through the bridge handler from getData, so render must store those
 * fields. Scroll and touch callbacks share mDownY, mDistanceY and three flags that drive the fade
 * of the floating header. A CommentEvent bus subscription bumps the comment count, and most
 * actions send a log map carrying the answer and question ids.
 */
package com.youdao.qanda.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.luna.sslerrormanagerlib.SslManager;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.common.CommentEvent;
import com.youdao.qanda.common.DictAnalytics;
import com.youdao.qanda.common.JsonObjBuilder;
import com.youdao.qanda.databinding.FragmentAnswerDetailBinding;
import com.youdao.qanda.db.SearchDb;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.AnswerQuestion;
import com.youdao.qanda.entity.AnswerResult;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.AnswerListActivity;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.utils.HtmlUtils;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.utils.SearchDbHelper;
import com.youdao.qanda.widget.AgreeCommentShareView;
import com.youdao.qanda.widget.ExNestedScrollView;
import com.youdao.qanda.widget.NoNetworkTouchView;
import com.youdao.qanda.widget.QuestionHeaderView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 答案详情
 */
public class AnswerDetailFragment extends BaseFragment<FragmentAnswerDetailBinding> {
    /**
     * onActivityResult compares against this request code; on a match, the returned intent and the
     * answer's share URL are passed to Qanda.onShare.
     */
    public static final int SHARE_REQUEST_CODE = 1008;

    /**
     * Read from the "answerId" argument in onCreate and stays null when there are no arguments;
     * the fetch and every log use it as it is.
     */
    private String mAnswerId;

    /**
     * Set only by render from the answer's post id, so menu actions and logs that run before the
     * first successful load see null.
     */
    private String mQuestionId;

    /**
     * The inline header added to binding.header; the scroll listener uses the bottom edge of
     * binding.header as the point where the activity title switches.
     */
    private QuestionHeaderView mQuestionHeaderView;

    /**
     * The copy inside binding.floatHeader, which showFloatHeaderView and hideFloatHeaderView fade
     * in and out.
     */
    private QuestionHeaderView mFloatQuestionHeaderView;

    /**
     * Raw answer HTML from render; onShare turns it into share text, and getData returns it to the
     * web page.
     */
    private String mAnswerText;

    /**
     * Question HTML from render; it feeds the activity title, the share title and both header
     * views.
     */
    private String mQuestionText;

    /**
     * Answer creation time from render, sent to the web page by getData; it is 0 before a load.
     */
    private long mCreateTime;

    /**
     * Comes from the arguments; it sets the fab container's visibility and is forwarded to
     * QuestionDetailActivity from the menu.
     */
    private boolean mShowMoreQuestionEntry = false;

    /**
     * Search history store that render writes a browse record into.
     */
    private SearchDb mSearchDb;
    /**
     * Y position of the last ACTION_DOWN seen by the intercept listener.
     */
    private float mDownY = 0;
    /**
     * Drag distance since ACTION_DOWN, positive when the finger moved down the screen and reset to
     * 0 on UP or CANCEL; the scroll listener compares it with its thresholds.
     */
    private float mDistanceY;
    /**
     * Holds only the latest answer fetch, because each reload overwrites it; it is unsubscribed in
     * onDestroyView.
     */
    private Subscription mSubscription;
    /**
     * Like count kept for the share title.
     */
    private int mLikeNum;
    /**
     * Author nickname for the share title; it is null when the answer has no user.
     */
    private String mName;
    /**
     * Set once the fade-in ends and cleared when the header is hidden.
     */
    private boolean mIsFloatHeaderViewShown = false;
    /**
     * True only while the fade-in animation runs.
     */
    private boolean mIsFloatHeaderViewShowing = false;
    /**
     * True only while the animated fade-out runs.
     */
    private boolean mIsFloatHeaderViewHiding = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_answer_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read before the log is sent so that the detail log carries the answer
        // id; setHasOptionsMenu is what lets onCreateOptionsMenu run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mShowMoreQuestionEntry = bundle.getBoolean("showMoreQuestionEntry");
            mAnswerId = bundle.getString("answerId");
        }
        mSearchDb = SearchDbHelper.get(getContext());
        setHasOptionsMenu(true);
        Qanda.getInstance().sendLog(new MapBuilder().put("action", "wenda_answer_detail")
                .put("answerId", mAnswerId)
                .build());
    }


    /**
     * Inflates the question menu and hides both the more item and the all item at once.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_question, menu);
        MenuItem more = menu.findItem(R.id.action_more);
        MenuItem all = menu.findItem(R.id.action_all);
        more.setVisible(false);
        all.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch opens a screen and sends a log, and the super result is returned either way.
        int id = item.getItemId();
        if (id == R.id.action_more) {
            startActivity(new Intent(getActivity(), QandaActivity.class));
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "more_ques")
                    .put("answerId", mAnswerId)
                    .put("from", "answer")
                    .build());
        } else if (id == R.id.action_all) {
            QuestionDetailActivity.nav2(getActivity(), mQuestionId, mShowMoreQuestionEntry);
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "ques_click")
                    .put("questionId", mQuestionId)
                    .put("answerId", mAnswerId)
                    .put("from", "answer_more")
                    .build());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results reuse the same answer URL built in onShare. Request code 2 re-runs
        // setFollowState with the User tag that render put on the follow button, which can hide
        // the follow container when that user is the signed-in one.
        if (requestCode == SHARE_REQUEST_CODE) {
            String url = "http://qanda.example/bbs/wenda/answer_detail?id=" + mAnswerId;
            Qanda.getInstance().onShare(data, url, mAnswerId, "answer_share_to");
        } else if (requestCode == 2) {
            Object o = binding.answerUserInfo.unconcernedIssues.getTag();
            if (o instanceof User) {
                setFollowState((User) o);
            }
        }
    }

    @Subscribe
    public void onEvent(CommentEvent event) {
        // Each posted CommentEvent adds one to the shown count without a reload; the fragment
        // registers in onCreateView and unregisters in onDestroyView.
        binding.agreeCommentShare.setCommentCount(binding.agreeCommentShare.getCommentCount() + 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and sets binding, and setupView depends on it, so
        // super must run first.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setupView();
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Builds both header views hidden and wires every click, scroll, touch and WebView listener,
     * then sets fab visibility; nothing shows content until render runs.
     */
    private void setupView() {
        mQuestionHeaderView = new QuestionHeaderView(getActivity());
        binding.header.addView(mQuestionHeaderView);
        mQuestionHeaderView.setVisibility(View.GONE);
        mQuestionHeaderView.hideInfoBar();
        mQuestionHeaderView.hideUserInfo();
        mQuestionHeaderView.showReplyContainer();

        // The floating copy is set up the same way as the inline header, so the two match once
        // render fills them.
        mFloatQuestionHeaderView = new QuestionHeaderView(getActivity());
        mFloatQuestionHeaderView.setVisibility(View.GONE);
        binding.floatHeader.addView(mFloatQuestionHeaderView);
        mFloatQuestionHeaderView.hideInfoBar();
        mFloatQuestionHeaderView.hideUserInfo();
        mFloatQuestionHeaderView.showReplyContainer();

        binding.answerWebview.setFocusable(false);
        binding.agreeCommentShare.setOnAgreeCommentShareClickListener(new AgreeCommentShareView.OnAgreeCommentShareClickListener() {
            @Override
            public void onAgree(View v, boolean agree) {
                // agree tells which way the vote went; this callback only sends the matching log.
                if (agree) {
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "vote_like")
                            .put("answerId", mAnswerId)
                            .put("questionId", mQuestionId)
                            .put("from", "answer")
                            .build());
                } else {
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "vote_unlike")
                            .put("answerId", mAnswerId)
                            .put("questionId", mQuestionId)
                            .put("from", "answer")
                            .build());
                }
            }

            @Override
            public void onComment(View v) {
                if (getActivity() == null) {
                    return;
                }
                // render sets the Answer tag, so a tap before a successful load does nothing.
                Object o = binding.agreeCommentShare.getTag();
                if (o instanceof Answer) {
                    AnswerListActivity.nav2ForResult(AnswerDetailFragment.this,
                            ((Answer) o).getId(), ((Answer) o).getPostId(),
                            8704);
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "comment_click")
                            .put("answerId", mAnswerId)
                            .put("questionId", mQuestionId)
                            .build());
                }
            }

            @Override
            public void onShare(View v) {
                // Share text is the answer with image tags replaced by a placeholder, converted to
                // plain text and cut to its first 140 characters; a 300-character answer keeps
                // characters 0 through 139. When a nickname is known, the title gets the name and
                // like count appended in parentheses.
                String url = "http://qanda.example/bbs/wenda/answer_detail?id=" + mAnswerId;
                String imgUrl = "http://images.example/image?id=-7524788756701008936&product=dict";
                // A null answer gives empty content, which skips the conversion and the cut.
                String content = new String(mAnswerText == null ? "" : mAnswerText);
                if (!TextUtils.isEmpty(content)) {
                    String replacedImgTagContent = HtmlUtils.replaceImg(content, "[图片]");
                    content = HtmlUtils.html2text(replacedImgTagContent);
                    if (content.length() > 140) {
                        content = content.substring(0, 140);
                    }
                }
                String title = "";
                if (mQuestionText != null) {
                    title = new String(mQuestionText);
                }
                if (!TextUtils.isEmpty(mName)) {
                    title = title + " (" + mName + "的回答, " + mLikeNum + "个赞)";
                }
                Qanda.getInstance().share(getActivity(), "share_from_qanda_answer", url, title, content, imgUrl, "all");
                Qanda.getInstance().sendLog(new MapBuilder()
                        .put("action", "answer_share")
                        .put("answerId", mAnswerId)
                        .put("questionId", mQuestionId)
                        .build());
            }


        });

        binding.answerUserInfo.unconcernedIssues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // isFastClick drops rapid repeat taps, and the request goes out only when
                // checkLogin returns true.
                if (QandaUtil.isFastClick()) {
                    return;
                }
                if (QandaUtil.checkLogin(getContext())) {
                    // The User tag comes from render, so this returns early before the answer
                    // loads or when the answer has no user.
                    Object targetUser = v.getTag();
                    if (!(targetUser instanceof User))
                        return;
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "follow_user")
                            .put("answerId", mAnswerId)
                            .put("from", "answer_detail")
                            .build());
                    // Results arrive on the main thread. A result that is ok marks the user as
                    // followed, while a failed result or an error puts the not-followed state
                    // back.
                    QandaRepository.getInstance().followSomeBody(((User) targetUser).getUserid())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SubResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(v.getContext(), "关注失败", Toast.LENGTH_LONG).show();
                                    setFollowed(false);
                                }

                                @Override
                                public void onNext(SubResult result) {
                                    if (result != null && result.isOk()) {
                                        Toast.makeText(v.getContext(), "关注成功", Toast.LENGTH_LONG).show();
                                        setFollowed(true);
                                    } else {
                                        Toast.makeText(v.getContext(), "关注失败", Toast.LENGTH_LONG).show();
                                        setFollowed(false);
                                    }


                                }
                            });
                }
            }
        });

        binding.answerUserInfo.concernedIssues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QandaUtil.isFastClick()) {
                    return;
                }
                if (QandaUtil.checkLogin(getContext())) {
                    Object targetUser = v.getTag();
                    if (!(targetUser instanceof User))
                        return;
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "unfollow_user")
                            .put("answerId", mAnswerId)
                            .put("from", "answer_detail")
                            .build());
                    // Mirrors the follow handler: a result that is ok shows not followed, and a
                    // failure or error puts the followed state back.
                    QandaRepository.getInstance().unfollowSomeBody(((User) targetUser).getUserid())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SubResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(v.getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
                                    setFollowed(true);
                                }

                                @Override
                                public void onNext(SubResult result) {
                                    if (result != null && result.isOk()) {
                                        Toast.makeText(v.getContext(), "取消关注成功", Toast.LENGTH_LONG).show();
                                        setFollowed(false);
                                    } else {
                                        Toast.makeText(v.getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
                                        setFollowed(true);
                                    }

                                }
                            });
                }
            }
        });

        mQuestionHeaderView.getQuestionTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both title views carry the whole AnswerResult tag from render; a result with no
                // data or no answer is ignored.
                Object o = v.getTag();
                if (o instanceof AnswerResult) {
                    if (((AnswerResult) o).getData() == null || ((AnswerResult) o).getData().getAnswer() == null) {
                        return;
                    }
                    Answer answer = ((AnswerResult) o).getData().getAnswer();
                    QuestionDetailActivity.nav2(getActivity(), answer.getPostId(), false);
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "ques_click")
                            .put("answerId", answer.getId())
                            .put("questionId", answer.getPostId())
                            .put("from", "answer_detail")
                            .build());
                }
            }
        });


        // Same handler as the inline title, attached to the floating copy so that it opens the
        // same question.
        mFloatQuestionHeaderView.getQuestionTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof AnswerResult) {
                    if (((AnswerResult) o).getData() == null || ((AnswerResult) o).getData().getAnswer() == null) {
                        return;
                    }
                    Answer answer = ((AnswerResult) o).getData().getAnswer();
                    QuestionDetailActivity.nav2(getActivity(), answer.getPostId(), false);
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "ques_click")
                            .put("answerId", answer.getId())
                            .put("questionId", answer.getPostId())
                            .put("from", "answer_detail")
                            .build());
                }
            }
        });

        binding.nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // down is true when scrollY decreased, that is, when the content is scrolling back
                // toward the top.
                boolean down;
                if (scrollY - oldScrollY < 0) {
                    down = true;
                } else {
                    down = false;
                }

                // Past the bottom of the inline header, the question text becomes the title unless
                // the floating header is fading in or shown, in which case the generic title is
                // used.
                if (scrollY > binding.header.getBottom()) {
                    getActivity().setTitle(Html.fromHtml("" + mQuestionText));
                    if (!mIsFloatHeaderViewShowing && !mIsFloatHeaderViewShown) {
                        getActivity().setTitle(Html.fromHtml("" + mQuestionText));
                    } else {
                        getActivity().setTitle(getString(R.string.qanda_title));
                    }
                } else {
                    // Inside the header area the generic title returns, and the floating copy is
                    // hidden at once without a fade when scrollY did not decrease.
                    getActivity().setTitle(getString(R.string.qanda_title));
                    if (!down) {
                        hideFloatHeaderView(false);
                    }
                }

                int contentViewHeight = binding.nestedScrollView.getChildAt(0).getHeight();
                int scrollViewHeight = binding.nestedScrollView.getHeight();
                // Near-bottom test with 100 px of slack: content 2000, view 800 and scrollY 1150
                // give 2050 > 2000, so the test is true.
                boolean isScrollInBottom = (scrollY + scrollViewHeight + 100) > contentViewHeight;

                // Moving toward the top shows the floating header at the bottom, or when the
                // finger has dragged down more than a sixth of the view height (more than 133 for
                // an 800 px view); otherwise a drag of more than 50 px either way fades it out.
                if (down) {
                    if (isScrollInBottom) {
                        showFloatHeaderView();
                    } else if (mDistanceY > (scrollViewHeight / 6)) {
                        showFloatHeaderView();
                    }
                } else {
                    if (Math.abs(mDistanceY) > 50) {
                        hideFloatHeaderView(true);
                    }
                }
            }
        });

        binding.answerUserInfo.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // render stores the user under R.id.holder and the value may be null, so only a
                // real User opens the personal center.
                Object o = v.getTag(R.id.holder);
                if (o instanceof User) {
                    Qanda.getInstance().gotoPersonalCenter(getContext(), (User) o);
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "uc_click")
                            .put("answerId", mAnswerId)
                            .put("questionId", mQuestionId)
                            .put("from", "answer_detail")
                            .build());
                }
            }
        });
        binding.answerWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URL loading decisions inside the answer page are handed to Qanda.
                return Qanda.getInstance().shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SslManager takes the handler and decides whether the page load goes on after an
                // SSL error.
                SslManager.getInstance(view.getContext()).handleSslError(handler, error);
            }
        });
        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QandaActivity.nav2(getActivity());
                Qanda.getInstance().sendLog(new MapBuilder()
                        .put("action", "enter_wenda")
                        .put("answerId", mAnswerId)
                        .put("from", "answer")
                        .build());
            }
        });
        // The fab that opens the main Q&A screen shows only when the argument asked for the extra
        // entry.
        if (mShowMoreQuestionEntry) {
            binding.fabContainer.setVisibility(View.VISIBLE);
        } else {
            binding.fabContainer.setVisibility(View.GONE);
        }
        binding.nestedScrollView.setOnInterceptTouchEvent(new ExNestedScrollView.OnInterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Only records touch positions and always returns false, so the scroll view still
                // decides on its own whether to intercept.
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mDownY = ev.getY();
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    mDistanceY = ev.getY() - mDownY;
                }
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mDistanceY = 0;
                }
                return false;
            }
        });

    }

    private void showFloatHeaderView() {
        // Skips when the header is already shown or fading in. Alpha is set to 0 before the view
        // becomes VISIBLE so the 300 ms fade starts from transparent; the flags change in the
        // listener callbacks, not here.
        if (!mIsFloatHeaderViewShown && !mIsFloatHeaderViewShowing) {
            binding.floatHeader.setAlpha(0);
            binding.floatHeader.setVisibility(View.VISIBLE);
            binding.floatHeader.animate().alpha(1).setDuration(300).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mIsFloatHeaderViewShowing = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mIsFloatHeaderViewShown = true;
                            mIsFloatHeaderViewShowing = false;
                        }
                    }
            );
        }
    }

    /**
     * The animated path runs only from the fully shown state and clears mIsFloatHeaderViewShown
     * when the 200 ms fade ends. The non-animated path stops any running fade, sets GONE and
     * clears the flags, leaving alpha as it is.
     */
    private void hideFloatHeaderView(boolean withAnim) {
        if (withAnim) {
            if (mIsFloatHeaderViewShown && !mIsFloatHeaderViewHiding) {
                binding.floatHeader.animate().alpha(0).setDuration(200).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                mIsFloatHeaderViewHiding = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                binding.floatHeader.setVisibility(View.GONE);
                                mIsFloatHeaderViewShown = false;
                                mIsFloatHeaderViewHiding = false;
                            }
                        }
                );
            }
        } else {
            binding.floatHeader.animate().cancel();
            binding.floatHeader.setVisibility(View.GONE);
            mIsFloatHeaderViewShown = false;
            mIsFloatHeaderViewShowing = false;
            mIsFloatHeaderViewHiding = false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // maxAge of 0 minutes asks for fresh data; how the cache honours this is up to the
        // repository.
        loadMoreFromNetwork(new CacheControlOption.Builder().maxAge(0, TimeUnit.MINUTES).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a page-view log keyed by the answer id.
        DictAnalytics.onResume(this);
        // 进入回答详情页面
        Qanda.getInstance().sendLog(new MapBuilder()
                .put("show", "wenda_page_view")
                .put("from", "ques_detail")
                .put("answer_detail", mAnswerId)
                .build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause record includes questionId, which is still null if the answer never loaded.
        DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "answer_detail")
                .put("answerId", mAnswerId)
                .put("questionId", mQuestionId)
                .build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing keeps a late result from touching binding after the view is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * On success it renders and then hides the fail and loading tips, showing the no-content tip
     * when data is null; on error it shows the retry view and hides the loading tip.
     */
    private void loadMoreFromNetwork(CacheControlOption cacheControlOption) {
        mSubscription = QandaRepository.getInstance().getAnswer(cacheControlOption, mAnswerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AnswerResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        enableLoadFailTips(true);
                        enableLoadingTips(false);
                    }

                    @Override
                    public void onNext(AnswerResult answerResult) {
                        render(answerResult);
                        enableLoadFailTips(false);
                        enableLoadingTips(false);
                        // This runs after enableLoadFailTips(false), so a result with null data
                        // ends with the no-content tip visible rather than hidden.
                        enableLoadNoContentTips(answerResult.getData() == null);
                    }
                });
    }


    /**
     * The retry callback hides the view and refetches with FORCE_NETWORK; hiding also clears the
     * callback.
     */
    public void enableLoadFailTips(boolean show) {
        if (show) {
            binding.noNetworkView.show();
            binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                @Override
                public void onReloadClick() {
                    binding.noNetworkView.hide();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK);
                }
            });
        } else {
            binding.noNetworkView.hide();
            binding.noNetworkView.setReloadCallback(null);
        }
    }

    /**
     * Uses the same noNetworkView as the fail tip but swaps its image and text and drops the retry
     * callback, so tapping does not reload.
     */
    public void enableLoadNoContentTips(boolean show) {
        if (show) {
            binding.noNetworkView.setImage(R.drawable.pic_no_question);
            binding.noNetworkView.setText(R.string.get_content_fail);
            binding.noNetworkView.setReloadCallback(null);
            binding.noNetworkView.show();
        } else {
            binding.noNetworkView.hide();
            binding.noNetworkView.setReloadCallback(null);
        }
    }

    public void enableLoadingTips(boolean show) {
        if (show) {
            binding.loadingTips.setVisibility(View.VISIBLE);
        } else {
            binding.loadingTips.setVisibility(View.GONE);
        }
    }

    private void render(AnswerResult answerResult) {
        // Null data returns early and leaves the scroll view and both headers hidden.
        if (answerResult.getData() == null)
            return;

        AnswerQuestion answerQuestion = answerResult.getData();

        // user info
        User user = answerResult.getData().getAnswer().getUser();
        if (user != null) {
            binding.answerUserInfo.unconcernedIssues.setTag(user);
            binding.answerUserInfo.concernedIssues.setTag(user);
        }
        binding.nestedScrollView.setVisibility(View.VISIBLE);
        // setFollowed makes the follow container visible, so setFollowState has to run after it to
        // be able to hide the container for the user's own answer.
        setFollowed(user != null ? user.getFo() : false);
        setFollowState(user);

        binding.answerUserInfo.nickname.setText(user != null ? user.getNickname() : "");
        binding.answerUserInfo.intro.setText(user != null ? user.getIntro() : "");
        // When there is no user, an empty string is passed to Glide in place of an avatar URL.
        Glide.with(getContext()).load(user != null ? user.getAvatar() : "")
                .into(binding.answerUserInfo.avatar);
        binding.answerUserInfo.avatar.setTag(R.id.holder, user);

        // 回答详情
        binding.answerWebview.enableBridge(this);
        binding.answerWebview.setAttach(this);
        binding.answerWebview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The page is a local file inside the resource manager's directory; it reads the answer
        // through the getData bridge handler and does not get it from the URL.
        String url = String.format("file://%s/wenda/new/answer_detail.html", ResourceManager.getInstance().getResourceDir());
        binding.answerWebview.loadUrl(url);
        // share data
        mAnswerText = answerQuestion.getAnswer().getContent();
        mQuestionText = answerQuestion.getQuestion();
        mQuestionId = answerQuestion.getAnswer().getPostId();
        mCreateTime = answerQuestion.getAnswer().getCreatetime();
        mName = user != null ? user.getNickname() : null;
        mLikeNum = answerQuestion.getAnswer().getLike();

        // Both headers parse the same question HTML and carry the full result as the tag their
        // click handlers read.
        mQuestionHeaderView.setHasLogoTitle(Html.fromHtml(answerQuestion.getQuestion()));
        mQuestionHeaderView.getQuestionTitleView().setTag(answerResult);
        mQuestionHeaderView.setVisibility(View.VISIBLE);

        mFloatQuestionHeaderView.setHasLogoTitle(Html.fromHtml(answerQuestion.getQuestion()));
        mFloatQuestionHeaderView.getQuestionTitleView().setTag(answerResult);
        mFloatQuestionHeaderView.setVisibility(View.VISIBLE);

        // The Answer tag is what onComment reads to open the comment list.
        binding.agreeCommentShare.setTag(answerQuestion.getAnswer());
        binding.agreeCommentShare.setAgreeCount(answerQuestion.getAnswer().getLike());
        // The answer's getAnswer value is shown as the comment count, and onEvent later increments
        // it.
        binding.agreeCommentShare.setCommentCount(answerQuestion.getAnswer().getAnswer());
        binding.agreeCommentShare.setAgreeState(answerQuestion.getAnswer().getLiked());

        // 保存浏览记录
        QandaUtil.saveBrowserHistory(mSearchDb,
                "ANSWER",
                answerQuestion.getAnswer().getId(),
                answerQuestion.getQuestion(),
                answerQuestion.getAnswer().getContent(),
                answerQuestion.getAnswer().getLike(),
                answerQuestion.getAnswer().getAnswer(),
                0);
    }

    /**
     * Can only hide the follow container, and only when the answer's user id is non-empty and
     * equals the signed-in user's id; showing the container again is left to setFollowed.
     */
    private void setFollowState(User user) {
        if (user != null && Qanda.getInstance().getUser() != null) {
            String userId = user.getUserid();
            if (!TextUtils.isEmpty(userId) && userId.equals(Qanda.getInstance().getUser().getUserid())) {
                // 自己的回答不显示关注按钮
                binding.answerUserInfo.followContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The page calls this handler over the bridge and gets back an ok object whose content is the
     * answer HTML, or "{}" when that is empty, plus createtime; before render these are "{}" and
     * 0.
     */
    @JsBridgeInterface
    public BaseJsHandler getData() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                JsonObject jsonObject = JsonUtils.makeOkJsonObject();
                jsonObject.addProperty("content", TextUtils.isEmpty(mAnswerText) ? "{}" : mAnswerText);
                jsonObject.addProperty("createtime", mCreateTime);
                mYdkManager.response(message, jsonObject);
            }
        };
    }

    /**
     * Shows exactly one of the two follow buttons and always makes their container visible.
     */
    public void setFollowed(boolean isFollowed) {
        if (isFollowed) {
            binding.answerUserInfo.concernedIssues.setVisibility(View.VISIBLE);
            binding.answerUserInfo.unconcernedIssues.setVisibility(View.GONE);
        } else {
            binding.answerUserInfo.concernedIssues.setVisibility(View.GONE);
            binding.answerUserInfo.unconcernedIssues.setVisibility(View.VISIBLE);
        }
        binding.answerUserInfo.followContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed in onDestroy, which runs after onDestroyView.
        binding.answerWebview.destroy();
    }
}
