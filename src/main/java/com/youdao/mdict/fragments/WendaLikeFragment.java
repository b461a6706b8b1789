/*
 * Lists "like" notifications for the current user, with pull-to-refresh and load-more. The adapter
 * starts from the list stored in WendaDatabaseStore. Every load runs UpdateLikeInfoTask: it
 * fetches JSON in the background with the user's cookie header, then on the main thread keeps only
 * "like" entries and either replaces the list and its database copy or appends a page. getUrl
 * shapes each request from the adapter's contents, using the first item's time for manual
 * refreshes and the last item's time for load-more. Non-manual loads use the host's waiting view,
 * so the host must be a DictBaseActivity; the toast branches also cast it to
 * WendaNoticeCenterActivity.
 */
package com.youdao.mdict.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshAndLoadMoreListView;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshReboundListView;
import com.youdao.mdict.activities.WendaNoticeCenterActivity;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.adapters.WendaLikeAdapter;
import com.youdao.mdict.db.WendaDatabaseStore;
import com.youdao.mdict.models.WendaLikeInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class WendaLikeFragment extends Fragment implements View.OnClickListener,
        PullToRefreshAndLoadMoreListView.OnLoadMoreListViewListener,
        PullToRefreshReboundListView.OnRefreshListener {
    private PullToRefreshAndLoadMoreListView mListView;
    private View mEmptyView;
    private WendaLikeAdapter mAdapter;
    private WendaDatabaseStore mDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views, listeners and the database-backed adapter are all set up here, so the task
        // started in onViewCreated finds them ready.
        return initViews(inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 加载数据
        new UpdateLikeInfoTask(false, false).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wenda_like_fragment_empty_message:
            // Retry from the empty message. It counts as a non-manual load, so the waiting view is
            // shown and the message hides until the result arrives.
            new UpdateLikeInfoTask(false, false).execute();
            mEmptyView.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onListViewLoadMore() {
        // Manual load-more: getUrl pages back from the last item's time.
        new UpdateLikeInfoTask(true, true).execute();
    }

    @Override
    public void onRefresh() {
        // Manual refresh: getUrl asks for unread items newer than the first item's time.
        new UpdateLikeInfoTask(true, false).execute();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // ====自定义方法====//
    /**
     * 加载完views（listview，footerview等）的引用;按照当前情形设置views的初始状态;
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        View result = inflater.inflate(R.layout.wenda_like_fragment, container,
                false);
        mListView = (PullToRefreshAndLoadMoreListView) result
                .findViewById(R.id.wenda_like_fragment_listview);
        mEmptyView = result.findViewById(R.id.wenda_like_fragment_empty_message);
        // Hidden at start; only a non-load-more result that is empty while the adapter is also
        // empty shows it.
        mEmptyView.setVisibility(View.GONE);
        initViewsState();
        return result;
    }

    private void initViewsState() {
        // 去掉分割线的效果
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setOnLoadMoreListViewListener(this);
        mListView.setOnRefreshListener(this);
        mEmptyView.setOnClickListener(this);
        // 获取数据库中的数据
        mDB = WendaDatabaseStore.getInstance(getActivity());
        mAdapter = new WendaLikeAdapter(getActivity(),
                mDB.queryNoticeCenterLikeList());
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取问答帖子的点赞type的通知;
     */
    private ArrayList<WendaLikeInfo> getTypeOfWendaLike(
            ArrayList<WendaLikeInfo> wendaLikeInfoList) {
        // A null or empty input is returned as it is, so onPostExecute can still tell a failed
        // fetch (null) from a fetch with nothing new (empty). Any other list is copied with only
        // the entries whose type is "like".
        ArrayList<WendaLikeInfo> typeOfWendaLikeList = wendaLikeInfoList;
        if (wendaLikeInfoList != null && !wendaLikeInfoList.isEmpty()) {
            typeOfWendaLikeList = new ArrayList<WendaLikeInfo>();
            for (WendaLikeInfo wendaLikeInfo : wendaLikeInfoList) {
                if (wendaLikeInfo.getType().equals("like")) {
                    typeOfWendaLikeList.add(wendaLikeInfo);
                }
            }
        }
        return typeOfWendaLikeList;
    }

    /**
     * 获取消息中心数据的url;
     * 
     * @param isManual
     *            是否是手动刷新列表（false的情形下，一般针对于tab切换或者提示刷新）
     * @param isLoadmore
     *            是否需要加载更多
     */
    private String getUrl(boolean isManual, boolean isLoadmore) {
        StringBuilder builder = new StringBuilder();
        // The query is appended straight after MESSAGE_CENTER_URL, and getCommonInfo is appended
        // without a separator, so those two values must supply their own delimiters.
        builder.append(DictSetting.MESSAGE_CENTER_URL).append("app=wenda&")
                .append("userid=").append(User.getInstance().getUserid())
                .append(Env.agent().getCommonInfo());
        // With no rows yet, every mode asks only for unread items. Example: a manual refresh whose
        // first item has time T gives ...&unread=true&starttime=T; a load-more whose last item has
        // time E gives ...&endtime=E, without the unread filter.
        if (mAdapter == null || mAdapter.isEmpty()) {
            builder.append("&unread=true");
        } else {
            if (!isLoadmore) {
                builder.append("&unread=true");
                if (isManual) {
                    builder.append("&starttime=").append(
                            mAdapter.getFirstItem().getTime());
                }
            } else {
                builder.append("&endtime=")
                        .append(mAdapter.getLastItem().getTime());
            }
        }
        Log.e("getUrl", builder.toString());
        return builder.toString();
    }

    /**
     * 更新通知列表的信息;
     */
    class UpdateLikeInfoTask extends
            UserTask<Void, Void, ArrayList<WendaLikeInfo>> {
        /**
         * Manual loads come from the pull header or footer and skip the activity's waiting view;
         * this flag also controls whether getUrl adds starttime.
         */
        private boolean mIsManual;
        /**
         * Chooses between appending a page and replacing the whole list in onPostExecute, and
         * between endtime and unread in getUrl.
         */
        private boolean mIsLoadmore;

        /**
         * @param isManual
         *            是否是手动加载数据
         * @param isLoadmore
         *            是否是加载更多数据
         */
        public UpdateLikeInfoTask(boolean isManual, boolean isLoadmore) {
            mIsManual = isManual;
            mIsLoadmore = isLoadmore;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!mIsManual) {
                ((DictBaseActivity)getActivity()).showWaitingView();
            }
        }

        @Override
        public ArrayList<WendaLikeInfo> doInBackground(Void... params) {
            // Stays null when the HTTP call returns null; onPostExecute treats that as a network
            // failure.
            ArrayList<WendaLikeInfo> result = null;
            Map<String, String> cookieHeader = User.getInstance()
                    .getCookieHeader();
            String jsonStr = DictHttpClient.getString(
                    getUrl(mIsManual, mIsLoadmore), cookieHeader, null);
            if (jsonStr != null) {
                Log.e("jsonstr", jsonStr);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<WendaLikeInfo>>() {
                }.getType();
                result = gson.fromJson(jsonStr, type);
            }
            return result;
        }

        @Override
        public void onPostExecute(ArrayList<WendaLikeInfo> result) {
            super.onPostExecute(result);
            // Matches the condition in onPreExecute; the null check covers a fragment detached
            // before the task finished.
            if (!mIsManual && getActivity() != null) {
                ((DictBaseActivity)getActivity()).hideWaitingView();
            }
            ArrayList<WendaLikeInfo> likeData = getTypeOfWendaLike(result);
            // Clears the footer's loading state before the branches below set the final state.
            mListView.notifyFinishLoad(false);
            if (!mIsLoadmore) {
                if (likeData != null && !likeData.isEmpty()) {
                    // A non-empty first page replaces both the adapter data and the stored list,
                    // so the next launch starts from it.
                    mAdapter.setData(likeData);
                    mDB.replaceNoticeCenterLikeList(likeData, true);
                    // Toasts only when the host shows a single tab.
                    if (getActivity() != null
                            && ((WendaNoticeCenterActivity) getActivity())
                            .getTabCount() == 1) {
                        Toast.makeText(getActivity(), R.string.update_success,
                                Toast.LENGTH_LONG).show();
                    }
                    mListView.notifyFinishLoad(false);
                } else {
                    if (likeData == null) {
                        if (getActivity() != null
                                && ((WendaNoticeCenterActivity) getActivity())
                                .getTabCount() == 1) {
                            Toast.makeText(getActivity(), R.string.update_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                        mListView.notifyFinishLoad(false);
                        mListView.setNerworkFailed();
                    } else if (likeData.isEmpty()) {
                        mListView.notifyFinishLoad(false);
                        // Shows the empty message only when nothing is listed; rows already shown
                        // stay in place.
                        if (mAdapter == null || mAdapter.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() != null
                                && ((WendaNoticeCenterActivity) getActivity())
                                        .getTabCount() == 1) {
                            Toast.makeText(getActivity(), R.string.nomore_update,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (likeData != null && !likeData.isEmpty()) {
                    // Appends straight to the adapter's backing list, so notifyDataSetChanged has
                    // to follow. The new rows are not written to the database.
                    mAdapter.getData().addAll(likeData);
                    mAdapter.notifyDataSetChanged();
                    mListView.notifyFinishLoad(false);
                } else if (likeData != null && likeData.isEmpty()) {
                    // An empty page marks the end of the list; a null result marks a network
                    // failure.
                    mListView.notifyFinishLoad(true);
                } else {
                    mListView.notifyFinishLoad(false);
                    mListView.setNerworkFailed();
                }
            }
            // Closes the pull header on every path, including load-more.
            mListView.onRefreshComplete();
        }
    }

}
