/*
 * Shows a paged list of purchased column items with pull-to-refresh and load-more at the bottom.
 * onCreate sets up the list and starts a first pull-down load. Swipe refresh and the no-network
 * reload button call loadData(true), and the adapter's load-more footer calls loadData(false).
 * Only one MyPurchasedTask runs at a time, since the mGetDataTask field doubles as a busy flag.
 * Results come back through TaskCallBack into setRefreshFinished or setRefreshCancelled, which
 * update the adapter, footer and overlays, then clear the field so the next load can start.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.adapter.MyPurchasedAdapter;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.ActivityMyPurchasedBinding;
import com.youdao.dict.model.MyPurchasedItem;
import com.youdao.dict.model.PurchaseItemType;
import com.youdao.dict.task.MyPurchasedTask;
import com.youdao.dict.widget.NoNetworkTouchView;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.tools.Toaster;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我购买的专栏页面
 *
 */
public class MyPurchasedActivity extends DictDataBindingActivity<ActivityMyPurchasedBinding>
        implements SwipeRefreshLayout.OnRefreshListener, LoadMoreAdapter.LoadMoreListener {

    private RecyclerView.LayoutManager mLayoutManager;

    private MyPurchasedAdapter mAdapter;

    /**
     * Non-null while a request is in flight; loadData starts nothing else until setEnableLoadData
     * or onDestroy clears it.
     */
    private MyPurchasedTask mGetDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutManager = new LinearLayoutManager(this);
        mBinding.recyclerView.setLayoutManager(mLayoutManager);

        // Created before the divider decoration, because the visibility provider reads
        // mAdapter.getRealSize() on every layout pass.
        mAdapter = new MyPurchasedAdapter(this);

        mBinding.recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .colorResId(R.color.purchase_list_line)
                        .sizeResId(R.dimen.purchased_column_divider)
                        .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                            @Override
                            public boolean shouldHideDivider(int position,
                                                             RecyclerView parent) {
                                // 最后一格不显示分割线
                                return mAdapter.getRealSize() - 1 == position;
                            }
                        }).build());

        mBinding.recyclerView.setAdapter(mAdapter);

        setTitle(R.string.my_purchased_column);
        initRefreshLayout();
        // Starts the first pull-down load before load-more is wired, so the spinner shows instead
        // of the footer.
        loadData(true);

        mAdapter.loadMore(mBinding.recyclerView, this);
    }

    /**
     * pulldown true restarts from the newest entry, and false pages on from the last loaded item.
     */
    private void loadData(boolean pulldown) {
        // Calls that arrive while a task is in flight are dropped, not queued, so a refresh during
        // load-more is ignored.
        if (mGetDataTask == null) {
            // -1 is passed for a refresh, otherwise the time of the adapter's last item becomes
            // the paging cursor.
            long fromTime = pulldown ? -1 : mAdapter.getLastItemTime();
            mGetDataTask = new MyPurchasedTask(PurchaseItemType.COLUMN, fromTime,
                    new TaskCallBack(this));
            mGetDataTask.execute();

            setLoadDataStarted(pulldown);
        }
    }

    private void initRefreshLayout() {
        mBinding.refreshLayout.setColorSchemeResources(R.color.v6_red);
        mBinding.refreshLayout.setOnRefreshListener(this);
        // 下拉刷新指示图标向下偏移
        mBinding.refreshLayout.setProgressViewOffset(false, 0, Util.dip2px(this, 20));
    }

    @Override
    public void loadMore() {
        loadData(false);
    }

    private void setEnableLoadData() {
        mGetDataTask = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_purchased;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁时取消后台任务
        if (mGetDataTask != null) {
            // cancel(true) may interrupt the running task; the field is cleared so no later load
            // is blocked.
            mGetDataTask.cancel(true);
            mGetDataTask = null;
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    private void setLoadDataStarted(boolean pulldown) {
        if (pulldown) {
            if (!mBinding.refreshLayout.isRefreshing()) {
                // Posted to the view's message queue so the spinner is set after the current work,
                // such as onCreate, finishes.
                mBinding.refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.refreshLayout.setRefreshing(true);
                    }
                });
            }
        } else {
            // 这个是底部的上拉更多圈圈
            mAdapter.showFooterLoading();
        }
    }

    /**
     * 请求完成，结果在items中，为null表示异常
     */
    private void setRefreshFinished(List<MyPurchasedItem> items, boolean isRefresh) {
        // A null list marks a failed request, which onFail passes in.
        if (items == null) {
            // 提示网络异常
            Toaster.show(this, R.string.comm_network_error);
            showRefreshLayout(false);
            // The no-network view replaces the list only when nothing is loaded; with old items
            // the toast is the only sign.
            if (mAdapter.getRealSize() == 0) {
                showWidget(true, false);
            }
        } else {
            if (isRefresh) {
                // 关闭下拉刷新控件
                mBinding.refreshLayout.setRefreshing(false);

                // A refresh replaces all items, and load-more appends them below.
                mAdapter.setItems(items);
                mAdapter.notifyDataSetChanged();

                showRefreshLayout(false);
                if (mAdapter.getRealSize() == 0) {
                    // 没有任何数据，显示没有内容提示
                    showWidget(false, true);
                } else {
                    showWidget(false, false); // reset 状态
                }

            } else {
                mAdapter.addItems(items);
                mAdapter.notifyDataSetChanged();
                showWidget(false, false);
            }
        }

        // 判断显示更多
        boolean showLoadMore = mAdapter.getRealSize() != 0 && !(items != null && items.size() < 10);
        if (showLoadMore) {
            mAdapter.showFooterLoadMore();
        } else {
            mAdapter.showFooterNone();
        }

        // 恢复使能，可以下次上拉更多加载数据了
        setEnableLoadData();
    }

    private void showWidget(boolean showNoNetwork, boolean showNoContent) {
        if (showNoNetwork) {
            mBinding.noNetworkView.show();
            mBinding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                @Override
                public void onReloadClick() {
                    loadData(true);
                }
            });
        } else {
            mBinding.noNetworkView.hide();
        }

        if (showNoContent) {
            mBinding.noContentView.show();
        } else {
            mBinding.noContentView.hide();
        }

        // The list is hidden whenever either the no-network or the no-content view is shown.
        boolean showRefreshLayout = !showNoContent && !showNoNetwork;
        if (showRefreshLayout) {
            mBinding.recyclerView.setVisibility(View.VISIBLE);
        } else {
            mBinding.recyclerView.setVisibility(View.GONE);
        }
    }

    private void showRefreshLayout(final boolean show) {
        mBinding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mBinding.refreshLayout.setRefreshing(show);
            }
        });
    }

    /**
     * 请求取消
     */
    private void setRefreshCancelled(boolean pulldown) {
        if (pulldown) {
            mAdapter.showFooterNone();
        } else {
            showRefreshLayout(false);
        }
        // 恢复使能，可以下次上拉更多加载数据了
        setEnableLoadData();
    }

    private static class TaskCallBack implements MyPurchasedTask.ResultCallback {

        private WeakReference<MyPurchasedActivity> mRef;

        public TaskCallBack(MyPurchasedActivity fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(boolean isRefresh, ArrayList<MyPurchasedItem> result) {
            // Returns null once the activity has been garbage collected; the result is then
            // dropped.
            MyPurchasedActivity activity = mRef.get();
            if (activity != null) {
                activity.setRefreshFinished(result, isRefresh);
            }
        }

        @Override
        public void onFail(boolean isRefresh, String errorMsg, Exception exception) {
            MyPurchasedActivity activity = mRef.get();
            if (activity != null) {
                // A failure is reported as null items, so setRefreshFinished shows the
                // network-error path.
                activity.setRefreshFinished(null, isRefresh);
            }
        }

        @Override
        public void onCancel(boolean isRefresh) {
            MyPurchasedActivity activity = mRef.get();
            if (activity != null) {
                activity.setRefreshCancelled(isRefresh);
            }
        }
    }
}
