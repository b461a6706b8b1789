/*
 * Shows an ad page from a single URL in a WebView, with a no-network widget as a fallback.
 * newInstance attaches the URL as WebFactory options, and the base class drives setup through
 * getLayoutId, initViews and getWebView. When a page load fails, the client shows a toast and the
 * widget and swaps in a local placeholder page. The widget's reload button loads the original URL
 * from mWebOptions again.
 */
package com.youdao.dict.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;

/**
 * h5广告
 */
public class H5AdWebFragment extends BaseWebAppFragment implements NoNetworkWidget.OnNoNetworkWidgetCallback {

    private WebView h5AdWebView;
    private NoNetworkWidget mNoNetworkWidget;

    /**
     * The URL travels inside the options object, and the base class later exposes it as
     * mWebOptions.url.
     */
    public static H5AdWebFragment newInstance(final String url) {
        H5AdWebFragment fragment = new H5AdWebFragment();
        final WebFactory.Options options = new WebFactory.Options(url);
        WebAppAgent.setOptionToFragment(fragment, options);
        return fragment;
    }

    @Override
    protected WebView getWebView() {
        return h5AdWebView;
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h5ad;
    }

    @Override
    protected void initViews(View rootView) {
        h5AdWebView = (WebView) rootView.findViewById(R.id.webview);
        // The client must be set before any load, or errors would not reach showErrorView.
        h5AdWebView.setWebViewClient(new H5AdWebViewClient());

        h5AdWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses hardware layers from KitKat on and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            h5AdWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            h5AdWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mNoNetworkWidget = (NoNetworkWidget) rootView.findViewById(R.id.no_network_view);
        mNoNetworkWidget.setCallback(this);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onReloadBtnClick() {
        // Loads the stored URL rather than the current page, which after an error is the local
        // placeholder.
        h5AdWebView.loadUrl(mWebOptions.url);
        mNoNetworkWidget.hide();
    }


    /**
     * 显示网络错误提示
     */
    private void showErrorView() {
        DictToast.show(getActivity(), R.string.ajax_no_connection_error);
        mNoNetworkWidget.show();
    }

    private class H5AdWebViewClient extends DictBaseWebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorView();

            // Replaces the failed page so the WebView shows local content instead of its default
            // error page.
            view.loadUrl("file:///android_asset/loading.html");

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only failures of the main document show the error UI; a failed image or script
            // inside the page is ignored here.
            if (request.isForMainFrame()) {
                showErrorView();

                view.loadUrl("file:///android_asset/loading.html");
            }

            super.onReceivedError(view, request, error);
        }
    }
}
