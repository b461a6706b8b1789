/*
 * Shows two lists for the current user, switched by two tabs: a download history of books, and a
 * coin recharge history with the current coin balance. refresh and append call fetchData, which
 * sends a protobuf request for a history page and a JSON request for the balance. They also call
 * fetchRechargeData, which sends a JSON request for the recharge history. Each reply arrives at
 * its own callback, which fills the matching adapter or the balance text. The tabs swap the list
 * view's adapter and set adapterType, which item clicks check. The recharge button leads to login
 * or to the recharge screen, and any activity result triggers a full refresh.
 */
package com.youdao.bisheng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youdao.bisheng.activity.base.BaseListActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.RechargeItem;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.adapter.BookPurchasedAdapter;
import com.youdao.bisheng.view.adapter.RechargeDetailAdapter;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.callback.WebRequestDefaultCallback;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookPurchasedActivity extends BaseListActivity implements View.OnClickListener {

    /**
     * These are the values of adapterType and record which adapter the list view currently holds.
     */
    private final int DOWNLOAD_LIST_ADAPTER = 0;
    private final int RECHARGE_LIST_ADAPTER = 1;

    public static final int ACTIVITY_RESULT_PAY_SUCC = 100;
    /**
     * Request code used when starting the recharge screen.
     */
    public static int ACTIVITY_ID = 999;
    private int adapterType = DOWNLOAD_LIST_ADAPTER;

    private BookPurchasedAdapter adapter;
    private RechargeDetailAdapter rechargeAdapter;
    private TextView purchasedTab;
    private TextView downloadedTab;
    private TextView username;
    private TextView balance;
    private TextView recharge;
    /**
     * Last coin balance parsed from a balance reply. It starts at 0 and keeps its old value if a
     * reply fails to parse.
     */
    private int coin;

    /**
     * Recharge rows are rebuilt on each recharge reply and then handed to rechargeAdapter. The
     * list is created in initControls, before any request is sent.
     */
    private List<RechargeItem> rechargeItems = null;
    private boolean reachEndOfCommentList = false;

    /**
     * Sends two independent requests. The history page goes through the default request path to
     * purchasedCallback, and the balance goes through the JSON path to SERVER_URL_FOR_ACT. Each
     * request carries apiOption, so its callback can tell a refresh from an append.
     */
    private void fetchData(WebRequest.OnRequestExecuteOption apiOption, int start, int len) {
        WebRequest webRequest = new WebRequest(new WebRequestDefaultCallback(this));
        webRequest.addWebApi(purchasedCallback, "downloadHistory", start, len);
        getWebRequestManager().invokeWebRequest(apiOption, webRequest);
        WebRequest webRequest1 = new WebRequest(null, WebRequestManager.SERVER_URL_FOR_ACT);
        webRequest1.addWebApi(getRechargeCallback, "getCoinBalance", "coin", "info");
        getWebRequestManager().invokeWebRequestJSON(apiOption, webRequest1, false);
    }

    /**
     * Asks for the whole recharge history each time. It takes no offset, so an append reloads the
     * same list.
     */
    private void fetchRechargeData(WebRequest.OnRequestExecuteOption apiOption) {
        WebRequest webRequest = new WebRequest(null, WebRequestManager.SERVER_URL_FOR_ACT);
        webRequest.addWebApi(rechargeCallback, "getRechargeDetail", "coin", "history");
        getWebRequestManager().invokeWebRequestJSON(apiOption, webRequest, false);
    }

    /**
     * Replaces the recharge rows rather than appending to them: the list built by
     * parseRechargeResult is put into an emptied adapter.
     */
    private WebApiCallback rechargeCallback = new WebApiDefaultCallback(this) {

        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            if (webRequest.getOnRequestExecuteOption() ==
                    WebRequest.OnRequestExecuteOption.REFRESH) {
                scrollToTop();
            }
            String result = (String) apiResult.getResponseData();
            parseRechargeResult(result);
            rechargeAdapter.clearItems();
            rechargeAdapter.setItems(rechargeItems);
            rechargeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Unwraps each child entry of the reply into its MsgLibInfo and appends that page to the
     * history adapter. A null reply adds nothing.
     */
    private WebApiCallback purchasedCallback = new WebApiDefaultCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            if (webRequest.getOnRequestExecuteOption() ==
                    WebRequest.OnRequestExecuteOption.REFRESH) {
                scrollToTop();
            }

            Protos.MsgDomain domain = (Protos.MsgDomain) apiResult.getResponseData();
            if (domain != null) {
                List<Protos.MsgEntry> tmp = domain.getChildrenList();
                ArrayList<Protos.MsgLibInfo> libInfoList = new ArrayList<Protos.MsgLibInfo>();
                for (int i = 0; i < tmp.size(); ++i) {
                    libInfoList.add(tmp.get(i).getLibInfo());
                }
                adapter.appendItems(libInfoList, 20);
            }
        }
    };

    /**
     * Parses the coin count from the JSON reply and writes it into the balance text, formatted by
     * Utils.processCoin and followed by the coin unit string.
     */
    private WebApiCallback getRechargeCallback = new WebApiDefaultCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult webApiResult) {
            super.onSuccess(webRequest, webApiResult);
            if (webRequest.getOnRequestExecuteOption() ==
                    WebRequest.OnRequestExecuteOption.REFRESH) {
                scrollToTop();
            }

            String result = (String) webApiResult.getResponseData();
            parseUserBalance(result);
            balance.setText(getString(R.string.balance) + " "
                    + Utils.processCoin(coin) + getString(R.string.coin));
        }
    };

    /**
     * Builds a BookItem from the returned library info and opens the reader with that book's id
     * and key.
     */
    private WebApiCallback readCallback = new WebApiDefaultCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            Protos.MsgLibInfo libInfo = (Protos.MsgLibInfo) apiResult.getResponseData();
            if (libInfo != null) {
                BookItem bookItem = BookItem.buildBookItem(libInfo);
                ActivityUtils.viewBookReader(getActivity(), bookItem.getId(), bookItem.getKey());
            }
        }
    };

    /**
     * On a non-null pay-url reply, opens WebViewActivity on a fixed confirmation page whose query
     * carries the current user name, along with a fixed paybookId extra.
     */
    private WebApiCallback GetPayUrlCallback = new WebApiDefaultCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            Protos.MsgPayUrl urlMsg = (Protos.MsgPayUrl) apiResult.getResponseData();
            if (urlMsg != null) {
                String url = "http://pay.example/chongzhi/confirm.html?user=" + User.getInstance().getUsername();
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("paybookId", "332");
                getActivity().startActivity(intent);
                startActivityForResult(intent, 831);
            }
        }

        @Override
        public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
            super.onFail(webRequest, webApiResult);
        }
    };

    @Override
    public void refresh() {
        // Asks for the first 20 history entries from offset 0, plus the balance and the recharge
        // history. All are marked REFRESH, so each callback scrolls the list to the top.
        fetchData(WebRequest.OnRequestExecuteOption.REFRESH, 0, 20);
        fetchRechargeData(WebRequest.OnRequestExecuteOption.REFRESH);
    }

    @Override
    public void append() {
        // Continues from the number of rows already loaded. For example, with 20 rows shown, it
        // asks for 21 entries starting at 20; NONE keeps the scroll position.
        fetchData(WebRequest.OnRequestExecuteOption.NONE,
                adapter.getItemCount(), 21);
        fetchRechargeData(WebRequest.OnRequestExecuteOption.NONE);
    }

    @Override
    protected void initControls() {
        adapter = new BookPurchasedAdapter(this, getImageLoader());
        rechargeAdapter = new RechargeDetailAdapter(this);
        rechargeItems = new ArrayList<RechargeItem>();
        // The shared layout's tab bar is made visible for this screen.
        findViewById(R.id.tab).setVisibility(View.VISIBLE);

        purchasedTab = (TextView) findViewById(R.id.purchased);
        downloadedTab = (TextView) findViewById(R.id.downloaded);
        username = (TextView) findViewById(R.id.username);
        balance = (TextView) findViewById(R.id.balance);
        recharge = (TextView) findViewById(R.id.recharge);
        purchasedTab.setOnClickListener(this);
        downloadedTab.setOnClickListener(this);
        recharge.setOnClickListener(this);
        String usernameString = User.getInstance().getUsername();
        username.setText(getString(R.string.user_name) + " " + usernameString);

        setTitle(R.string.book_purchased_title);
        getListView().setAdapter(adapter);
        // The history list is shown first, so row clicks start out active.
        adapterType = DOWNLOAD_LIST_ADAPTER;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows of the recharge list are ignored; only history rows open anything.
                if (adapterType == DOWNLOAD_LIST_ADAPTER) {
                    Object object = adapterView.getItemAtPosition(position);
                    if (object != null) {
                        Protos.MsgLibInfo libInfo = (Protos.MsgLibInfo) object;

                        // Entries whose meta type is 34 or 32 are not opened and only show a
                        // failure toast. Other entries open the history detail with the full
                        // library info.
                        if (libInfo.getMeta().getType() == 34
                                || libInfo.getMeta().getType() == 32) {
                            Toaster.toast(getActivity(), R.string.bisheng_web_myup_open_fail);
                        } else {
                            String bookId = libInfo.getId();
                            ActivityUtils.viewDetailForHistory(getActivity(), libInfo.getMeta().getType(), bookId
                                    , libInfo.getMeta().getAppInfo(), libInfo);
                        }
                    }
                }
            }
        });
        // Loads all three data sets only once the adapters and views exist, because every callback
        // writes into them.
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on every result, whatever the request or result code, so the balance and both
        // lists reload after login or recharge.
        refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This tab shows the recharge list and the user panel with the name and balance. The
            // other tab restores the history list and hides that panel.
            case R.id.purchased:
                purchasedTab.setBackgroundResource(R.drawable.shape_blue_border_corner_rect_3);
                downloadedTab.setBackgroundResource(0);
                purchasedTab.setTextColor(getResources().getColor(R.color.white));
                downloadedTab.setTextColor(getResources().getColor(R.color.text_black));
                getListView().setAdapter(rechargeAdapter);
                adapterType = RECHARGE_LIST_ADAPTER;
                findViewById(R.id.user_detail).setVisibility(View.VISIBLE);
                break;
            case R.id.downloaded:
                downloadedTab.setBackgroundResource(R.drawable.shape_blue_border_corner_rect_2);
                purchasedTab.setBackgroundResource(0);
                downloadedTab.setTextColor(getResources().getColor(R.color.white));
                purchasedTab.setTextColor(getResources().getColor(R.color.text_black));
                getListView().setAdapter(adapter);
                adapterType = DOWNLOAD_LIST_ADAPTER;
                findViewById(R.id.user_detail).setVisibility(View.GONE);
                break;
            // After starting the recharge flow, control falls through to default, which only
            // breaks.
            case R.id.recharge:
                getPayUrl();
            default:
                break;
        }
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_purchased;
    }

    @Override
    public void clearOldDataAfterRefresh() {
        adapter.clearItems();
    }

    /**
     * A null reply leaves the rows as they were. Otherwise the list is cleared and a default
     * RechargeItem is placed first, followed by one item per array entry, so a reply of two
     * entries yields three rows. On a parse error, the rows read before it are kept.
     */
    private void parseRechargeResult(String result) {
        if (result != null) {
            rechargeItems.clear();
            rechargeItems.add(new RechargeItem());
            try {
                JSONArray resultArray = new JSONArray(result);
                for (int i = 0; i < resultArray.length(); i ++) {
                    JSONObject resultObject = resultArray.getJSONObject(i);
                    RechargeItem rechargeItem = new RechargeItem();
                    rechargeItem.setId(resultObject.getInt("id"));
                    rechargeItem.setCoin(resultObject.getInt("coin"));
                    rechargeItem.setType(resultObject.getInt("type"));
                    rechargeItem.setSource(resultObject.getString("source"));
                    rechargeItem.setTime(resultObject.getLong("time"));
                    if (rechargeItems != null) {
                        rechargeItems.add(rechargeItem);
                    }
                }
                // An empty array records the end of the list in reachEndOfCommentList.
                if (resultArray.length() == 0) {
                    reachEndOfCommentList = true;
                }
            } catch (JSONException e) {
                YLog.e(this, "parseCommentResult() error and exception: " + e.getMessage());
            }
        }
        YLog.d(this, "result : " + result);
    }

    /**
     * Reads only the coin key. A missing key or bad JSON is logged and leaves coin unchanged.
     */
    private void parseUserBalance(String result) {
        if (result != null) {
            try {
                JSONObject resultObject = new JSONObject(result);
                coin = resultObject.getInt("coin");
            } catch (JSONException e) {
                YLog.e(this, "parseCommentResult() error and exception: " + e.getMessage());
            }
        }
        YLog.d(this, "result : " + result);
    }

    /**
     * 点击了充值按钮，未登录时先跳转登录页面，否则进入充值页面
     */
    private void getPayUrl() {
        // Without a network connection, the user only gets a toast and nothing is started.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
            return;
        }
        User user = User.getInstance();
        if (!user.isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("com.youdao.bisheng.from_page", "pay_book");
            intent.setClass(getActivity(), LoginActivity.class);
            StatisticAgent.addPageview("login_bisheng");
            // Login is started for a result, so onActivityResult refreshes the lists and the
            // balance when it returns.
            startActivityForResult(intent, 831);
        } else {
            gotoRechargePage();
        }
    }

    private void gotoRechargePage() {
        Intent rechargeIntent = new Intent();
        rechargeIntent.putExtra("com.youdao.bisheng.from_page", "recharge_detail");
        rechargeIntent.setClass(getActivity(), RechargeActivity.class);
        // The recharge screen is started for a result with ACTIVITY_ID, so returning from it also
        // triggers a refresh and updates the shown balance.
        startActivityForResult(rechargeIntent, ACTIVITY_ID);
    }

    @Override
    public String getControllerId() {
        return BookPurchasedActivity.class.getSimpleName();
    }

}
