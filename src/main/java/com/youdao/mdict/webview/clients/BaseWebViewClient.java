package com.youdao.mdict.webview.clients;

import android.webkit.WebView;

import com.youdao.mdict.webapp.DictBaseWebViewClient;

/**
 * The web view client of the info line pages: tells its listener when a page has finished loading.
 */
public class BaseWebViewClient extends DictBaseWebViewClient {

    public interface OnWebLoadListener {
        void onPageFinished(WebView view, String url);
    }

    private OnWebLoadListener mOnWebLoadListener;

    public void setOnWebLoadListener(OnWebLoadListener listener) {
        mOnWebLoadListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mOnWebLoadListener != null) {
            mOnWebLoadListener.onPageFinished(view, url);
        }
    }
}
