/*
 * Shows a list of category entries fetched as JSON from a web endpoint, falling back to a copy
 * kept in preferences under one cache key. onCreateView builds the list, then loads from the web
 * when a network is available and from the cache otherwise. QueryDataTask fetches in the
 * background; an empty result falls back to the cache, while a non-empty one goes through updateUI
 * and parseJson. parseJson stores successfully parsed web JSON as the new cache. Whenever there is
 * nothing to list, the list is hidden and the no-network widget is shown, and that widget's reload
 * button retries the web fetch.
 */
package com.youdao.dict.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.adapter.AllCategoryAdapter;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;

import java.lang.reflect.Type;
import java.util.List;

public class AllColumnFragment extends Fragment implements NoNetworkWidget.OnNoNetworkWidgetCallback {


    private AllCategoryAdapter mAdapter;
    private ListView mCateToryList;
    private NoNetworkWidget mNoNetworkView;
    /**
     * Blank spacer placed under the last list row; it is created once and re-attached on each
     * successful update.
     */
    private TextView mFooterView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AllColumnFragment.
     */
    public static AllColumnFragment newInstance() {
        AllColumnFragment fragment = new AllColumnFragment();
        return fragment;
    }


    public AllColumnFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_all_category, container, false);

        mFooterView = new TextView(getContext());
        mFooterView.setBackgroundColor(Color.TRANSPARENT);
        // Footer height is 24dp converted to pixels for the current screen density.
        mFooterView.setHeight(Util.dip2px(getContext(), 24));


        mCateToryList = (ListView) rootView.findViewById(R.id.listview_catetory);
        mNoNetworkView = (NoNetworkWidget) rootView.findViewById(R.id.no_network_view);
        // The widget stays hidden until a load ends with nothing to show; registering this
        // fragment as its callback routes reload clicks to onReloadBtnClick.
        mNoNetworkView.hide();
        mNoNetworkView.setCallback(this);
        mAdapter = new AllCategoryAdapter(getContext());
        mCateToryList.setAdapter(mAdapter);


        // Without a network the request is skipped and the cache is used directly. If the network
        // fetch later fails, onPostExecute reaches the cache as well.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadFromWeb();
        } else {
            loadFromCache();
        }
        return rootView;
    }


    private void loadFromWeb() {
        // Cancelling any earlier task first keeps two responses from racing to update the same
        // list.
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
        mQueryTask = new QueryDataTask();
        mQueryTask.execute(formUrl());

    }

    private void loadFromCache() {
        // "[]" serves as the sentinel for no cached data; parseJson and saveToCacheIfNeed use the
        // same value.
        String oldCategory = PreferenceUtil.getString("_key_all_category_data_v2", "[]");

        if (TextUtils.equals(oldCategory, "[]")) {
            mNoNetworkView.show();
            mCateToryList.setVisibility(View.GONE);
        } else {
            // isFirst is false, so cached JSON is never written back, and a parse failure here
            // does not fall back to the cache a second time.
            updateUI(oldCategory, false);
        }


    }

    /**
     * Takes the URL as its single argument and yields the response body, or null when the request
     * throws.
     */
    class QueryDataTask extends UserTask<String, Void, String> {

        NetworkTasks.GetStringTask netTask = null;

        public QueryDataTask() {
            netTask = new NetworkTasks.GetStringTask();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... urls) {
            String result = null;
            netTask.setUrl(urls[0]);
            try {
                result = netTask.execute();
            } catch (Exception e) {
                // A failed request returns null, which onPostExecute treats like an empty body and
                // answers with the cache.
                e.printStackTrace();
            }
            return result;
        }


        @Override
        public void onCancelled() {
            super.onCancelled();
            // Stops the underlying network request as well as the task.
            netTask.cancel();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                loadFromCache();
            } else {
                updateUI(result, true);
            }
            // Clearing the reference lets loadFromWeb see that no task is running.
            mQueryTask = null;

        }
    }

    QueryDataTask mQueryTask;


    /**
     * Returns null for an empty body or "[]". isFirst marks JSON that came fresh from the web.
     */
    private List<EntranceEntity> parseJson(String result, final boolean isFirst) {
        List<EntranceEntity> categoryList = null;
        if (TextUtils.isEmpty(result) ||
                TextUtils.equals("[]", result)) {
            return null;
        }

        Type categoryTye = new TypeToken<List<EntranceEntity>>() {
        }.getType();
        Gson gson = new Gson();

        boolean isParaseError = false;

        try {
            categoryList = gson.fromJson(result, categoryTye);
        } catch (JsonParseException e) {
            // 捕获异常，并使用缓存数据
            isParaseError = true;
            // Only web data falls back to the cached JSON. For cached input the list stays null,
            // and updateUI then shows the no-network widget.
            if (isFirst) {
                String defaultJsonString = PreferenceUtil.getString("_key_all_category_data_v2", "[]");
                categoryList = gson.fromJson(defaultJsonString, categoryTye);
            }

        }

        // Only web JSON that parsed without error is cached. For example, a malformed web body
        // leaves the previous cache untouched.
        if (isFirst && !isParaseError) {
            saveToCacheIfNeed(result);
        }
        return categoryList;
    }

    private void updateUI(String result, boolean isFirst) {
        List<EntranceEntity> categoryList = parseJson(result, isFirst);
        // An empty parsed list is handled the same way as a failure.
        if (categoryList != null && categoryList.size() > 0) {
            mAdapter.setData(categoryList);
            mCateToryList.setVisibility(View.VISIBLE);
            mNoNetworkView.hide();


            // Removing the footer before adding it keeps repeated updates from stacking several
            // footers.
            mCateToryList.removeFooterView(mFooterView);
            mCateToryList.addFooterView(mFooterView);

        } else {
            mCateToryList.setVisibility(View.GONE);
            mNoNetworkView.show();
        }
    }

    private void saveToCacheIfNeed(String json) {
        // An empty or "[]" body never overwrites cached data.
        if (TextUtils.isEmpty(json) || TextUtils.equals("[]", json)) {
            return;
        }

        String fileContent = PreferenceUtil.getString("_key_all_category_data_v2", "[]");
        // The preference is written only when the content has changed.
        if (!TextUtils.equals(json, fileContent)) {
            PreferenceUtil.putString("_key_all_category_data_v2", json);
        }
    }


    private String formUrl() {
        YDUrl.Builder builder = new YDUrl.Builder();
        builder.setUrl("http://api.example/infoline/entrance?apiversion=2.0&client=mobile");
        builder.addParam("client", "mobile");
        // Debug builds request the preview mode, and other builds request publish.
        builder.addParam("mode", DictSetting.debugMode ? "preview" : "publish");
        return builder.build().toUrlString(true);
    }

    @Override
    public void onReloadBtnClick() {
        // Without a network a toast is shown, and the current view is left unchanged.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadFromWeb();
        } else {
            DictToast.show(getContext(), R.string.no_network_and_try_later);
        }
    }
}
