/*
 * Runs a question search screen. Text typed into the action-bar input box goes to onNewQuery,
 * which either shows results cached for that exact query or calls searchAndDisplay to send a GET
 * request through the shared Volley queue. A successful response is parsed with Gson, cached under
 * the query the response echoes back, and pushed into the list adapter. Each new query first hides
 * the loading view and cancels queued requests, so only the latest search updates the list. A
 * header row opens the question editor with the current query, and tapping a result opens its
 * answer page by id.
 */
package com.youdao.mdict.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.youdao.dict.R;
import com.youdao.dict.env.Env;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.adapters.SearchReslutAdapter;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.models.SearchResponse;
import com.youdao.mdict.models.SearchResultElement;
import com.youdao.mdict.opener.UriIntent;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.request.StringNeedLoginRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the current query, a flag for an outstanding request and a lazily built result cache; all
 * views except mListView, which carries the ViewId annotation, are looked up in onInitControls.
 */
public class QuestionSearchActivity extends DictBaseActivity {
    // 最多保存8页的缓存。
    private static final int MAX_CACHE_NUM = 8;

    /**
     * formSearchUrl appends the encoded query right after q=; the request asks for the fields id,
     * title and ansnum as JSON.
     */
    private static final String QUESTION_SEARCH_URL =
            "http://dict.example/solr/wenda/select?fl=id,title,ansnum&wt=json&q=";

    /**
     * Latest text from the input box, or the query extra before any typing; the header row passes
     * it to the question editor.
     */
    private String mCurrentQuery;

    private DictQueryInputView mInputView;
    private View mInputClearView;
    private View mHeaderView;
    // 显示 Icon 的View。
    private View mHintImage;

    /**
     * Set when a search is queued and cleared only by cancleSearching, which uses it to skip
     * cancelling when no search has been started.
     */
    private boolean mIsSearching;

    // 缓存搜索结果，以加速页面刷新，减少请求次数。 Key 是搜索关键字， Value 是某一页的结果。
    private LruCache<String, SearchResultElement[]> mCachedResult;

    @ViewId(R.id.search_result)
    private ListView mListView;

    private SearchReslutAdapter mAdapter;

    public QuestionSearchActivity() {
        mCurrentQuery = null;
        mInputView = null;
        mInputClearView = null;
        mHeaderView = null;
        mHintImage = null;
        mIsSearching = false;
        mCachedResult = null;
        mListView = null;
        mAdapter = null;
    }

    private void cancleSearching() {
        if (mIsSearching) {
            // 标志目前没有网络请求。
            mIsSearching = false;
            // 取消网络请求。
            getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    // Accepting every request means the whole queue from getRequestQueue is
                    // cancelled, including any request not started by this screen.
                    return true;
                }
            });

        }
    }

    /**
     * Builds base URL + encoded query + Env's common info string; for example "hello world"
     * becomes "hello+world". If UTF-8 encoding throws, the raw query is appended unchanged.
     */
    private String formSearchUrl(String query) {
        StringBuilder sb = new StringBuilder();
        sb.append(QUESTION_SEARCH_URL);
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // do nothing.
        }
        sb.append(query);
        sb.append(Env.agent().getCommonInfo());
        return sb.toString();
    }

    /**
     * Created on first use. Because sizeOf counts each entry as 1, MAX_CACHE_NUM limits the cache
     * to 8 queries, and putting a ninth evicts the least recently used one.
     */
    private LruCache<String, SearchResultElement[]> getCache() {
        if (mCachedResult == null) {
            mCachedResult = new LruCache<String, SearchResultElement[]>(MAX_CACHE_NUM) {

                @Override
                protected int sizeOf(String key, SearchResultElement[] value) {
                    return 1;
                }
            };
        }
        return mCachedResult;
    }

    @SuppressLint("InflateParams")
    private void initHeaderView() {
        // Inflated with a null parent because it is attached as a list header, not to a layout.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.question_add_item, null, false);
        mHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UriIntent ui = new UriIntent();
                ui.setUri("yddict://question/edit");
                // mCurrentQuery is read at click time, so the editor receives whatever was last
                // typed.
                ui.setParam("question", mCurrentQuery);
                UriOpener.open(QuestionSearchActivity.this, ui);
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.question_search;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 0 with resultCode 1 is handled: the screen then reports RESULT_OK to
        // its own caller and closes. Any other result is ignored.
        if (requestCode == 0
                && resultCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onInit() {
        // Prefills the box with the intent's query and puts the cursor at its end; mInputView must
        // already have been found in onInitControls.
        if (!TextUtils.isEmpty(mCurrentQuery)) {
            mInputView.setText(mCurrentQuery);
            mInputView.setSelection(mCurrentQuery.length());
        }
    }

    @Override
    protected void onInitControls() {

        // 设置 actionbar
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the input, hint and clear views all stay null.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.question_search_bar);
            mInputView =
                    (DictQueryInputView) actionBar.getCustomView().findViewById(R.id.input_box);
            if (mInputView != null) {
                mInputView.requestFocus();
            }
            mHintImage = actionBar.getCustomView().findViewById(R.id.hint_image);

            mInputClearView = actionBar.getCustomView().findViewById(R.id.clear);
            if (mInputClearView != null) {
                mInputClearView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mInputView != null) {
                            mInputView.setText("");
                        }
                    }
                });
            }

            View backView = actionBar.getCustomView().findViewById(R.id.back);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            // Shows only the custom view, dropping the default title and home display options.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        if (mListView != null) {
            // On older Android versions addHeaderView must come before setAdapter, so this order
            // matters.
            initHeaderView();
            mListView.addHeaderView(mHeaderView);
            mAdapter = new SearchReslutAdapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mAdapter != null) {
                        // Uses id rather than position because position also counts the header row
                        // at the top.
                        Object item = mAdapter.getItem((int) id);
                        if (item instanceof SearchResultElement) {
                            SearchResultElement element = (SearchResultElement) item;
                            UriIntent ui = new UriIntent();
                            ui.setUri("yddict://question/answer");
                            ui.setParam("qid", element.resultId);
                            UriOpener.open(QuestionSearchActivity.this, ui);
                        }
                    }
                }
            });
        }
        // Every text change is routed to onNewQuery; this line expects the action bar to have
        // supplied mInputView.
        mInputView.setOnQueryChangedListener(new DictQueryInputView.OnQueryChangedListener() {

            @Override
            public void onQueryChanged(CharSequence query) {
                onNewQuery(query.toString());
            }

        });
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Only the initial query is read here; onInit copies it into the input box.
            mCurrentQuery = getIntent().getExtras().getString("query");
        }
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved text is written back only when it is non-empty and the input view exists.
        String query = savedInstanceState.getString("searchQuery");
        if (!TextUtils.isEmpty(query) && mInputView != null) {
            mInputView.setText(query);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mInputView != null && mInputView.getText() != null) {
            outState.putString("searchQuery", mInputView.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    // 处理新的搜索关键字。
    private void onNewQuery(String query) {
        // Stored first so the header click and the steps below see the new text.
        mCurrentQuery = query;

        // 隐藏加载提示。
        hideLoadingView();
        // Stops the previous query's request so its late response cannot replace results for this
        // one.
        cancleSearching();

        if (TextUtils.isEmpty(mCurrentQuery)) {
            mHintImage.setVisibility(View.VISIBLE);

            // 隐藏清除按钮。
            mInputClearView.setVisibility(View.GONE);

            // 清除数据。
            mAdapter.setDatas(null);
            mAdapter.notifyDataSetChanged();

            // 隐藏头部视图。
            if (mHeaderView != null) {
                mHeaderView.setVisibility(View.GONE);
            }
        } else {
            mHintImage.setVisibility(View.GONE);
            // 显示头部视图。
            if (mHeaderView != null) {
                mHeaderView.setVisibility(View.VISIBLE);
            }

            mInputClearView.setVisibility(View.VISIBLE);

            // 看是否缓存过。
            SearchResultElement[] datas = getCache().get(query);
            if (datas != null) {
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            } else {
                searchAndDisplay(query);
            }
        }

    }

    /**
     * 开始搜索并更新显示。
     * 
     * @param query 搜索关键字
     */
    private void searchAndDisplay(final String query) {
        // Ensures at most one search is outstanding before the new one is queued.
        cancleSearching();

        // 开始搜索单词。
        StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.GET,
                formSearchUrl(query), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingView();
                        Gson gson = new Gson();
                        SearchResponse result = gson.fromJson(response, SearchResponse.class);
                        // If any level of the response is missing, the list keeps its previous
                        // contents.
                        if (result != null && result.responseHeader != null
                                && result.response != null && result.response.docs != null) {
                            SearchResultElement datas[] = result.response.docs;
                            if (result.responseHeader.params != null
                                    && !TextUtils.isEmpty(result.responseHeader.params.q)) {
                                // Cached under the echoed params.q, not the local query; with no
                                // echoed query the results are shown but not cached.
                                getCache().put(result.responseHeader.params.q, datas);
                            }
                            mAdapter.setDatas(datas);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the loading view is hidden; the list and cache stay as
                        // they were.
                        hideLoadingView();
                    }
                });
        // Loading view and flag are set before queueing, so a query change right after can hide
        // and cancel them.
        showLoadingView();
        mIsSearching = true;
        getRequestQueue().add(request);
    }
}
