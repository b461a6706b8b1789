/*
 * Extends the JS bridge manager so the WebView identifies this client in its user agent, and lets
 * native code push content to the page's renderData handler.
 */
package com.youdao.qanda.ydk;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;

public class QandaYdkManager extends YDKManager {
    private static final String DEFAULT_USER_AGENT_FORMAT = " youdaodict/%1$s (jsbridge/1.1)";
    /**
     * With the version filled in, the suffix is the format string with 7.1.4 in place of %1$s,
     * keeping its leading space.
     */
    public static final String DEFAULT_USER_AGENT = String.format(DEFAULT_USER_AGENT_FORMAT, "7.1.4");

    public QandaYdkManager(Context context, Object ydkHandler, WebView webView) {
        super(context, ydkHandler, webView);
        setupUserAgent(webView);
    }

    private void setupUserAgent(WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // Appends rather than replaces, so the WebView's default agent stays in front; the
            // suffix's leading space separates the two.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + DEFAULT_USER_AGENT);
        }
    }

    public void renderData(String result) {
        JsonObject jsonObject = JsonUtils.makeOkJsonObject();
        // The result goes out as the content field of an OK-style object, and no reply callback is
        // passed.
        jsonObject.addProperty("content", result);
        callHandler("renderData", jsonObject, null);
    }

    public void destroy() {

    }
}
