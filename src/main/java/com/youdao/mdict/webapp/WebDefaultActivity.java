package com.youdao.mdict.webapp;

import android.os.Bundle;
import android.webkit.WebView;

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
        return new DefalutYDKCallback(this,
                ((DictApplication) getApplication()).getOkHttpDownloader(),
                new VolleyAjaxRequest(this, Volley.newRequestQueue(this)));
    }

    @Override
    protected void initWebView() {
        // nothing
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

}
