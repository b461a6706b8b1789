/*
 * Apache HttpClient subclass that registers one request interceptor in each of its three
 * constructors, so every request it executes is passed to ATMHttpHeaders.addCustomHeader before it
 * is sent. HTTPDownload builds its shared download client from this class.
 */
package com.netease.atm.sdk.http;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Http Client
 */
public class ATMHttpClient extends DefaultHttpClient {

    public ATMHttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
        this.addRequestInterceptor(new CustomRequestInterceptor());
    }

    public ATMHttpClient(HttpParams params) {
        super(params);
        this.addRequestInterceptor(new CustomRequestInterceptor());
    }

    public ATMHttpClient() {
        this.addRequestInterceptor(new CustomRequestInterceptor());
    }

    /**
     * Holds no state and only forwards the request; HttpClient runs it after the request is built
     * and before it is written to the connection.
     */
    private static class CustomRequestInterceptor implements HttpRequestInterceptor {

        public void process(final HttpRequest httpRequest, final HttpContext httpContext) throws HttpException, IOException {
            ATMHttpHeaders.addCustomHeader(httpRequest);
        }
    }

}
