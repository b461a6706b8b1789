/*
 * Injects the browser translation script after a page finishes loading, either when the client is
 * enabled or when the URL carries trans_js=true. The script is injected only once for each
 * distinct URL in a row.
 */
package com.youdao.mdict.webapp;

import android.webkit.WebView;

import com.youdao.common.Utils;

public class TransJSWebViewClient extends DictBaseWebViewClient{
    /**
     * Only the most recent injected URL is remembered, so A, then B, then A injects three times,
     * while reloading A twice in a row injects once.
     */
    private String lastUrl = "";
    private boolean hasTransJs;
    public TransJSWebViewClient(){
        hasTransJs = true;
    }
    public TransJSWebViewClient(boolean hasTransJs){
        this.hasTransJs = hasTransJs;
    }
    public void setHasTranJS(boolean hasTransJs){
        this.hasTransJs = hasTransJs;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With hasTransJs false, "x?trans_js=true" and "x?a=1&trans_js=true" inject, but
        // "x?trans_js=false" does not.
        if((url.contains("&trans_js=true") || url.contains("?trans_js=true") || hasTransJs)
                 && !lastUrl.equals(url)){
            Utils.loadBrowserJS(view);
            lastUrl = url;
        }
    }
}
