/*
 * Web page activity set up like the default one, but with a WebView client that keeps every
 * followed link inside the WebView. It also retries local file pages whose anchor failed to load.
 */
package com.youdao.mdict.webapp;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.youdao.bisheng.debug.Logger;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.mdict.ydk.ajax.VolleyAjaxRequest;

public class WebPostActivity extends WebAppBaseActivity {
    
    private WebView mWebView;

    private RequestQueue mRequestQueue;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web_app_base);
        mWebView = (WebView) findViewById(R.id.web_base);
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected HandlerCallback getCallback() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return new DefalutYDKCallback(this,
                ((DictApplication) getApplication()).getOkHttpDownloader(),
                new VolleyAjaxRequest(this, mRequestQueue));
    }

    @Override
    protected void initWebView() {
        // Set after the base class's injection client, so this client wins when both apply.
        getWebView().setWebViewClient(new LocalWebViewClient());
    }

    @Override
    protected boolean initWebSettings() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    protected void configActionbar() {

    }

    private class LocalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every URL in this same WebView and consumes the event, so no link is handed to
            // another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 本地页面带锚点加载失败时，先加载不带锚点的页面再重新加载
            if (failingUrl.startsWith("file:///") && failingUrl.contains("#")) {
                // The base-page load and the wait happen only above SDK 9. At 9 or below, only the
                // full URL is reloaded.
                if (Integer.parseInt(Build.VERSION.SDK) > 9) {
                    view.loadUrl(failingUrl.split("#")[0]);

                    try {
                        // Sleeps 400 ms on the thread that delivers this callback, before the full
                        // URL is reloaded.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }
                }
                view.loadUrl(failingUrl);
            }
        }
    }
}
