/*
 * Defines a two-outcome callback that receives the originating WebRequest with a WebApiResult on
 * success or failure.
 */
package com.youdao.bisheng.web.callback;

import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;

public interface WebApiCallback {
    public void onSuccess(WebRequest request, WebApiResult result);

    public void onFail(WebRequest request, WebApiResult result);
}
