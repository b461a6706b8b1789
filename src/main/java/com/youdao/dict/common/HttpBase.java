package com.youdao.dict.common;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.common.consts.Configs;

import org.apache.http.HttpHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Plain GET of a URL's bytes, through the system's HTTP proxy where one is set.
 */
public class HttpBase {

    public enum CacheType {
        /** Always asks the server; nothing is kept. */
        DISABLE
    }

    private static final int TIMEOUT = 20 * 1000;

    private static Context sContext;

    private final CacheType cacheType;

    public HttpBase(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The system's HTTP proxy (http.proxyHost/http.proxyPort), or null for a direct connection.
     */
    public static HttpHost getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // the default port stays
        }
        return new HttpHost(host, port);
    }

    /**
     * The body of a 200 answer; any other status is an IOException.
     */
    public byte[] getRaw(String url) throws IOException {
        HttpHost proxy = getProxy();
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
                : new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxy.getHostName(), proxy.getPort()))));
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(cacheType != CacheType.DISABLE);
        connection.setRequestProperty("User-Agent", Configs.DEFAULT_USER_AGENT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
