package com.youdao.dict.common;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gives a client for one download; recycle it when done, which closes its connections.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

    private static final int TIMEOUT = 20 * 1000;

    public static class MyHttpClient extends DefaultHttpClient {
        MyHttpClient(HttpParams params) {
            super(params);
        }

        public void recycle() {
            getConnectionManager().shutdown();
        }
    }

    public static MyHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new MyHttpClient(params);
    }
}
