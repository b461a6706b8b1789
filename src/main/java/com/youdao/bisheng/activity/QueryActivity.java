/*
 * Runs a search screen for an online library: typing drives a suggestion list and submitting runs
 * a paged server search whose rows open detail screens. Each text change goes through
 * onQueryChanged to querySuggest, which fills suggestAdapter from the saved history, the local
 * prefix cache or, on Wi-Fi, the server via fetchSuggest and getSuggestCallback. A submitted query
 * goes through query and sendQueryToServer to libsCallback, and append requests further pages from
 * the shared fields nowQuery and nowStart. SuggestManager is a static singleton holding the
 * history list, persisted as JSON in a key-value SQLite store, and a prefix map. initControls must
 * run first, since every other path dereferences the views and adapters it creates.
 */
package com.youdao.bisheng.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.bisheng.activity.base.BaseListActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.database.SuggestItem;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.view.adapter.BishengSuggestAdapter;
import com.youdao.bisheng.view.adapter.OnlineLibAdapter;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.callback.WebRequestDefaultCallback;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.NotifySizeChangeRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns both lists. dropList shows suggestions and resultList shows search results,
 * and most paths show one and hide the other.
 */
public class QueryActivity extends BaseListActivity implements
QueryEventHandler, DictQueryInputView.OnQueryChangedListener, DictQueryInputView.OnQueryRequestedListener,
View.OnClickListener, AdapterView.OnItemClickListener,
NotifySizeChangeRelativeLayout.OnSizeChangedListener {

    /**
     * Key in KeyValueSQLiteDataBase under which the whole history list is stored as one JSON array
     * string.
     */
    private static final String HISTORY_QUERY_OR_CLICK = "bisheng_his_q";

    /**
     * Page size of the search. Each request asks for 21 entries and append moves the offset by 21,
     * so the offsets run 0, 21, 42.
     */
    private static final int LEN = 21;

    /**
     * Offset of the page being requested. query resets it to 0 and libsCallback reads it to tell a
     * first page from a later one.
     */
    private int nowStart = 0;
    /**
     * Text of the last submitted search. append reuses it, so edits typed after a search do not
     * change which query is paged.
     */
    private String nowQuery = "";
    /**
     * Text last passed to querySuggest. The suggest callbacks do not receive the query, so their
     * fallbacks read this to look up the local prefix cache.
     */
    private String nowSuggestQuery = "";

    /*
     * 商城列表适配器
     */
    private OnlineLibAdapter adapter;
    /*
     * 商城搜索返回结果
     */
    private WebApiCallback libsCallback = new WebApiDefaultCallback(this) {
        // Handles a search response, whose data is cast to Protos.MsgDomain; its children are the
        // result rows.
        @Override
        public void onSuccess(WebRequest webRequest,
                WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            // Only requests run with the REFRESH option scroll back to the top before the new rows
            // are applied.
            if (webRequest.getOnRequestExecuteOption() == WebRequest.OnRequestExecuteOption.REFRESH) {
                QueryActivity.this.scrollToTop();
            }
            // A null domain leaves the list, its visibility and the no-result text exactly as they
            // were.
            Protos.MsgDomain domain = (Protos.MsgDomain) apiResult.getResponseData();
            if (domain != null) {
                resultList.setVisibility(View.VISIBLE);

                // An empty first page shows the no-result text and clears the adapter. An empty
                // later page keeps the earlier results.
                if (domain.getChildrenList().size() == 0 && nowStart == 0) {
                    TextView textView = (TextView) findViewById(R.id.no_available_result);
                    textView.setVisibility(View.VISIBLE);
                    adapter.clearItems();
                } else {
                    adapter.appendItems(domain.getChildrenList(), LEN);
                }
                adapter.notifyDataSetChanged();

                // The list jumps to the first row only after the first page of a query.
                if (nowStart == 0) {
                    resultList.setSelection(0);
                }
            }
        }
    };

    /**
     * Endpoint for online suggestions: the shared server base URL plus the suggest action.
     */
    public static final String GET_SUGGEST_ONLINE_URL = WebRequestManager.SERVER_URL
            + "/act?m=suggest";

    /**
     * Adapter behind dropList, shared by the history, default, prefix-cache and server suggestion
     * paths.
     */
    protected BishengSuggestAdapter suggestAdapter;

    /**
     * A new intent reaching the running screen starts its query at once. An intent with neither a
     * query extra nor a q parameter leaves the screen unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String query = getQueryFromIntent(intent);
        if (query != null) {
            query(query);
        }
    }

    /**
     * Reruns the search for the text saved by onSaveInstanceState, so a recreated screen shows
     * results again. An empty or missing value is skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!TextUtils.isEmpty(savedInstanceState.getString("query"))) {
            query(savedInstanceState.getString("query"));
        }
    }

    /**
     * Saves the input text under "query", the same key onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (inputView != null && inputView.getText() != null) {
            outState.putString("query", inputView.getText()
                    .toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The "query" extra takes priority. Only when it is absent is the data URI's q parameter used,
     * and in that case the URI's le parameter is also passed to updateLanguage. Returns null when
     * neither source holds a query.
     */
    protected String getQueryFromIntent(Intent intent) {
        String query = intent.getStringExtra("query");

        if (query == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // getQueryParameter already decodes the value.
                query = uri.getQueryParameter("q");
                String le = uri.getQueryParameter("le");

                DictApplication.getInstance().updateLanguage(le);
            }
        }
        return query;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void clearOldDataAfterRefresh() {
    }

    /**
     * Removes this screen from DictActivityManager's stack before the parent teardown runs.
     */
    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bisheng_query;
    }

    @Override
    protected void readIntent() {
    }

    /*
     * 无匹配书籍的提示信息
     */
    TextView textView;

    /**
     * Builds the custom action bar, finds and wires every view, and creates both adapters. query,
     * onQueryChanged and the callbacks dereference these, so nothing may reach them before this
     * runs.
     */
    @Override
    protected void initControls() {
        // The custom bar holds the input box and the back button. Without an action bar this block
        // is skipped entirely.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.bisheng_query_bar);
            actionBar.getCustomView().findViewById(R.id.input_box)
            .requestFocus();

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            final View backListen = actionBar.getCustomView().findViewById(
                    R.id.return_button);

            backListen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // The custom view's parent is cast to Toolbar. Its insets are zeroed so the custom bar
            // spans the full width, and its background is set to the title color.
            View view = actionBar.getCustomView();
            Toolbar parent = (Toolbar) view.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setBackgroundColor(getResources().getColor(R.color.title_black));
        }

        textView = (TextView) findViewById(R.id.no_available_result);
        adapter = new OnlineLibAdapter(this, getImageLoader());

        setTitle("商城");

        inputView = (DictQueryInputView) findViewById(R.id.input_box);
        inputView.setOnQueryChangedListener(this);
        inputView.setOnQueryRequestedListener(this);
        inputLineView = (ImageView) findViewById(R.id.input_box_line);

        queryButton = (ImageView) findViewById(R.id.go);
        queryButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(this);

        /**
         * suggest related
         */
        suggestAdapter = new BishengSuggestAdapter(this);
        // The activity is set as the item listener here, but a ListView keeps only one listener,
        // so the anonymous handler set further down is the one that receives suggestion clicks.
        dropList = (ListView) findViewById(R.id.suggest);
        dropList.setOnItemClickListener(this);
        dropList.setVisibility(View.VISIBLE);
        dropList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dropList.setAdapter(suggestAdapter);
        registerForContextMenu(dropList);

        // Results stay hidden until libsCallback receives a domain and makes the list visible.
        resultList = (ListView) findViewById(R.id.list_view);
        resultList.setScrollingCacheEnabled(false);
        resultList.setVisibility(View.GONE);
        resultList.setAdapter(adapter);

        // Runs the empty-text path once so the screen opens showing the history, the default
        // titles or an online suggestion fetch.
        onQueryChanged("");

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        // A result click records the entry in both suggestion caches when it has lib info and
        // meta. It then routes by kind: a DOMAIN entry opens its domain list, and otherwise meta
        // type 34 opens app detail, 32 opens a public account, 37 opens a list, and any other type
        // opens the detail view.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object != null) {
                    Protos.MsgEntry entry = (Protos.MsgEntry) object;
                    if (entry.getLibInfo() != null
                            && entry.getLibInfo().getMeta() != null) {
                        // 加入推荐
                        SuggestManager
                        .getInstance()
                        .addHistorySuggest(
                                new SuggestItem(entry.getLibInfo()
                                        .getId(),
                                        entry.getLibInfo().getMeta()
                                        .getTitle(), entry
                                        .getLibInfo().getMeta()
                                        .getType(), entry.getLibInfo()
                                        .getMeta().getAppInfo()));
                        SuggestManager
                        .getInstance()
                        .addIntoNormalSuggest(
                                entry.getLibInfo().getId(),
                                entry.getLibInfo().getMeta().getTitle(),
                                entry.getLibInfo().getMeta().getType(),
                                entry.getLibInfo().getMeta()
                                .getAppInfo());
                    }
                    if (Protos.MsgEntry.Type.DOMAIN == entry.getType()) {
                        ActivityUtils.viewList(getActivity(),
                                entry.getDomain().getId(), "", "");
                    } else {
                        if (entry.getLibInfo().getMeta().getType() == 34) {
                            StatisticAgent.addAction("openapp_in_search",
                                    "", null);
                            ActivityUtils.viewAppDetail(QueryActivity.this,
                                    entry.getLibInfo());
                        } else if (entry.getLibInfo().getMeta().getType() == 32) {
                            ActivityUtils.viewPublicAccount(getActivity(),
                                    BookItem.buildBookItem(entry
                                            .getLibInfo()));
                            StatisticAgent.addAction("openpublic_in_search",
                                    "", null);
                        } else if (entry.getLibInfo().getMeta().getType() == 37) {
                            ActivityUtils.viewList(getActivity(),
                                    entry.getLibInfo());
                            StatisticAgent.addAction(
                                    "view_online_lib_in_search", "", null);
                        } else {
                            ActivityUtils
                            .viewDetailInSearch(
                                    getActivity(),
                                    entry.getLibInfo(),
                                    "lib_view_detail_from_search");
                        }
                    }
                }
            }
        });
        // 提示点击
        dropList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object != null) {
                    SuggestItem entry = (SuggestItem) object;
                    if (entry.id != null && entry.id.length() > 0) {
                        SuggestManager.getInstance().addHistorySuggest(
                                new SuggestItem(entry.id, entry.title,
                                        entry.type, entry.appInfo));
                        SuggestManager.getInstance()
                        .addIntoNormalSuggest(entry.id,
                                entry.title, entry.type, entry.appInfo);
                        ActivityUtils.viewDetailInSearch(getActivity(),
                                entry.id, entry.type, entry.appInfo,
                                "lib_view_detail_from_suggest");

                    } else {
                        // Greedy removal of bracketed text. For example "a[b]c[d]e" becomes "ae",
                        // because .+ spans from the first [ to the last ].
                        String query = entry.title.replaceAll("\\[.+\\]", "");
                        query(query);
                        StatisticAgent.addAction(
                                "bisheng_DoQueryInSuggest",
                                "", null);
                    }
                }
            }
        });
        // Touching the suggestions hides the keyboard. Returning false lets the list still handle
        // the scroll or click.
        dropList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideSoftKeyboard();
                return false;
            }
        });
    }

    /**
     * The go button searches whatever the input currently holds. The clear button empties the
     * input and reopens the keyboard for new typing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go) {

            String query = inputView.getText().toString();
            query(query);

            StatisticAgent.addAction(
                    "bisheng_DoQuery", "", null);

        } else if (v.getId() == R.id.clear) {
            inputView.setText("");
            KeyboardUtils.showSoftKeyBoard(this, inputView);
            StatisticAgent.addAction(
                    "bisheng_clearQuery", "", null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected DictQueryInputView inputView;
    protected ImageView inputLineView;
    protected ImageView queryButton;
    protected ImageView clearButton;
    protected ListView dropList;
    protected ListView resultList;

    /**
     * Called on every text change. It hides the no-result text and sets up the go button, then
     * always refreshes suggestions. Empty text only disables go; the clear button's visibility is
     * not changed here.
     */
    @Override
    public void onQueryChanged(CharSequence query) {
        textView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(query)) {
            clearButton.setVisibility(View.VISIBLE);
            queryButton.setImageResource(R.drawable.dict_go_icon_selector);
            queryButton.setEnabled(true);
        } else {
            queryButton.setEnabled(false);
        }
        querySuggest(query.toString());
    }

    /**
     * Keyboard submit runs the search only for non-empty text.
     */
    @Override
    public void onQueryRequested(CharSequence query) {

        if (!TextUtils.isEmpty(query)) {
            query(query.toString());
            Stats.doEventStatistics("dict", "dict_keyboard_search", null);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Starts a fresh search. It fills the input, resets paging, sends the first page and clears
     * old rows. It then records the text in history and hides the suggestions.
     */
    private void query(String query) {
        textView.setVisibility(View.GONE);
        inputView.setText(query);
        // The cursor goes to the end of the text, but no further than 50. An 80-character query
        // puts the cursor at 50.
        inputView.setSelection(query.length() <= 50 ? query.length() : 50);

        hideSoftKeyboard();
        // The reset must come before sending, because libsCallback treats nowStart 0 as the first
        // page.
        nowStart = 0;
        nowQuery = query;
        sendQueryToServer(query, nowStart);
        adapter.clearItems();
        // 加入推荐
        SuggestManager.getInstance().addHistorySuggest(
                new SuggestItem("", query, 13, null));
        // hide the suggest
        dropList.setVisibility(View.GONE);
    }

    /**
     * Sends one "search" API call with the query, the offset and LEN, run with the BLOCK option.
     * Rows arrive in libsCallback, while request-level handling goes to WebRequestDefaultCallback.
     */
    private void sendQueryToServer(String query, int start) {
        WebRequest webRequest = new WebRequest(new WebRequestDefaultCallback(
                this));
        webRequest.addWebApi(libsCallback, "search", query, start,
                LEN);
        getWebRequestManager().invokeWebRequest(
                WebRequest.OnRequestExecuteOption.BLOCK, webRequest);
    }

    /**
     * Loads the next page. For example, after the first page nowStart becomes 21 and the same
     * nowQuery is sent again.
     */
    @Override
    public void append() {
        StatisticAgent.addAction("bisheng_DoQuery", "", null);
        nowStart = nowStart + LEN;
        sendQueryToServer(nowQuery, nowStart);
    }

    /**
     * Chooses the suggestion source. Empty text shows the history; if the history is empty, it
     * fetches online on Wi-Fi and otherwise uses eight fixed titles. Non-empty text fetches online
     * on Wi-Fi and otherwise looks up the local prefix cache.
     */
    private void querySuggest(String query) {
        nowSuggestQuery = query;
        if (TextUtils.isEmpty(query)) {
            // 空字符串，就显示历史遗留的
            List<SuggestItem> itemList = SuggestManager.getInstance()
                    .getHistorySuggests();
            // getHistorySuggests returns the cached list itself, so the defaults added below
            // go into a separate copy and the history cache stays empty.
            if (itemList.size() == 0) {
                if (NetworkUtils.isConnectWifi(getActivity())) {
                    // The server is asked with the empty string, and its answer fills the list
                    // through getSuggestCallback.
                    fetchSuggest(query);
                    return;
                }
                itemList = new ArrayList<SuggestItem>(itemList);
                itemList.add(new SuggestItem("", "四级", 13, null));
                itemList.add(new SuggestItem("", "六级", 13, null));
                itemList.add(new SuggestItem("", "出国", 13, null));
                itemList.add(new SuggestItem("", "考研", 13, null));
                itemList.add(new SuggestItem("", "听力", 13, null));
                itemList.add(new SuggestItem("", "课程", 13, null));
                itemList.add(new SuggestItem("", "公众号", 13, null));
                itemList.add(new SuggestItem("", "yingyu", 13, null));
            }
            suggestAdapter.appendData(itemList);
            adapter.notifyDataSetChanged();
            dropList.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            // Offline lookups match only exact prefixes stored by addIntoNormalSuggest. A missing
            // entry becomes an empty list, so the suggestion list is still shown, just empty.
            if (NetworkUtils.isConnectWifi(getActivity())) {
                fetchSuggest(query);
            } else {
                List<SuggestItem> nowSuggestList = SuggestManager
                        .getInstance().getNormalSuggest(query);
                if (nowSuggestList == null) {
                    nowSuggestList = new ArrayList<SuggestItem>(0);
                }
                suggestAdapter.appendData(nowSuggestList);
                adapter.notifyDataSetChanged();
                dropList.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeLoading(DictRequest request) {
    }

    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response) {
    }

    private void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(this, inputView);
    }

    private void toggleSoftKeyboard() {
        KeyboardUtils.toggleSoftKeyBoard(this, inputView);
    }

    private void showSoftKeyboard() {
        KeyboardUtils.showSoftKeyBoard(this, inputView);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Posts the query to the suggest endpoint as a JSON request with the REFRESH option and no
     * request-level callback. The answer arrives in getSuggestCallback.
     */
    private void fetchSuggest(String query) {
        String url = GET_SUGGEST_ONLINE_URL;
        WebRequest webRequest = new WebRequest(null, url);
        webRequest.addWebApi(getSuggestCallback, "suggest", query);

        getWebRequestManager().invokeWebRequestJSON(
                WebRequest.OnRequestExecuteOption.REFRESH, webRequest, false);
    }

    /**
     * Parses the server answer as a JSON array of suggestion objects. Any exception inside the
     * parse falls back to the local prefix cache for nowSuggestQuery.
     */
    private WebApiCallback getSuggestCallback = new WebApiDefaultCallback(this) {

        @Override
        public void onSuccess(WebRequest webRequest,
                WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            String result = (String) apiResult.getResponseData();
            try {
                JSONArray jsonArray = new JSONArray(result);
                List<SuggestItem> list = new ArrayList<SuggestItem>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            // optString yields "" for a missing id, so such items take the
                            // plain-text search path when clicked. A missing type defaults to 13.
                            String id = jsonObject.optString("id");
                            String title = jsonObject.optString("title");
                            int type = jsonObject.optInt("type",
                                    13);
                            String appInfo = jsonObject.optString("appInfo");
                            list.add(new SuggestItem(id, title, type, appInfo));
                        }
                    }
                    suggestAdapter.appendData(list);
                    adapter.notifyDataSetChanged();
                    dropList.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                List<SuggestItem> nowSuggestList = SuggestManager
                        .getInstance().getNormalSuggest(nowSuggestQuery);
                if (nowSuggestList == null) {
                    nowSuggestList = new ArrayList<SuggestItem>(0);
                }
                suggestAdapter.appendData(nowSuggestList);
                adapter.notifyDataSetChanged();
                dropList.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }

        }

        // A failed request uses the same local prefix-cache fallback as a parse error.
        @Override
        public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
            super.onFail(webRequest, webApiResult);
            List<SuggestItem> nowSuggestList = SuggestManager
                    .getInstance().getNormalSuggest(nowSuggestQuery);
            if (nowSuggestList == null) {
                nowSuggestList = new ArrayList<SuggestItem>(0);
            }
            suggestAdapter.appendData(nowSuggestList);
            adapter.notifyDataSetChanged();
            dropList.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);

        }

    };

    /**
     * All state is static and is filled once by the constructor when the class initializes.
     * Loading the history from SQLite and the books from DataProvider therefore happens on
     * whichever thread first touches the class.
     */
    public static class SuggestManager {
        /**
         * Caps both the history list and each prefix's item list at 10.
         */
        private static final int LEN = 10;
        /**
         * History shown for empty input, newest first. titleMap mirrors its titles, always with
         * the value 0, and serves as the duplicate check.
         */
        private static List<SuggestItem> suggestCacheEmpty;
        /**
         * Maps a prefix string to at most 10 suggestions whose title starts with it.
         */
        private static Map<String, List<SuggestItem>> suggestCacheNormal;
        private static Map<String, Integer> titleMap;
        private static SuggestManager instance = new SuggestManager();

        public static SuggestManager getInstance() {
            return instance;
        }

        /**
         * Loads the stored array in its saved order and keeps the first item for each title. A
         * JSON error stops the loop, but the items added before it are kept.
         */
        private void initEmptySuggestCache() {
            String historySuggestList = KeyValueSQLiteDataBase.getInstance()
                    .getValue(HISTORY_QUERY_OR_CLICK);
            if (historySuggestList != null && historySuggestList.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(historySuggestList);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SuggestItem suggestItem = SuggestItem
                                    .buildFromJson(jsonObject);
                            if (suggestItem != null
                                    && !titleMap
                                    .containsKey(suggestItem.title)) {
                                suggestCacheEmpty.add(suggestItem);
                                titleMap.put(suggestItem.title, 0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each book contributes its title, with its id, type and appInfo, and its author as a
         * plain-text item with an empty id. Empty or null authors are ignored by
         * addIntoNormalSuggest.
         */
        private void initNormalSuggestCache() {
            List<BookItem> allBooks = DataProvider.getAllBooks();
            if (allBooks != null && allBooks.size() > 0) {
                for (BookItem item : allBooks) {
                    if (item.getLibInfo() != null
                            && item.getLibInfo().getMeta() != null) {
                        String title = item.getLibInfo().getMeta().getTitle();
                        addIntoNormalSuggest(item.getId(), title, item
                                .getLibInfo().getMeta().getType(), item
                                .getLibInfo().getMeta().getAppInfo());

                        String author = item.getLibInfo().getMeta().getAuthor();
                        addIntoNormalSuggest("", author, 13, null);
                    }
                }
            }
        }

        /**
         * Indexes the item under every proper prefix of target. For example "abc" is stored under
         * "a" and "ab" but not "abc", so typing a full title finds it only if it is also a prefix
         * of another title.
         */
        public void addIntoNormalSuggest(String id, String target, int type,
                String appInfo) {
            if (target != null && target.length() > 0) {
                for (int i = 1; i < target.length(); i++) {
                    String index = target.substring(0, i);
                    List<SuggestItem> list = suggestCacheNormal.get(index);
                    if (list == null) {
                        list = new ArrayList<SuggestItem>();
                        suggestCacheNormal.put(index, list);
                    }
                    // There is no duplicate check: the first 10 items per prefix win, and adding
                    // the same title twice takes two slots.
                    if (list.size() < LEN) {
                        list.add(new SuggestItem(id, target, type, appInfo));
                    }
                }
            }
        }

        /**
         * Returns null for an unknown prefix, which each caller replaces with an empty list.
         */
        public List<SuggestItem> getNormalSuggest(String index) {
            return suggestCacheNormal.get(index);
        }

        /**
         * Returns the live list, so callers that change it change the history itself.
         */
        public List<SuggestItem> getHistorySuggests() {
            return suggestCacheEmpty;
        }

        /**
         * 添加到“历史纪录”里面
         *
         * @param item
         */
        public void addHistorySuggest(SuggestItem item) {
            // Writes the whole history back after each change. The new item is serialized first
            // and the rest follow, so the stored order matches the in-memory order.
            if (item.title == null || item.title.length() == 0) {
                // 没有标题，不进入列表
                return;
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(item.toJson());
            // New title: insert at the front, drop the oldest entry if over the cap, then
            // serialize the entries after the front one.
            if (!titleMap.containsKey(item.title)) {
                // 当前没有
                suggestCacheEmpty.add(0, item);
                // After the insert the list can hold LEN + 1 (11) items, so the oldest one is
                // dropped. Its title is removed from titleMap.
                if (suggestCacheEmpty.size() > LEN) {
                    titleMap.remove(suggestCacheEmpty.remove(suggestCacheEmpty.size() - 1).title);
                }
                titleMap.put(item.title, 0);
                for (int i = 1; i < suggestCacheEmpty.size(); i++) {
                    jsonArray.put(suggestCacheEmpty.get(i).toJson());
                }
            } else {
                // 当前存在，就排在第一
                suggestCacheEmpty.add(0, item);
                // Existing title: the new item goes in front and older copies are removed. For
                // example [B, A, C] plus A becomes [A, B, A, C]; at i=2 the older A is removed and
                // i-- makes the loop recheck slot 2, now C, giving [A, B, C]. titleMap needs no
                // change because the title stays present.
                for (int i = 1; i < suggestCacheEmpty.size(); i++) {
                    SuggestItem now = suggestCacheEmpty.get(i);
                    if (item.title.equals(now.title)) {
                        // 如果title相同，认做是同一个，删除
                        suggestCacheEmpty.remove(i);
                        i--;
                    } else {
                        jsonArray.put(suggestCacheEmpty.get(i).toJson());
                    }
                }
            }
            KeyValueSQLiteDataBase.getInstance().store(HISTORY_QUERY_OR_CLICK,
                    jsonArray.toString());
        }

        /**
         * The collections must exist before the two loaders run, since both write into them.
         */
        private SuggestManager() {
            suggestCacheEmpty = new LinkedList<SuggestItem>();
            titleMap = new HashMap<String, Integer>();

            suggestCacheNormal = new HashMap<String, List<SuggestItem>>();

            initEmptySuggestCache();
            initNormalSuggestCache();
        }

    }

    /**
     * Identifies this screen by its simple class name.
     */
    @Override
    public String getControllerId() {
        return QueryActivity.class.getSimpleName();
    }

}
