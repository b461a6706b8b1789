// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.NetworkErrorDispatcher: turns a failed OkHttp (2) response into a
// NetworkException, and sorts an exception into connection error, failed response or anything else.
package com.youdao.ysdk.network;

import com.squareup.okhttp.Response;

import java.io.IOException;

public class NetworkErrorDispatcher {

    public interface OnErrorCallBack {
        void onConnectError(IOException e);

        void onResponseFailedError(NetworkException e);

        void onUnexpectedError(Exception e);
    }

    public static void dispatchException(Response response) throws NetworkException {
        if (!response.isSuccessful()) {
            throw new NetworkException(response.code(), "HTTP " + response.code() + " " + response.message());
        }
    }

    public static void dispathAllException(Exception e, OnErrorCallBack callBack) {
        if (e instanceof NetworkException) {
            callBack.onResponseFailedError((NetworkException) e);
        } else if (e instanceof IOException) {
            callBack.onConnectError((IOException) e);
        } else {
            callBack.onUnexpectedError(e);
        }
    }
}
