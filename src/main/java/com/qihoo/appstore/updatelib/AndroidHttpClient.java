package com.qihoo.appstore.updatelib;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * The HTTP client of the update download: one client with its own parameters, closed when the
 * download ends.
 */
public final class AndroidHttpClient {
    private final DefaultHttpClient mDelegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        mDelegate = delegate;
    }

    /** A client sending userAgent, or the default agent when it is null. */
    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        HttpParams params = new BasicHttpParams();
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        return new AndroidHttpClient(new DefaultHttpClient(params));
    }

    public HttpParams getParams() {
        return mDelegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mDelegate.execute(request);
    }

    public void close() {
        mDelegate.getConnectionManager().shutdown();
    }
}
