/*
 * Shows one user's subscribed questions as a paged list, fetched through the repository and drawn
 * by a concerned-items adapter. On view creation it sets up the list and the pull-to-refresh
 * control, then loads the first page with a cached request. Pull-to-refresh resets the offset and
 * forces the network, and scrolling to the end appends the next page. One request subscription is
 * held at a time: each load replaces it, and it is cancelled when the view is destroyed. Lifecycle
 * and visibility callbacks send page-view logs and analytics events.
 */
package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.common.DictAnalytics;
import com.youdao.qanda.common.JsonObjBuilder;
import com.youdao.qanda.databinding.FragmentQuestionsBinding;
import com.youdao.qanda.entity.QuestionConcernedResult;
import com.youdao.qanda.entity.SubscrsObj;
import com.youdao.qanda.repository.CacheControlOption;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.MyConcernedActivity;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.adapter.MyConcernedAdapter;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.NoNetworkTouchView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyConcernedFragment extends BaseFragment<FragmentQuestionsBinding> {
    public static final String ENTER_FROM_MY_UC = "my_uc"; // 我的关注

    public static final String ENTER_FROM_TA_UC = "ta_uc"; // 他的关注

    private MyConcernedAdapter mMyConcernedAdapter;

    /**
     * Lets a cached response up to 60 minutes old be used, but only for the first load in
     * onCreateView; refresh, load-more and reload all use FORCE_NETWORK.
     */
    private CacheControlOption mCacheControlOption = new CacheControlOption.Builder().maxAge(60, TimeUnit.MINUTES).build();

    private Subscription mSubscription;

    /**
     * Set in onPause, so onResume sends its log and analytics only when a pause came before it;
     * nothing is sent on the first resume.
     */
    private boolean mIsInvokeOnPause = false;

    /**
     * Offset of the next page to request. It grows by mLength after each onNext and returns to 0
     * on pull-to-refresh, so after two pages of 20 it is 40.
     */
    private int mOffset = 0;

    private int mLength = 20;

    /**
     * Falls back to ENTER_FROM_MY_UC unless the "enterFrom" argument is non-empty; it is passed to
     * the adapter.
     */
    private String mEnterFrom = ENTER_FROM_MY_UC;

    /**
     * Taken from the "userId" argument and null if there is none. It goes into the request and the
     * adapter, and is compared with the logged-in user's id to pick the title.
     */
    private String mUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questions;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them the defaults above stay.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString("userId");
            String enterFrom = bundle.getString("enterFrom");
            if (!TextUtils.isEmpty(enterFrom)) {
                mEnterFrom = enterFrom;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsInvokeOnPause) {
            Qanda.getInstance().sendLog(new MapBuilder().put("action", "my_focus_answer").build());
            mIsInvokeOnPause = false;
            DictAnalytics.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInvokeOnPause = true;
        DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "my_focus_answer").build());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, logs the page action, then sends each item-view log the adapter
        // collected and clears that list so each entry goes out once.
        if (isVisibleToUser) {
            Qanda.getInstance().sendLog(new MapBuilder().put("action", "my_focus_answer").build());
            if (mMyConcernedAdapter != null && mMyConcernedAdapter.getVisibleViewList() != null
                    && mMyConcernedAdapter.getVisibleViewList().size() > 0) {
                for (Map<String, ?> item : mMyConcernedAdapter.getVisibleViewList()) {
                    Qanda.getInstance().sendLog(item);
                }
                mMyConcernedAdapter.getVisibleViewList().clear();
            }
            DictAnalytics.onResume(this);
        } else {
            DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "my_focus_answer").build());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and sets binding, which the init calls need. The
        // adapter must exist before the first load, because onNext writes into it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initializeRecyclerView();
        initializeRefreshLayout();
        loadMoreFromNetwork(mCacheControlOption, false);
        return rootView;
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again from 0 makes the request fetch the first page, and loadMore=false
                // makes onNext replace the items instead of appending.
                mOffset = 0;
                loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, false);
            }
        });
    }
    private void initializeRecyclerView() {
        mMyConcernedAdapter = new MyConcernedAdapter(getActivity(), this, mEnterFrom, mUserId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mMyConcernedAdapter);
        mMyConcernedAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Skipped while a refresh runs, because a new load would unsubscribe the refresh
                // request.
                if (!binding.refreshLayout.isRefreshing()) {
                    mMyConcernedAdapter.showFooterLoading();
                    loadMoreFromNetwork(CacheControlOption.FORCE_NETWORK, true);
                }
            }
        });
        // The footer starts with nothing shown until a response reports hasMore.
        mMyConcernedAdapter.showFooterNone();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void loadMoreFromNetwork(final CacheControlOption option, final boolean loadMore) {
        // The spinner is only for first-page loads; appends show the footer's loading state
        // instead.
        if (!loadMore && !(binding.refreshLayout.isRefreshing())){
            setRefreshing(true);
        }
        // Any earlier request is cancelled first, so only one is live and onDestroyView
        // unsubscribes it.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = QandaRepository.getInstance().getSubscrList(option, mUserId, mOffset, mLength).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<QuestionConcernedResult>() {
            @Override
            public void onCompleted() {
                // After a successful stream, an adapter with a real size under 1 gets the
                // empty-list image and text. The reload callback is cleared because retrying would
                // give the same empty result.
                if (mMyConcernedAdapter.getRealSize() < 1) {
                    binding.noNetworkView.setImage(R.drawable.pic_no_question);
                    binding.noNetworkView.setText(R.string.no_focus_ques);
                    binding.noNetworkView.setReloadCallback(null);
                    binding.noNetworkView.show();
                } else {
                    binding.noNetworkView.hide();
                }
                setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // If this was an append, or items are already shown, the list stays and the footer
                // returns to load-more so scrolling can retry. Otherwise the full-screen error
                // view is shown, with a reload that forces the network.
                if (loadMore || mMyConcernedAdapter.getRealSize() >= 1) {
                    mMyConcernedAdapter.showFooterLoadMore();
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
            public void onNext(QuestionConcernedResult questionConcernedResult) {
                // Appends on load-more and replaces otherwise; a null result or null data leaves
                // the items unchanged.
                if (questionConcernedResult != null && questionConcernedResult.getData() != null) {
                    if (loadMore) {
                        mMyConcernedAdapter.addItems(questionConcernedResult.getData().getSubscrs());
                    } else {
                        mMyConcernedAdapter.setItems(questionConcernedResult.getData().getSubscrs());
                    }
                    mMyConcernedAdapter.notifyDataSetChanged();
                    // The title is set only inside MyConcernedActivity and only when the response
                    // has a user. Your own list gets the "my" title. Someone else's list takes the
                    // nickname of the first item's user, so an empty list keeps the title from
                    // onActivityCreated.
                    if (getActivity() instanceof MyConcernedActivity && questionConcernedResult.getUser() != null
                            && getActivity() != null) {
                        if (Qanda.getInstance().getUser() != null
                                && Qanda.getInstance().getUser().getUserid() != null
                                && Qanda.getInstance().getUser().getUserid().equals(mUserId)) {
                            getActivity().setTitle(getString(R.string.qanda_my_focus_ques));
                        } else if (questionConcernedResult.getData().getSubscrs() != null && questionConcernedResult.getData().getSubscrs().size() > 0) {
                            SubscrsObj obj = questionConcernedResult.getData().getSubscrs().get(0);
                            getActivity().setTitle(obj.getUser().getNickname() + getString(R.string.qanda_focus_ques));
                        }
                    }
                }

                // A null result or null data counts as "no more", which hides the load-more
                // footer.
                if (questionConcernedResult != null && questionConcernedResult.getData() != null
                        && questionConcernedResult.getData().getHasMore()) {
                    mMyConcernedAdapter.showFooterLoadMore();
                } else {
                    mMyConcernedAdapter.showFooterNone();
                }
                // Moves on by one page on every onNext, even one with null data; with offset 0 and
                // length 20, the next request asks from 20.
                mOffset = mOffset + mLength;
            }
        });
    }

    private void setRefreshing(final boolean refreshing) {
        // Posting puts the change on the view's message queue, so it runs after any layout pass
        // already waiting there.
        binding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A placeholder title shown before data arrives; onNext may replace it.
        if (getActivity() instanceof  MyConcernedActivity) {
            getActivity().setTitle(getString(R.string.focus_ques));
        }
    }

    /**
     * Only delegates; the request is already cancelled in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
