/*
 * Callback for being told that a WebView has finished loading a URL.
 */
package com.youdao.mdict.webapp;

import android.webkit.WebView;

public interface OnPageFinishedListener {
    void onPageFinished(WebView view, String url);
}
