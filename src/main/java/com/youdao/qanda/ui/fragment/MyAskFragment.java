package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentQuestionsBinding;
import com.youdao.qanda.entity.AskListResult;
import com.youdao.qanda.entity.Question;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.adapter.QuestionsAdapter;
import com.youdao.qanda.widget.NoNetworkTouchView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The questions a user ("userId" argument) has asked, newest first, paged by the update time of the
 * last one. QuestionsAdapter shows their review state when the list is the logged-in user's own.
 */
public class MyAskFragment extends BaseFragment<FragmentQuestionsBinding> {

    private CacheControlOption mCacheControlOption = new CacheControlOption.Builder()
            .maxAge(60, TimeUnit.MINUTES).build();
    private String mUserId;
    private QuestionsAdapter mQuestionsAdapter;
    private Subscription mSubscription;
    private long mEndTimestamp = 0;
    private int mLength = 20;
    private boolean mHasMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questions;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString("userId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initializeRecyclerView();
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mEndTimestamp = 0;
                loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
            }
        });
        loadMoreFromNetwork(mCacheControlOption, false);
        return rootView;
    }

    private void initializeRecyclerView() {
        mQuestionsAdapter = new QuestionsAdapter(getActivity(), this, mUserId);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(mQuestionsAdapter);
        mQuestionsAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                if (mHasMore && !binding.refreshLayout.isRefreshing()) {
                    mQuestionsAdapter.showFooterLoading();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, true);
                }
            }
        });
        mQuestionsAdapter.showFooterNone();
    }

    private void loadMoreFromNetwork(CacheControlOption cacheControlOption, final boolean loadMore) {
        if (!loadMore) {
            setRefreshing(true);
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = QandaRepository.getInstance().getMyAsk(cacheControlOption, mUserId, mEndTimestamp, mLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AskListResult>() {
                    @Override
                    public void onCompleted() {
                        if (mQuestionsAdapter.getRealSize() < 1) {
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
                        if (loadMore || mQuestionsAdapter.getRealSize() > 0) {
                            mQuestionsAdapter.showFooterLoadMore();
                            Toast.makeText(getActivity(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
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
                    public void onNext(AskListResult askListResult) {
                        if (askListResult != null && askListResult.getData() != null
                                && askListResult.getData().getQuestions() != null) {
                            List<Question> questions = askListResult.getData().getQuestions();
                            if (loadMore) {
                                mQuestionsAdapter.addItems(questions);
                            } else {
                                mQuestionsAdapter.setItems(questions);
                            }
                            mQuestionsAdapter.notifyDataSetChanged();
                            mHasMore = askListResult.getData().isHasMore();
                            if (mHasMore) {
                                mQuestionsAdapter.showFooterLoadMore();
                            } else {
                                mQuestionsAdapter.showFooterNone();
                            }
                            if (questions.size() > 0) {
                                mEndTimestamp = questions.get(questions.size() - 1).getUpdatetime();
                            }
                        }
                    }
                });
    }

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
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
