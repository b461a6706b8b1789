/*
 * Plain web page activity that relies on the base class defaults for settings, client and URL
 * loading. It adds only a layout with one WebView and a JS SDK callback that handles login and
 * share. The Volley queue is created on the first getCallback call and reused by every later
 * callback's ajax requests.
 */
package com.youdao.mdict.webapp;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.mdict.ydk.ajax.VolleyAjaxRequest;

/**
 * 默认Web显示.
 */
public class WebDefaultActivity extends WebAppBaseActivity {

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
        // A new callback object is built on each call, all sharing the same queue.
        return new DefalutYDKCallback(this,
                ((DictApplication) getApplication()).getOkHttpDownloader(),
                new VolleyAjaxRequest(this, mRequestQueue));
    }

    @Override
    protected void initWebView() {
        // nothing
    }

    @Override
    protected boolean initWebSettings() {
        // Returning false lets the base class apply its default settings.
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    protected void configActionbar() {
    }

}
