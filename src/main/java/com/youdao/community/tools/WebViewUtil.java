/*
 * Lifecycle helpers for a WebView: pause and resume through reflection, and, while the activity is
 * finishing, loading a blank page and detaching the view from its parent.
 */
package com.youdao.community.tools;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtil{
    /**
     * 通过反射调用webView的onResume
     */
    public static void onResume(WebView webView) {
        if (webView == null) {
            return;
        }
        // getMethod finds the public method, inherited ones included; any failure is swallowed so
        // the caller never sees an error.
        try {
            Method mMethodOnResume = webView.getClass().getMethod("onResume");
            mMethodOnResume.setAccessible(true);
            mMethodOnResume.invoke(webView);
        } catch (Throwable t) {

        }
    }

    /**
     * 通过反射调用webView的onPause
     */
    public static void onPause(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            Method mMethodOnPause = webView.getClass().getMethod("onPause");
            mMethodOnPause.setAccessible(true);
            mMethodOnPause.invoke(webView);
        } catch (Throwable t) {

        }
    }

    /**
     * activity结束时加载空白页面并将webView从父视图移除
     */
    public static void destroy(Activity activity, WebView webView) {
        if (activity == null) {
            return;
        }
        // Does nothing unless the activity is finishing, so calling this from an ordinary pause
        // leaves the page intact.
        if (!activity.isFinishing()) {
            return;
        }
        if (webView == null) {
            return;
        }
        // Errors during blanking or removal are swallowed.
        try {
            ViewParent mParent = webView.getParent();
            loadBlank(webView);
            if (mParent != null && mParent instanceof ViewGroup) {
                ((ViewGroup) mParent).removeView(webView);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * 加载空白页面
     */
    public static void loadBlank(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("about:blank");
    }
}
