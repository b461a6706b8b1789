/*
 * Shows one question and its paged answers, loaded through QandaRepository with RxJava on an io
 * thread and delivered on the main thread. onCreate reads the question id and the entry flag from
 * the arguments, and onCreateView builds the list and refresh layout before starting the first
 * load. loadMoreFromNetwork is the single path for the first load, pull-to-refresh, retry and
 * paging: a full load fetches offset 0, sets the header and replaces the answers, while a paged
 * load appends from mOffset. mSubscription holds the one request in flight, and each new load
 * cancels the previous one. A published reply is inserted at the top, and the share, reply and
 * menu actions read the question from the adapter header, doing nothing when no header has loaded.
 */
package com.youdao.qanda.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.common.DictAnalytics;
import com.youdao.qanda.common.JsonObjBuilder;
import com.youdao.qanda.databinding.FragmentQandaDetailBinding;
import com.youdao.qanda.db.SearchDb;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.QuestionResult;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.ui.activity.ReplyQuestionActivity;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.adapter.QuestionAndAnswersAdapter;
import com.youdao.qanda.utils.HtmlUtils;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.utils.SearchDbHelper;
import com.youdao.qanda.widget.NoNetworkTouchView;
import com.youdao.qanda.widget.ReplyQuestionView;
import com.youdao.qanda.widget.recyclerview.SmoothLinearLayoutManager;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen state is split between the adapter, which owns the header and the answers, and the paging
 * fields below, which only loadMoreFromNetwork updates.
 */
public class QuestionDetailFragment extends BaseFragment<FragmentQandaDetailBinding> {

    /**
     * Passed to ReplyQuestionActivity and matched in onActivityResult to recognise a published
     * answer coming back.
     */
    public static final int REQUEST_CODE_PUBLISH = 10001;

    /**
     * Used only for the first load from onCreateView; refresh, retry and paging all pass
     * FORCE_NETWORK instead.
     */
    private CacheControlOption mCacheControlOption = new CacheControlOption.Builder()
            .maxAge(0, TimeUnit.MINUTES)
            .build();

    /**
     * Stays in use when there are no arguments or the questionId argument is null or empty.
     */
    private String mQuestionId = "129080";

    private QuestionAndAnswersAdapter mQuestionAndAnswersAdapter;
    private Subscription mSubscription;

    private SearchDb mSearchDb;

    /**
     * Read once in setupView to show or hide the floating button container.
     */
    private boolean mShowMoreQuestionEntry = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qanda_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String questionId = bundle.getString("questionId");
            mShowMoreQuestionEntry = bundle.getBoolean("showMoreQuestionEntry");
            // An empty or missing id keeps the current default instead of overwriting it with an
            // empty value.
            if (TextUtils.isEmpty(questionId)) {
                questionId = mQuestionId;
            }
            mQuestionId = questionId;
        }

        // Kept for onNext, which records the question in browsing history after each first-page
        // load.
        mSearchDb = SearchDbHelper.get(getContext());

        Qanda.getInstance().sendLog(new MapBuilder()
                        .put("action", "wenda_question_detail")
                        .put("questionId", mQuestionId)
                        .build()
        );

    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Order matters: the adapter and refresh layout must exist before the load starts, because
        // loadMoreFromNetwork reads the refresh state and its subscriber writes to the adapter.
        initializeRecyclerView();
        initializeRefreshLayout();
        loadMoreFromNetwork(mCacheControlOption, false);

        setupView();

        return rootView;
    }

    private void setupView() {
        if (mShowMoreQuestionEntry) {
            binding.fabContainer.setVisibility(View.VISIBLE);
        } else {
            binding.fabContainer.setVisibility(View.GONE);
        }
        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QandaActivity.nav2(getActivity());
                Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "enter_wenda")
                                .put("from", "question")
                                .put("questionId", mQuestionId)
                                .build());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops a late response from reaching the binding after the view is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A full load requests the first page, so the header is rebuilt and setItems
                // replaces the list instead of appending.
                loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
            }
        });
    }

    /**
     * Called with true only when a load fails while the list is empty; the retry hides the overlay
     * and runs a full network load.
     */
    public void enableLoadFailTips(boolean enable) {
        if (enable) {
            binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                @Override
                public void onReloadClick() {
                    binding.noNetworkView.hide();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
                }
            });
            binding.noNetworkView.show();
        } else {
            binding.noNetworkView.setReloadCallback(null);
            binding.noNetworkView.hide();
        }
    }

    private void initializeRecyclerView() {
        mQuestionAndAnswersAdapter = new QuestionAndAnswersAdapter(getActivity(), this);
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mQuestionAndAnswersAdapter);

        // Paging runs only when the last response reported more answers and no pull-to-refresh is
        // running, so a page append cannot race a reload that resets the offset to 0.
        mQuestionAndAnswersAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                if (mHasMore && !binding.refreshLayout.isRefreshing()) {
                    mQuestionAndAnswersAdapter.showFooterLoading();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, true);
                }
            }
        });

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The footer starts empty until a response with hasMore turns it into the load-more
        // footer.
        mQuestionAndAnswersAdapter.showFooterNone();
    }

    /**
     * mOffset is the offset the next page request will use, set after every successful page;
     * mLength is the fixed page size sent to the repository.
     */
    private int mOffset = 0;
    private int mLength = 20;
    private boolean mHasMore = false;

    /**
     * loadMore false means a full load from offset 0 that replaces the list; true requests the
     * page at mOffset and appends it.
     */
    private void loadMoreFromNetwork(CacheControlOption cacheControlOption, final boolean loadMore) {
        // The spinner is turned on only for full loads, and only when a pull gesture has not
        // already shown it.
        if (!loadMore && !binding.refreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // A new request drops any one still running, so a refresh started during paging discards
        // that page's response.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // Captured as final so the subscriber can tell whether this response is the first page,
        // even if mOffset changes before it arrives.
        final int offset = loadMore ? mOffset : 0;
        mSubscription = QandaRepository.getInstance()
                .getQuestionAndAnswersData(cacheControlOption, mQuestionId, offset, mLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionResult>() {
                    @Override
                    public void onCompleted() {
                        // Reached only after a successful emission, so it clears both the failure
                        // overlay and the spinner.
                        enableLoadFailTips(false);
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With nothing loaded the full-screen retry overlay is shown; otherwise
                        // the loaded answers stay, the footer returns to load-more so scrolling
                        // can retry, and a toast reports the failure.
                        if (mQuestionAndAnswersAdapter.getRealSize() == 0) {
                            enableLoadFailTips(true);
                        } else {
                            mQuestionAndAnswersAdapter.showFooterLoadMore();
                            Toast.makeText(getActivity(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onNext(QuestionResult questionDataEntries) {
                        // Only the first page sets the header and saves the history entry, so
                        // paging never replaces the question shown at the top.
                        if (offset == 0) {
                            mQuestionAndAnswersAdapter.setHeader(questionDataEntries);
                            QandaUtil.saveBrowserHistory(mSearchDb, "QUESTION",
                                    questionDataEntries.getData().getId(),
                                    questionDataEntries.getData().getTitle(), "",
                                    0, questionDataEntries.getData().getAnswer(),
                                    questionDataEntries.getData().getSubscrNum());
                        }

                        // Only a full load can show the tip, based on the answers in the current
                        // page.
                        if (!loadMore && questionDataEntries.getData().getAnswers().size() < 1) {
                            showNoAnswerTips();
                        } else {
                            hideNoAnswerTips();
                        }

                        // The server flag sets both the footer and mHasMore, which the load-more
                        // listener checks before it requests another page.
                        if (questionDataEntries.getData().getHasMore()) {
                            mQuestionAndAnswersAdapter.showFooterLoadMore();
                            mHasMore = true;
                        } else {
                            mQuestionAndAnswersAdapter.showFooterNone();
                            mHasMore = false;
                        }

                        // A full load flags the adapter with setNeedLoad(true) and replaces all
                        // answers; a paged load only appends.
                        if (loadMore) {
                            mQuestionAndAnswersAdapter.addItems(questionDataEntries.getData().getAnswers());
                        } else {
                            mQuestionAndAnswersAdapter.setNeedLoad(true);
                            mQuestionAndAnswersAdapter.setItems(questionDataEntries.getData().getAnswers());
                        }
                        mQuestionAndAnswersAdapter.notifyDataSetChanged();
                        // The offset grows by the page size and not by the number of answers
                        // received. For example, the first load sets mOffset to 20, the next page
                        // requests offset 20 and sets it to 40, and a refresh goes back to 0 and
                        // then 20.
                        mOffset = offset + mLength;

                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both actions need the loaded header for the question id, so taps before the first page
        // arrives are ignored.
        binding.bottomReplyView.setOnReplyShareListener(new ReplyQuestionView.OnReplyShareListener() {
            @Override
            public void onReply(View v) {
                if (mQuestionAndAnswersAdapter.getHeader() != null
                        && mQuestionAndAnswersAdapter.getHeader().getData() != null) {
                    // On RESULT_OK the new answer is handled in onActivityResult under
                    // REQUEST_CODE_PUBLISH.
                    ReplyQuestionActivity.nav2ForResult(QuestionDetailFragment.this,
                            3,
                            mQuestionAndAnswersAdapter.getHeader().getData().getId(), REQUEST_CODE_PUBLISH);

                    Qanda.getInstance().sendLog(new MapBuilder()
                                    .put("action", "answer_bar_click")
                                    .put("questionId", mQuestionAndAnswersAdapter.getHeader().getData().getId())
                                    .put("from", "ques_detail")
                                    .build()
                    );
                }
            }

            @Override
            public void onShare(View view) {
                if (mQuestionAndAnswersAdapter.getHeader() != null
                        && mQuestionAndAnswersAdapter.getHeader().getData() != null) {

                    // The share link is built from the loaded question's id, not from mQuestionId.
                    String url = "http://qanda.example/bbs/wenda/question_detail?id=" + mQuestionAndAnswersAdapter.getHeader().getData().getId();
                    String imgUrl = "http://images.example/image?id=-7524788756701008936&product=dict";
                    String title = mQuestionAndAnswersAdapter.getHeader().getData().getTitle();
                    // A positive answer count is appended to the title, so "Title" with 5 answers
                    // becomes "Title (5个回答)".
                    if (mQuestionAndAnswersAdapter.getHeader().getData().getAnswer() > 0) {
                        title += " (" + mQuestionAndAnswersAdapter.getHeader().getData().getAnswer() + "个回答)";
                    }
                    String content = HtmlUtils.html2text(mQuestionAndAnswersAdapter.getHeader().getData().getContent());
                    // The plain-text body is cut to its first 140 characters, so a 300-character
                    // body shares only characters 0 to 139.
                    if (!TextUtils.isEmpty(content) && content.length() > 140) {
                        content = content.substring(0, 140);
                    }
                    // A non-empty nickname is prefixed as "name: " after truncation, so the shared
                    // text can be longer than 140 characters.
                    String nikeName = mQuestionAndAnswersAdapter.getHeader().getData().getUser().getNickname();
                    if (!TextUtils.isEmpty(nikeName)) {
                        content = nikeName + ": " + content;
                    }
                    Qanda.getInstance().share(getActivity(),
                            "share_from_qanda_ques",
                            url,
                            title,
                            content,
                            imgUrl,
                            "all");

                    Qanda.getInstance().sendLog(new MapBuilder()
                                    .put("action", "ques_share")
                                    .put("questionId", mQuestionAndAnswersAdapter.getHeader().getData().getId())
                                    .build()
                    );
                }
            }
        });
    }

    public void showNoAnswerTips() {
        binding.noAnswerTips.setVisibility(View.VISIBLE);
    }

    public void hideNoAnswerTips() {
        binding.noAnswerTips.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mQuestionAndAnswersAdapter.destroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This screen shows only the "more" entry from the shared question menu and hides the
        // "all" entry.
        inflater.inflate(R.menu.menu_question, menu);
        MenuItem more = menu.findItem(R.id.action_more);
        MenuItem all = menu.findItem(R.id.action_all);
        more.setVisible(true);
        all.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The log needs the loaded header, but the activity opens either way, and the call still
        // falls through to the superclass result.
        if (id == R.id.action_more) {
            startActivity(new Intent(getActivity(), QandaActivity.class));

            if (mQuestionAndAnswersAdapter.getHeader() != null
                    && mQuestionAndAnswersAdapter.getHeader().getData() != null) {

                Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "more_ques")
                                .put("questionId", mQuestionAndAnswersAdapter.getHeader().getData().getId())
                                .put("from", "question")
                                .build()
                );
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with DictAnalytics.onPause, which receives the same source and question id.
        DictAnalytics.onResume(this);

        // 浏览页面统计
        Qanda.getInstance().sendLog(new MapBuilder()
                        .put("show", "wenda_page_view")
                        .put("from", "ques_detail")
                        .put("questionId", mQuestionId)
                        .build()
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page context is passed at pause as a JSON object built from the same values that
        // onResume logs.
        DictAnalytics.onPause(this, new JsonObjBuilder()
                        .put("from", "ques_detail")
                        .put("questionId", mQuestionId)
                        .build()
        );


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish that returns data is handled here; a cancelled reply changes
        // nothing.
        if (requestCode == REQUEST_CODE_PUBLISH && resultCode == Activity.RESULT_OK && data != null) {
            String content = data.getStringExtra("content");
            String id = data.getStringExtra("id");
            String postId = data.getStringExtra("postId");

            // The answer is built locally from the returned extras, the current user and the
            // current time, so it appears without another network load.
            Answer answer = new Answer();
            answer.setUser(Qanda.getInstance().getUser());
            answer.setContent(content);
            answer.setId(id);
            answer.setPostId(postId);
            answer.setCreatetime(System.currentTimeMillis());

            // The header view may not exist yet, so the answer count is raised only when it does.
            if (mQuestionAndAnswersAdapter.getQuestionHeaderView() != null) {
                mQuestionAndAnswersAdapter.getQuestionHeaderView().increaseAnswerCount();
            }

            // The new answer is inserted at the first answer position, ahead of everything already
            // loaded.
            mQuestionAndAnswersAdapter.addItem(0, answer);
            mQuestionAndAnswersAdapter.notifyDataSetChanged();

            // 成功发布回答后，需要隐藏无人回答的提示
            hideNoAnswerTips();


            // Posting runs the scroll on the view's message queue after the call that added the
            // answer, and the offset 0 puts the new answer at the top.
            binding.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        } else if (requestCode == 1008) {
            // When the request code is 1008, the returned data goes to Qanda.onShare with an
            // answer_detail link built from the question id, or "-1" when no header has loaded.
            String id = "-1";
            if (mQuestionAndAnswersAdapter.getHeader() != null
                    && mQuestionAndAnswersAdapter.getHeader().getData() != null) {
                id = mQuestionAndAnswersAdapter.getHeader().getData().getId();
            }
            String ShareUrl = "http://qanda.example/bbs/wenda/answer_detail?id=" + id;
            Qanda.getInstance().onShare(data, ShareUrl, id, "ques_share_to");
        }
    }

    /**
     * Each change is posted to the refresh layout rather than applied directly, including the call
     * made from onCreateView before the view is returned.
     */
    private void setRefreshing(final boolean refreshing) {
        binding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.setRefreshing(refreshing);
            }
        });
    }

}
