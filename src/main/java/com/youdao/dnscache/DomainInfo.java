package com.youdao.dnscache;

/**
 * One resolved address of a domain; url is the address to connect to in place of the host.
 */
public class DomainInfo {
    public final String host;
    public final String url;

    public DomainInfo(String host, String url) {
        this.host = host;
        this.url = url;
    }
}
