/*
 * Base callback for web API requests that keeps the context weakly. On failure it only logs the
 * API status and the name of each API in the request; success does nothing, so subclasses override
 * whichever side they need.
 */
package com.youdao.bisheng.web.callback;

import android.content.Context;

import com.youdao.bisheng.web.WebApi;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.common.log.YLog;

import java.lang.ref.WeakReference;

/**
 * 响应WebApi请求的空WebApiCallback，onSuccess不做任何处理，onFail只记录日志，子类可以继承并实现响应的方法。
 *
 * @see WebApi
 */
public class WebApiEmptyCallback implements WebApiCallback {

    /**
     * Held weakly so that a pending request does not keep the context alive; subclasses must check
     * get() for null before using it.
     */
    protected WeakReference<Context> contextRef;

    public WebApiEmptyCallback(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onSuccess(WebRequest webRequest, WebApiResult webApiResult) {
    }

    @Override
    public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
        if (contextRef.get() == null || webApiResult == null) {
            return;
        }

        YLog.d(this, webApiResult.getApiStatus() + "");
        // Any exception raised while reading the request, such as from a null request or API list,
        // is logged and swallowed so that a failure callback never throws back to its caller.
        try {
            YLog.d(this, webApiResult.getApiStatus() + "");
            for (WebApi api : webRequest.getApis()) {
                YLog.d(this, "Web request fail: " + api.getApiName());
            }
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }
}
