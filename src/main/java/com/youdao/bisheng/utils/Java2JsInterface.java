package com.youdao.bisheng.utils;

import com.youdao.bisheng.view.ReaderWebView;

/**
 * Java 调用阅读页 js 的接口
 */
public class Java2JsInterface {
    private final ReaderWebView webView;

    public Java2JsInterface(ReaderWebView webView) {
        this.webView = webView;
    }

    /**
     * 通知页面一个事件：页面定义了同名函数时调用它；页面没加载完时等加载后再调用
     */
    public void fireCommonEvent(String event) {
        webView.injectJavaScript("if (typeof " + event + " === 'function') {" + event + "();}");
    }

    /**
     * 立即执行一段 js
     */
    public void fireJsCommandDirectly(String js) {
        webView.injectJavaScriptDirectly(js);
    }
}
