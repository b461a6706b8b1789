/*
 * Shows a pageable list of the columns the user follows, fetched from the column subscribe-list
 * endpoint and shown through FollowColumnAdapter in a RecyclerView with swipe-to-refresh. Each
 * request runs in a UserTask, and a new request cancels the previous one. A full refresh resets
 * the time cursor to 0, while load-more sends the time of the last item received. Responses are
 * parsed with Gson into InfolineStyle records and copied into InfolineColumnElement rows, which
 * either replace or extend the adapter's items. A ListShownStatsThread, fed with the visible range
 * by a scroll listener, logs a card-show event for rows that come into view.
 */
package com.youdao.dict.column;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.FragmentColumnFollowBinding;
import com.youdao.dict.model.Items;
import com.youdao.dict.statistics.ListShownStatsThread;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.NoNetworkTouchView;
import com.youdao.mdict.models.InfolineColumnElement;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.models.InfolineStyle;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.fragment.BaseFragment;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * 专栏-关注
 */

public class FollowColumnFragment extends BaseFragment<FragmentColumnFollowBinding> {

    public final static String PARAMS_USERID = "_userid";
    public final static String PARAMS_FOLLOWING = "_following";
    private UserTask mFetchFocusUserTask;
    private FollowColumnAdapter mFollowColumnAdapter;
    /**
     * Paging cursor sent as the "time" parameter: 0 asks for the first page, and after a full page
     * it holds the time of the last item received.
     */
    private long mLastTime = 0;
    /**
     * Set only when the last page was full; while it is false, loadMoreFromNetwork(true) returns
     * at once.
     */
    private boolean mHasMore = false;
    /**
     * Page-size threshold rather than an offset: a page with fewer than 10 items ends paging.
     */
    private int mOffset = 10;
    /**
     * Read from the arguments in onCreate under PARAMS_USERID; stays null when no arguments are
     * set.
     */
    private String mUserId;

    /**
     * Created in initShownStats and quit in onDestroyView.
     */
    private ListShownStatsThread<Long> mListShownStatsThread;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_column_follow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getString(PARAMS_USERID);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter must exist before loadMoreFromNetwork, whose onPostExecute writes into it,
        // and before initShownStats, whose executor reads from it.
        initializeRecyclerView();
        initializeRefreshLayout();
        loadMoreFromNetwork(false);
        initShownStats();
        setupScrollListener();
        return v;
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the request ask for the first page, and
                // loadMore=false makes onPostExecute replace the items instead of appending.
                mLastTime = 0;
                loadMoreFromNetwork(false);
            }
        });
    }

    private void initializeRecyclerView() {
        mFollowColumnAdapter = new FollowColumnAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mFollowColumnAdapter);
        // The adapter's load-more callback shows the loading footer and requests the next page
        // with the current cursor.
        mFollowColumnAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                mFollowColumnAdapter.showFooterLoading();
                loadMoreFromNetwork(true);
            }
        });
        // The footer starts in the "none" state until the first response shows whether more pages
        // exist.
        mFollowColumnAdapter.showFooterNone();
        binding.recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .color(0xfff7f7f7)
                        .sizeResId(R.dimen.gallery_recycler_divider_8dp)
                        .build());

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch still running is cancelled together with the view, and the stats thread is
        // stopped.
        if (mFetchFocusUserTask != null) {
            mFetchFocusUserTask.cancel(true);
        }
        if (mListShownStatsThread != null) {
            mListShownStatsThread.quit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page-show event is logged each time the fragment becomes visible to the user, not
        // once per creation.
        if (isVisibleToUser) {
            Stats.doStatistics(new Stats.Builder()
                    .put("show", "my_follow_column")
                    .build());
        }
    }

    private void loadMoreFromNetwork(final boolean loadMore) {
        // A load-more after a short last page sends nothing and leaves the cursor unchanged.
        if (loadMore && !mHasMore) {
            return;
        }
        // An earlier fetch is cancelled first, so a refresh and a load-more cannot both deliver
        // results into the list.
        if (mFetchFocusUserTask != null && !mFetchFocusUserTask.isCancelled()) {
            mFetchFocusUserTask.cancel(true);
        }
        mFetchFocusUserTask = new UserTask() {

            // The URL is built when the task object is created, so it captures mLastTime at the
            // moment of the call; with mLastTime 0 the request asks for the first page.
            YDUrl ydUrl = new YDUrl.Builder(DictSetting.COLUMN_COLUMN_SUBSCRIBE_LIST_URL)
                    .addEncodedParam("time", String.valueOf(mLastTime))
                    .build();
            final NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(ydUrl.toUrlString(true));

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Only a full load shows the pull-to-refresh spinner and hides the empty or
                // no-network view; load-more relies on the footer instead.
                if (!loadMore) {
                    if (!binding.refreshLayout.isRefreshing()) {
                        binding.refreshLayout.setRefreshing(true);
                    }
                    binding.noNetworkView.hide();
                }
            }

            @Override
            public Object doInBackground(Object[] params) {
                // Any Throwable from the network call is printed and turned into a null result.
                String result = null;
                try {
                    result = task.execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);


                // A null result means the network call threw and doInBackground swallowed the
                // error. A response that cannot be read as a data list is handled the same way.
                // A successful but empty response still takes this branch.
                ArrayList<InfolineStyle> dataList = null;
                if (o != null) {
                    try {
                        Items.FollowColumnsResult followColumnsResult = new Gson().fromJson((String) o, Items.FollowColumnsResult.class);
                        // A null parse result or a missing data field also leaves dataList null.
                        dataList = followColumnsResult != null ? followColumnsResult.data : null;
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                if (dataList != null) {
                    ArrayList<InfolineColumnElement> followColumnList = new ArrayList<>();

                    for (InfolineStyle infolineStyle : dataList) {
                        InfolineColumnElement columnElement = new InfolineColumnElement();
                        // The row id comes from the new object's identity hash, not from the
                        // server data; getId in the stats executor reports this value.
                        columnElement.id = columnElement.hashCode();
                        columnElement.image = infolineStyle.getImage();
                        columnElement.subscribe = infolineStyle.isSubscribe();
                        columnElement.type = infolineStyle.getType();
                        columnElement.style = infolineStyle.getStyle();
                        columnElement.push = infolineStyle.isPush();
                        columnElement.intro = infolineStyle.getIntro();
                        columnElement.time = infolineStyle.getTime();
                        columnElement.author = infolineStyle.getAuthor();
                        // purchase is only ever set to true here, so a row that is not purchased
                        // keeps the element's default value.
                        if (infolineStyle.isPurchase()) {
                            columnElement.purchase = true;
                        }
                        followColumnList.add(columnElement);
                    }

                    // Load-more appends; a full load replaces every row, including rows from
                    // earlier pages.
                    if (loadMore) {
                        mFollowColumnAdapter.addItems(followColumnList);
                    } else {
                        mFollowColumnAdapter.setItems(followColumnList);
                    }
                    mFollowColumnAdapter.notifyDataSetChanged();

                    // With mOffset 10, a page of 10 items sets mHasMore and moves mLastTime to the
                    // 10th item's time, while a page of 4 items, or an empty page, shows the
                    // "none" footer and stops paging.
                    if (followColumnList.size() < mOffset) {
                        mFollowColumnAdapter.showFooterNone();
                        mHasMore = false;
                    } else {
                        mFollowColumnAdapter.showFooterLoadMore();
                        mHasMore = true;
                        mLastTime = followColumnList.get(followColumnList.size() - 1).time;
                    }

                    // After a full load that yields no rows, the view becomes an empty-state hint
                    // with its click listener cleared, so tapping it does not reload.
                    if (!loadMore && mFollowColumnAdapter.getRealSize() < 1) {
                        binding.noNetworkView.setImage(R.drawable.pic_no_fans);
                        binding.noNetworkView.setText(R.string.no_following_hint);
                        binding.noNetworkView.show();
                        binding.noNetworkView.setOnClickListener(null);
                    }

                } else {
                    // On failure, rows already shown are kept; the retry view appears only when
                    // the list is empty, and its callback hides the view and starts a full load.
                    if (mFollowColumnAdapter.getRealSize() < 1) {
                        binding.noNetworkView.resetData();
                        binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                            @Override
                            public void onReloadClick() {
                                binding.noNetworkView.hide();
                                loadMoreFromNetwork(false);
                            }
                        });
                        binding.noNetworkView.show();
                    }
                }


                // The spinner is cleared on both the success and the failure path.
                binding.refreshLayout.setRefreshing(false);

            }

            @Override
            public void onCancelled() {
                // Cancels the network request built with this task and stops the spinner that
                // onPreExecute may have started.
                if (task != null) {
                    task.cancel();
                }
                binding.refreshLayout.setRefreshing(false);
                super.onCancelled();
            }
        };
        mFetchFocusUserTask.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any fetch still pending when the fragment itself is destroyed.
        if (mFetchFocusUserTask != null) {
            mFetchFocusUserTask.cancel(true);
        }
    }

    private void initShownStats() {
        // getId maps a position to the row id and returns null for position 0 when the adapter has
        // a header, or on any lookup error; doLog sends column_card_show with style and
        // from=my_focus for every non-header position, and always returns false.
        mListShownStatsThread = new ListShownStatsThread<>(
                new ListShownStatsThread.Executor<Long>() {
                    @Override
                    public Long getId(int pos) {
                        try {
                            return mFollowColumnAdapter.getHeader() != null && pos == 0 ? null
                                    : mFollowColumnAdapter.getItem(pos).id;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public boolean doLog(int pos) {
                        try {
                            if (mFollowColumnAdapter.getHeader() == null || pos != 0) {
                                InfolineElement infoData = (InfolineElement) mFollowColumnAdapter
                                        .getItem(pos);
                                Stats.doStatistics(new Stats.Builder()
                                        .put("show", "column_card_show")
                                        .put("position", "" + (pos - 1))
                                        .put("style", infoData.style)
                                        .put("from", "my_focus")
                                        .build());
                            }
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }, null);
        mListShownStatsThread.start();
    }

    private void setupScrollListener() {

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            // The last range passed to the stats thread; both ends start at 0.
            private int preFirstVisibleItem;

            private int preLastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mListShownStatsThread != null) {
                    final int firstVisibleItem = ((LinearLayoutManager) recyclerView
                            .getLayoutManager()).findFirstVisibleItemPosition();
                    final int lastVisibleItem = ((LinearLayoutManager) recyclerView
                            .getLayoutManager()).findLastVisibleItemPosition();
                    // onScrolled fires repeatedly during a scroll, so the range is forwarded only
                    // when the first or last visible position changes; for example, first 2 and
                    // last 6 are passed as onScroll(2, 5).
                    if (preFirstVisibleItem != firstVisibleItem
                            || preLastVisibleItem != lastVisibleItem) {
                        preFirstVisibleItem = firstVisibleItem;
                        preLastVisibleItem = lastVisibleItem;
                        mListShownStatsThread.onScroll(firstVisibleItem, lastVisibleItem
                                - firstVisibleItem + 1);
                    }
                }
            }
        };
        binding.recyclerView.addOnScrollListener(onScrollListener);
    }
}
