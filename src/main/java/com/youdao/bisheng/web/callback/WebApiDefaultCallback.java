/*
 * Turns a failed web API result into an error passed to ExceptionNotifier, after the parent class
 * has logged the failure. Successful results are ignored, and nothing is reported once the weakly
 * held context has been collected.
 */
package com.youdao.bisheng.web.callback;

import android.content.Context;

import com.youdao.bisheng.utils.ExceptionNotifier;
import com.youdao.bisheng.web.WebApiException;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.common.log.YLog;

/**
 * 默认的WebApiCallback，通知错误信息
 * @see WebApiEmptyCallback
 * @see WebApiCallback
 * @see com.youdao.bisheng.web.WebApi
 */
public class WebApiDefaultCallback extends WebApiEmptyCallback {

    public WebApiDefaultCallback(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(WebRequest webRequest, WebApiResult webApiResult) {
    }

    @Override
    public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
        // The parent logs the API status and the name of each API in the request, and it does its
        // own null checks first.
        super.onFail(webRequest, webApiResult);

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (webApiResult != null) {
            // An exception carried by the result takes precedence. Only when there is none is the
            // API status code wrapped in a WebApiException. A result with neither is dropped
            // without notice.
            if (webApiResult.getException() != null) {
                YLog.d(this, "Callback on fail. result exception : " + webApiResult.getException());
                ExceptionNotifier.notifyException(contextRef.get(), webApiResult.getException());
            } else if (webApiResult.getApiStatus() != null) {
                YLog.d(this, "Callback on fail. finally");
                ExceptionNotifier.notifyException(contextRef.get(),
                        new WebApiException(webApiResult.getApiStatus().getCode()));
            }
        }
    }
}
