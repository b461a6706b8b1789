/*
 * Base class for the page bridges. It answers page questions about login state, request
 * parameters, and the article view's size and scroll position from a DataProvider. Each getter
 * tolerates a null provider by returning false or 0.
 */
package com.youdao.mdict.webview.interfaces;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.youdao.dict.env.Env;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaseJSInterface {
    /** 提供登录的以及webView的信息 */
    public interface DataProvider {
        int getArticleScrollX();
        int getArticleScrollY();
        int getArticleWidth();
        int getArticleHeight();
        boolean isLogin();
        String getType();
    }

    private final DataProvider mProvider;

    public BaseJSInterface(DataProvider provider) {
        mProvider = provider;
    }

    @JavascriptInterface
    protected boolean isLogin() {
        return mProvider == null ? false : mProvider.isLogin();
    }

    @JavascriptInterface
    public String getParams() {
        String ret = null;

        if (mProvider != null && !TextUtils.isEmpty(mProvider.getType())) {
            String type = null;
            try {
                type = URLEncoder.encode(mProvider.getType(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (!TextUtils.isEmpty(type)) {
                ret = Env.agent().getCommonInfo() + "&type=" + type;
            }
        }

        if (TextUtils.isEmpty(ret)) {
            ret = Env.agent().getCommonInfo();
        }

        return ret;
    }

    @JavascriptInterface
    public int getWebViewHeight() {
        return mProvider == null ? 0 : mProvider.getArticleHeight();
    }

    @JavascriptInterface
    public int getWebViewWidth() {
        return mProvider == null ? 0 : mProvider.getArticleWidth();
    }

    @JavascriptInterface
    public int getWebViewScrollX() {
        return mProvider == null ? 0 : mProvider.getArticleScrollX();
    }

    @JavascriptInterface
    public int getWebViewScrollY() {
        return mProvider == null ? 0 : mProvider.getArticleScrollY();
    }
}
