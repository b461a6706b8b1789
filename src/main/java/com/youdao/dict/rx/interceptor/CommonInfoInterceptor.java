/*
 * OkHttp interceptor that appends every entry of the shared common-info map as a query parameter
 * to each outgoing URL, then forwards the rebuilt request.
 */
package com.youdao.dict.rx.interceptor;

import com.youdao.dict.env.Env;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonInfoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        HttpUrl.Builder builder = chain.request().url().newBuilder();
        HashMap<String, String> commInfo = Env.agent().getCommonInfoMap();
        Set<String> keys = commInfo.keySet();
        for (String key : keys) {
            // The encoded variant treats the value as already percent-encoded. Existing parameters
            // stay, and a key that is already present is added a second time rather than replaced.
            builder.addEncodedQueryParameter(key, commInfo.get(key));
        }

        Request newRequest = chain.request().newBuilder().url(builder.build()).build();
        return chain.proceed(newRequest);
    }
}
