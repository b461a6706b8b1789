/*
 * Routes a URL to a screen, web view or other handler and reports the route taken as a Type, with
 * UNHANDLED when nothing claimed it; src is passed on to the handlers that take it.
 */
package com.youdao.mdict.webapp.intercept;

import android.content.Context;
import android.webkit.WebView;

public interface Interceptor {

    public enum Type {
        APP,
        TEST,
        RELOAD,
        BROWSE,
        COMMUNITY,
        BAIKE,
        SW,
        EXTERNAL,
        INTERNAL,
        LOADING,
        VOCABULARY,
        UNHANDLED,
        LIVE,
        XUE_LIVE,
        XUE,
        CREDIT,
        PERSONAL_CENTER
    }

    Type intercept(WebView view, String url, String src);

    Type intercept(Context context, String url, String src);

}
