/*
 * Wraps WebView lifecycle calls so that none of them throws, and each method does nothing for a
 * null WebView. onResume and onPause are invoked by reflection with every Throwable swallowed,
 * while destroy blanks and detaches the view only when its activity is finishing.
 */
package com.youdao.mdict.tools;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtil {
    public static void onResume(WebView webView) {
        if (webView != null) {
            try {
                // getMethod finds only public methods; if the method is absent or the call fails,
                // the Throwable is ignored.
                Method m = webView.getClass().getMethod("onResume");
                m.setAccessible(true);
                m.invoke(webView);
            } catch (Throwable ignored) {
                // no op
            }
        }
    }

    public static void onPause(WebView webView) {
        if (webView != null) {
            try {
                Method m = webView.getClass().getMethod("onPause");
                m.setAccessible(true);
                m.invoke(webView);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void destroy(Activity activity, WebView webView) {
        // Does nothing unless the activity is finishing, so a view in a live activity is left
        // attached.
        if (activity != null && activity.isFinishing() && webView != null) {
            try {
                ViewParent viewParent = webView.getParent();
                // The parent is read first, then the page is replaced with about:blank before the
                // view is removed from a ViewGroup parent.
                loadBlank(webView);
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(webView);
                }
            } catch (Throwable ignored) {
            }
        }
    }


    public static void loadBlank(WebView webView) {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }
}
