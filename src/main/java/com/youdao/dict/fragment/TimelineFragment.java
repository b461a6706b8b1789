/*
 * Loads a user's timeline into a RecyclerView, with pull-to-refresh for the first page and a
 * footer that asks for further pages. onRefresh and loadMore set a time cursor and start one
 * GetTimelineTask at a time. The task reports back through a weak reference to setRefreshStarted,
 * setRefreshFinished or setRefreshCancelled. Those methods update the adapter, the footer, the
 * spinner and an optional RefreshListener, then clear the task so the next request can start.
 * Separately, scroll positions feed a ListShownStatsThread, which logs the items that were shown,
 * using a logger chosen by param.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.adapter.TimelineAdapter;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.timeline.TimelineShellData;
import com.youdao.dict.statistics.ListShownStatsThread;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.pulltorefresh.SwipeNoHorizontalRefreshLayout;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.tools.Toaster;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 动态列表fragment
 */

public class TimelineFragment extends DictBaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreAdapter.LoadMoreListener {

    /**
     * Bundle keys used by newInstance and onReadBundle. The four path-like constants are values of
     * param that the stats code compares against; param itself goes unchanged to the network
     * request.
     */
    public static final String PARAM_USER_ID = "userid";
    public static final String PARAM = "param";
    public static final String PARAM_COMMENT = "/comment";
    public static final String PARAM_POST = "/post";
    public static final String PARAM_ANSWER = "/answer";
    public static final String PARAM_CONTRIBUTION = "/contribution";

    public TimelineFragment() {
    }

    @ViewId(R.id.refresh)
    private SwipeNoHorizontalRefreshLayout refreshLayout;
    @ViewId(R.id.recycler_view)
    private RecyclerView recyclerView;


    /**
     * The request in flight. While it is non-null, updateTask starts nothing new; only
     * setRefreshFinished and setRefreshCancelled reset it.
     */
    private UserTask<String, String, TimelineShellData> task;
    private TimelineAdapter timelineAdapter;
    /**
     * Paging cursor: -1 asks for the first page and marks a request as pull-down (see isPulldown);
     * otherwise it holds the time of the last loaded item.
     */
    private long time = -1;
    private String userId;
    private String param;
    private RefreshListener refreshListener;
    /**
     * Kept so that a header set before the adapter exists is still applied when onInitControls
     * creates the adapter.
     */
    private View headerView;

    private LinearLayoutManager layoutManager;

    private ListShownStatsThread shownStats;

    /**
     * Null or empty values are left out of the bundle, so onReadBundle later reads null for them.
     */
    public static TimelineFragment newInstance(@Nullable String userid, String param) {

        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(userid)) {
            args.putString(PARAM_USER_ID, userid);
        }
        if (!TextUtils.isEmpty(param)) {
            args.putString(PARAM, param);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    private String statsFrom;

    /**
     * Chooses a logger by param: an empty value or the comment value logs "fed_show", and the post
     * value logs "infoline_shown". Any other value, such as the answer or contribution value, gets
     * no logger, so shownStats stays null and the scroll listener does nothing.
     */
    private void initShownStats() {
        LogShown logShown = null;

        if (TextUtils.isEmpty(param) || PARAM_COMMENT.equals(param)) {
            logShown = new LogShown() {
                @Override
                public void doLog(int pos, TimelineShellData.DataEntity.ContentDataEntity data) {
                    Stats.doFeedsActionStatistics("fed_show", data.id, data.url,
                            data.type, statsFrom, userId, "" + pos);
                }
            };
        } else if (PARAM_POST.equals(param)) {
            logShown = new LogShown() {
                @Override
                public void doLog(int pos, TimelineShellData.DataEntity.ContentDataEntity data) {
                    Stats.doFeedsShowStatistics("infoline_shown", data.id, data.url,
                            statsFrom, null, userId, "" + pos);
                }
            };
        }

        if (logShown != null) {
            shownStats = new MyShownStatsThread(logShown);
            shownStats.start();
        }
    }

    /**
     * Uses the "my_" prefix when the logged-in user is viewing their own timeline and "ta_"
     * otherwise. It dereferences timelineAdapter, so it must run after the adapter is created.
     */
    private void initStatsFrom() {
        if (PARAM_COMMENT.equals(param)) {
            statsFrom = isLocalUser() ? "my_comment" : "ta_comment";
        } else {
            statsFrom = isLocalUser() ? "my_uc" : "ta_uc";
        }
        timelineAdapter.setStatsType(statsFrom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the stats thread started in initShownStats; shownStats is null when param matched
        // no logger.
        if (shownStats != null) {
            shownStats.quit();
        }
    }

    private boolean isLocalUser() {
        return User.getInstance().isLogin() && TextUtils.equals(User.getInstance().getUserid(), userId);
    }

    @Override
    protected void onInit() {
        initRefreshLayout();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Reports the visible window only when the first or last visible position changes. For
        // example, rows 3 to 7 give onScroll(3, 5). Positions are adapter positions, so they
        // include the header row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int preFirstVisibleItem, preLastVisibleItem;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (shownStats != null) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (preFirstVisibleItem != firstVisibleItem || preLastVisibleItem != lastVisibleItem) {
                        preFirstVisibleItem = firstVisibleItem;
                        preLastVisibleItem = lastVisibleItem;
                        int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
                        shownStats.onScroll(firstVisibleItem, visibleItemCount);
                    }
                }
            }
        });
    }

    @Override
    protected void onReadBundle(Bundle bundle) {
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString(PARAM_USER_ID);
            param = args.getString(PARAM);
        }
    }

    @Override
    protected void onInitControls() {
        timelineAdapter = new TimelineAdapter(getContext());
        timelineAdapter.setHeader(headerView);
        recyclerView.setAdapter(timelineAdapter);
        // Registers this fragment as the adapter's load-more callback. The footer starts hidden
        // until the first page arrives.
        timelineAdapter.loadMore(recyclerView, this);
        timelineAdapter.showFooterNone();
        // Both overrides only call super, so this listener adds no behaviour.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        initStatsFrom();
        initShownStats();
        // Loads the first page with time reset to -1.
        onRefresh();
    }

    private void initRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.v6_red);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressViewOffset(false, 0, Util.dip2px(getContext(), 20));
    }

    @Override
    public void onRefresh() {
        time = -1;
        updateTask();
    }

    /**
     * Uses the time of the last real item as the cursor; for example, a last item with time 1500
     * sends 1500. With no items, it falls back to -1, which turns the request into a pull-down
     * refresh.
     */
    @Override
    public void loadMore() {
        if (timelineAdapter.getRealSize() > 0) {
            time = timelineAdapter.getRealItem(timelineAdapter.getRealSize() - 1).time;
        } else {
            time = -1;
        }
        updateTask();
    }

    /**
     * Allows only one request at a time. A call made while a task is running is dropped, not
     * queued, so a refresh during a load-more is lost.
     */
    private void updateTask() {
        if (task == null) {
            task = new GetTimelineTask(this, userId, time, param).execute();
        }
    }


    /**
     * A load-more shows the footer spinner; a pull-down shows the refresh spinner unless it is
     * already showing.
     */
    private void setRefreshStarted(boolean pulldown) {
        if (!pulldown) {
            timelineAdapter.showFooterLoading();
        } else {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        notifyOnRefreshStarted(pulldown);
    }

    /**
     * A response counts as success only if the success flag is set and the nested item list is
     * non-null. A pull-down replaces the items and a load-more appends them, but an empty list
     * changes nothing, so old items stay after an empty refresh. On failure, hasData reports
     * whether items are already shown.
     */
    private void setRefreshFinished(@Nullable TimelineShellData shellData, boolean pulldown) {
        boolean hasData = false;
        if (shellData != null && shellData.success && shellData.data != null
                && shellData.data.data != null) {
            if (pulldown) {
                refreshLayout.setRefreshing(false);
                List<TimelineShellData.DataEntity.ContentDataEntity> mesages = shellData.data.data;

                hasData = mesages != null && !mesages.isEmpty();
                if (hasData) {
                    timelineAdapter.setItems(mesages);
                    timelineAdapter.notifyDataSetChanged();
                }

                notifyOnRefreshFinished(pulldown, true, hasData);

            } else {
                List<TimelineShellData.DataEntity.ContentDataEntity> mesages = shellData.data.data;

                hasData = mesages != null && !mesages.isEmpty();
                if (hasData) {
                    timelineAdapter.addItems(mesages);
                    timelineAdapter.notifyDataSetChanged();
                }

                notifyOnRefreshFinished(pulldown, true, hasData);

            }

        } else {
            Activity activity = getActivity();
            if (activity != null) {
                Toaster.show(activity, R.string.comm_network_error);
            }
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            hasData =  timelineAdapter.getRealSize() > 0;
            notifyOnRefreshFinished(pulldown, false, hasData);
        }
        // Chooses the footer. With no items, it is hidden. After a failure, or when a page of 10
        // or more items arrives, it offers load more. A successful page of, say, 7 items hides it
        // as the end of the list.
        if (timelineAdapter.getRealSize() == 0) {
            timelineAdapter.showFooterNone();
        } else {
            // keep "load more" after a failure or a full page (10 items)
            if (shellData == null
                    || !shellData.success
                    || (shellData.data != null
                    && shellData.data.data != null
                    && shellData.data.data.size() >= 10)) {
                timelineAdapter.showFooterLoadMore();
            } else {
                timelineAdapter.showFooterNone();
            }
        }

        // Clearing the task is what lets the next onRefresh or loadMore start a request.
        task = null;
    }

    /**
     * Reports an unsuccessful finish with no data to the listener and clears the task, so requests
     * can resume.
     */
    private void setRefreshCancelled(boolean pulldown) {
        if (pulldown) {
            timelineAdapter.showFooterNone();
            notifyOnRefreshFinished(true, false, false);
        } else {
            refreshLayout.setRefreshing(false);
            notifyOnRefreshFinished(false, false, false);
        }
        task = null;
    }

    private void notifyOnRefreshFinished(boolean pulldown, boolean success, boolean hasData) {
        // Read into a local once, so the null check and the call use the same listener.
        RefreshListener l = refreshListener;
        if (l != null) {
            l.onRefreshFinished(pulldown, success, hasData);
        }
    }

    private void notifyOnRefreshStarted(boolean pulldown) {
        RefreshListener l = refreshListener;
        if (l != null) {
            l.onRefreshStart(pulldown);
        }
    }

    /**
     * Safe to call before or after onInitControls: the view is stored either way and passed to the
     * adapter if it exists.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        if (timelineAdapter != null) {
            timelineAdapter.setHeader(headerView);
        }
    }

    public void setOnRefreshListener(RefreshListener l) {
        refreshListener = l;
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the fragment
     * alive. If the fragment has been collected, the callbacks are skipped.
     */
    private static class GetTimelineTask extends UserTask<String, String, TimelineShellData> {

        private Exception exception;
        private String userId = null;
        private long time = -1;
        private WeakReference<TimelineFragment> weakReference;
        private String param;

        public GetTimelineTask(TimelineFragment fragment, String userId, long time, String param) {
            weakReference = new WeakReference<>(fragment);
            this.userId = userId;
            this.time = time;
            this.param = param;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            TimelineFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.setRefreshStarted(isPulldown());
            }
        }

        /**
         * Any exception is stored and null is returned, which setRefreshFinished treats as a
         * failure: it shows a toast and keeps the load-more footer.
         */
        @Override
        public TimelineShellData doInBackground(String[] params) {
            NetworkTasks.GetTimelineTask task = new NetworkTasks.GetTimelineTask(userId, param,
                    time);
            TimelineShellData result = null;
            try {
                result = task.execute();
            } catch (Exception e) {
                exception = e;
            }

            return result;
        }

        @Override
        public void onPostExecute(TimelineShellData result) {

            TimelineFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.setRefreshFinished(result, isPulldown());
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            TimelineFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.setRefreshCancelled(isPulldown());
            }
        }

        /**
         * Depends on the cursor captured at construction, so a task started with time -1 reports
         * as pull-down in every callback.
         */
        private boolean isPulldown() {
            return time == -1;
        }
    }

    /**
     * Lets a host react to each request; pulldown tells first-page loads apart from load-more, and
     * hasData reflects the items returned or already shown.
     */
    public interface RefreshListener {
        public void onRefreshFinished(boolean pulldown, boolean success,
                                      boolean hasData);

        public void onRefreshStart(boolean pulldown);
    }

    private interface LogShown{
        void doLog(int pos, TimelineShellData.DataEntity.ContentDataEntity data);
    }

    /**
     * Non-static, so it reads the fragment's current timelineAdapter each time. When a header is
     * set, position 0 is the header: getId returns null and doLog returns false for it.
     */
    protected class MyShownStatsThread extends ListShownStatsThread<String> {

        public MyShownStatsThread(@NonNull final LogShown logShown) {
            super(new Executor<String>() {
                @Override
                public String getId(int pos) {
                    String id = null;
                    try {
                        // An exception, for example from a position outside the items, is printed
                        // and yields a null id, so the stats thread is never stopped by a bad
                        // position.
                        if (timelineAdapter.getHeader() == null || pos != 0) {
                            TimelineShellData.DataEntity.ContentDataEntity data = timelineAdapter.getItem(pos);
                            id = data.id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return id;
                }

                @Override
                public boolean doLog(int pos) {
                    boolean ret = false;
                    try {
                        // Returns true only when an item was found and passed to the chosen
                        // logger.
                        if (timelineAdapter.getHeader() == null || pos != 0) {
                            TimelineShellData.DataEntity.ContentDataEntity data = timelineAdapter.getItem(pos);
                            logShown.doLog(pos, data);
                            ret = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return ret;
                }
            });
        }
    }
}
