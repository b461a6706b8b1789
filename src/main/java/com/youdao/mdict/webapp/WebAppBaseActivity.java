/*
 * Sets up a WebView-hosting activity in a fixed order: subclass views, web setup, subclass data,
 * then loading the options URL. Web setup creates a JS SDK manager when the subclass supplies a
 * callback and applies default settings unless the subclass made its own. It may also reset
 * cookies and inject the translation JS interface with its client, then lets the subclass
 * configure the WebView last. Back and home both step back through web history when the options
 * allow it, and use time is tracked from resume to pause.
 */
package com.youdao.mdict.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.mdict.webview.interfaces.TransJsInterface;

public abstract class WebAppBaseActivity extends WebAppBaseActionBarActivity {

    /**
     * Set only when translation JS injection is on; subclasses may close it and clear it.
     */
    protected TransJsInterface mTransInterface = null;

    protected DictYDKManager mYdkmanager;

    @Override
    protected void initWhenCreate(Bundle savedInstanceState) {
        // initViews must run first, because getWebView() returns the view it creates.
        initViews();
        initWeb();
        initData(savedInstanceState);
        loadOptionUrl();
    }

    protected abstract void initViews();

    @SuppressLint("NewApi")
    private void initWeb() {
        if (getCallback() != null) {
            mYdkmanager = new DictYDKManager(this, getCallback(), getWebView());
        }
        if (DictSetting.debugMode) {
            if (SdkVersionUtils.isNewerThanV18()) {
            }
        }
        // Defaults apply only when the subclass reports that it made no settings of its own.
        if (!initWebSettings()) {
            initDefaultSetting();
        }

        // cookies
        if (mWebOptions.resetCookies) {
            WebAppCookieManager.resetCookiesInWebView(getWebView());
        }

        // JS 注入
        if (mWebOptions.hasInjectTransJS) {
            // Set before initWebView, so a subclass that sets its own client there replaces this
            // one.
            getWebView().setWebViewClient(new TransJSWebViewClient());
            addWebViewTransJSInterface();
        }

        initWebView();
    }

    protected abstract HandlerCallback getCallback();

    protected abstract WebView getWebView();

    /**
     * 初始化Web.
     */
    protected abstract void initWebView();

    /**
     * 初始化Web设置.
     *
     * @return 是否设置了自定义设置
     */
    protected abstract boolean initWebSettings();

    /**
     * 初始化数据.
     */
    protected abstract void initData(Bundle savedInstanceState);

    private void loadOptionUrl() {
        // No URL in the options means nothing is loaded here.
        if (mWebOptions != null && mWebOptions.url != null) {
            getWebView().loadUrl(mWebOptions.url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDefaultSetting() {
        WebSettings s = getWebView().getSettings();
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setBuiltInZoomControls(false);
        s.setSupportZoom(false);
        s.setDomStorageEnabled(true);
        s.setJavaScriptEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);

        // UA
        String oldUA = getWebView().getSettings().getUserAgentString();
        // The options' ua string is appended to the stock user agent rather than replacing it.
        String patch = mWebOptions.ua;
        s.setUserAgentString(oldUA + patch);
    }

    @Override
    public void onBackPressed() {
        if (mWebOptions.shouldOverrideGoBack) {
            if (getWebView().canGoBack()) {
                getWebView().goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed first, then the super result is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UseTimeUtil.startUse();
        DictApplication.getInstance().checkOrientation(this);
    }

    @Override
    protected void onPause() {
        UseTimeUtil.endUse();
        super.onPause();
    }

    protected void addWebViewTransJSInterface() {
        WebView webView = getWebView();
        if (webView != null) {
            mTransInterface = new TransJsInterface();
            mTransInterface.setWebView(webView);
            mTransInterface.setContext(getApplicationContext());
            // Exposed to page JavaScript under the name dict.
            webView.addJavascriptInterface(mTransInterface, "dict");
        }
    }

}
