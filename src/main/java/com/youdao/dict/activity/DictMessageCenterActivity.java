/*
 * Shows the user's messages in a list that loads further pages when the user reaches its end. The
 * first content arrives in one of two ways: if the launching intent sets is_refresh, a
 * RefreshMessageTask fetches at once; otherwise the screen waits for the background manager's
 * get_message_event. MessageResultListener shows that event's list, or starts a RefreshMessageTask
 * when the list is null or empty after filtering. Reaching the end of the list starts a load-more
 * task keyed by the last shown message's time. Both helpers hold the activity weakly and update
 * its views directly.
 */
package com.youdao.dict.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import com.youdao.dict.R;
import com.youdao.dict.adapter.MessageAdapter;
import com.youdao.dict.backgroundmanager.BackgroundEvent;
import com.youdao.dict.backgroundmanager.BackgroundManager;
import com.youdao.dict.backgroundmanager.ResultListener;
import com.youdao.dict.common.utils.MessageUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.MessageInfo;
import com.youdao.dict.widget.pulltorefresh.LoadMoreListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DictMessageCenterActivity extends DictBaseActivity implements LoadMoreListView.OnLoadMoreListViewListener {
    private LoadMoreListView mList ;
    private ProgressBar mProgressBar ;
    private View mEmptyView ;
    private MessageAdapter mAdapter ;
    /**
     * Set when the screen opens without is_refresh and cleared once the event result arrives;
     * onResume registers the listener only while it is true.
     */
    private boolean mWaitingForEvent ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictActivityManager.getInstance().pushActivity(this);
        setContentView(R.layout.activity_message_center_layout);
        initViews();
        initData();
    }

    private void initViews() {
        mList = (LoadMoreListView) findViewById(R.id.message_list);
        mProgressBar = (ProgressBar) findViewById(R.id.message_progress_bar);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mList.setOnLoadMoreListViewListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        boolean isRefresh = false;
        if (bundle != null) {
            isRefresh = bundle.getBoolean("is_refresh");
        }
        // Without is_refresh no fetch starts here, and the content comes only from the listener
        // that onResume registers.
        if (isRefresh) {
            new RefreshMessageTask(this, -1, false).execute();
        } else {
            mWaitingForEvent = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWaitingForEvent) {
            // Each resume wraps this activity in a fresh listener under the same event name.
            BackgroundManager.getInstance().registerBackgroundEvent("get_message_event", new MessageResultListener(this));
        }
    }
    
    @Override
    protected void onPause() {
        // The listener is registered again in onResume while the event is still awaited.
        BackgroundManager.getInstance().unRegisterBackgroundEvent("get_message_event");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BackgroundManager.getInstance().unRegisterBackgroundEvent("get_message_event");
        super.onDestroy();
    }

    @Override
    public void onListViewLoadMore() {
        // Runs only after an adapter exists. The offset is the last adapter item's time string
        // parsed as a long, e.g. a last item with time "1400000000000" starts a load-more task
        // with offset 1400000000000.
        if (mAdapter != null) {
            ArrayList<MessageInfo> list = mAdapter.getData();
            long offsetTime = Long.parseLong(list.get(list.size() - 1).getTime());
            new RefreshMessageTask(this, offsetTime, true).execute();
        }
    }

    /**
     * Fetches one page off the main thread. A first load (mIsLoadmore false) calls getMessage with
     * the flag true and replaces the shown list, while a load-more passes false and appends. Every
     * callback reads the weak reference and stops if the activity has been collected.
     */
    private static class RefreshMessageTask extends UserTask<Void, Void, ArrayList<MessageInfo>> {
        private WeakReference<DictMessageCenterActivity> mReference;
        private long mOffsetTime ;
        private boolean mIsLoadmore ;

        public RefreshMessageTask(DictMessageCenterActivity activity, long offsetTime, boolean isLoadmore) {
            mReference = new WeakReference<DictMessageCenterActivity>(activity);
            mOffsetTime = offsetTime ;
            mIsLoadmore = isLoadmore ;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DictMessageCenterActivity activity = mReference.get();
            if (activity != null) {
                activity.mEmptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public ArrayList<MessageInfo> doInBackground(Void... params) {
            return mIsLoadmore ? BackgroundEvent.getMessage(mOffsetTime, false) : BackgroundEvent.getMessage(mOffsetTime, true) ;
        }

        @Override
        public void onPostExecute(ArrayList<MessageInfo> result) {
            DictMessageCenterActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            
            // In the first-load branch the empty view appears only when the result is empty and
            // nothing is shown yet, so an empty refresh never hides messages already on screen.
            if (!mIsLoadmore) {
                activity.mProgressBar.setVisibility(View.GONE);
                if (result == null || result.isEmpty()) {
                    if (activity.mAdapter == null || activity.mAdapter.getData() == null || activity.mAdapter.getData().isEmpty()) {
                        activity.mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Results are filtered through MessageUtil.getMessageList before display, the
                    // same step MessageResultListener applies.
                    result = MessageUtil.getMessageList(result);
                    if (activity.mAdapter == null) {
                        activity.mAdapter = new MessageAdapter(activity, result);
                        activity.mList.setAdapter(activity.mAdapter);
                    } else {
                        activity.mAdapter.setData(result);
                    }
                }
            } else {
                // This branch relies on mAdapter existing, which holds because onListViewLoadMore
                // starts a load-more task only when it does. An empty page marks the list as
                // having no more; otherwise items are appended to the adapter's own list and the
                // list's loading state is reset.
                if (result == null || result.isEmpty()) {
                    activity.mList.notifyNoMore();
                } else {
                    activity.mAdapter.getData().addAll(result);
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mList.notifyFinishLoad();
                    activity.mList.notifyResetAll();
                }
            }
        }
    }

    /**
     * Receives the get_message_event payload, cast to an ArrayList of MessageInfo, and clears
     * mWaitingForEvent so that later resumes do not register again.
     */
    private static class MessageResultListener implements ResultListener {
        private WeakReference<DictMessageCenterActivity> mReference;

        public MessageResultListener(DictMessageCenterActivity activity) {
            mReference = new WeakReference<DictMessageCenterActivity>(activity);
        }

        @Override
        public void onResult(Object data) {
            DictMessageCenterActivity activity = mReference.get();
            if (activity == null) {
                return ;
            }
            activity.mWaitingForEvent = false;
            
            activity.mEmptyView.setVisibility(View.GONE);
            boolean isNeedLoadOld = false ;
            if (data != null) {
                ArrayList<MessageInfo> list = (ArrayList<MessageInfo>) data ;
                if (list != null) {
                    list = MessageUtil.getMessageList(list);
                    if (!list.isEmpty()) {
                        if (activity.mAdapter == null) {
                            activity.mAdapter = new MessageAdapter(activity, list);
                        } else {
                            activity.mAdapter.setData(list);
                        }
                        activity.mList.setAdapter(activity.mAdapter);
                        activity.mList.notifyFinishLoad();
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                        // The first item's time in the filtered list is saved as
                        // message_offset_time in the default shared preferences.
                        sp.edit().putLong("message_offset_time", Long.parseLong(list.get(0).getTime())).commit();
                    } else {
                        isNeedLoadOld = true ;
                    }
                }
            } else {
                isNeedLoadOld = true ;
            }
            
            // no fresh messages: fall back to loading the stored ones
            if (isNeedLoadOld) {
                new RefreshMessageTask(activity, -1, false).execute();
            } else {
                // The progress bar is hidden here only when the event result is shown; on the
                // fallback path the task's onPostExecute hides it.
                activity.mProgressBar.setVisibility(View.GONE);
            }
        }
        
    }
    
}
