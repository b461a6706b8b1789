package com.youdao.jssdk.jsbridge.handler;

import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;

/**
 * Handles one JS method of the page. The manager it is registered with is set on it, so that the
 * handler can answer through mYdkManager.response(message, ...).
 */
public abstract class BaseJsHandler {
    protected YDKManager mYdkManager;

    public void setYdkManager(YDKManager ydkManager) {
        mYdkManager = ydkManager;
    }

    public abstract void handle(Message message);
}
