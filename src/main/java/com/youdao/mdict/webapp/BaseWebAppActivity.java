/*
 * Hosts a YDK-bridged WebView in an activity and drives its setup in a fixed order. The final
 * onCreate reads the options first, because the action bar and web setup both read them. It then
 * lets the subclass build views, wires the YDK manager and handler to the WebView, runs the
 * subclass hook and loads the configured URL. getWebView must return the view once initViews has
 * run, since initWeb, loadOptionUrl and onBackPressed call it. Resume and pause push the page's
 * visibility to VisibilityChangeUtil, and back presses step through the web history when the
 * options allow it.
 */
package com.youdao.mdict.webapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.dict.DictSetting;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;

public abstract class BaseWebAppActivity extends DictToolBarActivity {

    /**
     * Matched exactly against Build.MODEL; on this model the home icon is shown as well as the up
     * arrow and title.
     */
    private static final String SPECIAL_MODEL = "H30-T10";

    protected DictYDKManager mYdkManager;

    public DictYDKHandler mDictYdkHandler;

    protected WebFactory.Options mWebOptions;

    protected TransJsInterface mTransInterface = null;

    protected VisibilityChangeUtil mVisibilityChangeUtil;

    protected boolean mIsPageShowing = false;

    /**
     * Final so subclasses cannot reorder the steps: initActionBar and initWeb read mWebOptions,
     * and loadOptionUrl needs the web view set up first.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebOptions();
        initActionBar();
        initViews();
        initWeb();
        onViewCreated(savedInstanceState);
        loadOptionUrl();
    }

    private void setWebOptions() {
        // A null result is replaced with Options(null), so later reads of mWebOptions never meet a
        // null object.
        mWebOptions = WebAppAgent.getOptionsInActivity(this);
        if (mWebOptions == null) {
            mWebOptions = new WebFactory.Options(null);
        }
    }

    private void initActionBar() {
        // The support action bar is configured only when no toolbar is present; with a toolbar
        // this method does nothing.
        if(getToolbar() == null) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                if (SPECIAL_MODEL.equals(Build.MODEL)) {
                    actionBar.setDisplayShowHomeEnabled(true);
                }
                if (isNoActionbar()) {
                    actionBar.hide();
                }
            }
        }
    }

    protected abstract void initViews();

    public boolean isNoActionbar() {
        return !mWebOptions.hasActionbar;
    }

    protected abstract WebView getWebView();

    protected abstract Object getTarget();

    protected abstract void onViewCreated(Bundle savedInstanceState);

    private void initWeb() {
        // The manager is built before the handler because getHandlerCallback passes mYdkManager to
        // the handler; swapping the order would give the handler null.
        mYdkManager = new DictYDKManager(getApplicationContext(), getTarget(), getWebView());
        mDictYdkHandler = getHandlerCallback();
        mYdkManager.setHandlerCallback(mDictYdkHandler);

        if (DictSetting.debugMode && SdkVersionUtils.isNewerThanV18()) {
        }

        setWebSettings(getWebView());
        // setWebViewClient replaces any client a subclass set in initViews, so enabling trans JS
        // overrides it.
        if(mWebOptions.hasInjectTransJS){
            getWebView().setWebViewClient(new TransJSWebViewClient());
            addWebViewTransJSInterface();
        }

        if (mWebOptions.resetCookies) {
            DictCookieManager.getInstance().resetCookie(getWebView());
        }

        // Created last and never null-checked in onResume or onPause, which rely on onCreate
        // having finished.
        mVisibilityChangeUtil = new VisibilityChangeUtil(mYdkManager, getWebView());
    }

    /**
     * Overridable factory; the default gives the plain DictYDKHandler.
     */
    protected DictYDKHandler getHandlerCallback() {
        return new DictYDKHandler(this, mYdkManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDictYdkHandler.onDestroy();
        mYdkManager.onDestroy();
    }

    private void loadOptionUrl() {
        if (mWebOptions.url != null) {
            getWebView().loadUrl(mWebOptions.url);
        }
    }

    protected void setWebSettings(@Nullable WebView wv) {
        if (wv != null) {
            WebSettings webSettings = wv.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The web history is used only when the option is set and there is a page to go back to;
        // otherwise the activity's normal back handling runs.
        if (mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is sent through onBackPressed so it also walks web history, and the super
        // call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void addWebViewTransJSInterface(){
        final WebView webView = getWebView();
        if(webView != null) {
            mTransInterface = new TransJsInterface(webView);
            mTransInterface.setContext(this);
            // Exposes the interface to page script under the name "dict".
            webView.addJavascriptInterface(mTransInterface, "dict");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDictYdkHandler != null) {
            mDictYdkHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPageShowing = true;
        // The same flag is passed on so VisibilityChangeUtil can report the change once the page
        // has finished loading.
        mVisibilityChangeUtil.setUserVisibleHint(mIsPageShowing);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPageShowing = false;
        mVisibilityChangeUtil.setUserVisibleHint(mIsPageShowing);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any quick-query popup when the activity leaves the screen.
        QuickQueryService.close(BaseWebAppActivity.this);
    }
}
