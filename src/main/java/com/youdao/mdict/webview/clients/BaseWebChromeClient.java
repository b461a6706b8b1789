/*
 * Empty WebChromeClient subclass that adds nothing to the platform client's default behaviour.
 */
package com.youdao.mdict.webview.clients;

import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {
}
