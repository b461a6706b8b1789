/*
 * Fragment version of the web activity base. Once its view exists, it injects views, reads the web
 * options, lets the subclass find its views, sets up the WebView, and hands off data loading.
 * Unlike the activity, the options may be null and every use checks for that. No URL is loaded
 * automatically, and JS injection sets only the WebView client, with no JS interface. Back
 * handling is left to the host, which calls onBackPressed and uses its result to decide whether
 * the press was consumed.
 */
package com.youdao.mdict.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.mdict.activities.base.Injector;

/**
 * 基类
 *
 * 初始化逻辑:
 * <pre>
 *     {@link #initViews()} -> {@link #initWebSettings()} -> {@link #initWebView()} -> {@link #initData(Bundle)}
 * </pre>
 *
 */
public abstract class WebAppBaseFragment extends Fragment {

    @Nullable
    protected WebFactory.Options mWebOptions;

    protected DictYDKManager mYdkmanager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs with the created view before the options are read or the subclass looks up views.
        Injector.inject(this, view);

        initOption();
        initViews();
        initWeb();
        initData(savedInstanceState);
    }

    private void initOption() {
        mWebOptions = WebAppAgent.getOptionFromFragment(this);
    }

    protected abstract void initViews();

    protected abstract WebView getWebView();

    protected abstract HandlerCallback getCallback();

    @SuppressLint("NewApi")
    private void initWeb() {
        if (getCallback() != null) {
            // Uses the host activity as the context, so this needs the fragment to be attached.
            mYdkmanager = new DictYDKManager(getActivity(), getCallback(), getWebView());
        }
        if (DictSetting.debugMode) {
            if (SdkVersionUtils.isNewerThanV18()) {
            }
        }
        // Defaults apply only when the subclass made no settings of its own.
        if (!initWebSettings()) {
            initDefaultSetting();
        }

        // cookies
        if (mWebOptions != null && mWebOptions.resetCookies) {
            WebAppCookieManager.resetCookiesInWebView(getWebView());
        }

        // JS 注入
        if (mWebOptions != null && mWebOptions.hasInjectTransJS) {
            // Set before initWebView, so a client the subclass sets there takes over.
            getWebView().setWebViewClient(new TransJSWebViewClient());
        }

        initWebView();
    }

    /**
     * 初始化Web.
     */
    protected abstract void initWebView();

    /**
     * 初始化Web设置.
     * @return 是否设置了自定义设置
     */
    protected abstract boolean initWebSettings();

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
        if (mWebOptions != null) {
            String oldUA = getWebView().getSettings().getUserAgentString();
            String patch = mWebOptions.ua;
            s.setUserAgentString(oldUA + patch);
        }
    }

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Returns true when it stepped back in web history. False tells the host to handle the press
     * itself.
     */
    public boolean onBackPressed() {
        if (mWebOptions != null && mWebOptions.shouldOverrideGoBack) {
            if (getWebView().canGoBack()) {
                getWebView().goBack();
                return true;
            }
        }
        return false;
    }
}
