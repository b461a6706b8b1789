/*
 * Shows one domain of the online library as a paged list, with a header holding a category image
 * and an HTML description. initControls adds the header, builds the adapter, gathers device and
 * user values and calls refresh. refresh and append both go through fetchData, which issues a
 * "listlibs" web API call whose response comes back to the shared libsCallback. That callback
 * fills the header and appends the domain's children to the adapter. A refresh starts at offset 0
 * and scrolls to top, while append starts at the adapter's current item count so pages follow one
 * another, and taps on rows route by entry type to other screens.
 */
package com.youdao.bisheng.activity;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.youdao.bisheng.activity.base.BaseListActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.view.adapter.OnlineLibAdapter;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.callback.WebRequestDefaultCallback;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.env.Env;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.widgets.YDNetworkImageView;

/**
 * 在线图书库列表界面
 */
public class OnlineLibActivity extends BaseListActivity {

    /**
     * Shown in the title and passed on unchanged when a child domain is opened.
     */
    private String domainName = null;
    /**
     * Sent as the domain parameter of every listlibs request and as the label of the load-more
     * statistic.
     */
    private String domainId = null;

    /**
     * Only netstate and abTestSign, among the values filled in initControls, are sent with the
     * listlibs request.
     */
    private String netstate;
    private String imei;
    private String abTestSign;
    private String mid;
    private String model;
    private String userName;
    private String keyFrom;
    /**
     * HTML taken from the intent and shown in the header WebView only when non-empty.
     */
    private String domainDesc;

    /**
     * Header views are looked up again by id in each successful callback rather than once at
     * start.
     */
    private YDNetworkImageView cateImage;
    private WebView listDescWebView;
    private View spliterView;

    private OnlineLibAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_lib;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticAgent.addPageview("bookList");
    }

    @Override
    protected void readIntent() {
        domainId = getIntent().getStringExtra("com.youdao.bisheng.string");
        domainName = getIntent().getStringExtra("com.youdao.bisheng.domainName");
        domainDesc = getIntent().getStringExtra("com.youdao.bisheng.domainDesc");
    }

    @Override
    protected void initControls() {
        // The header is inflated without a parent, injected so its annotated views bind, and added
        // before setAdapter, which older ListView versions require.
        View topCatesView = LayoutInflater.from(this).inflate(R.layout.view_top_list, null);
        Injector.inject(this, topCatesView);
        getListView().addHeaderView(topCatesView);

        // 初始化图书库列表的适配器
        adapter = new OnlineLibAdapter(this, getImageLoader());
        setTitle("商城" + "-" + domainName);
        getListView().setAdapter(adapter);

        // 获取用户标识相关信息
        abTestSign = KeyValueSQLiteDataBase.getInstance().getValue("bishengAbTestSign");
        // Falls back to "0" when no sign has been stored yet, so the request always carries a
        // value.
        if (abTestSign == null) {
            abTestSign = "0";
        }
        imei = Env.agent().imei();
        netstate = Env.agent().network();
        mid = Env.agent().mid();
        model = Env.agent().mid();
        userName = User.getInstance().getUsername();
        keyFrom = Env.agent().keyFrom();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItemAtPosition counts the header, whose data is null, so the null check makes
                // header taps do nothing.
                Object object = parent.getItemAtPosition(position);
                if (object != null) {
                    Protos.MsgEntry entry = (Protos.MsgEntry) object;
                    // A DOMAIN entry opens a nested list by its domain id, keeping the current
                    // domainName and an empty description.
                    if (Protos.MsgEntry.Type.DOMAIN == entry.getType()) {
                        ActivityUtils.viewList(getActivity(), entry.getDomain().getId(), domainName, "");
                    } else {
                        // Other entries branch on the numeric meta type: 34, 32 and 37 each go to
                        // their own screen, and any other value opens the common detail screen
                        // tagged "from_lib".
                        if (entry.getLibInfo().getMeta().getType() == 34) {
                            StatisticAgent.addAction("openapp_in_shop", "", null);
                            ActivityUtils.viewAppDetail(OnlineLibActivity.this, entry.getLibInfo());
                        } else if (entry.getLibInfo().getMeta().getType() == 32) {
                            ActivityUtils.viewPublicAccount(getActivity(), BookItem.buildBookItem(entry.getLibInfo()));
                            StatisticAgent.addAction("openpublic_shop", "", null);
                        } else if (entry.getLibInfo().getMeta().getType() == 37) {
                            ActivityUtils.viewList(getActivity(), entry.getLibInfo());
                            StatisticAgent.addAction("view_online_lib", "", null);
                        } else {
                            ActivityUtils.viewDetailForCommonLibInfo(getActivity(),
                                    entry.getLibInfo(), "from_lib");
                        }
                    }
                }
            }
        });
        // Loads the first page as soon as the controls are ready.
        refresh();
    }

    @Override
    public void refresh() {
        // Page size is 21, so a refresh asks for items 0 to 20.
        fetchData(WebRequest.OnRequestExecuteOption.REFRESH, 0, 21);
    }

    @Override
    public void append() {
        StatisticAgent.addAction(
                "lib_load_more",
                domainId, null);
        // The offset is the number of items already held, e.g. after one full page start is 21 and
        // count is 21.
        fetchData(WebRequest.OnRequestExecuteOption.NONE,
                adapter.getItemCount(), 21);
    }

    private void fetchData(WebRequest.OnRequestExecuteOption apiOption, int start, int count) {
        // Each fetch builds a new WebRequest; the execute option passed to the manager is what
        // libsCallback later reads to tell refresh from append.
        WebRequest webRequest = new WebRequest(new WebRequestDefaultCallback(this));
        webRequest.addWebApi(libsCallback, "listlibs", domainId, null, start,
                count, abTestSign, netstate);
        getWebRequestManager().invokeWebRequest(apiOption, webRequest);
    }

    @Override
    public void clearOldDataAfterRefresh() {
        adapter.clearItems();
    }

    private WebApiCallback libsCallback = new WebApiDefaultCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            // Only a refresh jumps back to the top; appended pages keep the current scroll
            // position.
            if (webRequest.getOnRequestExecuteOption() == WebRequest.OnRequestExecuteOption.REFRESH) {
                scrollToTop();
            }
            // A null response leaves the header and list unchanged.
            Protos.MsgDomain domain = (Protos.MsgDomain) apiResult.getResponseData();
            if (domain != null) {
                cateImage = (YDNetworkImageView) findViewById(R.id.cate_image);
                cateImage.setVisibility(View.GONE);
                // Only the first image href is used, so a list starting with an empty string keeps
                // the image hidden even if later hrefs are set.
                if (domain.getImageHrefsList().size() > 0) {
                    String imageUrl = domain.getImageHrefsList().get(0);
                    if (imageUrl.length() > 0) {
                        cateImage.setImageUrl(imageUrl, getImageLoader());
                        cateImage.setVisibility(View.VISIBLE);
                    }
                }
                listDescWebView = (WebView) findViewById(R.id.listDesc);
                listDescWebView.setVisibility(View.GONE);
                listDescWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                spliterView = findViewById(R.id.spliter);
                spliterView.setVisibility(View.GONE);
                // The description comes from the intent, so it is reloaded on every successful
                // page, not only the first.
                if (domainDesc != null && domainDesc.length() > 0) {
                    listDescWebView.loadDataWithBaseURL(null, domainDesc, "text/html", "charset=UTF-8", null);
                    listDescWebView.setVisibility(View.VISIBLE);
                    spliterView.setVisibility(View.VISIBLE);
                }
                // Children are appended after any existing items, with the same page size of 21
                // used in the request.
                adapter.appendItems(domain.getChildrenList(), 21);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Logs the back action, then lets the base class handle the item.
                StatisticAgent.addAction("lib_back");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getControllerId() {
        return "OnlineLibActivity";
    }

}
