package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youdao.qanda.ydk.QandaYdkManager;

/**
 * The WebView of a question or an answer page: enableBridge lets the page call the bridge handlers
 * of the given object (its @JsBridgeInterface methods) through a QandaYdkManager. setAttach keeps
 * the host (fragment or view) that the page belongs to until the view is destroyed.
 */
public class BridgeWebView extends WebView {
    private QandaYdkManager mYdkManager;
    private Object mAttach;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableBridge(Object bridgeCallbackTarget) {
        getSettings().setJavaScriptEnabled(true);
        mYdkManager = new QandaYdkManager(getContext(), bridgeCallbackTarget, this);
    }

    public void setAttach(Object attach) {
        mAttach = attach;
    }

    @Override
    public void destroy() {
        if (mYdkManager != null) {
            mYdkManager.destroy();
            mYdkManager = null;
        }
        mAttach = null;
        super.destroy();
    }
}
