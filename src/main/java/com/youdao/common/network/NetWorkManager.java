/*
 * Holds the app's single preconfigured OkHttpClient. It sets 10-second connect, read and write
 * timeouts, uses the app cookie manager, and adds a user-agent network interceptor plus
 * DNSFailInterceptor as an application interceptor. BaseNetworkTask takes a copy through clone
 * rather than using this instance.
 */
package com.youdao.common.network;

import com.squareup.okhttp.OkHttpClient;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.ysdk.YSDK;
import com.youdao.ysdk.network.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

public class NetWorkManager {

    public static final NetWorkManager sNetWorkManager = new NetWorkManager();

    public static NetWorkManager getInstance() {
        return sNetWorkManager;
    }

    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    private NetWorkManager() {
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setCookieHandler(DictCookieManager.getInstance());
        mOkHttpClient.networkInterceptors().add(new UserAgentInterceptor(YSDK.DEFAULT_USER_AGENT));
        // Added as an application interceptor, so its IP retry wraps the whole call, including the
        // network interceptors.
        mOkHttpClient.interceptors().add(new DNSFailInterceptor());
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    @Override
    public OkHttpClient clone() {
        return mOkHttpClient.clone();
    }
}
