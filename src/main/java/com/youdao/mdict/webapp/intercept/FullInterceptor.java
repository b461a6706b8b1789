/*
 * Adds a fallback after the SimpleInterceptor chain: a URL nothing there claimed opens in the
 * internal web view when UrlUtils.isYoudaoDomain accepts it, in the external web view when it is
 * any other http or https URL, and otherwise stays UNHANDLED.
 */
package com.youdao.mdict.webapp.intercept;

import android.content.Context;
import android.webkit.WebView;

import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.tools.UrlUtils;

/**
 * 在基本拦截之外, 将有道域名用内部 WebView 打开, 其余 http(s) 链接用外部 WebView 打开
 */
public class FullInterceptor extends SimpleInterceptor {

    FullInterceptor() {
    }

    @Override
    public Type intercept(WebView view, String url, String src) {
        // A link to the page the view already shows is reported UNHANDLED without opening
        // anything.
        if (url.equals(view.getUrl()))
            return Type.UNHANDLED;
        Context context = view.getContext();
        return intercept(context, url, src);
    }

    @Override
    public Type intercept(Context context, String url, String src) {
        if (context == null) {
            return Type.UNHANDLED;
        }
        Type type = super.intercept(context, url, src);
        if (type == Type.UNHANDLED) {
            // The domain check runs first, so http links on those domains open internally rather
            // than externally.
            if (UrlUtils.isYoudaoDomain(url)) {
                UriOpener.openInternalWebView(context, url);
                type = Type.INTERNAL;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                UriOpener.openExternalWebView(context, url);
                type = Type.EXTERNAL;
            }
        }
        return type;
    }

}
