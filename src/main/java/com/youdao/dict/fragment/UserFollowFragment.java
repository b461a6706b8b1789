/*
 * Shows a paged list of users tied to a user id, either the users they follow or their followers
 * depending on a flag read from the fragment arguments, inside a pull-to-refresh RecyclerView. The
 * first page loads when the view is created, pull-to-refresh resets the page counter and reloads,
 * and reaching the list end fetches the next page. Each fetch runs in a UserTask that cancels any
 * earlier one, and the shared mPage counter advances only after a non-null result, so pages are
 * requested in order.
 */
package com.youdao.dict.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.adapter.MyFocusUserAdapter;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.FragmentMyFocusBinding;
import com.youdao.dict.widget.NoNetworkTouchView;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.fragment.BaseFragment;

import java.util.List;

public class UserFollowFragment extends BaseFragment<FragmentMyFocusBinding> {
    /**
     * Zero-based page index passed to the next fetch; reset to 0 on refresh and incremented after
     * each successful response.
     */
    private int mPage = 0;
    /**
     * Page-size threshold: a response shorter than this is taken as the last page, so the footer
     * stops offering more.
     */
    private int mOffset = 20;

    public static final String PARAMS_USERID = "_userid";
    public static final String PARAMS_FOLLOWING = "_following";

    private String mUserId;
    private boolean mFollowing;

    private MyFocusUserAdapter mMyFocusUserAdapter;
    private UserTask mFetchFocusUserTask;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_focus;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString(PARAMS_USERID);
            // Defaults to true when the key is absent; with no arguments at all mUserId stays null
            // and mFollowing stays false.
            mFollowing = bundle.getBoolean(PARAMS_FOLLOWING, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter must exist before the first load, because onPostExecute writes into it.
        initializeRecyclerView();
        initializeRefreshLayout();
        loadMoreFromNetwork(false);
        return v;
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before reloading so the fetch asks for the first page and setItems
                // replaces the list instead of appending.
                mPage = 0;
                loadMoreFromNetwork(false);
            }
        });
    }

    private void initializeRecyclerView() {
        mMyFocusUserAdapter = new MyFocusUserAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mMyFocusUserAdapter);
        mMyFocusUserAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                mMyFocusUserAdapter.showFooterLoading();
                loadMoreFromNetwork(true);
            }
        });
        // Starts with no footer; the first successful response decides whether the load-more
        // footer appears.
        mMyFocusUserAdapter.showFooterNone();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps the task's callbacks, which all touch binding views, from running
        // after the view is gone.
        if (mFetchFocusUserTask != null) {
            mFetchFocusUserTask.cancel(true);
        }
    }

    private void loadMoreFromNetwork(final boolean loadMore) {
        // Only one fetch runs at a time: a refresh or next-page request cancels the one in flight,
        // whose onCancelled also cancels its network request.
        if (mFetchFocusUserTask != null && !mFetchFocusUserTask.isCancelled()) {
            mFetchFocusUserTask.cancel(true);
        }
        mFetchFocusUserTask = new UserTask() {
            // Captures mPage when the task is built, so the page requested is the one current when
            // this load starts.
            private NetworkTasks.FetchFollowUser task = new NetworkTasks.FetchFollowUser(mPage, mUserId, mFollowing);

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Only full reloads show the spinner and hide the empty or error view; load-more
                // relies on the footer set by the listener.
                if (!loadMore) {
                    if (!binding.refreshLayout.isRefreshing()) {
                        binding.refreshLayout.setRefreshing(true);
                    }
                    binding.noNetworkView.hide();
                }
            }

            @Override
            public Object doInBackground(Object[] params) {
                List<User> userList = null;
                // Any failure is swallowed and yields null, which onPostExecute treats as a
                // network error.
                try {
                    userList = task.execute();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return userList;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null) {
                    List<User> users = (List<User>) o;
                    if (loadMore) {
                        mMyFocusUserAdapter.addItems(users);
                    } else {
                        mMyFocusUserAdapter.setItems(users);
                        binding.noNetworkView.hide();
                    }
                    mMyFocusUserAdapter.notifyDataSetChanged();

                    // With mOffset 20, a response of 20 users shows the load-more footer and one
                    // of 7 shows none; after a full last page, one more request returning fewer
                    // users is needed to hide the footer.
                    if (users.size() < mOffset)
                        mMyFocusUserAdapter.showFooterNone();
                    else
                        mMyFocusUserAdapter.showFooterLoadMore();
                    mPage++;

                    // An empty first page shows a placeholder whose text depends on mFollowing,
                    // with its click listener cleared.
                    if (!loadMore && mMyFocusUserAdapter.getRealSize() < 1) {
                        binding.noNetworkView.setImage(R.drawable.pic_no_fans);
                        binding.noNetworkView.setText(mFollowing ? R.string.no_following_hint : R.string.no_follower_hint);
                        binding.noNetworkView.show();
                        binding.noNetworkView.setOnClickListener(null);
                    }
                } else {
                    // On failure the reloadable error view appears only when nothing is listed;
                    // items already shown stay, and mPage is not advanced, so the same page is
                    // requested next time.
                    if (mMyFocusUserAdapter.getRealSize() < 1) {
                        binding.noNetworkView.resetData();
                        binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                            @Override
                            public void onReloadClick() {
                                binding.noNetworkView.hide();
                                loadMoreFromNetwork(false);
                                binding.noNetworkView.show();
                            }
                        });
                    }
                }
                // Runs on both branches so the spinner stops after every completed fetch.
                binding.refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled() {
                // Cancels the underlying network request as well as the task, and stops the
                // spinner that onPreExecute may have started.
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
    }
}
