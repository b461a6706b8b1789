/*
 * Retries a request by IP address when host-name resolution fails. intercept first runs the
 * request normally. On UnknownHostException with the network up, it logs the failure and rebuilds
 * the request through getIpHostRequest. The address comes from DNSCache or from the static
 * mHostIps fallback, and the interceptor proceeds once more, logging whether that retry worked.
 * Failures with no network, and failures of the retry, are rethrown to the caller.
 */
package com.youdao.common.network;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.statistics.Stats;
import com.youdao.dnscache.DNSCache;
import com.youdao.dnscache.DomainInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * dns解析失败时的重试机制
 *
 */
public class DNSFailInterceptor implements Interceptor {

    private static final String DICT_DOMAIN = "dict.app.example";
    private static final String XUE_DOMAIN = "xue.app.example";
    private static final String FANYI_DOMAIN = "fanyi.app.example";
    private static final String YOUDAO_DOMAIN = "www.app.example";

    public static final String[] DNS_DOMAINS = new String[]{DICT_DOMAIN, XUE_DOMAIN, FANYI_DOMAIN, YOUDAO_DOMAIN};

    /**
     * Fallback addresses for the listed domains, filled by the static block; hosts not listed here
     * have no fallback.
     */
    public static Map<String, String> mHostIps = new HashMap<String, String>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            return response;
        } catch (UnknownHostException dnsFail) {
            // With no network at all an IP retry cannot help, so the original error is rethrown
            // without logging.
            if (!NetworkUtils.isNetworkAvailable(DictApplication.getInstance())) {
                throw dnsFail;
            } else {
                Stats.doOtherStatistics("dns_fail", request.urlString());
                // Requests tagged Pronouncer are logged a second time under that label.
                if (TextUtils.equals(request.tag().toString(), "Pronouncer")) {
                    Stats.doOtherStatistics("dns_fail", request.urlString(), "Pronouncer", "");
                }
            }
            try {
                Response response = chain.proceed(getIpHostRequest(request));
                Stats.doOtherStatistics("dns_revival", request.urlString(),
                        "success", "");
                return response;
            } catch (Exception e) {
                if (e instanceof UnknownHostException) {
                    Stats.doOtherStatistics("dns_revival", request.urlString(),
                            "still_dns_fail", e.getMessage());
                } else {
                    Stats.doOtherStatistics("dns_revival", request.urlString(),
                            "exception", e.getMessage());
                }
                // Whatever the retry threw is rethrown after logging, so callers see the second
                // failure rather than the first.
                throw e;
            }

        }
    }

    /**
     * Swaps the URL host for a cached IP while keeping the method, body, headers and tag. It sets
     * Host to the original name so the server still receives the domain it expects. For
     * dict.app.example, the URL host becomes its address while Host stays dict.app.example. If no
     * IP is found or anything throws, the request comes back unchanged and the retry repeats the
     * original call.
     */
    private Request getIpHostRequest(Request request) {
        try {
            String host = request.url().getHost();
            if (!TextUtils.isEmpty(host)) {
                String ip = getIpFromDNSCache(host);
                if (!TextUtils.isEmpty(ip)) {
                    String url = request.httpUrl().newBuilder().host(ip).build().toString();
                    request = new Request.Builder()
                            .url(url)
                            .method(request.method(), request.body())
                            .headers(request.headers())
                            .tag(request.tag())
                            .removeHeader("Host")
                            .addHeader("Host", host)
                            .build();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Starts from the static fallback, which is null for unlisted hosts. The first DNSCache entry
     * overrides it whenever the cache returns an array. An empty array throws, and
     * getIpHostRequest catches that.
     */
    private String getIpFromDNSCache(String host) {
        String ipAddress = mHostIps.get(host);
        DomainInfo[] infoList = DNSCache.getInstance().getDomainServerIp(host);
        if (infoList != null) {
            DomainInfo model = infoList[0];
            ipAddress = model.url;
        }
        return ipAddress;
    }

    static {
        mHostIps.put(DICT_DOMAIN, "203.0.113.1");
        mHostIps.put(XUE_DOMAIN, "203.0.113.1");
        mHostIps.put(FANYI_DOMAIN, "203.0.113.1");
        mHostIps.put(YOUDAO_DOMAIN, "203.0.113.2");
    }
}
