/*
 * Shows the full list of category entries, fetched as a JSON array from the server or, when
 * offline or the fetch fails, taken from a copy cached in preferences. onInit picks the source.
 * The web path runs QueryDataTask, whose result goes through updateUI and parseJson, and parseJson
 * saves a good response back to the cache under "_key_all_category_data_v2", where "[]" means
 * nothing is cached. When no entries can be shown, the list is hidden and the no-network widget
 * appears; its reload button retries the web fetch.
 */
package com.youdao.dict.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.adapter.AllCategoryAdapter;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.annotation.ViewId;

import java.lang.reflect.Type;
import java.util.List;

public class AllCategoryActivity extends DictToolBarActivity implements
        NoNetworkWidget.OnNoNetworkWidgetCallback{

    @ViewId(R.id.listview_catetory)
    private ListView mCateToryList;

    @ViewId(R.id.no_network_view)
    private NoNetworkWidget mNoNetworkView;

    /**
     * At most one fetch is tracked here, and it is cleared once its result has been handled.
     */
    QueryDataTask mQueryTask;
    private AllCategoryAdapter mAdapter;
    private TextView mFooterView;
    @Override
    public int getLayoutId() {
        return R.layout.activity_all_category;
    }
    @Override
    protected void onReadIntent(Bundle savedInstanceState) {

    }
    @Override
    protected void onInitControls() {
        mNoNetworkView.hide();
        mNoNetworkView.setCallback(this);

        setTitle(R.string.title_activity_all_category);

        mAdapter = new AllCategoryAdapter(this);
        mCateToryList.setAdapter(mAdapter);
    }
    @Override
    protected void onInit() {
        /**
         * 为了美观，尾部添加一个空view
         */
        mFooterView = new TextView(this);
        mFooterView.setBackgroundColor(Color.TRANSPARENT);
        mFooterView.setHeight(Util.dip2px(this,24));
        // An offline start skips the request and goes straight to the cache.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadFromWeb();
        } else {
            loadFromCache();
        }
    }

    private void loadFromWeb() {
        // A pending fetch is cancelled and dropped first, so only the newest request stays tracked
        // in mQueryTask.
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
        mQueryTask = new QueryDataTask();
        mQueryTask.execute(formUrl());
    }

    private void loadFromCache() {
        String oldCategory = PreferenceUtil.getString("_key_all_category_data_v2",
                "[]");
        // "[]" is the default returned when nothing was ever cached, so the empty state is shown
        // without parsing.
        if (TextUtils.equals(oldCategory, "[]")) {
            mNoNetworkView.show();
            mCateToryList.setVisibility(View.GONE);
        } else {
            updateUI(oldCategory, false);
        }
    }

    /**
     * Returns null for empty or "[]" input. If web data fails to parse, the cached list is parsed
     * instead and the bad response is not saved. A parse error on cached data yields null.
     */
    private List<EntranceEntity> parseJson(final String result, boolean isFromWeb) {
        List<EntranceEntity> DataList = null;
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("[]", result)) {
            Type categoryTye = new TypeToken<List<EntranceEntity>>() {}.getType();
            Gson gson = new Gson();
            boolean isParaseError = false;
            try {
                DataList = gson.fromJson(result, categoryTye);
            } catch (JsonParseException e) {
                isParaseError = true;
                if (isFromWeb) {
                    String old = PreferenceUtil.getString(
                            "_key_all_category_data_v2",
                            "[]");
                    DataList = gson.fromJson(old, categoryTye);
                }
            }
            if (isFromWeb) {
                if (!isParaseError) {
                    saveToCacheIfNeed(result);
                }
            }
        }
        return DataList;
    }

    private void updateUI(String result, boolean isFromWeb) {
        List<EntranceEntity> categoryList = parseJson(result, isFromWeb);
        if (categoryList != null && categoryList.size() > 0) {
            mAdapter.setData(categoryList);
            mCateToryList.setVisibility(View.VISIBLE);
            mNoNetworkView.hide();
            // Removing the footer first keeps it from being added twice when the list is refreshed
            // again.
            mCateToryList.removeFooterView(mFooterView);
            mCateToryList.addFooterView(mFooterView);
        } else {
            mCateToryList.setVisibility(View.GONE);
            mNoNetworkView.show();
        }
    }

    private void saveToCacheIfNeed(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("[]", result)) {
            String old = PreferenceUtil.getString(
                    "_key_all_category_data_v2",
                    "[]");
            // Writes only when the response differs from what is stored; for example, an identical
            // second fetch leaves preferences untouched.
            if (!(TextUtils.equals(result, old))) {
                PreferenceUtil
                        .putString("_key_all_category_data_v2",
                                result);
            }
        }
    }

    private String formUrl() {
        YDUrl.Builder builder = new YDUrl.Builder();
        builder.setUrl("http://dict.example/infoline/entrance?apiversion=2.0&client=mobile");
        // Debug mode requests preview data; otherwise published data is requested.
        builder.addParam("mode", DictSetting.debugMode ? "preview" : "publish");
        return builder.build().toUrlString(true);
    }

    class QueryDataTask extends UserTask<String, Void, String> {
        NetworkTasks.GetStringTask netTask = null;

        public QueryDataTask() {
            netTask = new NetworkTasks.GetStringTask();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        public String doInBackground(String... params) {
            netTask.setUrl(params[0]);
            String result = null;
            try {
                // Any network failure becomes null, which onPostExecute treats as "use the cache".
                result = netTask.execute();
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // This also stops the underlying request when loadFromWeb cancels the task.
            netTask.cancel();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // On an empty response, fall back to the cache, which itself shows the no-network view
            // if nothing is stored.
            if (TextUtils.isEmpty(s)) {
                hideLoadingView();
                loadFromCache();
            } else {
                updateUI(s, true);
                hideLoadingView();
            }
            mQueryTask = null;
        }
    }

    @Override
    public void onReloadBtnClick() {
        // Retries only when a network is available; otherwise a toast asks the user to try later
        // and the current view stays.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadFromWeb();
        } else {
            DictToast.show(getApplicationContext(), R.string.no_network_and_try_later);
        }
    }
}
