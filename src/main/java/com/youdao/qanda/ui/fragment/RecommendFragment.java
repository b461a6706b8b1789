/*
 * Shows a paged list of recommended answers under a notice header, reloads it on a swipe, and
 * fetches further pages when the adapter's load-more listener fires. It also logs page views
 * whenever the fragment is resumed after a pause or becomes visible to the user. onCreateView
 * wires the list and refresh layout, then starts the first page load, which accepts a cache up to
 * 60 minutes old, and the notice request. Every answer request goes through loadMoreFromNetwork,
 * which shares mOffset, mHasMore and mSubscription with the refresh and load-more listeners.
 * Responses arrive on the main thread and either replace or append adapter items. Both
 * subscriptions are cancelled in onDestroyView.
 */
package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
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
import com.youdao.qanda.entity.NoticeResult;
import com.youdao.qanda.entity.RecommendAnswerResult;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.adapter.RecommendAdapter;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.NoNetworkTouchView;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendFragment extends BaseFragment<FragmentRecommendBinding> {
    private RecommendAdapter mRecommendAdapter;
    /**
     * Used only by the first load in onCreateView; swipe refresh, load more and the error reload
     * all pass FORCE_NETWORK instead.
     */
    private CacheControlOption mCacheControlOption = new CacheControlOption.Builder()
            .maxAge(60, TimeUnit.MINUTES)
            .build();
    /**
     * Holds only the latest answer request, because each loadMoreFromNetwork call overwrites it,
     * so a refresh or onDestroyView cancels just that one.
     */
    private Subscription mSubscription;
    private Subscription mNoticeSubscription;
    /**
     * Last state requested from setRefreshing; the posted runnable reads it when it runs, so if
     * two calls post before either runs, both apply the newer value.
     */
    private boolean useRefreshing;
    /**
     * Set by onPause so that onResume sends page-view logs only when coming back from a pause, not
     * on the first resume.
     */
    private boolean mIsInvokeOnPause = false;

    /**
     * Paging cursor. It grows by mLength after each delivered page, so pages of 20 are requested
     * at offsets 0, 20, 40 and so on. A full load asks for offset 0.
     */
    private int mOffset = 0;
    private int mLength = 20;
    /**
     * Stays false until a page reports more data, so the load-more listener does nothing before
     * the first page arrives.
     */
    private boolean mHasMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initializeRecyclerView();
        initializeRefreshLayout();
        loadMoreFromNetwork(mCacheControlOption, false);
        loadNoticeMsg();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInvokeOnPause = true;
        DictAnalytics.onPause(this, new JsonObjBuilder()
                .put("from", "index_recommend").build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag after logging means each pause produces at most one set of resume
        // logs.
        if (mIsInvokeOnPause) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "index_recommend").build());
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("show", "wenda_page_view")
                    .put("from", "index_recommend").build());
            mIsInvokeOnPause = false;
            DictAnalytics.onResume(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes send the same page-view logs as onResume and pair
        // DictAnalytics.onResume and onPause with the hint.
        if (isVisibleToUser) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "index_recommend").build());
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("show", "wenda_page_view")
                    .put("from", "index_recommend").build());
            DictAnalytics.onResume(this);
        } else {
            DictAnalytics.onPause(this, new JsonObjBuilder()
                    .put("from", "index_recommend").build());
        }
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A full load requests the first page. With loadMore false, the response
                // replaces the list with setItems instead of appending to it.
                if (mSubscription != null) {
                    // Cancels any pending load-more response so that it cannot append its page
                    // after the refreshed list replaces the items.
                    mSubscription.unsubscribe();
                }
                loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
            }
        });
    }

    private void initializeRecyclerView() {
        mRecommendAdapter = new RecommendAdapter(getActivity(), "");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mRecommendAdapter);
        mRecommendAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                // A running full load blocks paging, so a page is never appended while the list is
                // being replaced.
                if (mHasMore && !binding.refreshLayout.isRefreshing()) {
                    mRecommendAdapter.showFooterLoading();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, true);
                }
            }
        });
        // The footer stays empty until the first page reports that more data exists.
        mRecommendAdapter.showFooterNone();
    }

    private void loadNoticeMsg() {
        // Errors are ignored; the header is set only when the response carries data, and the whole
        // list is then redrawn.
        mNoticeSubscription = QandaRepository.getInstance().getNotice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoticeResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(NoticeResult noticeResult) {
                        if (noticeResult != null && noticeResult.getData() != null) {
                            mRecommendAdapter.setHeader(noticeResult.getData());
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void loadMoreFromNetwork(CacheControlOption option, final boolean loadMore) {
        // Only a full load shows the spinner, and it skips the call when a swipe has already
        // started it.
        if (!loadMore && !binding.refreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // The requested offset is captured so onNext advances the cursor from the page actually
        // asked for. Example: with mOffset 40, a load more asks for 20 items at 40 and then sets
        // mOffset to 60, while a refresh asks at 0 and resets mOffset to 20.
        final int offset = loadMore ? mOffset : 0;
        mSubscription = QandaRepository.getInstance().getRecommendAnswers(option, offset, mLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe
                        (new Subscriber<RecommendAnswerResult>() {
                            @Override
                            public void onCompleted() {
                                // An empty list after a completed load shows the no-recommendation
                                // picture without a reload action; otherwise the placeholder is
                                // hidden.
                                if (mRecommendAdapter.getRealSize() < 1) {
                                    binding.noNetworkView.setImage(R.drawable.pic_no_question);
                                    binding.noNetworkView.setText(R.string.qanda_no_recommend);
                                    binding.noNetworkView.setReloadCallback(null);

                                    binding.noNetworkView.show();
                                } else {
                                    binding.noNetworkView.hide();
                                }
                                setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // With nothing shown yet, the failure view gets a reload action
                                // that runs a forced full load. With items already shown, a toast
                                // appears and the load-more footer returns, so scrolling can
                                // retry.
                                if (mRecommendAdapter.getRealSize() < 1) {
                                    binding.noNetworkView.resetData();
                                    binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                                        @Override
                                        public void onReloadClick() {
                                            binding.noNetworkView.hide();
                                            loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
                                        }
                                    });
                                    binding.noNetworkView.show();
                                } else {
                                    Toast.makeText(getActivity(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    mRecommendAdapter.showFooterLoadMore();
                                }

                                setRefreshing(false);
                            }

                            @Override
                            public void onNext(RecommendAnswerResult recommendAnswerResult) {
                                // With loadMore false, setItems replaces the list; otherwise the
                                // new answers are appended after the current ones.
                                if (recommendAnswerResult != null && recommendAnswerResult.getData() != null) {
                                    if (loadMore) {
                                        mRecommendAdapter.addItems(recommendAnswerResult.getData().getAnswers());
                                    } else {
                                        mRecommendAdapter.setItems(recommendAnswerResult.getData().getAnswers());
                                    }
                                    mRecommendAdapter.notifyDataSetChanged();

                                    // The response's hasMore flag sets both the footer and
                                    // mHasMore, which gates the next load-more call.
                                    if (recommendAnswerResult.getData().isHasMore()) {
                                        mRecommendAdapter.showFooterLoadMore();
                                        mHasMore = true;
                                    } else {
                                        mRecommendAdapter.showFooterNone();
                                        mHasMore = false;
                                    }
                                }

                                // The cursor advances even when the response or its data is null.
                                mOffset = offset + mLength;
                            }
                        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the callbacks from touching binding after the view is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mNoticeSubscription != null) {
            mNoticeSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @UiThread
    private void setRefreshing(boolean refreshing) {
        useRefreshing = refreshing;
        // Posting to the layout's queue runs the update after pending view work, and the runnable
        // reads useRefreshing only when it runs.
        binding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.setRefreshing(useRefreshing);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
