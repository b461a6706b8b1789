/*
 * Article WebView helper that, after the base setup, registers an ArticleJSInterface as "YDNATIVE"
 * so the page can call into native code, and renders by passing JSON to YDWEB.bootstrap.
 */
package com.youdao.mdict.webview.helpers;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.youdao.mdict.webview.interfaces.ArticleJSInterface;

public class ArticleWebViewHelper extends BaseWebViewHelper {

	public ArticleWebViewHelper(WebView wv, String modelUrl,
			boolean injectTransJs, Handler uiHandler, Context context) {
		super(wv, modelUrl, injectTransJs, uiHandler, context);
	}
	
	@Override
	protected void init(boolean injectTransJs) {
		super.init(injectTransJs);
		injectJSInterface();
	}

    private void injectJSInterface() {
        if(getWebView() != null) {
        	getWebView().addJavascriptInterface(new ArticleJSInterface(getContext(), this, getDataProvider()), "YDNATIVE");
        }
    }
    
    public void renderArticle(String jsonStr) {
    	// jsonStr is inserted unquoted, so it must be a JS expression such as an object literal.
    	// Until the page finishes loading, the call is only queued.
    	performJs("YDWEB.bootstrap(" + jsonStr+ ")");
    }

}
