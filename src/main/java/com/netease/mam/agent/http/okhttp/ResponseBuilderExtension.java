package com.netease.mam.agent.http.okhttp;

import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

/**
 * A Response.Builder that hands every call to the builder it wraps, so that a response rebuilt by
 * the app goes through the agent.
 */
public class ResponseBuilderExtension extends Response.Builder {
    private final Response.Builder impl;

    public ResponseBuilderExtension(Response.Builder impl) {
        this.impl = impl;
    }

    @Override
    public Response.Builder request(Request request) {
        impl.request(request);
        return this;
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        impl.protocol(protocol);
        return this;
    }

    @Override
    public Response.Builder code(int code) {
        impl.code(code);
        return this;
    }

    @Override
    public Response.Builder message(String message) {
        impl.message(message);
        return this;
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        impl.handshake(handshake);
        return this;
    }

    @Override
    public Response.Builder header(String name, String value) {
        impl.header(name, value);
        return this;
    }

    @Override
    public Response.Builder addHeader(String name, String value) {
        impl.addHeader(name, value);
        return this;
    }

    @Override
    public Response.Builder removeHeader(String name) {
        impl.removeHeader(name);
        return this;
    }

    @Override
    public Response.Builder headers(Headers headers) {
        impl.headers(headers);
        return this;
    }

    @Override
    public Response.Builder body(ResponseBody body) {
        impl.body(body);
        return this;
    }

    @Override
    public Response.Builder networkResponse(Response networkResponse) {
        impl.networkResponse(networkResponse);
        return this;
    }

    @Override
    public Response.Builder cacheResponse(Response cacheResponse) {
        impl.cacheResponse(cacheResponse);
        return this;
    }

    @Override
    public Response.Builder priorResponse(Response priorResponse) {
        impl.priorResponse(priorResponse);
        return this;
    }

    @Override
    public Response build() {
        return impl.build();
    }
}
