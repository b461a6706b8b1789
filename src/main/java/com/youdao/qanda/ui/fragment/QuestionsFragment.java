/*
 * Shows a paged list of questions in a pull-to-refresh RecyclerView, fetching pages from
 * QandaRepository on an IO thread and handling results on the main thread. The first load, made
 * when the view is created, uses an option built with a 60-minute max age. Swipe refresh, the
 * empty-state reload and reaching the list end all force the network. One subscription field holds
 * the request in flight, so each new load cancels the previous one, and mOffset moves forward only
 * when a page arrives. Visibility and pause/resume callbacks send view logs and analytics events.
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
import com.youdao.qanda.databinding.FragmentQuestionsBinding;
import com.youdao.qanda.entity.QuestionListResult;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.adapter.QuestionsAdapter;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.NoNetworkTouchView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionsFragment extends BaseFragment<FragmentQuestionsBinding>{

    /**
     * The current request. It is replaced by every load and unsubscribed in onDestroyView, so its
     * callbacks stop once the view and its binding are torn down.
     */
    private Subscription subscription;
    private CacheControlOption mCacheControlOption;
    private QuestionsAdapter mQuestionsAdapter;
    /**
     * Set by onPause so that onResume logs only when coming back from a pause, and not on the
     * first resume.
     */
    private boolean mIsInvokeOnPause = false;
    /**
     * Start of the next page to request. For example, after the first page (offset 0, length 20)
     * it becomes 20, and the next load-more asks for items starting at 20.
     */
    private int mOffset = 0;
    private int mLength = 20;

    public QuestionsFragment() {
        // Used only for the initial load in onCreateView. Refresh, reload and load-more pass
        // FORCE_NETWORK instead.
        mCacheControlOption = new CacheControlOption.Builder()
                .maxAge(60, TimeUnit.MINUTES)
                .build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questions;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initializeRecyclerView();
        initializeRefreshLayout();
        // onCreateView can run again for the same fragment instance, so paging restarts from the
        // first page each time the view is built.
        mOffset = 0;
        loadMoreFromNetwork(mCacheControlOption, false);
        return rootView;
    }

    private void initializeRefreshLayout(){
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);

        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A full load requests the first page. Because showLoadMore is false, onNext then
                // replaces the list instead of appending to it.
                loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
            }
        });
    }

    private void initializeRecyclerView(){
        mQuestionsAdapter = new QuestionsAdapter(getActivity(), this, "");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mQuestionsAdapter);

        mQuestionsAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                // A full refresh uses the same subscription field, so starting a load-more now
                // would cancel it. Scrolling to the end is ignored while the spinner is showing.
                if (!binding.refreshLayout.isRefreshing()) {
                    mQuestionsAdapter.showFooterLoading();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, true);
                }
            }
        });

        // No footer is shown until the first page reports whether more items exist.
        mQuestionsAdapter.showFooterNone();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInvokeOnPause = true;
        DictAnalytics.onPause(this, new JsonObjBuilder()
                .put("from", "index_ques")
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows a pause is logged. The flag is cleared so the next resume
        // needs another pause first.
        if (mIsInvokeOnPause) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "index_ques")
                    .build());
            mIsInvokeOnPause = false;
            DictAnalytics.onResume(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, when the adapter is still null, which is why the
        // checks below guard it.
        if (isVisibleToUser) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "index_ques")
                    .build());
            // 显示过的条目
            if (mQuestionsAdapter != null &&
                    mQuestionsAdapter.getVisibleViewList() != null &&
                    mQuestionsAdapter.getVisibleViewList().size() > 0){
                // Sends the item-view logs the adapter has gathered, then clears the list so each
                // entry is sent only once.
                for (Map<String, ?> map : mQuestionsAdapter.getVisibleViewList()){
                    Qanda.getInstance().sendLog(map);
                }
                mQuestionsAdapter.getVisibleViewList().clear();
            }
            DictAnalytics.onResume(this);
        } else {
            DictAnalytics.onPause(this, new JsonObjBuilder()
                    .put("from", "index_ques")
                    .build());
        }
    }

    private void loadMoreFromNetwork(CacheControlOption cacheControlOption, final boolean showLoadMore){
        // Full loads always request from offset 0. Only load-more continues from mOffset.
        final int offset = showLoadMore ? mOffset : 0;
        // Full loads show the pull-to-refresh spinner. Load-more shows the footer instead, which
        // the caller has already set.
        if (!showLoadMore && ! binding.refreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // Cancels any earlier request so that an older response cannot overwrite or append to the
        // list after a newer load starts.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = QandaRepository.getInstance()
                .getQuestions(cacheControlOption, offset, mLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionListResult>() {
                    @Override
                    public void onCompleted() {
                        // A successful load that leaves the adapter empty shows the no-questions
                        // image. A null callback means there is no reload action.
                        if (mQuestionsAdapter.getRealSize() < 1){
                            binding.noNetworkView.setImage(R.drawable.pic_no_question);
                            binding.noNetworkView.setText(R.string.qanda_no_questions);
                            binding.noNetworkView.setReloadCallback(null);
                            binding.noNetworkView.show();
                        } else {
                            binding.noNetworkView.hide();
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If there are no items, a full-page error view offers a retry that
                        // reloads the first page. Otherwise the list stays as it is, and the
                        // load-more footer comes back so the user can scroll to try again.
                        if (mQuestionsAdapter.getRealSize() < 1) {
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
                            mQuestionsAdapter.showFooterLoadMore();
                        }

                        setRefreshing(false);
                    }

                    @Override
                    public void onNext(QuestionListResult result) {
                        // A null result or missing data leaves the list and footer unchanged, but
                        // the offset below still moves forward.
                        if (result != null && result.getData() != null) {
                            // Load-more appends the page. Any full load replaces the list, which
                            // discards pages loaded earlier.
                            if(showLoadMore) {
                                mQuestionsAdapter.addItems(result.getData().getQuestions());
                            } else {
                                mQuestionsAdapter.setItems(result.getData().getQuestions());
                            }
                            mQuestionsAdapter.notifyDataSetChanged();

                            if(result.getData().isHasMore()) {
                                mQuestionsAdapter.showFooterLoadMore();
                            } else {
                                mQuestionsAdapter.showFooterNone();
                            }
                        }
                        // Derived from the requested offset and not from mOffset, so a refresh
                        // resets paging. A refresh leaves it at 0 + 20 = 20, and load-more at 20
                        // moves it to 40.
                        mOffset = offset + mLength;
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Posted to the refresh layout's message queue, so the state change runs on the UI thread
     * after any work already queued for the view.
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
