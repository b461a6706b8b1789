/*
 * Shows only the flagged words of one vocabulary book, which comes in the fragment arguments. It
 * switches between the word list, a not-logged-in prompt, a load-failure view and a no-flags view.
 * A load checks login first, then runs a background task that reads the book's local data and
 * keeps entries whose flag is 1. It reports the outcome to the host's VocabViewListener and posts
 * the flagged count on EventBus. Pull-to-refresh asks the flag sync manager to sync the book, and
 * stopRefreshAnim must be called to allow the next refresh. Adapter contents, display options and
 * scroll position are saved to the instance state and reapplied on restore without reloading.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.vocabulary.datacenter.VocabFlagSynManager;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.event.VocabFlagCountUpadateEvent;
import com.youdao.vocabulary.model.ViewWords;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.model.VocabularyData;
import com.youdao.vocabulary.ui.VocabularyListActivity;
import com.youdao.vocabulary.ui.adapter.VocabFlagAdapter;
import com.youdao.vocabulary.ui.adapter.VocabViewBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VocabFlagFragment extends DictBaseFragment implements
        NoNetworkWidget.OnNoNetworkWidgetCallback,
        VocabFlagAdapter.OnShowNoFlagViewListener,
        VocabViewBaseAdapter.LoginClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 从网络加载数据
     */
    public static final int SOURCE_FROM_NET = 1;
    /**
     * 从本地加载数据
     */
    public static final int SOURCE_FROM_LOCAL = 2;


    /**
     * Argument key under which newInstance stores the Vocabulary and onCreate reads it back.
     */
    private static final String INFO = "vocabulary";
    private static final String RECYCLER_STATE = "recycler_state";
    @ViewId(R.id.vocabulary_list)
    private RecyclerView mListView;
    @ViewId(R.id.no_network_view_layout)
    private View mParentFailView;
    @ViewId(R.id.fail_to_connect_web)
    private NoNetworkWidget mFailView;
    @ViewId(R.id.no_flag)
    private View mNoFlagView;
    @ViewId(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewId(R.id.list_root)
    private View mRoot;
    @ViewId(R.id.login_for_view_flag)
    private View mLoginParentView;
    @ViewId(R.id.login)
    private TextView mLoginTextView;

    private VocabFlagAdapter mAdapter;

    private VocabViewFragment.VocabViewListener mListener;

    private Vocabulary mCurrentVocabulary;

    /**
     * Set when onReadBundle receives saved state, and passed to the host through onHideFailView.
     * It is cleared when the restored bundle holds no list data and a fresh load is done instead.
     */
    private boolean mIsFromRestore;

    /**
     * Non-null while a local load is running. createLoadLocalDataTask then ignores further
     * requests until onPostExecute clears the field.
     */
    private LoadLocalFlagDataTask mLocalFlagDataTask;

    private Parcelable mRecyclerState;

    private LinearLayoutManager mLayoutManager;

    /**
     * Adapter position of the first visible row. The scroll listener keeps it current, restore
     * sets it from the saved bundle, and hideOrShowDefinition scrolls back to it.
     */
    private int mDisplayedposition = 0;

    /**
     * Blocks a second sync from starting while one is in progress. Only stopRefreshAnim clears it.
     */
    private boolean mIsRefreshing;

    /**
     * Request code used by login() and matched in onActivityResult to reload after the login
     * screen returns.
     */
    public static final int FLAG_REQUEST_LOGIN = 0x65;

    public static VocabFlagFragment newInstance(@NonNull Vocabulary vocabulary) {
        VocabFlagFragment fragment = new VocabFlagFragment();
        Bundle args = new Bundle();
        args.putSerializable(INFO, vocabulary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VocabViewFragment.VocabViewListener) {
            mListener = (VocabViewFragment.VocabViewListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement VocabViewListener");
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
            mCurrentVocabulary = (Vocabulary) getArguments().getSerializable(INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vocab_view_all, container, false);
    }

    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsFromRestore = true;
        }
    }

    private void loadVocabularyData() {
        // Does nothing while detached. A logged-out user gets the login prompt, and a logged-in
        // user gets a local load.
        if (getActivity() != null) {
            if (!User.getInstance().isLogin()) {
                showNotLoginView();
            } else {
                realLoadVocabData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mRecyclerState = mListView.getLayoutManager().onSaveInstanceState();
        outState.putParcelable(RECYCLER_STATE, mRecyclerState);
        // These casts require the adapter to return ArrayList instances. Any other List type would
        // throw a ClassCastException here.
        outState.putSerializable("data", (ArrayList<VocabularyData>) mAdapter.getData());
        outState.putSerializable("originData", (ArrayList<VocabularyData>) mAdapter.getOriginData());
        outState.putBoolean("isShow", mAdapter.isShowAllDefinition());
        outState.putInt("checkedPosition", mAdapter.getCheckedPosition());
        outState.putInt("display", mLayoutManager.findFirstVisibleItemPosition());
        outState.putInt("order", mAdapter.getOrder());
        outState.putString("id", mCurrentVocabulary.getName());

        // The offset is measured from the list's top padding. Example: first child top 48 and
        // padding 16 give 32, and restore scrolls that row to 32 px below the padding.
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
        outState.putInt("top", top);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // With non-empty saved data, the adapter is refilled directly and no load runs. Otherwise
        // the restore flag is dropped and a normal load starts.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<VocabularyData> data = (ArrayList<VocabularyData>) savedInstanceState.getSerializable("data");
            ArrayList<VocabularyData> originData = (ArrayList<VocabularyData>) savedInstanceState.getSerializable("originData");
            // When a key is missing, these defaults apply: no checked row (-1), definitions shown
            // (true), and a display position of 0.
            final int checkedPosition = savedInstanceState.getInt("checkedPosition", -1);
            boolean isShow = savedInstanceState.getBoolean("isShow", true);
            int order = savedInstanceState.getInt("order");
            String id = savedInstanceState.getString("id");
            mDisplayedposition = savedInstanceState.getInt("display", 0);
            final int top = savedInstanceState.getInt("top");

            if (data != null && data.size() > 0) {
                hideViewAllFailView();
                mListView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mAdapter.setData(data, originData, checkedPosition, isShow, order, id);
                // The scroll is posted with a delay instead of being run inline, so that it
                // happens after the data set just above has been handed to the list.
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutManager.scrollToPositionWithOffset(mDisplayedposition, top);
                    }
                }, 20);
            } else {
                mIsFromRestore = false;
                loadVocabularyData();
            }
        }
    }

    private void realLoadVocabData() {
        createLoadLocalDataTask();
    }

    private void createLoadLocalDataTask() {
        // Duplicate load requests, for example a reload tap and a login result close together,
        // start at most one task until the running one clears this field.
        if (mLocalFlagDataTask == null) {
            mLocalFlagDataTask = new LoadLocalFlagDataTask(mCurrentVocabulary);
            mLocalFlagDataTask.execute();
        }
    }

    @Override
    protected void onInitControls() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new VocabFlagAdapter(getActivity());
        mAdapter.setOnShowNoFlagViewListener(this);
        mAdapter.setLoginClickListener(this);
        mAdapter.setVocabId(mCurrentVocabulary.getName());
        mListView.setLayoutManager(mLayoutManager);
        mListView.setAdapter(mAdapter);

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps mDisplayedposition equal to the first visible row after every scroll, so that
            // toggling definitions can return to it.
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

        // The tips text is set first, and the login link is then appended after it as a clickable
        // span.
        String text = getActivity().getString(R.string.vocab_flag_login_tips);
        mLoginTextView.setText(Utils.toDBC(text));
        addClickSpanToLoginText(getActivity().getString(R.string.vocab_login_right_now));

        initListeners();
    }

    private void addClickSpanToLoginText(String loginText) {
        // The span covers the whole link text. A tap clears the highlight colour and starts
        // login(). LinkMovementMethod, set at the end, is what makes the span receive taps.
        SpannableString spannableString = new SpannableString(loginText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                avoidHintColor(widget);
                login();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the app's R1 colour without an underline or shadow, in place
                // of the default link style.
                ds.setColor(getActivity().getResources().getColor(R.color.R1));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            /**
             * 让ClickableSpan点击时的背景色为透明色，而非默认的灰色
             */
            private void avoidHintColor(View view) {
                if (view instanceof TextView) {
                    ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
                }
            }
        };
        /**
         * 设置单击事件
         */
        spannableString.setSpan(clickableSpan, 0, loginText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLoginTextView.append(spannableString);
        /**
         * 使ClickableSpan可以响应点击
         */
        mLoginTextView.setMovementMethod(LinkMovementMethod.getInstance());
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
        loadVocabularyData();
    }

    public void hideOrShowDefinition(boolean isShowDefinition) {
        // Applies the toggle and then returns to the remembered row. With more than 15 items the
        // scroll runs at once; with 15 or fewer it is posted 10 ms later.
        if (mAdapter != null) {
            mAdapter.setShowAllDefinition(isShowDefinition);
            if (mAdapter.getItemCount() > 15)
                mListView.scrollToPosition(mDisplayedposition);
            else {
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.scrollToPosition(mDisplayedposition);
                    }
                }, 10);
            }
        }
    }

    public boolean getDefinitionState() {
        // Returns false before the adapter exists, so the first setData call starts with
        // definitions hidden.
        return mAdapter != null && mAdapter.isShowAllDefinition();
    }

    private void showViewAllFailView() {
        // Hides every other state view and tells the host that a failure view is showing.
        mParentFailView.setVisibility(View.VISIBLE);
        mFailView.setVisibility(View.VISIBLE);
        mNoFlagView.setVisibility(View.GONE);
        mLoginParentView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        if (mListener != null) {
            mListener.onShowFailView();
        }
    }

    private void hideViewAllFailView() {
        // Only hides the failure and login views. Callers decide whether to show the list or the
        // no-flags view afterwards.
        mParentFailView.setVisibility(View.GONE);
        mFailView.setVisibility(View.GONE);
        mLoginParentView.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onHideFailView(mIsFromRestore);
        }
    }

    private void showNotLoginView() {
        mParentFailView.setVisibility(View.GONE);
        mLoginParentView.setVisibility(View.VISIBLE);
        mNoFlagView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        if (mListener != null) {
            mListener.onShowFailView();
        }
    }

    @Override
    public void showNoFlagView() {
        showNoFlags();
    }

    @Override
    public void login() {
        // 点击登录按钮统计
        Stats.doVocabularyStatistics("set_login", null, null);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        String loginTips = getString(R.string.vocabulary_login_tips);
        intent.putExtra("tip_text", loginTips);
        startActivityForResult(intent, FLAG_REQUEST_LOGIN);
    }

    private void showNoFlags() {
        // Also hides the bottom view of the host when the host is a VocabularyListActivity.
        showNoFlagView(true);
        if (getActivity() instanceof VocabularyListActivity) {
            ((VocabularyListActivity) getActivity()).showBottomView(false);
        }
    }

    @NonNull
    private List<VocabularyData> paserFlagData(List<VocabularyData> data) {
        List<VocabularyData> resultData = new ArrayList<>();
        int size = data.size();
        for (int i = 0; i < size; ++i) {
            if (data.get(i).getFlag() == 1) {
                resultData.add(data.get(i));
            }
        }

        return resultData;
    }

    public void setOrder(int order) {
        // Re-sorts through the adapter and returns to the top. With more than 15 items the scroll
        // runs at once; otherwise it is posted 20 ms later.
        if (mAdapter != null) {
            mAdapter.setOrder(order);
            if (mAdapter.getItemCount() > 15)
                mListView.scrollToPosition(0);
            else {
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.scrollToPosition(0);
                    }
                }, 20);
            }
        }
    }

    public int getOrder() {
        // Returns 2 as the order before the adapter exists. The first load passes this value to
        // setData.
        return mAdapter == null ? 2 : mAdapter.getOrder();
    }

    public void onReload() {
        loadVocabularyData();
    }

    public void showNoFlagView(boolean isShow) {
        // Passing false changes nothing; only true switches the screen to the no-flags view.
        if (isShow) {
            mFailView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mNoFlagView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Further pulls are ignored until stopRefreshAnim runs. When logged out, the spinner is
        // stopped at once and no sync starts.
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
        mIsRefreshing = false;
        // The null check lets the host call this before the views are bound.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setSwipeRefreshEnable(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled, and it reloads whatever the result code was.
        switch (requestCode) {
            case FLAG_REQUEST_LOGIN:
                // 登录页面返回后，加载数据
                loadVocabularyData();
                break;

            default:
                break;
        }
    }

    /**
     * Loads the book's word data off the UI thread, narrows it with getFlagViewWords for the
     * current user, and then updates the views and the host on the UI thread.
     */
    public class LoadLocalFlagDataTask extends UserTask<Void, Void, ViewWords> {
        private Vocabulary mVocabulary;

        public LoadLocalFlagDataTask(@NonNull Vocabulary vocabulary) {
            if (getActivity() == null) {
                return;
            }
            mVocabulary = vocabulary;
        }

        @Override
        public ViewWords doInBackground(Void... params) {
            // Returns null when the fragment is detached. onPostExecute treats that null as a
            // failed load if the fragment is attached again by then.
            if (getActivity() == null) return null;
            ViewWords viewWords = VocabularyDataManager.getInstance(getActivity()).getVocabData(mVocabulary.getName());
            return viewWords.getFlagViewWords(getActivity(), mVocabulary.getName(), User.getInstance().getUserid());
        }

        @Override
        public void onPostExecute(ViewWords viewWords) {
            if (getActivity() == null) return;
            // A null result, null data or empty data is reported to the host as a local failure
            // and shows the failure view.
            if (viewWords == null || viewWords.getData() == null || viewWords.getData().size() == 0) {
                if (mListener != null) {
                    mListener.onFailure(SOURCE_FROM_LOCAL, null);
                }
                showViewAllFailView();
            } else {
                hideViewAllFailView();
                // The book has data, but none of it may be flagged. Example: 5 words with no flags
                // give size 0, which posts a count event of 0, shows the no-flags view and calls
                // onSuccess with 5 and 0.
                List<VocabularyData> flagDatas = paserFlagData(viewWords.getData());
                int size = flagDatas.size();
                if (size == 0) {
                    mListView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    // eventbus送一次0
                    EventBus.getDefault().post(new VocabFlagCountUpadateEvent(0));// 更新标记单词个数
                    showNoFlags();
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    // eventbus送一次
                    EventBus.getDefault().post(new VocabFlagCountUpadateEvent(size));// 更新标记单词个数
                    // The current definition state and order are passed on, so a reload keeps the
                    // user's display choices.
                    mAdapter.setData(flagDatas, mCurrentVocabulary.getName(), getDefinitionState(),getOrder());
                }
                if (mListener != null) {
                    // No vocabulary is passed: the stored one is empty for a book in none of the
                    // user's lists, and the host keeps its own.
                    mListener.onSuccess(SOURCE_FROM_LOCAL, null, viewWords.getData().size(), size);
                }
            }
            // Clearing the field lets the next load request create a new task.
            mLocalFlagDataTask = null;
        }
    }
}
