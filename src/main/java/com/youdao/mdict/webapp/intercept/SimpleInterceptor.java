/*
 * Tries UriOpener handlers in a fixed order, each opening its target and returning true when it
 * recognises the URL, and reports the first one that claims it. Because the first match wins, a
 * URL that several openers accept always goes to the earliest. URLs on the xue and ke hosts skip
 * the later handlers and open in the internal web view.
 */
package com.youdao.mdict.webapp.intercept;

import android.content.Context;
import android.webkit.WebView;

import com.youdao.dict.common.utils.Util;
import com.youdao.mdict.opener.UriOpener;

/**
 * 基本拦截器
 */
public class SimpleInterceptor implements Interceptor {

    /**
     * Package-private: instances come from DictIntercepters or a subclass.
     */
    SimpleInterceptor() {
    }

    @Override
    public Type intercept(WebView view, String url, String src) {
        if (url.equals(view.getUrl()))
            return Type.UNHANDLED;
        Context context = view.getContext();
        return intercept(context, url, src);
    }

    @Override
    public Type intercept(Context context, String url, String src) {
        // Null context or URL ends routing with UNHANDLED.
        if (context == null || url == null) {
            return Type.UNHANDLED;
        }
        if (UriOpener.openSeeTheWorld(context, url)) {
            return Type.SW;
        } else if (UriOpener.openCredit(context, url)) {
            return Type.CREDIT;
        } else if (UriOpener.openPersonalCenter(context, url)) {
            return Type.PERSONAL_CENTER;
        } else if (UriOpener.openCommunity(context, src, url)) {
            return Type.COMMUNITY;
        } else if (UriOpener.openBaiKe(context, url)) {
            return Type.BAIKE;
        } else if (UriOpener.openLive(context, url)) {
            return Type.LIVE;
        } else if (UriOpener.openXuetangLive(context, url)) {
            return Type.XUE_LIVE;
        } else if (!url.startsWith("https://xue.youdao.com") &&
                !url.startsWith("https://ke.youdao.com") &&
                !url.startsWith("http://xue.youdao.com") &&
                !url.startsWith("http://ke.youdao.com")) {
            if (UriOpener.openVocabulary(context, url, src)) {
                return Type.VOCABULARY;
            } else if (UriOpener.openYdkTest(context, url)) {
                return Type.TEST;
            } else if (url.startsWith("http://maps.google.com/") ||
                    url.startsWith("http://www.youtube.com/") ||
                    url.startsWith("http://market.android.com/") ||
                    url.contains("&tag=external") ||
                    url.contains("?tag=external")) {
                Util.openExternalUrl(context, url);
                return Type.BROWSE;
            } else {
                // Last resort: if openApp declines, UNHANDLED lets a caller such as
                // FullInterceptor apply its own fallback.
                boolean isHandled = UriOpener.openApp(context, url);
                return isHandled ? Type.APP : Type.UNHANDLED;
            }
        } else {
            UriOpener.openInternalWebView(context, url);
            return Type.XUE;
        }
    }


}
