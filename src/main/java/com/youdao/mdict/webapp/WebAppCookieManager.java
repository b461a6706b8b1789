/*
 * Copies the user's session and login cookies and a stored search user id into the WebView cookie
 * store for the whole site domain, then flushes them.
 */
package com.youdao.mdict.webapp;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;

/**
 * Cookie 同步管理.
 */
public final class WebAppCookieManager {
    public static void resetCookiesInWebView(WebView webView) {
        // The sync manager instance must exist before getInstance().sync() is called at the end.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager ckManager = CookieManager.getInstance();
        // For example, the name DICT_SESS with value abc becomes
        // DICT_SESS=abc;Domain=.dictapp.example.
        String domainTmpl = "%s=%s;Domain=.dictapp.example";
        ckManager.setCookie("http://www.dictapp.example",
                String.format(domainTmpl, "DICT_SESS", User.getInstance().getSessionCookie()));
        ckManager.setCookie("http://www.dictapp.example",
                String.format(domainTmpl, "DICT_LOGIN", User.getInstance().getLoginCookie()));
        ckManager.setCookie("http://www.dictapp.example",
                String.format(domainTmpl, "OUTFOX_SEARCH_USER_ID", PreferenceUtil.getString("OUTFOX_SEARCH_USER_ID_FOR_EGG", null)));
        CookieSyncManager.getInstance().sync();
    }
}
