/*
 * Reports request-level failures: when the result carries an exception and the weakly held context
 * is still alive, the exception is logged and handed to ExceptionNotifier. Success and failures
 * without an exception produce no notification.
 */
package com.youdao.bisheng.web.callback;

import android.content.Context;

import com.youdao.bisheng.utils.ExceptionNotifier;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestResult;
import com.youdao.common.log.YLog;

/**
 * 默认的WebRequestCallback，通知互联网访问错误。
 */
public class WebRequestDefaultCallback extends WebRequestEmptyCallback {

    public WebRequestDefaultCallback(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(WebRequest webRequest, WebRequestResult webApiResult) {
    }

    @Override
    public void onFail(WebRequest webRequest, WebRequestResult webApiResult) {
        // Unlike the API callback, the parent onFail is not called here. Returning on a collected
        // context matters because the notifier needs a live one.
        if (webApiResult == null || contextRef.get() == null) {
            return;
        }

        YLog.d(this, "", webApiResult.getException());
        if (webApiResult.getException() != null) {
            YLog.d(this, "", webApiResult.getException());
            ExceptionNotifier.notifyException(contextRef.get(), webApiResult.getException());
        }
    }


}
