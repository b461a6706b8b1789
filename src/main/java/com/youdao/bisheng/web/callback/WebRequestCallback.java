/*
 * Same success/failure callback shape, but each outcome receives the WebRequest with its
 * WebRequestResult.
 */
package com.youdao.bisheng.web.callback;

import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestResult;

public interface WebRequestCallback {

    public void onSuccess(WebRequest request, WebRequestResult result);

    public void onFail(WebRequest request, WebRequestResult result);

}
