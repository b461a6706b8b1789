/*
 * Shows a web home page in a tab WebView, loading it first from the WebView cache only and
 * refreshing it from the network when the tab is visible and a refresh is due. A refresh is due
 * when the network is up and one of these holds: test mode, an earlier load error, no saved
 * timestamp, or six hours since the last network load. The inner web view client shows a bundled
 * asset page when a load fails. After the page has finished, it routes link taps through an
 * interceptor and records statistics. The fragment and the client coordinate through the shared
 * flags mLoadFromWeb, mReceiveError, mIsAnyClicked and mIsPreVisible.
 */
package com.youdao.baike.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.youdao.baike.activity.BaikeActivity;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.BannerView;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.widgets.DictLoadingView;

public class BaikeFragment extends BaseWebAppFragment implements View.OnClickListener, BannerView.BannerController {

    protected static final String TAG = "BaikeFragment";

    /**
     * The shared prefix for signal URLs: shouldOverrideUrlLoading consumes them and
     * onReceivedError ignores their failures.
     */
    private static final String mBlackUrl = "youdao://content_onready";
    /**
     * 6 * 3600 * 1000 = 21,600,000 ms, which is six hours, the minimum age of the last network
     * load before isNeedLoadFromWeb asks for another.
     */
    private static final long BAIKE_HOME_UPDATE_PERIOD = 6 * 3600 * 1000;
    /**
     * Preference key holding the wall-clock millis of the last finished network load; only
     * updateBaikeHomeTimestamp writes it.
     */
    private static final String KEY_BAIKE_HOME_TIMESTRAMP = "_key_baike_home_timestramp";

    @ViewId(R.id.loading_view)
    private DictLoadingView mLoadingView;
    @ViewId(R.id.webview_baike)
    private WebView mWebView;
    @ViewId(R.id.btn_search_baike)
    private LinearLayout mSearchBaikeLayout;

    private String mHomePage = "https://content.example/dict/baike/index_baike.html";
    /**
     * Set when a real page fails to load, so the next check goes to the network whatever the
     * timestamp; each new load clears it.
     */
    private boolean mReceiveError = false;
    /**
     * True while the current load is a network load; it gates the loading view and the timestamp
     * update, and onPageFinished resets it.
     */
    private boolean mLoadFromWeb = false;
    /**
     * Set by a search tap or by an intercepted link; if the tab is left while this is still false,
     * Wiki_Dap is logged.
     */
    private boolean mIsAnyClicked = false;
    /**
     * The last visibility seen, so a change from visible to hidden can be detected.
     */
    private boolean mIsPreVisible = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search_baike:
                goToBaike(null);
                break;
            default:
                break;
        }
    }

    /**
     * An empty or null key opens the search-bar entry with no stats; otherwise the key is
     * extracted from the given URL text and two click events are logged with it.
     */
    private void goToBaike(String searchKey) {
        if (getActivity() != null) {
            mIsAnyClicked = true;
            if (TextUtils.isEmpty(searchKey)) {
                WebFactory.startBaike(getActivity(), null, true, null, BaikeActivity.BaikeFrom.Search_Bar);
            } else {
                String key = UrlUtils.extractBaikeSearchKey(searchKey);
                WebFactory.startBaike(getActivity(), null, true, key, BaikeActivity.BaikeFrom.Home_Recommend);
                Stats.doActionStatistics("WikiHomePageWord_Click", key, null);
                Stats.doActionStatistics("wiki_query", key, "word_of_baikehomepage");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baike;
    }

    @Override
    protected void initViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.webview_baike);
        mSearchBaikeLayout = (LinearLayout) view.findViewById(R.id.btn_search_baike);
        mLoadingView = (DictLoadingView) view.findViewById(R.id.loading_view);
        // The loading view stays hidden until a network load starts.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // The home page must be chosen before any load below, because both load methods read
        // mHomePage.
        mHomePage = DictSetting.isOnTest()
                ? "http://content.example/test/dev/baike_index/index.html"
                : "https://content.example/dict/baike/index_baike.html";

        initWebView();
        // The first load avoids the network. The network refresh is left to setUserVisibleHint,
        // or done here when the tab was already visible before the views existed.
        loadFromWebViewCache();
        // setUserVisibleHint skips its work while mWebView is null, so a tab already visible
        // before the views existed gets its refresh check here.
        if (getUserVisibleHint()) {
            mIsPreVisible = true;
            if (isNeedLoadFromWeb()) {
                loadFromWeb();
            }
        }
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        return this;
    }

    protected void initWebView() {

        mSearchBaikeLayout.setOnClickListener(this);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new BaikeWebViewClient());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mWebView != null) {
            // Logs on the change from visible to hidden with no tap in between: for example, true
            // then false with mIsAnyClicked false logs Wiki_Dap.
            if (mIsPreVisible && !isVisibleToUser && !mIsAnyClicked) {
                Stats.doActionStatistics("Wiki_Dap", null, null);
            }
            mIsPreVisible = isVisibleToUser;
            if (mIsPreVisible) {
                // Clicks are counted per visible session, so a fresh session starts with none.
                mIsAnyClicked = false;
            }
            if (isVisibleToUser) {
                if (isNeedLoadFromWeb()) {
                    loadFromWeb();
                }
            }
        }
    }

    private void loadFromWebViewCache() {
        mLoadFromWeb = false;
        mReceiveError = false;
        // LOAD_CACHE_ONLY shows whatever is cached without touching the network; a miss ends in
        // onReceivedError, which shows the asset page and forces the next refresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        mWebView.loadUrl(mHomePage);
    }

    private void loadFromWeb() {
        mLoadFromWeb = true;
        mReceiveError = false;
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.loadUrl(mHomePage);
    }

    @Override
    public String getControllerId() {
        return TAG;
    }

    /**
     * Example: stored 1,000 and now 21,601,000 gives a difference equal to the period, so true;
     * one millisecond earlier gives false.
     */
    private boolean isNeedLoadFromWeb() {
        if (getActivity() == null) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            return false;
        }
        if (DictSetting.isOnTest() || mReceiveError) { // 如果是测试模式或者已经出现了接收错误
            return true;
        } else {
            long oldTimestamp = PreferenceUtil.getLong(KEY_BAIKE_HOME_TIMESTRAMP, -1);
            // -1 is the default read when no timestamp has been saved yet.
            if (oldTimestamp == -1) { // 初次使用
                return true;
            } else {
                long currTimestamp = System.currentTimeMillis();
                if (currTimestamp - oldTimestamp >= BAIKE_HOME_UPDATE_PERIOD) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private void updateBaikeHomeTimestamp() {
        long currTimestamp = System.currentTimeMillis();
        PreferenceUtil.putLong(KEY_BAIKE_HOME_TIMESTRAMP, currTimestamp);
    }

    private void showLoadingView() {
        mLoadingView.show();
    }

    private void hideLoadingView() {
        mLoadingView.dismiss();
    }

    private class BaikeWebViewClient extends DictBaseWebViewClient {

        /**
         * False from onPageStarted until onPageFinished; while false, URLs go only to the
         * app-schema handler or the base client, never to the interceptor.
         */
        private boolean mOnPageFinished;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The asset page and signal URLs are excluded, so a failure of the fallback page
            // itself does not reload it again and again.
            if (!TextUtils.equals(failingUrl, "file:///android_asset/baike/baikeCache.html") && !TextUtils.equals(mBlackUrl, failingUrl)) { // 忽略掉cache url错误
                mReceiveError = true; // 若加载不到网页，设置标记，下次加载时直接从网络加载
                mWebView.loadUrl("file:///android_asset/baike/baikeCache.html");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Returning true stops the WebView from navigating to the signal URL.
            if (url.startsWith(mBlackUrl)) {
                return true;
            }

            if (!mOnPageFinished) {
                if (!UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            // The home page and the fallback page load inside the WebView itself.
            if (url == null || url.equals(mHomePage) || url.equals("file:///android_asset/baike/baikeCache.html")) {
                return false;
            }

            Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.SIMPLE)
                    .intercept(view, url, "from_infoline");

            // Any result other than UNHANDLED means the interceptor took the URL, so it counts as
            // a tap and the WebView does not navigate.
            if (type != Interceptor.Type.UNHANDLED) {
                mIsAnyClicked = true;
                Stats.doActionStatistics("bk_sy_click", url, null);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Cache-only loads run without the loading view; only network loads show it.
            if (mLoadFromWeb) {
                showLoadingView();
            }
            mOnPageFinished = false;
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // Only network loads move the timestamp. If a network load fails, the asset page
            // loaded by onReceivedError finishes while this flag is still set and stamps the time,
            // but mReceiveError still forces the next refresh.
            if (mLoadFromWeb) {
                hideLoadingView();
                updateBaikeHomeTimestamp();
                mLoadFromWeb = false;
            }
            mOnPageFinished = true;
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after the superclass teardown, on the same WebView that getWebView returns.
        WebViewUtil.destroy(getActivity(), getWebView());
    }
}
