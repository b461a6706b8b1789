/*
 * Drives a vocabulary search screen. With blank input it shows a suggestion pane: saved query
 * history plus a grid of hot searches fetched by HotSearchTask. A submitted query is added to
 * history and fetched page by page by SearchTask. Its outcome picks which pane is visible:
 * suggestions, result list, not-found or no-network. mLastQuery, mStartId (offset of the next
 * page), mData (accumulated results) and mSearchTask (non-null while a search is pending) are
 * shared between the activity and SearchTask. History is written out on each pause, and pending
 * fetches are cancelled on destroy.
 */
package com.youdao.vocabulary.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.activity.LoadMoreView;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.history.QueryVocabularyHistory;
import com.youdao.dict.model.VocabularyHistoryElement;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.dict.widget.NoScrollGridView;
import com.youdao.dict.widget.NoScrollListView;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.tasks.HotSearchTask;
import com.youdao.vocabulary.ui.adapter.QueryGridViewAdapter;
import com.youdao.vocabulary.ui.adapter.SearchResultAdapter;
import com.youdao.vocabulary.ui.adapter.VocabularyHistoryAdapter;
import com.youdao.ysdk.network.NetworkErrorDispatcher;
import com.youdao.ysdk.network.NetworkException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VocabularyQueryActivity extends DictToolBarActivity implements NoNetworkWidget.OnNoNetworkWidgetCallback, DictQueryInputView.OnQueryChangedListener, DictQueryInputView.OnQueryRequestedListener, VocabularyHistoryAdapter.RemoveItemListener, AdapterView.OnItemClickListener, HotSearchTask.HotSearchTaskListener, LoadMoreView.OnLoadMoreClickListener, View.OnClickListener {

    /**
     * Intent extra keys; QUERY is also the key for the input text in saved instance state.
     */
    public static final String QUERY = "query";
    public static final String SOURCE = "source";

    @ViewId(R.id.vocabulary_suggest_history)
    private NoScrollListView mDropList;
    @ViewId(R.id.vocabulary_suggest_hot)
    private NoScrollGridView mDropGrid;
    @ViewId(R.id.hot_divider)
    private View mHotDivider;
    @ViewId(R.id.list_header)
    private TextView mListHeader;
    @ViewId(R.id.grid_header)
    private TextView mGridHeader;
    @ViewId(R.id.search_input_box)
    private DictQueryInputView mInputView;
    @ViewId(R.id.fail_to_connect_web)
    private NoNetworkWidget mFailView;
    @ViewId(R.id.not_found)
    private View mNotFound;
    @ViewId(R.id.vocabulary_search_result_list)
    private PullToRefreshListView mResultListView;
    @ViewId(R.id.parent_scrollView)
    private ScrollView mParentScrollView;
    @ViewId(R.id.search_parent)
    private LinearLayout mParent;
    @ViewId(R.id.clear_search_icon)
    private View mImageClearHistory;
    @ViewId(R.id.search_tv)
    private TextView mSearchView;

    private QueryGridViewAdapter mGridAdapter;
    private VocabularyHistoryAdapter mHistoryAdapter;
    private SearchResultAdapter mResultAdapter;
    /**
     * Last query sent to the network, or the starting query from the intent; set back to null when
     * the input is cleared or a blank query is submitted.
     */
    private String mLastQuery = null;
    /**
     * Non-null while a search is pending; createSearchTask starts nothing until it is nulled
     * again.
     */
    private SearchTask mSearchTask;
    private HotSearchTask mHotSearchTask;
    private SaveHistoryTask mSaveHistoryTask;
    private LoadMoreView mFooter;
    /**
     * Offset passed to the next SearchTask: 0 for a new query, then advanced by each page's result
     * count.
     */
    private long mStartId = 0;
    /**
     * Hot search words; set only from a non-empty successful fetch, so non-null means at least one
     * word is loaded.
     */
    private List<String> mGridData;
    private List<Vocabulary> mData;
    //是从热门搜索进入
    boolean isFromhot = false;
    /**
     * Set when the intent's query is searched at startup, so the offline failure page still
     * appears even though the query equals mLastQuery.
     */
    private boolean isFistTime = false;
    /**
     * Statistics source tag; replaced with "from_search" after each recorded search stat.
     */
    private String mSource;

    /**
     * An empty query is left out of the intent, so the activity opens on the suggestion pane; the
     * source is always put.
     */
    public static void startSearchActivity(@NonNull Context activity, String query, @NonNull String source) {
        Intent intent = new Intent(activity, VocabularyQueryActivity.class);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra(QUERY, query);
        }
        intent.putExtra(SOURCE, source);
        activity.startActivity(intent);
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // A missing or empty source becomes "", so statistics never receive null; a non-empty
        // query marks the start as coming from hot searches.
        if (getIntent() != null) {
            mLastQuery = getIntent().getStringExtra(QUERY);
            mSource = getIntent().getStringExtra(SOURCE);
            if (TextUtils.isEmpty(mSource)) {
                mSource = "";
            }
            if (!TextUtils.isEmpty(mLastQuery)) {
                isFromhot = true;
            }
            Stats.doShowStatistics("set_search", null, null);
        }
    }

    @Override
    protected void onInitControls() {
        // The hot grid stays hidden until a hot search succeeds, and the result footer stays
        // hidden until showResult first runs.
        mParentScrollView.setVisibility(View.VISIBLE);
        mHistoryAdapter = new VocabularyHistoryAdapter(this);
        mDropList.setAdapter(mHistoryAdapter);

        mGridAdapter = new QueryGridViewAdapter(this);
        mDropGrid.setAdapter(mGridAdapter);
        hideGridView();
        mResultAdapter = new SearchResultAdapter(this);
        mResultListView.setAdapter(mResultAdapter);
        mResultListView.setVisibility(View.GONE);
        mFooter = new LoadMoreView(this);
        mFooter.setVisibility(View.GONE);
        mFooter.setMoreViewText(getString(R.string.vocabulary_load_more));
        mFooter.setLoadingViewText(getString(R.string.vocabulary_loading_text));
        // The footer goes on the inner ListView wrapped by the pull-to-refresh view.
        mResultListView.getRefreshableView().addFooterView(mFooter);
        initListeners();
    }

    @Override
    protected void onInit() {
        // History is loaded before doSearch so the suggestion list has entries to show.
        mData = new ArrayList<>();
        QueryVocabularyHistory.getInstance().loadHistory();
        doSearch();
    }

    /**
     * With a starting query, the suggestion pane is hidden and the query is submitted as if the
     * user had requested it. Otherwise history is shown and hot searches are fetched.
     */
    private void doSearch() {
        if (!TextUtils.isEmpty(mLastQuery)) {
            mParentScrollView.setVisibility(View.GONE);
            mInputView.setQuery(mLastQuery);
            isFistTime = true;
            onQueryRequested(mLastQuery);
        } else {
            mParentScrollView.setVisibility(View.VISIBLE);
            upDateSuggestListView();
            searchHot();
        }
    }

    /**
     * Prevents overlapping hot fetches; the success and failure callbacks null mHotSearchTask so a
     * later call can fetch again.
     */
    private void searchHot() {
        if (mHotSearchTask == null) {
            mHotSearchTask = new HotSearchTask(this);
            mHotSearchTask.execute();
        }
    }

    private void initListeners() {
        mInputView.setOnQueryChangedListener(this);
        mInputView.setOnQueryRequestedListener(this);
        mHistoryAdapter.setOnRemoveItemListener(this);
        mDropList.setOnItemClickListener(this);
        mDropGrid.setOnItemClickListener(this);
        mFooter.setOnLoadMoreClickListener(this);
        mResultListView.setOnItemClickListener(this);
        // Reaching the last row loads the next page, the same as tapping the load-more footer.
        mResultListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMoreData();
            }
        });
        //无网时点击重试的操作
        mFailView.setCallback(this);

        mImageClearHistory.setOnClickListener(this);
        // The keyboard is raised only when the activity opened without a query, and it is posted
        // 100 ms later rather than shown at once.
        if (!isFromhot) {
            //首次进入该页面要弹出软键盘,并获得焦点
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputView.requestFocus();
                    showSoftKeyBoard();
                }
            }, 100);
        }
        mSearchView.setOnClickListener(this);
    }

    /**
     * Refreshes the history adapter from the shared history instance; the header is shown only
     * when there are entries.
     */
    private void upDateSuggestListView() {
        mHistoryAdapter.UpdateData(QueryVocabularyHistory.getInstance());
        if (mHistoryAdapter.getCount() > 0) {
            showHistoryListHeader();
        } else {
            HideHistoryListHeader();
        }
    }

    private void showHistoryListHeader() {
        // The divider sits between history and hot words, so it appears only when both sections
        // have content.
        if (mGridData != null && mGridData.size() > 0) {
            mHotDivider.setVisibility(View.VISIBLE);
        }
        mListHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, a "fail" stat is recorded, mLastQuery is left unchanged, and the failure page
     * appears only for a different query or the first startup search. Resubmitting the same query
     * offline leaves the screen as it is. Online, paging restarts at 0; old results are cleared
     * later, in doSearchStats, when the first page arrives.
     */
    private void query(@NonNull String query) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Stats.doVocabularyStatistics("set_search", query, "fail", mSource);
            mSource = "from_search";
            if (!TextUtils.equals(query, mLastQuery) || isFistTime) {
                isFistTime = false;
                showFail();
            }
        } else {
            isFistTime = false;
            mStartId = 0;
            mLastQuery = query;
            showLoadingView();
            createSearchTask(query);
        }
    }

    /**
     * Uses the current mStartId as the offset. For example, after a first page of 20 results,
     * mStartId is 20 and the next call requests from 20. A call made while a search is pending is
     * ignored.
     */
    private void createSearchTask(String query) {
        if (mSearchTask == null) {
            mSearchTask = new SearchTask(this, query, mStartId);
            mSearchTask.execute();
        }
    }

    @Override
    public void onReloadBtnClick() {
        if (mInputView != null) {
            onQueryRequested(mInputView.getText());
        }
    }

    @Override
    public void onHotSearchSuccess(List<String> datas) {
        if (datas != null && datas.size() > 0) {
            showGridView();
            mGridData = datas;
            mGridAdapter.setData(datas);
        } else {
            hideGridView();
        }
        mHotSearchTask = null;
    }

    @Override
    public void onHotSearchFailure(Exception e) {
        hideGridView();
        mHotSearchTask = null;
        //没有历史记录可显示时显示失败页
        if (mGridAdapter == null || mHistoryAdapter.getCount() == 0) {
            showFail();
        }
    }

    private void hideGridView() {
        mHotDivider.setVisibility(View.GONE);
        mDropGrid.setVisibility(View.GONE);
        mGridHeader.setVisibility(View.GONE);
    }

    private void showGridView() {
        if (mHistoryAdapter != null && mHistoryAdapter.getCount() > 0) {
            mHotDivider.setVisibility(View.VISIBLE);
        }
        mDropGrid.setVisibility(View.VISIBLE);
        mGridHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Resets paging and accumulated results. Nulling mSearchTask lets createSearchTask accept a
     * new search afterwards.
     */
    private void showFail() {
        mStartId = 0;
        mData.clear();
        mNotFound.setVisibility(View.GONE);
        mParentScrollView.setVisibility(View.GONE);
        mResultListView.setVisibility(View.GONE);
        mFailView.setVisibility(View.VISIBLE);
        mSearchTask = null;
    }

    /**
     * The footer becomes visible here, and nothing in this class hides it again. SearchTask uses
     * its visibility to tell whether results have already been shown.
     */
    private void showResult() {
        mNotFound.setVisibility(View.GONE);
        mFailView.setVisibility(View.GONE);
        mFooter.setVisibility(View.VISIBLE);
        mParentScrollView.setVisibility(View.GONE);
        mResultListView.setVisibility(View.VISIBLE);
    }

    /**
     * The message embeds mLastQuery in quotes, in a colour different from the surrounding text.
     */
    private void showNoFound() {
        mParentScrollView.setVisibility(View.GONE);
        mResultListView.setVisibility(View.GONE);
        mFailView.setVisibility(View.GONE);
        mNotFound.setVisibility(View.VISIBLE);
        TextView tv = (TextView) mNotFound.findViewById(R.id.not_found_text);
        // mLastQuery is inserted into HTML unescaped, so markup characters in the query are
        // rendered as HTML.
        tv.setText(Html.fromHtml(String.format("<font color=\"#999999\">没有找到与</font><font color=\"#f03744\">\"%s\"</font><font color=\"#999999\">相关的词单</font>", mLastQuery)));
    }

    private void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(this, mInputView);
    }

    private void showSoftKeyBoard() {
        KeyboardUtils.showSoftKeyBoard(this, mInputView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocabulary_query;
    }

    /**
     * History is written in the background on every pause; if the previous save is still running,
     * no second save starts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mSaveHistoryTask == null) {
            mSaveHistoryTask = new SaveHistoryTask();
            mSaveHistoryTask.execute();
        }
    }

    /**
     * The search button submits the input text the same way as the keyboard's search action; the
     * clear icon empties the input.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tv:
                if (mInputView != null) {
                    onQueryRequested(mInputView.getText());
                }
                break;
            case R.id.clear_search_icon:
                clearSearchText();
                break;
        }
    }

    /**
     * Nulling mLastQuery makes a later offline submission of the same text count as a new query in
     * query(), so the failure page appears.
     */
    private void clearSearchText() {
        mInputView.setQuery("");
        mInputView.requestFocus();
        showSoftKeyBoard();
        mLastQuery = null;
        mFailView.setVisibility(View.GONE);
    }

    private void cancelHotSearchTask() {
        if (mHotSearchTask != null) {
            mHotSearchTask.cancel(true);
            mHotSearchTask = null;
        }
    }

    private void cancelSearchTask() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    /**
     * Whitespace-only input counts as empty. It returns to the suggestion pane, retries hot words
     * if none are loaded, hides the clear icon and disables the search button.
     */
    @Override
    public void onQueryChanged(CharSequence query) {
        if (query.toString().trim().length() == 0) {
            showHistoryList();
            reloadHotData();
            mImageClearHistory.setVisibility(View.GONE);
            setQueryViewEnable(false);
        } else {
            mImageClearHistory.setVisibility(View.VISIBLE);
            setQueryViewEnable(true);
        }
    }

    /**
     * The colour resource W2 marks the disabled state and W1 the enabled state.
     */
    private void setQueryViewEnable(boolean enable) {
        mSearchView.setEnabled(enable);
        if (!enable) {
            mSearchView.setTextColor(getResources().getColor(R.color.W2));
        } else {
            mSearchView.setTextColor(getResources().getColor(R.color.W1));
        }
    }

    private void reloadHotData() {
        if (mGridData == null || mGridData.size() == 0) {
            searchHot();
        }
    }

    /**
     * Any pending search is cancelled and its loading view hidden before the suggestion pane is
     * shown.
     */
    private void showHistoryList() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
            hideLoadingView();
        }
        mFailView.setVisibility(View.GONE);
        mResultListView.setVisibility(View.GONE);
        mParentScrollView.setVisibility(View.VISIBLE);
        mNotFound.setVisibility(View.GONE);
        upDateSuggestListView();
    }

    /**
     * A blank query returns to the suggestions. Otherwise the keyboard is hidden and the trimmed
     * text is both added to history and searched.
     */
    @Override
    public void onQueryRequested(CharSequence query) {
        String trimString = query.toString().trim();
        if (TextUtils.isEmpty(trimString)) {
            mLastQuery = null;
            showHistoryList();
            reloadHotData();
        } else {
            hideSoftKeyboard();
            VocabularyHistoryElement element = new VocabularyHistoryElement(query.toString().trim());
            QueryVocabularyHistory.getInstance().addHistory(element);
            query(trimString);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the clicked view's type: the hot grid, the history list, or otherwise the
        // result list. Each of the first two sets its own stats source before submitting.
        if (parent instanceof NoScrollGridView) {
            String queryString = mGridAdapter.getItem(position);
            mInputView.setQuery(queryString);
            mSource = "from_hot";
            onQueryRequested(queryString);
        } else if (parent instanceof NoScrollListView) {
            String queryString = mHistoryAdapter.getItem(position).name;
            mInputView.setQuery(queryString);
            mSource = "from_history";
            onQueryRequested(queryString);
        } else {
            // The row position is reduced by one before indexing the adapter; a result is opened
            // only when the adapter returns a non-null item.
            Vocabulary vocabulary = mResultAdapter.getItem(position - 1);
            if (vocabulary != null) {
                VocabularyListActivity.startVocabularyListActivity(this, vocabulary, "from_search");
            }
        }
    }

    /**
     * Hides the grid and refreshes history. With no history and no hot words left, the failure
     * page replaces the suggestions. The grid is re-shown 50 ms later by mRunnable.
     */
    @Override
    public void onRemoveItem() {
        hideGridView();
        mHistoryAdapter.UpdateData(QueryVocabularyHistory.getInstance());
        if (mHistoryAdapter.getCount() > 0) {
            showHistoryListHeader();
        } else {
            HideHistoryListHeader();
            if (mGridData == null || mGridData.size() == 0) {
                showFail();
            }

        }

        //稍后刷新布局并重新显示热门搜索
        mParentScrollView.postDelayed(mRunnable, 50);
    }

    /**
     * Invalidates the parent layout, then re-shows the grid only if hot words have been loaded.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mParent.invalidate();
            if (mGridData != null) {
                showGridView();
            }
        }
    };

    private void HideHistoryListHeader() {
        mListHeader.setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onQueryRequested(savedInstanceState.getString(QUERY));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The input text is stored under the same QUERY key that onRestoreInstanceState reads.
        if (mInputView != null && mInputView.getText() != null) {
            outState.putString(QUERY, mInputView.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMoreClick(View v) {
        loadMoreData();
    }

    /**
     * Offline, only the footer shows failure and the current results stay. Online, the next page
     * for mLastQuery is requested from mStartId; this does nothing if a search is already pending.
     */
    private void loadMoreData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mFooter.showFailedFooter();
        } else {
            mFooter.showLoading();
            createSearchTask(mLastQuery);
        }
    }

    //查询词汇（分页）
    public static class SearchTask extends UserTask<String, Void, List<Vocabulary>> {

        private NetworkTasks.VocabularySearchTask task;
        private WeakReference<VocabularyQueryActivity> reference;
        private Exception exception;
        /**
         * Kept for the statistics recorded in onPostExecute.
         */
        String query;

        public SearchTask(VocabularyQueryActivity activity, String query, long start) {
            this.query = query;
            task = new NetworkTasks.VocabularySearchTask(query, start);
            reference = new WeakReference<VocabularyQueryActivity>(activity);
        }

        /**
         * Returns null for a blank response, the parsed list when "code" is 0 and "data" is
         * non-empty, and an empty list otherwise. Any exception is stored in exception, and the
         * empty list is returned.
         */
        @Override
        public List<Vocabulary> doInBackground(String... params) {
            List<Vocabulary> result = new ArrayList<>();
            try {
                String response = task.execute();
                if (response == null || TextUtils.isEmpty(response.trim())) {
                    return null;
                }
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                if (jsonObject.has("code")) {
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonArray array = jsonObject.get("data").getAsJsonArray();
                        if (array != null && array.size() > 0) {
                            Type listType = new TypeToken<ArrayList<Vocabulary>>() {
                            }.getType();
                            return new Gson().fromJson(array, listType);
                        }
                    }
                }

            } catch (Exception e) {
                exception = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(List<Vocabulary> datas) {
            final VocabularyQueryActivity activity = reference.get();
            if (activity != null) {
                activity.hideSoftKeyboard();
                // The offset is captured before it is advanced, so preId == 0 identifies the first
                // page of a query.
                long preId = activity.mStartId;
                if (exception != null) {
                    try {
                        // Shows a toast matching the error type: connection, server response or
                        // unexpected. Failures inside the dispatch itself are swallowed.
                        NetworkErrorDispatcher.dispathAllException(exception, new NetworkErrorDispatcher.OnErrorCallBack() {
                            @Override
                            public void onConnectError(IOException e) {
                                DictToast.show(activity, R.string.network_error);
                            }

                            @Override
                            public void onResponseFailedError(NetworkException e) {
                                DictToast.show(activity, R.string.server_error);
                            }

                            @Override
                            public void onUnexpectedError(Exception e) {
                                DictToast.show(activity, R.string.ajax_unknown_error);
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    // A visible footer means results were already displayed. Those results stay,
                    // with a failed footer; otherwise the full failure page is shown.
                    if (activity.mFooter.getVisibility() == View.VISIBLE) {
                        activity.showResult();
                        activity.mFooter.showFailedFooter();
                        activity.mResultAdapter.notifyDataSetChanged();
                    } else {
                        activity.showFail();
                    }
                    activity.mSearchTask = null;
                    //统计
                    doSearchStats(preId, query, "fail");
                } else {
                    // The stat type is "true" when the page had results and "false" otherwise. On
                    // the first page, doSearchStats also clears mData, so it must run before the
                    // new results are appended.
                    int count = datas == null ? 0 : datas.size();
                    boolean type = count > 0 ? true : false;
                    //统计
                    doSearchStats(preId, query, type + "");
                    if (datas != null && count > 0) {
                        // Example: a first page of 15 results sets mStartId to 15, and a second
                        // page of 15 sets it to 30. Entries already in mData, compared with
                        // equals, are skipped.
                        activity.mStartId = preId + count;
                        activity.showResult();
                        activity.mFooter.showLoadMoreFooter();
                        for (Vocabulary data : datas) {
                            if (!activity.mData.contains(data)) {
                                activity.mData.add(data);
                            }
                        }
                        activity.mResultAdapter.setData(activity.mData);
                        if (preId == 0) {
                            // 第一次查询时要跳转到顶部
                            activity.mResultListView.getRefreshableView().setSelection(0);
                        }
                    } else {
                        // An empty page with nothing accumulated shows the not-found view. With
                        // earlier pages present, they stay and the footer reports no more data.
                        if (activity.mData == null || activity.mData.size() == 0) {
                            activity.showNoFound();
                        } else {
                            activity.showResult();
                            activity.mFooter.showNoMoreData();
                            activity.mResultAdapter.notifyDataSetChanged();
                        }
                    }
                    activity.mSearchTask = null;
                }
            }
        }


        //统计 1.在查询结果显示后统计 2.直接在VocabularyQueryActivity里面统计
        private void doSearchStats(long preId, String query, String type) {
            // Only the first page of a query records statistics and resets the result list,
            // loading view and adapter; later pages skip all of this.
            if (preId == 0) {
                VocabularyQueryActivity activity = reference.get();
                if (activity != null) {
                    Stats.doVocabularyStatistics("set_search", query, type, activity.mSource);
                    activity.mSource = "from_search";
                    activity.mData.clear();
                    activity.hideLoadingView();
                    activity.mResultAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Also cancels the underlying network request.
         */
        @Override
        public void onCancelled() {
            if (task != null) {
                task.cancel();
                task = null;
            }
            super.onCancelled();
        }
    }

    /**
     * An inner class, so it can null the activity's mSaveHistoryTask when done, letting the next
     * pause start a new save.
     */
    public class SaveHistoryTask extends UserTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            QueryVocabularyHistory.getInstance().saveHistory();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mSaveHistoryTask = null;
        }
    }

    /**
     * Cancels the hot and result fetches; a pending history save is left to finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelHotSearchTask();
        cancelSearchTask();
    }
}
