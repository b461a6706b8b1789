/*
 * WebViewClient whose only change is to hand each SSL error, with its handler, to the SslManager
 * for the view's context; subclasses inherit this.
 */
package com.youdao.mdict.webapp;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.luna.sslerrormanagerlib.SslManager;

public class DictBaseWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SslManager.getInstance(view.getContext()).handleSslError(handler,error);
    }
}
