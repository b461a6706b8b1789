package com.youdao.dnscache;

import android.content.Context;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the addresses of the app's domains, resolved ahead of time in the background, so a request
 * whose own lookup fails can still reach the host. A domain not resolved yet has no answer.
 */
public class DNSCache {

    private static DNSCache sInstance;

    private final Map<String, DomainInfo[]> mCache = new ConcurrentHashMap<String, DomainInfo[]>();

    private Context mContext;

    public static synchronized void Init(Context context) {
        getInstance().mContext = context.getApplicationContext();
    }

    public static synchronized DNSCache getInstance() {
        if (sInstance == null) {
            sInstance = new DNSCache();
        }
        return sInstance;
    }

    public void preLoadDomains(final String[] domains) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String domain : domains) {
                    try {
                        InetAddress[] addresses = InetAddress.getAllByName(domain);
                        DomainInfo[] infos = new DomainInfo[addresses.length];
                        for (int i = 0; i < addresses.length; i++) {
                            infos[i] = new DomainInfo(domain, addresses[i].getHostAddress());
                        }
                        if (infos.length > 0) {
                            mCache.put(domain, infos);
                        }
                    } catch (Exception e) {
                        // not resolvable now: the domain keeps no answer
                    }
                }
            }
        }, "DNSCache").start();
    }

    /**
     * The cached addresses of the host, or null when none are known.
     */
    public DomainInfo[] getDomainServerIp(String host) {
        return host == null ? null : mCache.get(host);
    }
}
