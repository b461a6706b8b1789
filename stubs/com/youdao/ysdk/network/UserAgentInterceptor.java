// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.UserAgentInterceptor: an OkHttp interceptor that sets the User-Agent header
// (OkHttp 2, com.squareup.okhttp: the client its caller NetWorkManager builds).
package com.youdao.ysdk.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

    private final String mUserAgent;

    public UserAgentInterceptor(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", mUserAgent).build());
    }
}
