/*
 * Shows, in a paged list, the answers returned by the /user/answer endpoint. UpdateAnswerInfoTask
 * fetches JSON in the background with the user's cookie header, parses it with Gson into
 * WendaAnswerInfo items, and on the UI thread either replaces the adapter data (first load or
 * retry) or appends a page (load more). onInit starts the first load; later pages come from the
 * list's load-more callback and continue after the last shown item's first answer id. A failed
 * first load shows a tappable error view that restarts the full load.
 */
package com.youdao.mdict.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.widget.pulltorefresh.LoadMoreListView;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.adapters.WendaAnswerAdapter;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.models.WendaAnswerInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class WendaAnswerActivity extends DictBaseActivity
        implements View.OnClickListener, LoadMoreListView.OnLoadMoreListViewListener {
    @ViewId(R.id.wenda_answer_network_error_view)
    private View mEmptyView;

    @ViewId(R.id.wenda_answer_list)
    private LoadMoreListView mList;

    private WendaAnswerAdapter mAdapter;

    /**
     * Set in onInitControls and handed to the adapter when the first non-empty load builds it.
     */
    private ImageLoader mImageLoader = null;

    /**
     * One-shot task; mIsLoadmore decides whether the result replaces the list or is appended as a
     * page.
     */
    class UpdateAnswerInfoTask extends UserTask<Void, Void, ArrayList<WendaAnswerInfo>> {
        private boolean mIsLoadmore;

        public UpdateAnswerInfoTask(boolean isLoadmore) {
            mIsLoadmore = isLoadmore;

        }

        @Override
        public ArrayList<WendaAnswerInfo> doInBackground(Void... params) {
            ArrayList<WendaAnswerInfo> list = null;

            // The request carries the cookie header from User.
            Map<String, String> header = User.getInstance().getCookieHeader();
            String jsonStr =
                    DictHttpClient.getString(getUrl(mIsLoadmore), header, null);
            // A null body skips parsing and returns null, which onPostExecute treats as a failed
            // load.
            if (jsonStr != null) {
                Log.e("jsonstr", jsonStr);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<WendaAnswerInfo>>() {
                }.getType();
                try {
                    // Malformed JSON is caught and also turned into null.
                    list = gson.fromJson(jsonStr, type);
                } catch (JsonParseException e) {
                    list = null;
                }
            }

            return list;
        }

        @Override
        public void onPostExecute(ArrayList<WendaAnswerInfo> answerList) {
            super.onPostExecute(answerList);

            if (!mIsLoadmore) {
                hideLoadingView();
                if (answerList != null && !answerList.isEmpty()) {
                    // The adapter is built on the first non-empty load and reused afterwards.
                    if (mAdapter == null) {
                        mAdapter =
                                new WendaAnswerAdapter(WendaAnswerActivity.this, answerList, mImageLoader);
                        mList.setAdapter(mAdapter);
                    } else {
                        mAdapter.setData(answerList);
                    }
                    // The title is formatted after the data is set, so it uses the adapter's new
                    // count.
                    getSupportActionBar()
                            .setTitle(
                                    DictBaseActivity.getCurrentContext().getResources()
                                            .getString(
                                                    R.string.wenda_answer_title, mAdapter.getCount()));
                } else if (answerList != null && answerList.isEmpty()) {
                    // An empty result leaves the current list untouched; with no adapter yet the
                    // title shows 0.
                    if (mAdapter != null) {
                        getSupportActionBar()
                                .setTitle(
                                        DictBaseActivity.getCurrentContext().getResources()
                                                .getString(R.string.wenda_answer_title, mAdapter.getCount()));
                    } else {
                        getSupportActionBar()
                                .setTitle(
                                        DictBaseActivity.getCurrentContext().getResources()
                                                .getString(R.string.wenda_answer_title, 0));
                    }
                } else {
                    // A null list means no body arrived or it did not parse to a list; tapping the error
                    // view retries a full load.
                    getSupportActionBar()
                            .setTitle(
                                    DictBaseActivity.getCurrentContext().getResources()
                                            .getString(R.string.wenda_answer_title, 0));
                    mEmptyView.setVisibility(View.VISIBLE);

                }
            } else {
                if (answerList != null && !answerList.isEmpty()) {
                    // New items go into the adapter's own list; an empty or null page instead
                    // tells the list there is nothing more.
                    mAdapter.getData().addAll(answerList);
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
                // Only full loads show the loading view; a load-more request relies on the list's
                // own state calls.
                showLoadingView();
            }
            super.onPreExecute();
        }
    }

    private String getUrl(boolean isLoadmore) {
        StringBuilder sb = new StringBuilder();
        sb.append(DictSetting.WENDA_GET_URL + "/user/answer");
        // Example: if the last item's first answer has id 123, the URL ends in
        // /user/answer?end=123. A full load, or an empty adapter, uses the bare path.
        if (isLoadmore && mAdapter.getCount() > 0) {
            sb.append("?end=");
            sb.append(mAdapter.getLastItem().getAnswers().get(0).getId());
        }
        return sb.toString();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_wenda_answer_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wenda_answer_network_error_view:
            // Retry runs a full load and hides the error view.
            new UpdateAnswerInfoTask(false).execute();
            mEmptyView.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onInit() {
        new UpdateAnswerInfoTask(false).execute();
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
            new UpdateAnswerInfoTask(true).execute();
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
