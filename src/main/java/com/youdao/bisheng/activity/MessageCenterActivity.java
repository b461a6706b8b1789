/*
 * Lists the signed-in user's messages, shown first from a cached copy of the first page and then
 * fetched from the server one page at a time. MessageListTask downloads a page in the background
 * and caches it when it is the first page. Its post-execute step parses the JSON into
 * messageItems, which the adapter shows. onScroll asks for the next page, keyed by the last item's
 * id, when the list nears its end. isMessageLoading and reachEndOfList stop it from sending
 * overlapping or useless requests.
 */
package com.youdao.bisheng.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.database.MessageItem;
import com.youdao.bisheng.utils.PreferenceUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.view.adapter.MessageCenterAdapter;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewId(R.id.list_view)
    private ListView listView = null;

    private MessageCenterAdapter adapter;

    private List<MessageItem> messageItems = null;

    private boolean isMessageLoading = false;

    /**
     * Starts true, so scrolling sends no request until parseCommentResult has run once.
     */
    private boolean reachEndOfList = true;

    /**
     * The first placeholder is the id to start after, empty for the first page; the second is the
     * page length.
     */
    private final String MESSAGE_LIST_URL = WebRequestManager.SERVER_URL + "/act?m=msg&mode=list&startId=%s&len=%s";

    @Override
    protected void initControls() {
        Injector.inject(this, this);
        messageItems = new ArrayList<MessageItem>();
        adapter = new MessageCenterAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        initStoreMessageInfo();
        refresh();
    }

    /**
     * Parses the cached first page into messageItems, so messages show before the network answer
     * arrives.
     */
    private void initStoreMessageInfo() {
        String messageInfo = PreferenceUtils.getPreference(this, "com.youdao.bisheng.message_center");
        if (!StringUtils.isEmpty(messageInfo)) {
            parseCommentResult(messageInfo);
            adapter.setItems(messageItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bisheng_message_center;
    }

    private void fetchData(String startId) {
        new MessageListTask().execute(startId);
    }

    @Override
    public void refresh() {
        showRefreshingView();
        fetchData("");
    }

    public void append() {
        if (messageItems != null && messageItems.size() > 0) {
            // The id of the last item shown becomes the start of the next page.
            fetchData(messageItems.get(messageItems.size() - 1).getId());
        }
    }

    private class MessageListTask extends UserTask<String, Void, Boolean> {

        private String startId;

        private String jsonStr;

        @Override
        public void onPreExecute() {
            isMessageLoading = true;
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Asks for 21 messages after the given id.
                String url = String.format(MESSAGE_LIST_URL, params[0], 21);
                startId = params[0];
                jsonStr = DictHttpClient.getString(url, User.getInstance().getCookieHeader(), null);
                // 仅缓存第一页
                if (StringUtils.isEmpty(params[0])) {
                    PreferenceUtils.putPreference(getActivity(), "com.youdao.bisheng.message_center", jsonStr);
                }
                return true;
            } catch (Exception e) {
                YLog.e(this, "MessageListTask Error with message : " + e.getMessage());
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The refreshing view is hidden even when the download failed; in that case the list
            // and the end flag are left as they were.
            hideRefreshingView();
            if (result) {
                // The parse appends into the list the adapter shows, so a new first page empties it
                // here on the UI thread.
                if (StringUtils.isEmpty(startId)) {
                    messageItems.clear();
                }
                parseCommentResult(jsonStr);
                adapter.setItems(messageItems);
                adapter.notifyDataSetChanged();
            }
            isMessageLoading = false;
        }
    }

    private void parseCommentResult(String jsonStr) {
        // An empty array or a JSON error marks the end of the list.
        reachEndOfList = false;
        try {
            // A null or empty string adds nothing and leaves the flag false, so scrolling may ask
            // again.
            if (!StringUtils.isEmpty(jsonStr)) {
                final JSONArray messagesArray = new JSONArray(jsonStr);
                if (messagesArray.length() == 0) {
                    reachEndOfList = true;
                }
                for (int index = 0; index < messagesArray.length(); index++) {
                    final JSONObject messageObject = messagesArray.getJSONObject(index);
                    messageItems.add(new MessageItem(messageObject));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reachEndOfList = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_to_top_menu, menu);
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item scrolls to the top first; this is all the back-to-top item does.
        listView.setSelection(0);
        switch (item.getItemId()) {
            case R.id.item_refresh:
                refresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        YLog.e("commentsListView", "commentsListView exec");
        // Loads when fewer than 10 rows lie past the visible ones; for example, 30 total with 15
        // first and 8 visible gives 33, so 30 is below it and the next page is asked for, unless
        // one is already loading.
        if (!reachEndOfList && totalItemCount < firstVisibleItem + visibleItemCount + 10) {
            if (!isMessageLoading) {
                append();
            }
        }
    }

    @Override
    public String getControllerId() {
        return "MessageCenterActivity";
    }
}
