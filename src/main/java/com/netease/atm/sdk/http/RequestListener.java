/*
 * Callback contract for a request, generic over the result type: start, error message, thrown
 * fault, result, status and content length.
 */
package com.netease.atm.sdk.http;

public interface RequestListener<T> {
    public void onStart();

    public void onFail(String errorMsg);

    public void onFault(Throwable e);

    public void onOK(T data);

    public void onStatus(long status);

    public void onGetContentLength(long contentLen);
}
