/*
 * Shows one public account's page: a header with avatar, background, fan, article and comment
 * counts and a follow button sits above a single ListView whose adapter is switched between
 * published articles and comments. On start the account id comes from the intent, GetInfoTask
 * fetches the account info JSON and fills the header, then starts comment paging and a "library"
 * web request whose callback builds a BookItem and hides the waiting view. Both lists load 30 rows
 * per page, passing the last row's id as startId, whenever the scroll listener finds fewer than 10
 * rows left below the visible ones; loading and end-of-list flags keep requests from overlapping
 * or repeating. Follow changes, made either by FollowTask or reported back from the detail page,
 * go through setAccountFollowed, which updates the fan count and the local book and key-value
 * records.
 */
package com.youdao.bisheng.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.CommentItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.adapter.OnlineCommentAdapter;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictNewBaseActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.AnimUtils;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.widget.BookCommentView;
import com.youdao.mdict.widgets.RefreshView;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountActivity extends DictNewBaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys; PODCAST carries a serialized BookItem and takes precedence over
     * PODCAST_ID, which carries only the id string.
     */
    public static final String PODCAST_ID = "podcast_id";
    public static final String PODCAST = "podcast_item";
    private YDNetworkImageView avatar;
    private YDNetworkImageView background;
    private String id;
    private ListView contentListView;
    private TextView followView;
    private TextView fansView;
    private TextView descriptionView;

    private TextView publishedView;
    private TextView commentView;
    /**
     * Shown comment total; starts from the info response and is incremented locally after each
     * posted comment, so it is never refetched.
     */
    private int commentNum;
    /**
     * The "Out" views form a second copy of the tab bar outside the list, shown pinned while the
     * header's own tab bar has scrolled out of view.
     */
    private TextView publishedOutView;
    private TextView commentOutView;
    private LinearLayout tabInLayout;
    private LinearLayout tabOutLayout;

    private WebRequestManager webRequestManager;
    /**
     * Set from the intent only when a full item is passed, otherwise stays null until the library
     * callback builds one; code that saves or deletes it checks for null first.
     */
    private BookItem item;
    private BookCommentView bookCommentView;

    private OnlineCommentAdapter commentAdapter;
    /**
     * Single growing list shared with commentAdapter through setItems; each comment page is
     * appended to it.
     */
    private List<CommentItem> commentItems = new ArrayList<CommentItem>();
    private PublishedListAdapter publishedListAdapter;
    
    /**
     * Each %s is filled by String.format in the order shown; the list URLs take the account or
     * item id and a startId, empty for the first page, and always ask for 30 entries.
     */
    public static final String ADD_COMMENT_URL = WebRequestManager.SERVER_URL + "/act?m=comment&mode=add&fromName=%s&content=%s&itemId=%s&toId=%s&toName=%s";
    public static final String GET_COMMENT_URL = WebRequestManager.SERVER_URL + "/act?m=comment&mode=list&itemId=%s&startId=%s&len=30";
    public static final String GET_ARTICLE_URL = WebRequestManager.SERVER_URL + "/act?m=podcast&mode=list&id=%s&startId=%s&len=30";
    public static final String FOLLOW_URL = WebRequestManager.SERVER_URL + "/act?m=podcast&mode=follow&id=%s";
    public static final String UNFOLLOW_URL = WebRequestManager.SERVER_URL + "/act?m=podcast&mode=unFollow&id=%s";
    public static final String GET_INFO_URL = WebRequestManager.SERVER_URL + "/act?m=podcast&mode=info&id=%s";
    public static final String GET_ARTICLE_CONTENT_URL = WebRequestManager.SERVER_URL + "/act?m=podcast&mode=content&id=%s";
    
    private RefreshView refreshView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set here, before setContentView inflates the layout.
        setTheme(R.style.MyTheme_PageIndicator);
        setContentView(R.layout.activity_public_account);
        // These heights are subtracted from the tab's on-screen y in checkTabBarPosition to get
        // its offset below the action bar.
        actionBarHeight = ViewUtils.getActionBarHeight(this);
        statusBarHeight = ViewUtils.getStatusBarHeight(this);
        View headView = getLayoutInflater().inflate(R.layout.activity_public_header, null);
        avatar = (YDNetworkImageView)headView.findViewById(R.id.image_head);
        background = (YDNetworkImageView)headView.findViewById(R.id.image_bg);
        tabInLayout = (LinearLayout)headView.findViewById(R.id.tab);
        publishedView = (TextView)headView.findViewById(R.id.published);
        commentView = (TextView)headView.findViewById(R.id.comments);
        descriptionView = (TextView)headView.findViewById(R.id.tv_description);
        followView = (TextView)headView.findViewById(R.id.tv_follow);
        fansView = (TextView)headView.findViewById(R.id.tv_fans);

        contentListView = (ListView)findViewById(R.id.list_content);
        // The header becomes list row 0 for both adapters, so list positions are one above adapter
        // positions and it scrolls with the content.
        contentListView.addHeaderView(headView);
        tabOutLayout = (LinearLayout)findViewById(R.id.lv_tab);
        publishedOutView = (TextView)findViewById(R.id.tv_published);
        commentOutView = (TextView)findViewById(R.id.tv_comments);
        bookCommentView = (BookCommentView)findViewById(R.id.lv_book_comment);
        bookCommentView.setRatingBarVisible(View.GONE);
        addCommenTextView = (TextView)findViewById(R.id.tv_comment);
        refreshView = (RefreshView)findViewById(R.id.refresh_view);
        
        // With neither extra present id stays null and is formatted into every URL as is.
        if (getIntent().hasExtra(PODCAST)) {
            item = (BookItem)getIntent().getSerializableExtra(PODCAST);
            id = item.getId();
        } else if (getIntent().hasExtra(PODCAST_ID)) {
            id = getIntent().getStringExtra(PODCAST_ID);
        }
        
        bookCommentView.setCommentCallback(new BookCommentView.CommentCallback() {
            @Override
            public void onSuccess(CommentItem item) {
                // A newly posted comment goes to the top of the list, matching the newest-first
                // order, and the list jumps to row 0 so the header and the new row are visible.
                commentAdapter.insertItem(item, 0);
                commentAdapter.notifyDataSetInvalidated();
                if (contentListView != null) {
                    contentListView.setSelection(0);
                }
                commentNum = commentNum + 1;
                setCommentNum(commentNum);
                // The waiting view shown by onShowRefresh is hidden on both success and failure.
                hideWaiting();
            }

            @Override
            public void onFail() {
                YLog.e("CommentCallback", "CommentCallback fail");
                hideWaiting();
            }
            
            @Override
            public void onShowRefresh() {
                showWaiting();
            }

        });
        
        publishedListAdapter = new PublishedListAdapter(this);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (currentType == CURRENT_PUBLISH_TYPE && position >= 1) {
                    PublishedDataItem item = (PublishedDataItem) publishedListAdapter.getItem(position - 1);
                    // "link" items fetch their HTML before opening, "book" items open href with
                    // any app that handles it, "url" items load href in the in-app web view; other
                    // types open nothing but the click is still recorded.
                    if("link".equals(item.type)) {
                        new LoadArticleContentTask(item.title).execute(item.id);
                    } else if("book".equals(item.type)){
                        // Uri.parse on a null or malformed href, or no matching activity, ends up
                        // in this catch and shows a short toast instead of crashing.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.href));
                            startActivity(i);
                        }catch(Exception e) {
                            Toast.makeText(PublicAccountActivity.this, "链接错误", Toast.LENGTH_SHORT).show();
                        }
                        
                    } else if("url".equals(item.type)){
                        Intent intent = new Intent(PublicAccountActivity.this, SingleWebViewAcitivity.class);
                        intent.putExtra("url", item.href);
                        intent.putExtra("title", item.title);
                        intent.putExtra("type", item.type);
                        startActivity(intent);
                    }
                    StatisticAgent.addAction("openpublic_detail", "", null);
                }
                
                
            }
            
        });
        contentListView.setAdapter(publishedListAdapter);
        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // In the comment tab the add-comment button hides while the list moves and fades
                // back once scrolling stops.
                if (currentType == CURRENT_COMMENT_TYPE) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        AnimUtils.setVisibilityWithAnim(addCommenTextView, View.VISIBLE);
                    } else {
                        AnimUtils.setVisibilityWithAnim(addCommenTextView, View.GONE);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback so the pinned tab bar follows the header's
                // position continuously.
                checkTabBarPosition();
                // The header counts in totalItemCount, so with only the header present 1 < 0 + 1 +
                // 10 and the first page is requested; with 31 rows, first visible 15 and 8
                // visible, 31 < 33 and the next page is fetched.
                if (currentType == CURRENT_PUBLISH_TYPE && !reachEndOfPublishedList && totalItemCount < firstVisibleItem + visibleItemCount + 10) {
                    if (!loadingPublishedList) {
                        new LoadPubishedListTask().execute();
                    }
                }
                // Comment paging stays off until GetInfoTask clears reachEndOfCommentList, so no
                // comment page is requested before the account info is known.
                if (currentType == CURRENT_COMMENT_TYPE && !reachEndOfCommentList && totalItemCount < firstVisibleItem + visibleItemCount + 10) {
                    if (!loadingCommentList) {
                        new LoadCommentListTask().execute();
                    }
                }
            }
        });
        commentAdapter = new OnlineCommentAdapter(this);
        // The adapter's reply buttons route back to onClick here, which reads the CommentItem from
        // the button's tag.
        commentAdapter.setOnActionButtonClickListener(this);
        
        descriptionView.setOnClickListener(this);
        followView.setOnClickListener(this);
        publishedView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        publishedOutView.setOnClickListener(this);
        commentOutView.setOnClickListener(this);
        addCommenTextView.setOnClickListener(this);
        
        webRequestManager = new WebRequestManager(this);
        
        // The waiting view shown by this task stays up until the library request it starts
        // succeeds or fails.
        new GetInfoTask().execute();
        
    }


    /**
     * First visible row of each tab, saved when leaving the tab and restored when returning, since
     * setAdapter resets the list scroll.
     */
    private int publishPosition;
    private int commentPosition;
    private void checkTabBarPosition() {
        int [] location = new int[2];
        publishedView.getLocationOnScreen(location);
        // Offset of the in-header tab below the action bar; e.g. tab y 230px, action bar 112px,
        // status bar 48px gives 70px, which at 2x density equals 35dp and pins the outer tab bar.
        int currentPosition = location[1] - actionBarHeight - statusBarHeight;
        if (currentPosition <= Util.dip2px(this, 35)) {
             tabOutLayout.setVisibility(View.VISIBLE);
             // INVISIBLE rather than GONE keeps the header's height unchanged, so the list does
             // not jump when the pinned copy appears.
             tabInLayout.setVisibility(View.INVISIBLE);
        } else {
            tabOutLayout.setVisibility(View.GONE);
            tabInLayout.setVisibility(View.VISIBLE);
        }
        

    }
    private static final int CURRENT_PUBLISH_TYPE = 0;
    private static final int CURRENT_COMMENT_TYPE = 1;
    private int currentType = CURRENT_PUBLISH_TYPE;
    private int actionBarHeight;  // 顶部的高度
    private int statusBarHeight;// 状态栏高度
    /**
     * Set in LoadCommentListTask.onPreExecute and cleared after its result is shown, so scroll
     * callbacks start at most one comment request at a time.
     */
    protected boolean loadingCommentList;
    private TextView addCommenTextView;
    

    private WebApiCallback libCallback = new WebApiDefaultCallback(this){
        // Shared by every call through this callback, so the retry below happens at most once for
        // the lifetime of the activity.
        private boolean retry = false;
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult result) {
            super.onSuccess(webRequest, result);
            hideWaiting();
            Protos.MsgLibInfo info = (Protos.MsgLibInfo)result.getResponseData();
            if (info != null) {
                item = BookItem.buildBookItem(info);
                // The item is stored locally only when the account is followed, matching
                // setAccountFollowed, which saves on follow and deletes on unfollow.
                if (followed) {
                    DataProvider.saveBook(item);
                }
            }
        }

        @Override
        public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
            super.onFail(webRequest, webApiResult);
            hideWaiting();
            // An API status code of 1 triggers one silent re-request through fetchData; any later
            // failure falls through to a toast chosen by whether the network is reachable.
            if (!retry && webApiResult.getApiStatus().getCode() == 1) {
                retry = true;
                fetchData();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(PublicAccountActivity.this)) {
                Toaster.toast(PublicAccountActivity.this,R.string.bisheng_web_exception_connection_failed);
            } else {
                Toaster.toast(PublicAccountActivity.this,R.string.bisheng_web_exception_unknown_error);
            }
        }
    };
    
    private void setCommentNum(int commentNum) {
        // The resource string is a format with one placeholder for the count; both the in-header
        // and pinned tab labels are kept in step.
        String commentName = String.format(getResources().getString(R.string.comment_num), commentNum);
        commentView.setText(commentName);
        commentOutView.setText(commentName);
    }
    
    private void fetchData() {
        WebRequest webRequest = new WebRequest(null);
        webRequest.addWebApi(libCallback, "library", id);
        // REFRESH is passed as the request option for this call; the result arrives in
        // libCallback.
        webRequestManager.invokeWebRequest(WebRequest.OnRequestExecuteOption.REFRESH, webRequest);
    }
    
    private void setPage(){
        // Both copies of the tab bar are restyled together so the pinned and in-header bars always
        // show the same selection.
        if(currentType == CURRENT_PUBLISH_TYPE) {
            addCommenTextView.setVisibility(View.GONE);
            publishedView.setBackgroundResource(R.drawable.shape_blue_border_corner_rect_2);
            publishedView.setTextColor(getResources().getColor(R.color.text_white));
            publishedOutView.setBackgroundResource(R.drawable.shape_blue_border_corner_rect_2);
            publishedOutView.setTextColor(getResources().getColor(R.color.text_white));
            commentView.setBackgroundResource(0);
            commentView.setTextColor(getResources().getColor(R.color.text_black));
            commentOutView.setBackgroundResource(0);
            commentOutView.setTextColor(getResources().getColor(R.color.text_black));
            // The position is read before setAdapter replaces the comment adapter, so it still
            // belongs to the comment list being left.
            commentPosition = contentListView.getFirstVisiblePosition();
            contentListView.setAdapter(publishedListAdapter);
            contentListView.setSelection(publishPosition);
        } else if(currentType == CURRENT_COMMENT_TYPE) {
            addCommenTextView.setVisibility(View.VISIBLE);
            commentView.setBackgroundResource(R.drawable.shape_blue_border_corner_rect_3);
            commentView.setTextColor(getResources().getColor(R.color.text_white));
            commentOutView.setBackgroundResource(R.drawable.shape_blue_border_corner_rect_3);
            commentOutView.setTextColor(getResources().getColor(R.color.text_white));
            publishedView.setBackgroundResource(0);
            publishedView.setTextColor(getResources().getColor(R.color.text_black));
            publishedOutView.setBackgroundResource(0);
            publishedOutView.setTextColor(getResources().getColor(R.color.text_black));
            publishPosition = contentListView.getFirstVisiblePosition();
            contentListView.setAdapter(commentAdapter);
            contentListView.setSelection(commentPosition);
        }
    }
    
    /**
     * Follow state as last reported by the server or toggled after a confirmed change; FollowTask
     * reads it to choose between follow and unfollow.
     */
    private boolean followed = false;

    private void setFollowInfo() {
        if (followed) {
            followView.setText(R.string.cancel_follow);
        } else {
            followView.setText(R.string.follow);
        }
    }
    
    /**
     * Call only after the server has confirmed the change, because this flips the local state
     * rather than setting it.
     */
    private void setAccountFollowed() {
        followed = !followed;
        setFollowInfo();
        if (followed) {
            fansNum ++;
            if (item != null) {
                DataProvider.saveBook(item);
            }
            updateLatestAccount();
            StatisticAgent.addAction("follow", "", null);
        } else {
            // Floored at zero, so unfollowing with a fan count of 0 leaves 0 instead of showing
            // -1.
            fansNum = fansNum > 0 ? fansNum - 1 : 0;
            if (item != null) {
                DataProvider.deleteBook(item);
            }
            // The key-value record written by updateLatestAccount is removed together with the
            // saved book item.
            KeyValueSQLiteDataBase.getInstance().delete("public_account_" + id);
            StatisticAgent.addAction("unfollow", "", null);
        }
        String fans = String.format(getResources().getString(R.string.fans_num), fansNum);
        fansView.setText(fans);
    }
    
    private void updateLatestAccount() {
        // Stored value is "articleCount,latestTime", e.g. "12,<time of the first published row>";
        // latest time is 0 when no articles have loaded yet.
        KeyValueSQLiteDataBase.getInstance().store("public_account_" + id, articleNum + "," +publishedListAdapter.getLatestTime());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_published:
            case R.id.published:
                currentType = CURRENT_PUBLISH_TYPE;
                setPage();
                break;
            case R.id.tv_comments:
            case R.id.comments:
                currentType = CURRENT_COMMENT_TYPE;
                setPage();
                StatisticAgent.addAction("view_hudong", "", null);
                break;
            case R.id.tv_comment:
                // Empty reply-to id and name make this a top-level comment on the account rather
                // than a reply.
                bookCommentView.showCommentDialog(id, "", "");
                // The statistic label depends on whether the logged-in user owns the account,
                // matching the user id against the owner id either bare or with a mail-domain
                // suffix appended.
                if (owner != null && (owner.equals(User.getInstance().getUserid()) || (owner + "@163.com").equals(User.getInstance().getUserid()))) {
                    StatisticAgent.addAction("openpublish_comment", "", null);
                } else {
                    StatisticAgent.addAction("openpublic_comment", "", null);
                }
                break;
            case R.id.tv_follow:
                // The network check comes first so an offline tap shows a toast without opening
                // the login page.
                if (!NetworkUtils.isNetworkAvailable(PublicAccountActivity.this)) {
                    Toaster.toast(PublicAccountActivity.this,R.string.bisheng_web_exception_connection_failed);
                    return;
                }
                if (User.getInstance().isLogin()){
                    new FollowTask().execute();
                } else {
                    // Not logged in opens the login page; the follow state is left unchanged and
                    // the user must tap again afterwards.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_description:
                // Ignored until GetInfoTask has stored the info JSON, since the detail page is
                // filled from it.
                if(resultJsonObject != null) {
                    Intent i = new Intent(PublicAccountActivity.this, PublicAccountDetailActivity.class);
                    i.putExtra("account_id", id);
                    i.putExtra("account_head_url", resultJsonObject.optString("avatar"));
                    i.putExtra("account_name", resultJsonObject.optString("name"));
                    i.putExtra("account_content", resultJsonObject.optString("info"));
                    i.putExtra("account_follow", followed);
                    // The detail page can change the follow state; it reports that with RESULT_OK,
                    // handled in onActivityResult.
                    startActivityForResult(i, DETAIL_REQUEST_CODE);
                    StatisticAgent.addAction("viewdetails", "", null);
                }
                break;
            case R.id.tv_reply:
                // The reply button's tag must hold the CommentItem of its row, otherwise this cast
                // fails.
                CommentItem item = (CommentItem)v.getTag();
                bookCommentView.showCommentDialog(id, item.getFromId(), item.getFromName());
                if (owner != null && (owner.equals(User.getInstance().getUserid()) || (owner + "@163.com").equals(User.getInstance().getUserid()))) {
                    StatisticAgent.addAction("openpublish_replay", "", null);
                } else {
                    StatisticAgent.addAction("reply_openpublish_comment", "", null);
                }
                break;
        }
    }

    /**
     * One published entry parsed from the article list JSON; time is in milliseconds and defaults
     * to 0 when absent.
     */
    public static class PublishedDataItem{
        String id;
        String type; // link, book, url
        String title;
        String href;
        String thumbnail;
        String brief;
        long time;
    }
    
    class LoadPubishedListTask extends UserTask<Void, Void, List<PublishedDataItem>> {
        
        @Override
        public void onPreExecute() {
            // Set on the UI thread before the request so the scroll listener does not start a
            // second page load meanwhile.
            loadingPublishedList = true;
        }

        @Override
        public List<PublishedDataItem> doInBackground(Void... params) {
            List<PublishedDataItem> list = new ArrayList<PublishedDataItem>();
            JSONArray jsonArray;
            try {
                // startArticleId is empty for the first page and afterwards holds the id of the
                // last article received.
                String url = String.format(GET_ARTICLE_URL, id, startArticleId);
                YLog.e("article url", url);
                String jsonStr =  DictHttpClient.getString(url,
                        User.getInstance().getCookieHeader(), null);
                
                YLog.e("article jsonstr", jsonStr);
                jsonArray = new JSONArray(jsonStr);
                PublishedDataItem item = null;
                for (int i = 0; i < jsonArray.length(); i ++ ) {
                    item = new PublishedDataItem();
                    JSONObject j = jsonArray.getJSONObject(i);
                    item.id = j.optString("id");
                    item.title = j.optString("title");
                    item.brief = j.optString("brief");
                    item.thumbnail = j.optString("thumbnail");
                    item.type = j.optString("type");
                    item.href = j.optString("href");
                    item.time = j.optLong("time", 0);
                    list.add(item);
                }
                // After the loop item is the last parsed entry, so the next page starts after it;
                // an empty page leaves startArticleId as it was.
                if (item != null) {
                    startArticleId = item.id;
                }
                
                // Only an empty page ends paging; a parse error keeps the flag false and returns
                // whatever was parsed, so a later scroll can try again.
                if (jsonArray.length() == 0) {
                    reachEndOfPublishedList = true;
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
        
        @Override
        public void onPostExecute(List<PublishedDataItem> result) {
            publishedListAdapter.addData(result);
            loadingPublishedList = false;
            // Refreshes the stored count and latest time only when the account's book item is
            // already saved locally, which happens while it is followed.
            if (item != null && DataProvider.hasBook(item.getId())) {
                updateLatestAccount();
            }
        }
        
    }
    
    class PublishedListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<PublishedDataItem> data = new ArrayList<PublishedDataItem>();
        private Context context;
        
        public PublishedListAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }
        
        public void addData(List<PublishedDataItem> addingData) {
            // Null or empty pages are ignored, so no needless redraw happens at the end of the
            // list.
            if (addingData != null && addingData.size() > 0){
                data.addAll(addingData);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row index doubles as the id, since entries have no stable numeric id here.
            return position;
        }
        
        public long getLatestTime() {
            // Row 0 is the first entry of the first page fetched; 0 means no articles are loaded.
            return data.size() > 0 ? data.get(0).time : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_public_account_publish, parent,false);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.content = (TextView)convertView.findViewById(R.id.content);
                holder.image = (YDNetworkImageView)convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            PublishedDataItem item = (PublishedDataItem)getItem(position);
            holder.title.setText(item.title);
            // SimpleDateFormat.format receives the long as a Number of epoch milliseconds; a
            // missing time of 0 shows the epoch date.
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault()).format(item.time));
            // The image is hidden explicitly when there is no thumbnail so a recycled row does not
            // keep showing the previous row's picture.
            if (!TextUtils.isEmpty(item.thumbnail)) {
                holder.image.setImageUrl(item.thumbnail, getImageLoader());
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.content.setText(item.brief);
            
            return convertView;
        }
        
        class ViewHolder {
            TextView title;
            TextView date;
            TextView content;
            YDNetworkImageView image;
        }
        
    }
    
    private int articleNum = 0;
    /**
     * Empty string requests the first page; LoadPubishedListTask advances it after each non-empty
     * page.
     */
    private String startArticleId = "";
    private int fansNum = 0;
    
    @Override
    protected void showWaiting() {
        // Both waiting hooks of the base activity are redirected to the page's own RefreshView.
        refreshView.show();
    }

    @Override
    protected void hideWaiting() {
        refreshView.dismiss();
    }

    class FollowTask extends UserTask<Void, Void, Boolean>{

        @Override
        public void onPreExecute() {
            showWaiting();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String url;
            // The request is the opposite of the current state: follow when not followed, unfollow
            // when followed.
            if (followed) {
                url = String.format(UNFOLLOW_URL, id);
            } else {
                url = String.format(FOLLOW_URL, id);
            }
            String jsonStr = DictHttpClient.getString(url, User.getInstance().getCookieHeader(), null);
            try {
                JSONObject json = new JSONObject(jsonStr);
                int code = json.getInt("code");
                // Only a JSON body with code 0 counts as success; any other code, a non-JSON body
                // or a parse exception returns false.
                if (code == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            hideWaiting();
            // On success the local state flips; on failure followed is still unchanged, so it
            // picks the message for the action that was attempted.
            if (result) {
                setAccountFollowed();
            } else {
                if (followed) {
                    Toaster.toast(PublicAccountActivity.this, R.string.unfollow_net_error);
                } else {
                    Toaster.toast(PublicAccountActivity.this, R.string.follow_net_error);
                }
            }
        }
        
    }
    
    class LoadArticleContentTask extends UserTask<String, Void, String>{
        private String title = null;
        public LoadArticleContentTask(String t) {
            title = t;
        }
        @Override
        public String doInBackground(String... params) {
            // Stays null when the request throws, and that null is what onPostExecute passes on.
            String result = null;
            try {
                String url = String.format(GET_ARTICLE_CONTENT_URL, params[0]);
                result =  DictHttpClient.getString(url,
                        User.getInstance().getCookieHeader(), null);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        
        @Override
        public void onPostExecute(String result) {
            Intent intent = new Intent(PublicAccountActivity.this, SingleWebViewAcitivity.class);
            // The raw response goes to the web view as content with type "link", along with the
            // title captured at construction.
            intent.putExtra("content", result);
            intent.putExtra("type", "link");
            intent.putExtra("title", title);
            startActivity(intent);
            
        }
    }
    
    class LoadCommentListTask extends UserTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            loadingCommentList = true;
        }

        @Override
        public String doInBackground(Void... params) {
            String jsonStr = null;
            try {
                String url = String.format(GET_COMMENT_URL, id,
                        startCommentId);
                jsonStr = DictHttpClient.getString(url,
                        User.getInstance().getCookieHeader(), null);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        public void onPostExecute(String result) {
            // Parsing appends to commentItems, and the same list is handed back to the adapter
            // before the redraw.
            parseCommentResult(result);
            commentAdapter.setItems(commentItems);
            commentAdapter.notifyDataSetChanged();
            loadingCommentList = false;
        }

    }
    
    private static final int DETAIL_REQUEST_CODE = 0;
    private String startCommentId = "";

    /**
     * Parses one comment page into CommentItems and advances startCommentId; id, content, itemId
     * and time are required, so a missing one throws and ends parsing, keeping only the comments
     * already added.
     */
    private void parseCommentResult(String result) {
        if (result != null) {
            try {
                JSONArray resultArray = new JSONArray(result);

                JSONObject resultObject;

                CommentItem commentItem = null;

                for (int i = 0; i < resultArray.length(); ++i) {
                    resultObject = resultArray.getJSONObject(i);
                    String commentId = resultObject.getString("id");
                    String content = resultObject.getString("content");
                    String itemId = resultObject.getString("itemId");
                    long time = resultObject.getLong("time");
                    commentItem = new CommentItem();
                    commentItem.setId(commentId);
                    commentItem.setItemId(itemId);
                    commentItem.setTime(time);
                    commentItem.setContent(content);
                    // Sender, reply target and score are optional and are set only when present in
                    // the entry.
                    if (resultObject.has("from")) {
                        JSONObject fromObject = resultObject.getJSONObject("from");
                        String fromId = fromObject.getString("id");
                        String fromName = fromObject.getString("name");
                        commentItem.setFromId(fromId);
                        commentItem.setFromName(fromName);
                    }
                    if (resultObject.has("replyTo")) {
                        JSONObject replyToObject = resultObject.getJSONObject("replyTo");
                        String toId = replyToObject.getString("id");
                        String toName = replyToObject.getString("name");
                        commentItem.setToId(toId);
                        commentItem.setToName(toName);
                    }
                    if (resultObject.has("score")) {
                        int score = resultObject.getInt("score");
                        commentItem.setScore(score);
                    }

                    if (commentItems != null) {
                        commentItems.add(commentItem);
                    }
                }

                // The next page starts after the last comment of this page; an empty page sets the
                // end flag instead.
                if (commentItem != null) {
                    startCommentId = commentItem.getId();
                }
                if(resultArray.length() ==0) {
                    reachEndOfCommentList = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean loadingPublishedList = false;
    private boolean reachEndOfPublishedList = false;
    /**
     * Starts true so comment paging stays disabled until GetInfoTask has loaded the account info.
     */
    private boolean reachEndOfCommentList = true;
    /**
     * Compared with the logged-in user id in onClick to choose owner or visitor statistic labels.
     */
    private String owner = null; // 账户的拥有者ID
    
    class GetInfoTask extends UserTask<Void, Void, Void>{

        @Override
        public void onPreExecute() {
            showWaiting();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                String url = String.format(GET_INFO_URL, id);
                String jsonStr = DictHttpClient.getString(url,
                        User.getInstance().getCookieHeader(), null);
                YLog.e("jsonstr", jsonStr);
                // Written on the background thread and read on the UI thread in onPostExecute and
                // onClick; stays null if the body is not a JSON object.
                resultJsonObject = new JSONObject(jsonStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Waiting is not hidden on the success path here, because fetchData's callback hides
            // it when the library request completes.
            if (resultJsonObject != null) {
                try {
                    String url = resultJsonObject.optString("avatar");
                    if (!TextUtils.isEmpty(url)) {
                        avatar.setImageUrl(url, getImageLoader());
                    }
                    url = resultJsonObject.optString("background");
                    if (!TextUtils.isEmpty(url)) {
                        background.setImageUrl(url, getImageLoader());
                    }
                    String name = resultJsonObject.optString("name");
                    setTitle(name);
                    // A missing "count" object makes optJSONObject return null, the call throws,
                    // and the catch below reports the load as failed.
                    fansNum = resultJsonObject.optJSONObject("count").optInt("follow");
                    String fans = String.format(getResources().getString(R.string.fans_num), fansNum);
                    fansView.setText(fans);
                    
                    articleNum = resultJsonObject.optJSONObject("count").optInt("article");
                    String articleName = String.format(getResources()
                            .getString(R.string.publish_num), articleNum);
                    publishedView.setText(articleName);
                    publishedOutView.setText(articleName);
                    
                    commentNum = resultJsonObject.optJSONObject("count").optInt("comment");
                    setCommentNum(commentNum);
                    
                    // Follow state is true only when the "followed" key is present and true;
                    // absence counts as not followed.
                    if (resultJsonObject.has("followed") && resultJsonObject.getBoolean("followed")) {
                        followed = true;
                    } else {
                        followed = false;
                    }
                    setFollowInfo();



                    if (resultJsonObject.has("owner")) {
                        owner = resultJsonObject.optString("owner");
                    }
                    
                    // Gives the adapter the owner id and account name; owner stays null when the
                    // response has no "owner" key.
                    commentAdapter.setOwnerAccount(owner, name);
                    
                    // Paging is enabled only now, once the id is confirmed by the server, and the
                    // first comment page is requested directly.
                    reachEndOfCommentList = false;
                    new LoadCommentListTask().execute();
                    
                    fetchData();
                    
                } catch (Exception e) {
                    hideWaiting();
                    e.printStackTrace();
                    Toast.makeText(PublicAccountActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                hideWaiting();
                Toast.makeText(PublicAccountActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
            
            
        }
        
    }
    
    /**
     * Account info JSON from GetInfoTask; null until it loads or when the response could not be
     * parsed.
     */
    private JSONObject resultJsonObject = null;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // RESULT_OK from the detail page means the follow state changed there, so the same local
        // toggle used after FollowTask is applied.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK) {
            setAccountFollowed();
        }
    }
    
    @Override
    public void onBackPressed() {
        // The first back press closes an open comment dialog; only a later press clears pending
        // web requests and leaves the page.
        if (bookCommentView.getVisibility() == View.VISIBLE) {
            bookCommentView.hideCommentDialog();
        } else {
            webRequestManager.clear();
            super.onBackPressed();
        }
    }
    @Override
    public String getControllerId() {
        return "PublicAccountActivity";
    }
}
