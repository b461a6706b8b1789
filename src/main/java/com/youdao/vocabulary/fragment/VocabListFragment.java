/*
 * Shows one user's vocabulary lists of a single kind (recent, created or collected) in a
 * swipe-refreshable list, fetched page by page through VocabQueryTask and mirrored into a local
 * cache. A pull-down resets the paging cursor and replaces the list; scrolling to the last item
 * fetches the next page from the last item's timestamp and appends it. A failed pull-down falls
 * back to the cached lists, raises an error flag and shows a toast; success clears the flag,
 * reports the owner's info to the host activity and rewrites the cache. The mIsRefreshing flag
 * keeps queries from overlapping, and a VocabUpdateEvent only marks the data stale until the next
 * onResume.
 */
package com.youdao.vocabulary.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.model.VocabAdv;
import com.youdao.vocabulary.model.VocabQuery;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.tasks.ClearLocalVocabListTask;
import com.youdao.vocabulary.tasks.LoadLocalVocabListTask;
import com.youdao.vocabulary.tasks.UpdateLocalVocabListTask;
import com.youdao.vocabulary.tasks.VocabQueryTask;
import com.youdao.vocabulary.ui.VocabularyHomeActivity;
import com.youdao.vocabulary.ui.adapter.VocabListAdapter;
import com.youdao.ysdk.network.NetworkErrorDispatcher;
import com.youdao.ysdk.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Swipe gestures, the no-network reload button and the query task all call back into this class;
 * the first two end in onPullDownRefresh.
 */
public class VocabListFragment extends DictBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        VocabQueryTask.VocabQueryTaskListener,NoNetworkWidget.OnNoNetworkWidgetCallback {

    /**
     * Passed through the arguments bundle; any value other than CREATE or COLLECT, RECENT
     * included, takes the default branch in setupViewByData.
     */
    public static final int DATA_TYPE_RECENT = 0x1;
    public static final int DATA_TYPE_CREATE = 0x2;
    public static final int DATA_TYPE_COLLECT = 0x3;

    /**
     * Bundle key for the layout manager's scroll state, read back in onViewStateRestored and
     * applied once by addData after data arrives.
     */
    private static final String RECYCLER_STATE = "recycler_state";

    private static final String DATA_TYPE_KEY = "data_type";
    private static final String USER_ID = "user_id";

    /**
     * These three lists are the same instances handed to the adapter in setupRecyclerView, so
     * setData and addData change them in place and never replace them.
     */
    private List<Vocabulary> mVocabData = new ArrayList<>();
    private List<Vocabulary> mRecommend = new ArrayList<>();
    private List<VocabAdv> mAds = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private VocabListAdapter mListAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mDataType;
    private View mCreateNothing;
    private View mCollectNothing;
    /**
     * Set when a query starts and cleared only by stopRefreshAnim; while it is true, both
     * pull-down and pull-up requests are ignored.
     */
    private boolean mIsRefreshing = false;
    /**
     * Set only once the views are bound, so setupViewByData does nothing before onCreateView and
     * setData then only fills the lists.
     */
    private boolean mHasInit = false;
    private TextView mNoCreateTextView;
    private TextView mNoCollectTextView;
    /**
     * Paging cursor sent with each query: 0 for a pull-down, otherwise the timestamp of the last
     * loaded item, so a pull-up asks for the page that follows it.
     */
    private long mTimestamp = 0;
    private String mUserId;
    private NestedScrollView mPlaceholder;
    private Parcelable mRecyclerState;

    /**
     * 网络错误窗口
     */
    private View mNotNetworkLayout;
    private NoNetworkWidget mNoNetworkWidget;

    // 查询任务
    private VocabQueryTask mQueryTask = null;

    // 是否在启动时下拉刷新
    private boolean mIsStartUpRefresh = true;

    // 是否加载网络失败，默认不是
    private boolean mIsQueryError = false;

    // 是否需要重新刷新
    private boolean mIsNeedRefresh = false;

    // 是否从重启状态恢复
    private boolean mIsFromRestore = false;

    /**
     * Kept as a field so the scroll listener can read visible positions without casting the
     * RecyclerView's manager.
     */
    private LinearLayoutManager mLinearLayoutManager;

    // 获取查询用户数据监听器
    private QueryUserFinishedListener mListener;

    /**
     * The host activity must implement this, or onAttach throws; it receives the list owner's info
     * from each successful query that carries it.
     */
    public interface QueryUserFinishedListener{
        void onQueryUserFinished(Vocabulary.User user);
    }

    /**
     * A null or empty userId is left out of the bundle, so onCreate falls back to the current
     * user's id.
     */
    public static VocabListFragment newInstance(int dataType, String userId) {
        VocabListFragment fragment = new VocabListFragment();
        Bundle args = new Bundle();
        args.putInt(DATA_TYPE_KEY, dataType);

        // 当传入的id为空的时候，参数忽略
        if (!TextUtils.isEmpty(userId)) {
            args.putString(USER_ID, userId);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checks the cast at attach time with a clear message instead of failing later when a
        // query result is delivered.
        if(!(activity instanceof QueryUserFinishedListener)){
            throw new RuntimeException(activity.toString() + " must implement QueryUserFinishedListener");
        }
        this.mListener = (QueryUserFinishedListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, getActivity() returns null, and onVocabListQueryFinish returns before it
        // reaches the listener.
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDataType = getArguments().getInt(DATA_TYPE_KEY);
            mUserId = getArguments().getString(USER_ID);
        }

        // 当ID没有提供的时候，设置成当前的用户id
        User user = User.getInstance();
        if (user != null) {
            // An id passed in arguments wins; the current user's id is taken without checking
            // login, and if there is no User instance the id stays null.
            mUserId = (mUserId == null) ? user.getUserid() : mUserId;
        }
        // Registered for the whole fragment lifetime, not just while resumed, so updates posted
        // while another screen is on top still mark this list stale.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vocab_list, container, false);

        mPlaceholder = (NestedScrollView) view.findViewById(R.id.vocab_list_placeholder);
        mCreateNothing = view.findViewById(R.id.vocab_nothing_create);
        mCollectNothing = view.findViewById(R.id.vocab_nothing_collect);
        mNoCreateTextView = (TextView) view.findViewById(R.id.tv_no_create);
        mNoCollectTextView = (TextView) view.findViewById(R.id.tv_no_collect);
        mNotNetworkLayout = view.findViewById(R.id.no_network_view_layout);
        mNoNetworkWidget = (NoNetworkWidget) view.findViewById(R.id.no_network_view);
        mNoNetworkWidget.setCallback(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.v6_red);

        mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recycler_view);
        setupRecyclerView(mRecyclerView);

        mHasInit = true;

        return view;
    }

    @Override
    protected void onInit() {

    }

    /**
     * Without saved state, either a network refresh starts or, if start-up refresh is disabled,
     * only the empty or filled layout is chosen. With saved state, the lists come from the local
     * cache instead of the network, and addData applies the saved scroll position if
     * mIsFromRestore is set by then.
     */
    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        // 第一次打开Fragment的时候触发下拉刷新
        if (savedInstanceState == null) {
            if (mIsStartUpRefresh) {
                onPullDownRefresh();
            } else {
                setupViewByData();
            }
        } else {
            loadLocalVocabList(getActivity());
        }
    }

    @Override
    protected void onInitControls() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(VocabUpdateEvent event){
        // Only records staleness; the reload waits for onResume so nothing is fetched while the
        // fragment is hidden.
        mIsNeedRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If start-up refresh is disabled, the flag stays set and no reload happens.
        if (mIsNeedRefresh && mIsStartUpRefresh) {
            onPullDownRefresh();
            mIsNeedRefresh = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存滑动的位置
        Parcelable recyclerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        outState.putParcelable(RECYCLER_STATE, recyclerState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // 恢复查看位置信息
            mRecyclerState = savedInstanceState.getParcelable(RECYCLER_STATE);
            mIsFromRestore = true;
        }
    }

    /**
     * Switches between the list and the placeholder. For an empty created or collected tab the
     * message is chosen by comparing the logged-in id with mUserId. For example, logged in as "A"
     * with mUserId "A" or empty shows the own-empty text; logged out with empty mUserId asks to
     * log in; logged in as "A" viewing "B" shows the other-user text.
     */
    private void setupViewByData() {
        if (!mHasInit) {
            return;
        }
        if (mVocabData == null || mVocabData.size() == 0) {
            Activity context = getActivity();

            mPlaceholder.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);

            String userId = null;
            User user = User.getInstance();
            if (user != null && user.isLogin()) {
                userId = user.getUserid();
            }

            switch (mDataType) {
                case DATA_TYPE_CREATE:
                    // showErrorView both reports the error flag and, when it is set, shows the
                    // no-network layout, so the empty-state views stay hidden after a failed
                    // pull-down.
                    if(!showErrorView()){    //如果是网络失败，则不显示空数据页面
                        mCollectNothing.setVisibility(View.GONE);
                        mNotNetworkLayout.setVisibility(View.GONE);
                        // 登录用户查看的是自己的词单
                        if (userId != null && (userId.equals(mUserId) || TextUtils.isEmpty(mUserId))) {
                            mNoCreateTextView.setText(R.string.no_vocab_list_create);
                        } else if (userId == null && TextUtils.isEmpty(mUserId)) {
                            mNoCreateTextView.setText(R.string.look_vocab_after_login);
                        } else {
                            mNoCreateTextView.setText(R.string.no_vocab_list_create_other);
                        }
                        mCreateNothing.setVisibility(View.VISIBLE);
                    }
                    break;
                case DATA_TYPE_COLLECT:
                    if(!showErrorView()) {
                        mCreateNothing.setVisibility(View.GONE);
                        mNotNetworkLayout.setVisibility(View.GONE);
                        if (userId != null && (userId.equals(mUserId) || TextUtils.isEmpty(mUserId))) {
                            mNoCollectTextView.setText(R.string.no_vocab_list_collect);
                        } else if (userId == null && TextUtils.isEmpty(mUserId)) {
                            mNoCollectTextView.setText(R.string.lookup_collection_afer_login);
                        } else {
                            mNoCollectTextView.setText(R.string.no_vocab_list_collect_other);
                        }
                        mCollectNothing.setVisibility(View.VISIBLE);
                    }
                    break;
                // The recent tab shows no empty message of its own; inside VocabularyHomeActivity
                // it asks the activity to show the welcome fragment instead, and elsewhere only
                // the placeholder appears.
                default:
                    mCollectNothing.setVisibility(View.GONE);
                    mCreateNothing.setVisibility(View.GONE);
                    mNotNetworkLayout.setVisibility(View.GONE);
                    if (context instanceof  VocabularyHomeActivity) {
                        ((VocabularyHomeActivity)context).showVocabWelcomeFragment();
                    }
                    break;
            }
        } else {
            mPlaceholder.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 显示错误页面
     */
    private boolean showErrorView(){
        // The flag is captured before the views change and returned unchanged, so callers branch
        // on the same value that decided the visibility.
        boolean b = mIsQueryError;
        if(mIsQueryError){
            mCreateNothing.setVisibility(View.GONE);
            mCollectNothing.setVisibility(View.GONE);
            mNotNetworkLayout.setVisibility(View.VISIBLE);
            mNoNetworkWidget.show();
        }
        return b;
    }

    public void setStartUpRefresh(boolean enable) {
        mIsStartUpRefresh = enable;
    }

    /**
     * Replaces rather than appends. With null or empty data the lists are only cleared, addData is
     * skipped, and the adapter is not told; the list is hidden by setupViewByData anyway.
     */
    public void setData(List<Vocabulary> data, List<Vocabulary> recommend, List<VocabAdv> ads) {
        // 停掉所有的动画
        stopRefreshAnim();

        // 清空所有数据
        mVocabData.clear();
        mRecommend.clear();
        mAds.clear();

        if (!Utils.isEmptyList(data)) {
            addData(data, recommend, ads);
        }
        setupViewByData();
    }

    /**
     * Appends one page. Recommendations and ads are ignored when data is empty. This method does
     * not change which view is visible, so a pull-up relies on the list already being shown.
     */
    public void addData(List<Vocabulary> data, List<Vocabulary> recommend, List<VocabAdv> ads) {
        stopRefreshAnim();
        if (!Utils.isEmptyList(data)) {
            mVocabData.addAll(data);
            if (!Utils.isEmptyList(recommend)) {
                mRecommend.addAll(recommend);
            }
            if (!Utils.isEmptyList(ads)) {
                mAds.addAll(ads);
            }
            if (mListAdapter != null) {
                mListAdapter.setData(mVocabData, mRecommend, mAds);
            }
            updateTimeStamp();

            // Applied only on the first non-empty load after a restore, so later pages do not jump
            // back to the saved position.
            if (mRecyclerState != null && mIsFromRestore) {
                // 恢复滑动位置
                mRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerState);
                mIsFromRestore = false;
            }
        }
    }

    /**
     * With three items whose last has timestamp T, the cursor becomes T and the next pull-up query
     * sends T.
     */
    private void updateTimeStamp() {
        if (mVocabData.size() == 0) {
            mTimestamp = 0;
        } else {
            mTimestamp = mVocabData.get(mVocabData.size() - 1).getTimestamp();
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // 根据布局创建LayoutManager
        mLinearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 items, a last visible index of 19 satisfies 19 >= 20 - 1 and starts a
                // pull-up, but only if dy > 0. This keeps upward scrolls and zero-distance layout
                // passes from loading more.
                int lastVisibleIndex = mLinearLayoutManager.findLastVisibleItemPosition();
                int totalNum = mLinearLayoutManager.getItemCount();
                if (lastVisibleIndex >= totalNum - 1 && dy > 0) {
                    if (!mIsRefreshing) {
                        onPullUpRefresh();
                    }
                }
            }
        });
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Given the fragment's own lists, so later in-place edits to mVocabData, mRecommend and
        // mAds reach the adapter.
        mListAdapter = new VocabListAdapter(this, mVocabData, mRecommend, mAds);
        recyclerView.setAdapter(mListAdapter);
    }

    @Override
    public void onRefresh() {
        onPullDownRefresh();
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * Releases the query guard as well as stopping both spinners; the null checks let it run
     * before the views exist.
     */
    public void stopRefreshAnim() {
        mIsRefreshing = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mListAdapter != null) {
            mListAdapter.setIsFooterLoading(false);
        }
    }

    public void setSwipeRefreshEnable(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void onVocabListQueryFinish(final VocabQuery vocabQuery,
                                       VocabQueryTask.RefreshType refreshType, Exception e) {
        // Clearing mQueryTask means the next queryVocab has no finished task to cancel.
        stopRefreshAnim();
        mQueryTask = null; //置空VocabQueryTask

        final Activity context = getActivity();
        // A result arriving after detach is dropped; the guard was already released above, so
        // later refreshes still work.
        if (context == null) {
            return;
        }

        if (e != null) {    //加载数据失败，取本地数据库
            // Only a failed pull-down switches to cached data and the error state. A failed
            // pull-up just stops the footer and keeps the items already shown.
            if(refreshType == VocabQueryTask.RefreshType.PULL_DOWN) {
                mIsQueryError = true;
                loadLocalVocabList(context);

                // A Gson syntax error means the response arrived but could not be parsed, so it is
                // reported as a server error. Other exceptions are sorted by the dispatcher into
                // connection, response and unexpected failures.
                if (e instanceof JsonSyntaxException) {
                    DictToast.show(context, R.string.server_error);
                } else {
                    NetworkErrorDispatcher.dispathAllException(e, new NetworkErrorDispatcher.OnErrorCallBack() {
                        @Override
                        public void onConnectError(IOException e) {
                            DictToast.show(context, R.string.network_error);
                        }

                        @Override
                        public void onResponseFailedError(NetworkException e) {
                            DictToast.show(context, R.string.server_error);
                        }

                        @Override
                        public void onUnexpectedError(Exception e) {
                            DictToast.show(context, R.string.ajax_unknown_error);
                        }
                    });
                }
            } else {
                stopRefreshAnim();
            }
            return;
        }
        // Cleared before setData so setupViewByData shows the normal empty messages rather than
        // the no-network view.
        mIsQueryError = false;

        // 设置用户信息
        if(vocabQuery != null && vocabQuery.getInfo() != null){
            mListener.onQueryUserFinished(vocabQuery.getInfo());
        }

        // The new page is shown first. The cache is then cleared, and the write runs only in the
        // clear callback, so the old and new lists never mix. Ads are not cached.
        if (refreshType == VocabQueryTask.RefreshType.PULL_DOWN) {
            if (vocabQuery != null && !Utils.isEmptyList(vocabQuery.getData())) {
                final List<Vocabulary> vocabularyList = vocabQuery.getData();
                final List<Vocabulary> recommend = vocabQuery.getRecommend();
                setData(vocabularyList, recommend,vocabQuery.getAdv());
                new ClearLocalVocabListTask(getActivity(), mDataType, mUserId, new ClearLocalVocabListTask.OnClearLocalVocabListListener() {
                    @Override
                    public void onClearLocalVocabList() {
                        new UpdateLocalVocabListTask(context, mDataType, mUserId, vocabularyList, recommend).execute();
                    }
                }).execute();
            } else {
                // An empty pull-down clears the cache and empties the screen only after the clear
                // completes.
                new ClearLocalVocabListTask(getActivity(), mDataType, mUserId, new ClearLocalVocabListTask.OnClearLocalVocabListListener() {
                    @Override
                    public void onClearLocalVocabList() {
                        // 清空界面信息
                        setData(null, null, null);
                    }
                }).execute();
            }
        } else if (refreshType == VocabQueryTask.RefreshType.PULL_UP) {
            if (vocabQuery != null && !Utils.isEmptyList(vocabQuery.getData())) {
                List<Vocabulary> vocabularyList = vocabQuery.getData();
                List<Vocabulary> recommend = vocabQuery.getRecommend();
                addData(vocabularyList, recommend,vocabQuery.getAdv());
                // Pages from a pull-up are added to the cache without clearing it, so the cache
                // grows with the list.
                new UpdateLocalVocabListTask(context, mDataType, mUserId, vocabularyList, recommend).execute();
            } else {
                // 停止刷新动画
                stopRefreshAnim();
            }
        }
    }

    /**
     * Cached lists carry no ads, so setData always gets null for them. For the recent tab, with 12
     * cached items and recommendSize 2, items 0–9 become data and 10–11 become recommendations.
     */
    private void loadLocalVocabList(Activity context) {
        new LoadLocalVocabListTask(context, mDataType, mUserId, new LoadLocalVocabListTask.OnLoadLocalVocabListListener() {
            @Override
            public void OnLoadLocalVocabList(List<Vocabulary> vocabularies, int recommendSize) {
                if (mDataType != DATA_TYPE_RECENT) {
                    setData(vocabularies,null,null);
                } else {
                    // 最近学习的tab，列表末尾的recommendSize个为推荐词单
                    List<Vocabulary> data = vocabularies.subList(0, vocabularies.size() - recommendSize);
                    List<Vocabulary> recommend = vocabularies.subList(vocabularies.size() - recommendSize, vocabularies.size());

                    setData(data,recommend,null);
                }
            }
        }).execute();
    }

    /**
     * Resets the cursor so the query starts from the first page; ignored while any query is still
     * running.
     */
    public void onPullDownRefresh() {
        if (!mIsRefreshing) {
            mTimestamp = 0;
            mIsRefreshing = true;
            queryVocab();
        }
    }

    /**
     * The id changes even when a refresh is already running. In that case the running query is
     * cancelled and a new one starts for the new id.
     */
    public void onPullDownRefresh(String userid){
        // With an unchanged id, including two nulls, a running refresh keeps the guard and this
        // call only stores the id.
        if (!TextUtils.equals(userid, mUserId)) {
            mIsRefreshing = false;
        }
        this.mUserId = userid;
        onPullDownRefresh();
    }

    private void onPullUpRefresh() {
        if (!mIsRefreshing) {
            // The footer spinner is shown before the query so the user sees the next page loading.
            mListAdapter.setIsFooterLoading(true);
            mIsRefreshing = true;
            queryVocab();
        }
    }

    /**
     * The data type, user id and cursor are passed in as they are now, so later changes do not
     * affect a task already created. A running task exists here only when
     * onPullDownRefresh(String) has released the guard.
     */
    private void queryVocab() {
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }

        mQueryTask = new VocabQueryTask(this, mDataType, mUserId, mTimestamp);
        mQueryTask.execute();
    }

    public String getDataSource() {
        // Only the recent tab reports "from_recent"; created and collected tabs both report
        // "from_mine".
        return mDataType == DATA_TYPE_RECENT ? "from_recent" : "from_mine";
    }

    @Override
    public void onReloadBtnClick() {
        onPullDownRefresh();
    }
}
