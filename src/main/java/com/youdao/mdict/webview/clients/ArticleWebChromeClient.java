/*
 * Empty subclass of BaseWebChromeClient that adds no behaviour of its own.
 */
package com.youdao.mdict.webview.clients;

public class ArticleWebChromeClient extends BaseWebChromeClient {
}
