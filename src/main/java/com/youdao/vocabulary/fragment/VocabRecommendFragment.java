/*
 * Shows a recommendation web page in a WebView, with pull-to-refresh, a loading view and a
 * no-network widget. initViews wires the views and the client and shows the loading view, and the
 * framework's onViewCreated loads the page. The inner MyWebViewClient turns load errors into the
 * no-network widget and stops the refresh animation when a page finishes. It also routes
 * recommendation links and other links to native screens. The fragment and the client share
 * mReceivedError and mIsRefreshing.
 */
package com.youdao.vocabulary.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.activity.FlowDailySubInfoLineActivity;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.widgets.DictLoadingView;
import com.youdao.vocabulary.ui.VocabularyQueryActivity;

public class VocabRecommendFragment extends BaseWebAppFragment implements NoNetworkWidget.OnNoNetworkWidgetCallback,
        SwipeRefreshLayout.OnRefreshListener {
    private WebView mWebView;
    private NoNetworkWidget mNoNetworkWidget;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DictLoadingView mLoadingView;

    /**
     * Set by onReceivedError and cleared only by the reload button; while it is true,
     * onPageFinished leaves the no-network widget showing, even after a pull refresh.
     */
    private boolean mReceivedError = false;
    /**
     * Blocks overlapping pull refreshes until stopRefreshAnim clears it on page finish.
     */
    private boolean mIsRefreshing = false;

    public static VocabRecommendFragment newInstance() {
        VocabRecommendFragment fragment = new VocabRecommendFragment();
        return fragment;
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vocab_home_list;
    }

    @Override
    protected void initViews(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.web_vocab);
        mWebView.setWebViewClient(new MyWebViewClient());

        mNoNetworkWidget = (NoNetworkWidget) rootView.findViewById(R.id.no_network_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_swipe_refresh_layout);
        mLoadingView = (DictLoadingView) rootView.findViewById(R.id.loading_view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.v6_red);
        mNoNetworkWidget.setCallback(this);

        // Stays visible until the first onPageFinished or a pull refresh dismisses it.
        showLoadingView();
    }

    /**
     * Empty override of the base class's Bundle-only hook; the page load happens in the framework
     * onViewCreated below.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView();
    }

    @Override
    public void onReloadBtnClick() {
        // When offline, the only feedback is a toast, and the no-network widget stays up.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DictToast.show(getActivity(), getResources().getString(R.string.network_error));
        } else {
            // Cleared before loading so that a successful finish hides the no-network widget.
            mReceivedError = false;
            setupWebView();
        }
    }

    private void setupWebView() {
        mWebView.loadUrl("http://c.vendor.example/market/word_list/page_guide.html");
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a reload is in flight.
        if (!mIsRefreshing) {
            hideLoadingView();
            mIsRefreshing = true;
            mWebView.reload();
        }
    }

    private void showNoNetWorkWidget() {
        // Without an activity there is no context for the toast, so nothing changes.
        if (getActivity() != null) {
            DictToast.show(getActivity(), getResources().getString(R.string.network_error));
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mNoNetworkWidget.show();
        }
    }

    private void hideNoNetWorkWidget() {
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mNoNetworkWidget.hide();
    }

    public void stopRefreshAnim() {
        mIsRefreshing = false;
        // Public and reachable before initViews, hence the null check.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        hideLoadingView();
    }

    private class MyWebViewClient extends DictBaseWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mReceivedError = true;
            showNoNetWorkWidget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = getActivity();
            if (activity != null) {
                if (UrlUtils.isVocabRecommandLink(url)) {
                    Uri uri = Uri.parse(url);
                    // The word comes from the "q" parameter. A non-empty value other than "more"
                    // opens a word search, "more" opens the flow screen, and an empty value falls
                    // through to false so the WebView loads the URL.
                    String word = uri.getQueryParameter("q");
                    if (!TextUtils.isEmpty(word) && !TextUtils.equals("more", word)) {

                        VocabularyQueryActivity.startSearchActivity(activity, word, "from_recommend");
                        return true;
                    } else if (!TextUtils.isEmpty(word)) {
                        FlowDailySubInfoLineActivity.goToFlowSubInfoActivity(activity,
                                "cidan",
                                "云词单");
                        return true;
                    }
                } else {
                    // Any result other than UNHANDLED from the full interceptor chain counts as
                    // consumed.
                    boolean intercepted = DictIntercepters.get(DictIntercepters.TYPE.FULL)
                            .intercept(view, url, "from_recommend") != Interceptor.Type.UNHANDLED;
                    if (intercepted) {
                        return true;
                    }
                }
                return false;
            }
            // detached from the activity: swallow the navigation
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with the onPageFinished call below on the base class's visibility helper.
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finish, including after an error, so the spinner and the loading view
            // always end.
            stopRefreshAnim();
            if (!mReceivedError) {
                hideNoNetWorkWidget();
            }
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        }
    }

    private void showLoadingView() {
        mLoadingView.show();
    }

    private void hideLoadingView() {
        mLoadingView.dismiss();
    }
}
