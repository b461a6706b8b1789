/*
 * Shows the words of one vocabulary book in a RecyclerView, loading them from the network when it
 * is available and from the local store otherwise, and reports every outcome to the host activity
 * through VocabViewListener. A network load runs ViewVocabularyTask with this fragment as its
 * listener. A successful reply replaces the local copy in the background. A null reply or non-zero
 * code falls back to LoadLocalDataTask. An empty list clears the local data and notifier history
 * and leaves the screen. Rows, order, the definition toggle and the scroll position go into the
 * saved bundle and come back in onViewStateRestored, and mIsFromRestore stops onInitControls from
 * loading again. Pull-to-refresh starts a flag sync for a logged-in user, and the spinner stays
 * until stopRefreshAnim is called.
 */
package com.youdao.vocabulary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.vocabulary.datacenter.VocabFlagSynManager;
import com.youdao.vocabulary.datacenter.VocabNotifierHelper;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.model.ViewWords;
import com.youdao.vocabulary.model.VocabNotifierData;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.model.VocabularyData;
import com.youdao.vocabulary.tasks.ViewVocabularyTask;
import com.youdao.vocabulary.ui.adapter.VocabViewBaseAdapter;
import com.youdao.vocabulary.ui.adapter.VocabularyAdapter;

import java.util.ArrayList;
import java.util.List;

public class VocabViewFragment extends DictBaseFragment implements
        NoNetworkWidget.OnNoNetworkWidgetCallback, ViewVocabularyTask.ViewVocabularyTaskListener,
        View.OnClickListener, VocabViewBaseAdapter.LoginClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Callbacks the host activity must implement, or onAttach throws. The type argument is
     * SOURCE_FROM_NET or SOURCE_FROM_LOCAL, telling where the data came from.
     */
    public interface VocabViewListener {
        void onPreTask();

        void onSuccess(int type, Vocabulary vocab, int count, int hasSCount);

        void onFailure(int type, Exception reason);

        void onShowFailView();

        void onHideFailView(boolean isFromRestore);
    }

    /**
     * Origin tags passed as the type argument of VocabViewListener callbacks.
     */
    public static final int SOURCE_FROM_NET = 1;
    public static final int SOURCE_FROM_LOCAL = 2;

    private Vocabulary mCurrentVocabulary;
    private VocabularyAdapter mAdapter;
    private VocabViewListener mListener;
    private int mDataType;
    @ViewId(R.id.no_network_view_layout)
    private View mParentFailView;
    @ViewId(R.id.fail_to_connect_web)
    private NoNetworkWidget mFailView;
    @ViewId(R.id.list_root)
    private View mRoot;
    /**
     * mIsFromRestore is set when a saved bundle exists, so the fresh load in onInitControls is
     * skipped. mIsRefreshing stops a second pull from starting another sync until stopRefreshAnim
     * clears it.
     */
    private boolean mIsFromRestore, mIsRefreshing;
    private static final String INFO = "vocabulary";

    @ViewId(R.id.vocabulary_list)
    private RecyclerView mListView;
    private LinearLayoutManager mLayoutManager;
    /**
     * First visible adapter position. It is updated on every scroll and used to put the list back
     * after a definition toggle or a state restore.
     */
    private int mDisplayedposition = 0;
    @ViewId(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private static final String RECYCLER_STATE = "recycler_state";
    private Parcelable mRecyclerState;

    /**
     * Entry tag from the arguments. "from_recent" and "from_push" turn on notifier history saving,
     * and only "from_push" also clears that history when the book is gone.
     */
    private String mSource;

    private static final int REQUEST_LOGIN = 204;

    /**
     * The vocabulary and source are stored as arguments and read back in onCreate, so they survive
     * the fragment being recreated.
     */
    public static VocabViewFragment newInstance(@NonNull Vocabulary vocab, String source) {
        VocabViewFragment f = new VocabViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("vocabulary", vocab);
        args.putString("SOURCE", source);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VocabViewListener) {
            mListener = (VocabViewListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement VocabViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentVocabulary = (Vocabulary) getArguments().getSerializable(
                    "vocabulary");
            mSource = getArguments().getString("SOURCE");
        }
        // Keeps this fragment object, and so its fields, across configuration changes of the host
        // activity.
        setRetainInstance(true);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vocab_view_all, container,
                false);
    }

    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        // Only flags the restore here; the saved rows themselves are applied later, in
        // onViewStateRestored.
        if (savedInstanceState != null) {
            mIsFromRestore = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存listView的状态
        mRecyclerState = mListView.getLayoutManager().onSaveInstanceState();
        outState.putParcelable(RECYCLER_STATE, mRecyclerState);
        outState.putSerializable("data", (ArrayList) mAdapter.getData());
        outState.putSerializable("originData", (ArrayList) mAdapter.getOriginData());
        outState.putBoolean("isShow", mAdapter.isShowAllDefinition());
        outState.putInt("checkedPosition", mAdapter.getCheckedPosition());
        outState.putInt("display", mLayoutManager.findFirstVisibleItemPosition());
        outState.putInt("order", mAdapter.getOrder());
        outState.putString("id", mCurrentVocabulary.getName());
        //保存目前显示的第一条到listview顶部的距离
        final View v = mListView.getChildAt(0);
        outState.putInt("top", (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop()));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<VocabularyData> data = (ArrayList<VocabularyData>) savedInstanceState
                    .getSerializable("data");
            ArrayList<VocabularyData> originData = (ArrayList<VocabularyData>) savedInstanceState
                    .getSerializable("originData");

            // Defaults are -1 for no checked row and true for definitions shown.
            int checkedPosition = savedInstanceState.getInt("checkedPosition", -1);
            boolean isShow = savedInstanceState.getBoolean("isShow", true);
            int order = savedInstanceState.getInt("order");
            String id = savedInstanceState.getString("id");
            //获取到当前显示的position值
            mDisplayedposition = savedInstanceState.getInt("display", 0);
            final int top = savedInstanceState.getInt("top");
            // Without saved rows the restore flag is dropped and data is loaded as on a first
            // start.
            if (data == null || data.size() < 0) {
                mIsFromRestore = false;
                loadVocabularyData();
            } else {
                hideViewAllFailView();
                mAdapter.setData(data, originData, checkedPosition, isShow, order, id);
                // Posted with a 20 ms delay on the root view, so the first visible row and its
                // pixel offset are applied after this callback has returned.
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutManager.scrollToPositionWithOffset(mDisplayedposition, top);
                    }
                }, 20L);
            }
        }
    }

    /**
     * Picks the source by network availability: the web if connected, the local store if not. It
     * does nothing while no activity is attached.
     */
    private void loadVocabularyData() {
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadFromWeb();
            } else {
                createLoadLocalDataTask();
            }
        }
    }

    private void createLoadLocalDataTask() {
        // Allows only one local load at a time. The field is cleared in the task's onPostExecute.
        if (mLoadLocalDataTask == null) {
            mLoadLocalDataTask = new LoadLocalDataTask(mCurrentVocabulary,
                    mDataType);
            mLoadLocalDataTask.execute();
        }
    }

    private LoadLocalDataTask mLoadLocalDataTask;

    @Override
    protected void onInitControls() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new VocabularyAdapter(getActivity());
        mAdapter.setVocabId(mCurrentVocabulary.getName());
        mAdapter.setLoginClickListener(this);//设置登录点击回调
        mListView.setLayoutManager(mLayoutManager);
        mListView.setAdapter(mAdapter);
        //scroll的listener
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) mListView.getLayoutManager();
                mDisplayedposition = llm.findFirstVisibleItemPosition();
            }
        });
        initListeners();
        if (!mIsFromRestore) {
            loadVocabularyData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner only; mIsRefreshing keeps its value.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * The host is told before the request starts. Results return through this fragment's onSuccess
     * or onFailure, because the fragment registers itself as the task's listener.
     */
    private void loadFromWeb() {
        if (mListener != null) {
            mListener.onPreTask();
        }
        ViewVocabularyTask task = new ViewVocabularyTask(getActivity(),
                mCurrentVocabulary.getName());
        task.setOnViewVocabularyTaskListener(this);
        task.execute();
    }

    @Override
    protected void onInit() {
    }

    private void initListeners() {
        mFailView.setCallback(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.v6_red);
    }

    @Override
    public void onReloadBtnClick() {
        if (getActivity() != null
                && NetworkUtils.isNetworkAvailable(getActivity())) {
            loadFromWeb();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    /**
     * Toggles definitions and keeps the first visible row in place. With more than 15 items it
     * scrolls at once; with 15 or fewer it scrolls after a 10 ms post.
     */
    public void hideOrShowDefinition(boolean isShowDefinition) {
        if (mAdapter != null) {
            mAdapter.setShowAllDefinition(isShowDefinition);
            if (mAdapter.getItemCount() > 15) {
                mListView.scrollToPosition(mDisplayedposition);
            } else {
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.scrollToPosition(mDisplayedposition);
                    }
                }, 10L);
            }
        }
    }

    /**
     * False while the adapter has not been created yet.
     */
    public boolean getDefinitionState() {
        return mAdapter != null && mAdapter.isShowAllDefinition();
    }

    /**
     * There are three outcomes. Code 0 with a non-empty list is shown and cached. Code 0 with an
     * empty or null list is treated as the book being gone. A null reply or any non-zero code
     * falls back to the local store.
     */
    public void onSuccess(final ViewWords datas) {
        if (datas != null && datas.getCode() == 0) {
            final List<VocabularyData> tmpData = datas.getData();
            if (tmpData != null && tmpData.size() > 0) {
                hideViewAllFailView();
                mListView.setVisibility(View.VISIBLE);
                // The current definition state and order are passed in, so a reload keeps the
                // user's view settings.
                mAdapter.setData(tmpData, mCurrentVocabulary.getName(), getDefinitionState(), getOrder());
                Vocabulary tmpVocabulary = datas.getVocabulary();
                if (tmpVocabulary != null) {
                    mCurrentVocabulary = tmpVocabulary;
                }
                // Runs after mCurrentVocabulary may have been replaced by the server's copy, so
                // the history records that copy's name.
                saveHistoryData();
                // The local copy is cleared before it is rewritten, so words no longer on the
                // server do not linger in the cache.
                new UserTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        if (getActivity() != null) {
                            VocabularyDataManager.getInstance(getActivity()).clearVocabData(
                                    mCurrentVocabulary.getName());
                            VocabularyDataManager.getInstance(getActivity())
                                    .updateVocabData(tmpData,
                                            mCurrentVocabulary.getName());
                        }
                        return null;
                    }
                }.execute();

                if (mListener != null) {
                    // Reports the total word count and the number of words whose flag is 1.
                    mListener.onSuccess(SOURCE_FROM_NET, mCurrentVocabulary,
                            datas.getData().size(), coutMarkedWords(datas));
                }
            } else {
                // Shows a toast, reports failure with a null reason, then in the background
                // removes the user's notifier history and the local words. When the source is
                // from_push, removeHistoryData removes that history a second time. After that the
                // activity backs out.
                DictToast.show(getActivity(),
                        getString(R.string.vocab_detete_by_user_tips));
                if (mListener != null) {
                    mListener.onFailure(SOURCE_FROM_NET, null);
                }
                new UserTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        VocabNotifierHelper.getInstance().removeHistoryDataByUserId(getActivity(), User.getInstance().getUserid());
                        VocabularyDataManager.getInstance(getActivity())
                                .clearVocabData(mCurrentVocabulary.getName());
                        removeHistoryData();
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                }.execute();
            }
        } else {
            createLoadLocalDataTask();
        }
    }

    /**
     * Counts rows whose flag is 1, and returns 0 for a null or empty list. For example, flags 1,
     * 0, 1 give 2.
     */
    private int coutMarkedWords(ViewWords viewWords) {
        int count = 0;

        if (viewWords == null || viewWords.getData() == null
                || viewWords.getData().size() == 0) {
            return count;
        }

        for (int i = 0; i < viewWords.getData().size(); i++) {
            if (viewWords.getData().get(i).getFlag() == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Saves only for the recent and push sources, with a non-empty user id and an attached
     * activity. It stores the book name with the current time and 0, then starts the review notify
     * service.
     */
    private void saveHistoryData() {
        String userId = User.getInstance().getUserid();
        if (isNeedToSaveToNotifierHistory() && !TextUtils.isEmpty(userId) && getActivity() != null) {
            VocabNotifierData data = new VocabNotifierData(mCurrentVocabulary.getName(), System.currentTimeMillis(), 0);
            VocabNotifierHelper.getInstance().saveHistoryDataByUserId(getActivity(), userId, data.toJson());
            DictReviewTaskNotifyService.startVocabService(getActivity());
        }
    }

    private void removeHistoryData() {
        String userId = User.getInstance().getUserid();
        if (TextUtils.equals("from_push", mSource)) {
            VocabNotifierHelper.getInstance().removeHistoryDataByUserId(getActivity(), userId);
        }
    }

    private boolean isNeedToSaveToNotifierHistory() {
        return TextUtils.equals("from_recent", mSource) ||
                TextUtils.equals("from_push", mSource);
    }

    /**
     * Background read of the cached words, which are passed through getFlagViewWords with the
     * current user id. The post step shows either the rows or the fail view and reports the result
     * to the host.
     */
    public class LoadLocalDataTask extends UserTask<Void, Void, ViewWords> {

        private Vocabulary mVocabulary;
        int mDataType;

        public LoadLocalDataTask(@NonNull Vocabulary vocabulary, int dataType) {
            // If no activity is attached when the task is built, both fields keep their defaults.
            if (getActivity() != null) {
                mVocabulary = vocabulary;
                mDataType = dataType;
            }
        }

        @Override
        public ViewWords doInBackground(Void... params) {
            ViewWords viewWords = null;
            if (getActivity() != null) {
                viewWords = VocabularyDataManager.getInstance(getActivity())
                        .getVocabData(mVocabulary.getName());
                if (viewWords != null) {
                    viewWords.getFlagViewWords(getActivity(), mVocabulary.getName(), User.getInstance().getUserid());
                }
            }
            return viewWords;
        }

        @Override
        public void onPostExecute(ViewWords viewWords) {
            if (getActivity() != null) {
                if (viewWords != null && viewWords.getData() != null
                        && viewWords.getData().size() != 0) {
                    hideViewAllFailView();
                    // The rows are labelled with mCurrentVocabulary's name, while the host
                    // callback receives the vocabulary read from the store.
                    mAdapter.setData(viewWords.getData(), mCurrentVocabulary.getName(), getDefinitionState(), getOrder());
                    saveHistoryData();
                    if (mListener != null) {
                        mListener.onSuccess(SOURCE_FROM_LOCAL,
                                viewWords.getVocabulary(), viewWords.getData().size(),
                                coutMarkedWords(viewWords));
                    }
                } else {
                    if (mListener != null) {
                        mListener.onFailure(SOURCE_FROM_LOCAL, null);
                    }
                    showViewAllFailView();
                }
                // Cleared only while an activity is attached; clearing it is what lets
                // createLoadLocalDataTask start a later load.
                mLoadLocalDataTask = null;
            }
        }

    }

    /**
     * Every network failure falls back to the local store, whatever the reason.
     */
    public void onFailure(Exception reason) {
        createLoadLocalDataTask();
    }

    /**
     * The swipe layout, which holds the list, is hidden while the fail view is shown.
     */
    private void showViewAllFailView() {
        mParentFailView.setVisibility(View.VISIBLE);
        mFailView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onShowFailView();
        }
    }

    private void hideViewAllFailView() {
        mParentFailView.setVisibility(View.GONE);
        mFailView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        if (mListener != null) {
            // Passes the restore flag, so the host can tell a restore apart from a fresh load.
            mListener.onHideFailView(mIsFromRestore);
        }
    }
    @Override
    public void login() {
        Stats.doVocabularyStatistics("set_login", null, null);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        String tips = getString(R.string.vocabulary_login_tips);
        intent.putExtra("tip_text", tips);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Changing the order resets the list to the top. It uses the same 15-item threshold as
     * hideOrShowDefinition: immediate above it, a 20 ms post at or below it.
     */
    public void setOrder(int order) {
        if (mAdapter != null) {
            mAdapter.setOrder(order);
            if (mAdapter.getItemCount() > 15) {
                mListView.scrollToPosition(0);
            } else {
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.scrollToPosition(0);
                    }
                }, 20L);
            }
        }
    }

    public int getOrder() {
        // Falls back to order 2 while the adapter has not been created.
        return mAdapter == null ? 2 : mAdapter.getOrder();
    }

    /**
     * Public entry point that chooses between the network and the local store, like the first
     * load.
     */
    public void onReload() {
        loadVocabularyData();
    }

    @Override
    public void onRefresh() {
        // For a logged-in user the flag sync for this book starts, and the spinner stays until
        // stopRefreshAnim. For a logged-out user the spinner stops at once.
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            if (User.getInstance().isLogin()) {
                VocabFlagSynManager.getInstance(getActivity()).startSynFlagTask(mCurrentVocabulary.getName());
            } else {
                stopRefreshAnim();
            }
        }

    }

    public void stopRefreshAnim() {
        // The flag is reset only if the layout exists, so a call before the views are bound leaves
        // mIsRefreshing unchanged.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mIsRefreshing = false;
        }
    }
    public void setSwipeRefreshEnable(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }
}
