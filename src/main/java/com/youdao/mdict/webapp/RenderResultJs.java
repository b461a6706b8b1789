/*
 * Holds a string that page script reads back through getRenderResult; notifyRenderResultChanged
 * asks the page to call its window.renderResult function, which must be defined.
 */
package com.youdao.mdict.webapp;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 获取页面渲染结果，并将渲染结果存在renderResult
 *
 */
public class RenderResultJs {
    public static final String NAME = "dict_render";
    private String renderResult;

    @JavascriptInterface
    public String getRenderResult() {
        // Null is mapped to an empty string, so script always receives a string.
        return renderResult == null ? "" : renderResult;
    }

    public void setRenderResult(String renderResult) {
        this.renderResult = renderResult;
    }

    public void notifyRenderResultChanged(WebView webView) {
        webView.loadUrl("javascript:window.renderResult()");
    }
}
