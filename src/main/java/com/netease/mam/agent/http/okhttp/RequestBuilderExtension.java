package com.netease.mam.agent.http.okhttp;

import com.squareup.okhttp.Request;

/**
 * Builds the request of the wrapped builder with its body wrapped in a RequestBodyExtension, which
 * marks the request end once the body is written.
 */
public class RequestBuilderExtension extends Request.Builder {
    private final Request.Builder impl;

    public RequestBuilderExtension(Request.Builder impl) {
        this.impl = impl;
    }

    @Override
    public Request build() {
        Request request = impl.build();
        if (request.body() == null || request.body() instanceof RequestBodyExtension) {
            return request;
        }
        return request.newBuilder().method(request.method(), new RequestBodyExtension(request.body())).build();
    }
}
