/*
 * Shows the list of answers for one user id, fetched in pages from QandaRepository and displayed
 * in a RecommendAdapter inside a pull-to-refresh RecyclerView. onCreateView builds the list and
 * refresh layout and then starts the first load. Swipe-to-refresh resets the paging cursor and
 * reloads, and scrolling to the end appends the next page while the server reports more. Each load
 * runs on the io scheduler and delivers results on the main thread, where the list, footer,
 * refresh spinner and empty or error view are updated. Lifecycle and visibility callbacks send
 * page-view logs and analytics pause/resume events.
 */
package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.common.DictAnalytics;
import com.youdao.qanda.common.JsonObjBuilder;
import com.youdao.qanda.databinding.FragmentRecommendBinding;
import com.youdao.qanda.entity.MyAnswer;
import com.youdao.qanda.entity.MyAnswerResult;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.adapter.RecommendAdapter;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.NoNetworkTouchView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyAnswerFragment extends BaseFragment<FragmentRecommendBinding> {

    /**
     * Passed only by the first load from onCreateView; refresh, retry and load-more pass
     * CacheControlOption.FORCE_NETWORK instead.
     */
    private CacheControlOption mCacheControlOption = new CacheControlOption.Builder()
            .maxAge(60, TimeUnit.MINUTES).build();
    private String mUserId;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Set by onPause so that onResume sends its log and analytics event only when returning from a
     * pause, not on the first resume.
     */
    private boolean mIsInvokeOnPause = false;
    private Subscription mSubscription;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and after each non-empty
     * page it holds the update time of that page's last answer.
     */
    private long mEndTimestamp = 0;
    /**
     * Page size sent with every request.
     */
    private int mLength = 20;
    /**
     * Updated from each page's has-more flag and checked before any load-more request is started.
     */
    private boolean mHasMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUserId stays null when the fragment has no arguments, and that null is then passed to
        // the adapter and to every request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString("userId");
        }
        Qanda.getInstance().sendLog(new MapBuilder()
                .put("action", "answer_question").build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initializeRecyclerView();
        initializeRefreshLayout();
        // Starts as a first-page load, so the result replaces the list and the refresh spinner is
        // shown.
        loadMoreFromNetwork(mCacheControlOption, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning from a pause the visibility log is sent again, because setUserVisibleHint
        // is not called on a plain resume.
        if (mIsInvokeOnPause) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "my_answer").build());
            mIsInvokeOnPause = false;
            DictAnalytics.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInvokeOnPause = true;
        DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "my_answer").build());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes report analytics resume/pause and, when shown, log the same action
        // that onResume logs.
        if (isVisibleToUser) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "my_answer").build());
            DictAnalytics.onResume(this);
        } else {
            DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "my_answer").build());
        }
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor before the request makes the refresh fetch the first page,
                // and passing false makes the result replace the current items.
                mEndTimestamp = 0;
                loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
            }
        });
    }

    private void initializeRecyclerView() {
        mRecommendAdapter = new RecommendAdapter(getActivity(), mUserId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mRecommendAdapter);
        mRecommendAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Skipped while a pull-to-refresh is running, so a page append cannot start during
                // a full reload.
                if (mHasMore && !binding.refreshLayout.isRefreshing()) {
                    mRecommendAdapter.showFooterLoading();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, true);
                }
            }
        });
        // Starts with no footer. The first result switches it to the load-more footer only if more
        // pages exist.
        mRecommendAdapter.showFooterNone();
    }

    private void loadMoreFromNetwork(CacheControlOption cacheControlOption, final boolean loadMore) {
        // Load-more requests show progress in the list footer instead of the top spinner. The
        // spinner is turned on only when it is not already showing, as it is during a swipe.
        if (!loadMore && !binding.refreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        // Cancelling the previous request stops its callbacks from running after this one. For
        // example, a late load-more page can no longer be appended after a refresh has replaced
        // the list.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = QandaRepository.getInstance().getMyAnswers(mUserId, mEndTimestamp, mLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyAnswerResult>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so the size reflects the page just applied, and an
                        // empty first page shows the no-answer image and text.
                        if (mRecommendAdapter.getRealSize() < 1) {
                            binding.noNetworkView.setImage(R.drawable.pic_no_question);
                            binding.noNetworkView.setText(R.string.qanda_no_answer);
                            // The empty state is not a failure, so it gets no reload action.
                            binding.noNetworkView.setReloadCallback(null);
                            binding.noNetworkView.show();
                        } else {
                            binding.noNetworkView.hide();
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When items are already on screen, a failure only restores the load-more
                        // footer and shows a short toast. The list stays visible, and the next
                        // scroll to the end can retry if more pages were reported.
                        if (loadMore || mRecommendAdapter.getRealSize() > 0) {
                            mRecommendAdapter.showFooterLoadMore();
                            Toast.makeText(getActivity(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            // With nothing to show, the full-screen error view is used, and
                            // tapping it hides the view and retries the first page from the
                            // network.
                            binding.noNetworkView.resetData();
                            binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                                @Override
                                public void onReloadClick() {
                                    binding.noNetworkView.hide();
                                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
                                }
                            });
                            binding.noNetworkView.show();
                        }
                        setRefreshing(false);

                    }

                    @Override
                    public void onNext(MyAnswerResult myAnswerResult) {
                        // A response missing its data or answer list is ignored and changes
                        // neither the list, the footer nor the cursor.
                        if (myAnswerResult != null && myAnswerResult.getData() != null
                                && myAnswerResult.getData().getAnswers() != null) {
                            List<MyAnswer> myAnswerList = myAnswerResult.getData().getAnswers();
                            if (loadMore) {
                                mRecommendAdapter.addItems(myAnswerList);
                            } else {
                                mRecommendAdapter.setItems(myAnswerList);
                            }
                            mRecommendAdapter.notifyDataSetChanged();
                            // The footer and mHasMore follow the server flag. After a last page
                            // the footer is hidden and the load-more listener does nothing.
                            if (myAnswerResult.getData().isHasMore()) {
                                mRecommendAdapter.showFooterLoadMore();
                                mHasMore = true;
                            } else {
                                mRecommendAdapter.showFooterNone();
                                mHasMore = false;
                            }
                            // For a page of 20 whose last answer has update time T, the next
                            // load-more sends T with length 20. An empty page leaves the cursor
                            // unchanged.
                            if (myAnswerList.size() > 0) {
                                mEndTimestamp = myAnswerList.get(myAnswerList.size() - 1).getUpdatetime();
                            }
                        }
                    }
                });
    }

    /**
     * Posting to the refresh layout applies the change from its message queue rather than during
     * the current call, as happens on the first load from onCreateView.
     */
    private void setRefreshing(final boolean refreshing) {
        binding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps a pending response from updating the binding after the fragment's
        // view is destroyed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
