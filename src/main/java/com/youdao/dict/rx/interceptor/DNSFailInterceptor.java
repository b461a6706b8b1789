/*
 * Gives a request that fails with UnknownHostException one retry addressed by IP instead of host
 * name. On a connected device the failure is logged, and getIpHostRequest rebuilds the request
 * with an address from getIpFromDNSCache before sending it again. The retry's outcome is logged,
 * and its exception, if any, is rethrown. Offline devices get the original exception with no
 * retry.
 */
package com.youdao.dict.rx.interceptor;

import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.statistics.Stats;
import com.youdao.dnscache.DNSCache;
import com.youdao.dnscache.DomainInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DNSFailInterceptor implements Interceptor {

    private static final String DICT_DOMAIN = "dict.dictapp.example";
    private static final String XUE_DOMAIN = "xue.dictapp.example";
    private static final String FANYI_DOMAIN = "fanyi.dictapp.example";
    private static final String YOUDAO_DOMAIN = "www.dictapp.example";

    /**
     * Built-in fallback addresses, filled by the static block and keyed by host name; public,
     * static and mutable.
     */
    public static Map<String, String> mHostIps = new HashMap<>();
    /**
     * The four hosts that have a built-in entry in mHostIps.
     */
    public static final String[] DNS_DOMAINS = new String[] {
            DICT_DOMAIN, XUE_DOMAIN, FANYI_DOMAIN, YOUDAO_DOMAIN
    };

    static {
        mHostIps.put(DICT_DOMAIN, "203.0.113.101");
        mHostIps.put(XUE_DOMAIN, "203.0.113.101");
        mHostIps.put(FANYI_DOMAIN, "203.0.113.101");
        mHostIps.put(YOUDAO_DOMAIN, "203.0.113.27");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response;
        try {
            response = chain.proceed(request);
        } catch (UnknownHostException e) {
            // Offline, no retry is tried and the original exception propagates unchanged.
            if (!NetworkUtils.isNetworkAvailable(DictApplication.getInstance())) {
                throw e;
            }
            Stats.doOtherStatistics("dns_fail", request.url().toString());
            if (TextUtils.equals(request.tag().toString(), "Pronouncer")) {
                Stats.doOtherStatistics("dns_fail", request.url().toString(), "Pronouncer", "");
            }
            // If no address is found, getIpHostRequest returns the original request, so this retry
            // resends it unchanged.
            try {
                response = chain.proceed(getIpHostRequest(request));
                Stats.doOtherStatistics("dns_revival", request.url().toString(), "success", "");
            } catch (Exception e1) {
                if (e1 instanceof UnknownHostException) {
                    Stats.doOtherStatistics("dns_revival", request.url().toString(), "still_dns_fail", e1.getMessage());
                } else {
                    Stats.doOtherStatistics("dns_revival", request.url().toString(), "exception", e1.getMessage());
                }
                // The retry's exception, not the first UnknownHostException, reaches the caller.
                throw e1;
            }
        }
        return response;
    }

    private Request getIpHostRequest(Request origin) {
        try {
            String host = origin.url().host();
            if (!TextUtils.isEmpty(host)) {
                String ip = getIpFromDNSCache(host);
                if (!TextUtils.isEmpty(ip)) {
                    // Only the URL host is replaced by the IP; scheme, port, path and query stay.
                    String url = origin.url().newBuilder().host(ip).build().toString();
                    // Copies method, body, headers and tag, then resets Host to the original name
                    // so the server still receives the intended host. Removing before adding
                    // leaves exactly one Host header.
                    Request newRequest = new Request.Builder()
                            .url(url)
                            .method(origin.method(), origin.body())
                            .headers(origin.headers())
                            .tag(origin.tag())
                            .removeHeader("Host")
                            .addHeader("Host", host)
                            .build();
                    return newRequest;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return origin;
    }

    /**
     * Starts from the built-in address, then prefers the first entry the DNS cache returns. For
     * DICT_DOMAIN with no cache data it yields the mHostIps value; for a host absent from both it
     * yields null.
     */
    private String getIpFromDNSCache(String host) {
        String ip = mHostIps.get(host);

        DomainInfo[] infoList = DNSCache.getInstance().getDomainServerIp(host);
        if (infoList != null) {
            DomainInfo domainModel = infoList[0];
            ip = domainModel.url;
        }

        return ip;
    }
}
