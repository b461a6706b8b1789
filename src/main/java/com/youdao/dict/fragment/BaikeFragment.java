/*
 * Web fragment that shows a recommendation home page in a WebView, with a search bar button above
 * it. initWebView wires the button and a WebViewClient. On a load error the client falls back to a
 * bundled cache page. It also routes clicked links: learn-site URLs go to UriOpener, URLs
 * containing "dict=baike_detail" open the baike activity for the extracted word, and everything
 * else loads in place. The home page is chosen by network availability when initWebView runs. That
 * same value is later used so the home page itself is never intercepted.
 */
package com.youdao.dict.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.youdao.baike.activity.BaikeActivity;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.WebAppBaseFragment;
import com.youdao.mdict.webapp.WebFactory;

public class BaikeFragment extends WebAppBaseFragment implements View.OnClickListener {

    @ViewId(R.id.webview_baike)
    private WebView mWebView;

    @ViewId(R.id.btn_search_baike)
    private LinearLayout mSearchBaikeLayout;

    protected static final String TAG = "BaikeFragment";
    private static final String BAIKE_URL_TAG = "dict=baike_detail";
    /**
     * Holds the page loaded at start; shouldOverrideUrlLoading compares each URL against it.
     */
    private String mHomePage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baike, container, false);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected HandlerCallback getCallback() {
        return null;
    }

    public static boolean isBaikeUrl(String url) {
        // A null or empty URL gives false. Otherwise this is a plain substring test, so the tag
        // may appear anywhere, for example in the query string.
        return TextUtils.isEmpty(url) ? false : url.contains(BAIKE_URL_TAG);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_baike:
                // A null URL makes goToBaike open the empty search entry instead of a specific
                // word.
                goToBaike(null);
                break;
            default:
                break;
        }
    }

    private void goToBaike(String url) {
        // With no URL, baike opens with no word and is tagged as coming from the search bar. With
        // a URL, the word is taken from it and the launch is tagged as a home-page recommendation.
        if (TextUtils.isEmpty(url)) {
            WebFactory.startBaike(getActivity(), null, true, null, BaikeActivity.BaikeFrom.Search_Bar);
        } else {
            String word = UrlUtils.extractBaikeSearchKey(url);
            WebFactory.startBaike(getActivity(), null, true, word, BaikeActivity.BaikeFrom.Home_Recommend);
            // Two statistics events are recorded for the same extracted word.
            Stats.doActionStatistics("WikiHomePageWord_Click", word, null);
            Stats.doActionStatistics("wiki_query", word, "word_of_baikehomepage");
        }
    }

    @Override
    protected void initWebView() {
        mSearchBaikeLayout.setOnClickListener(this);

        getWebView().setWebChromeClient(new WebChromeClient());
        getWebView().setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error swaps in the bundled cache page, the same page used when offline.
                mWebView.loadUrl("file:///android_asset/baike/baikeCache.html");
            };

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; each branch that
                // hands the URL elsewhere keeps it true.
                boolean ret = true;
                // A null URL or the home page itself is left for the WebView to load normally.
                if (url != null && !url.equals(mHomePage)) {
                    if (url.startsWith("http://learn.example/zx/m")) {
                        UriOpener.openInfolineUrlByBaike(getActivity(), url);
                    } else if (isBaikeUrl(url)) {
                        goToBaike(url);
                    } else {
                        // Links that match neither route load inside this WebView.
                        ret = false;
                    }
                } else {
                    ret = false;
                }
                return ret;
            }
        });
        // Offline: fall back to the bundled cached page
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mHomePage = "http://share.example/dict/baike/recommend.html";
        } else {
            mHomePage = "file:///android_asset/baike/baikeCache.html";
        }
        // Loaded only after both clients are set, so errors and link routing already apply to the
        // first page.
        mWebView.loadUrl(mHomePage);
    }

    @Override
    protected boolean initWebSettings() {
        return false;
    }

}
