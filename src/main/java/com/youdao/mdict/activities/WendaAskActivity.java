/*
 * Shows, in a paged list, the questions returned by the /user/ask endpoint. UpdateAskInfoTask
 * fetches JSON in the background with the user's cookie header, parses it with Gson into
 * WendaAskInfo items, and on the UI thread either replaces the adapter data (first load or retry)
 * or appends a page (load more). onInit starts the first load; later pages come from the list's
 * load-more callback and continue after the last shown item's id. A failed first load shows a
 * tappable error view that restarts the full load.
 */
package com.youdao.mdict.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.widget.pulltorefresh.LoadMoreListView;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.adapters.WendaAskAdapter;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.models.WendaAskInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class WendaAskActivity extends DictBaseActivity
        implements View.OnClickListener, LoadMoreListView.OnLoadMoreListViewListener {
    @ViewId(R.id.wenda_ask_network_error_view)
    private View mEmptyView;

    @ViewId(R.id.wenda_ask_list)
    private LoadMoreListView mList;

    private WendaAskAdapter mAdapter;

    /**
     * Set in onInitControls and handed to the adapter when the first non-empty load builds it.
     */
    private ImageLoader mImageLoader = null;

    /**
     * One-shot task; mIsLoadmore decides whether the result replaces the list or is appended as a
     * page.
     */
    class UpdateAskInfoTask extends UserTask<Void, Void, ArrayList<WendaAskInfo>> {
        private boolean mIsLoadmore;

        public UpdateAskInfoTask(boolean isLoadmore) {
            mIsLoadmore = isLoadmore;

        }

        @Override
        public ArrayList<WendaAskInfo> doInBackground(Void... params) {
            ArrayList<WendaAskInfo> list = null;

            Map<String, String> header = User.getInstance().getCookieHeader();
            String jsonStr =
                    DictHttpClient.getString(getUrl(mIsLoadmore), header, null);
            // A null body returns null, which onPostExecute treats as a failed load; otherwise the
            // body is parsed straight into the list.
            if (jsonStr != null) {
                Log.e("jsonstr", jsonStr);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<WendaAskInfo>>() {
                }.getType();
                list = gson.fromJson(jsonStr, type);
            }

            return list;
        }

        @Override
        public void onPostExecute(ArrayList<WendaAskInfo> askList) {
            super.onPostExecute(askList);

            if (!mIsLoadmore) {
                hideLoadingView();
                if (askList != null && !askList.isEmpty()) {
                    // The adapter is built on the first non-empty load and reused afterwards.
                    if (mAdapter == null) {
                        mAdapter =
                                new WendaAskAdapter(WendaAskActivity.this, askList,
                                        mImageLoader);
                        mList.setAdapter(mAdapter);
                    } else {
                        mAdapter.setData(askList);
                    }
                    // The title is formatted after the data is set, so it uses the adapter's new
                    // count.
                    getSupportActionBar()
                            .setTitle(
                                    DictBaseActivity.getCurrentContext().getResources()
                                            .getString(
                                                    R.string.wenda_ask_title, mAdapter.getCount()));
                } else if (askList != null && askList.isEmpty()) {
                    // An empty result leaves the current list untouched; with no adapter yet the
                    // title shows 0.
                    if (mAdapter != null) {
                        getSupportActionBar()
                                .setTitle(
                                        DictBaseActivity.getCurrentContext().getResources()
                                                .getString(R.string.wenda_ask_title, mAdapter.getCount()));
                    } else {
                        getSupportActionBar()
                                .setTitle(
                                        DictBaseActivity.getCurrentContext().getResources()
                                                .getString(R.string.wenda_ask_title, 0));
                    }
                } else {
                    getSupportActionBar()
                            .setTitle(
                                    DictBaseActivity.getCurrentContext().getResources()
                                            .getString(R.string.wenda_ask_title, 0));
                    // A null list shows the error view, whose click retries the full load.
                    mEmptyView.setVisibility(View.VISIBLE);

                }
            } else {
                if (askList != null && !askList.isEmpty()) {
                    // New items go into the adapter's own list; an empty or null page instead
                    // tells the list there is nothing more.
                    mAdapter.getData().addAll(askList);
                    mAdapter.notifyDataSetChanged();
                    mList.notifyFinishLoad();
                    mList.notifyResetAll();
                } else {
                    mList.notifyNoMore();
                }
            }
        }

        @Override
        public void onPreExecute() {
            if (!mIsLoadmore) {
                // Only full loads show the loading view.
                showLoadingView();
            }
            super.onPreExecute();
        }
    }

    private String getUrl(boolean isLoadmore) {
        StringBuilder sb = new StringBuilder();
        sb.append(DictSetting.WENDA_GET_URL + "/user/ask");
        // Unlike the answer screen, paging uses the last item's own id: with id 456 the URL ends
        // in /user/ask?end=456. A full load uses the bare path.
        if (isLoadmore && mAdapter.getCount() > 0) {
            sb.append("?end=");
            sb.append(mAdapter.getLastItem().getId());
        }
        return sb.toString();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_wenda_ask_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wenda_ask_network_error_view:
            // Retry runs a full load and hides the error view.
            new UpdateAskInfoTask(false).execute();
            mEmptyView.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onInit() {
        new UpdateAskInfoTask(false).execute();
    }

    @Override
    protected void onInitControls() {
        mEmptyView.setVisibility(View.GONE);
        mList.setOnLoadMoreListViewListener(this);
        // The image loader must be ready before the first load finishes, because the adapter is
        // built with it.
        mImageLoader = getImageLoader();
        mEmptyView.setOnClickListener(this);
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    public void onListViewLoadMore() {
        // Paging needs an adapter, since getUrl reads its last item.
        if (mAdapter != null) {
            new UpdateAskInfoTask(true).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like back; the event still passes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
