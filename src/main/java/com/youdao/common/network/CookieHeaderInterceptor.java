/*
 * OkHttp interceptor that copies each entry of a fixed map onto every request as a header before
 * passing the request down the chain.
 */
package com.youdao.common.network;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 在原来的请求头基础上增加Cookie
 */
public class CookieHeaderInterceptor implements Interceptor {

    private final Map<String, String> cookieHeader;

    public CookieHeaderInterceptor(Map<String, String> cookieHeader) {
        this.cookieHeader = cookieHeader;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // A null or empty map sends the original request unchanged.
        if (cookieHeader != null && !cookieHeader.isEmpty()) {
            Object[] keys = cookieHeader.keySet().toArray();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            for (int i = 0; i < cookieHeader.size(); i++) {
                String keyTemp = cookieHeader.get(keys[i].toString());
                // Entries with a null or empty value are skipped. header() replaces any existing
                // header of the same name, so a map entry Cookie=a=1 overrides the request's own
                // Cookie header.
                if (!TextUtils.isEmpty(keyTemp)) {
                    requestBuilder.header(String.valueOf(keys[i]), keyTemp);
                }
            }
            Request req = requestBuilder.build();
            Response response = chain.proceed(req);
            return response;
        }
        Response response = chain.proceed(originalRequest);
        return response;
    }
}
