// Stand-in for the ad SDK's HTTP helpers (com.youdao.sdk.other.l, not served by any registry).
package com.youdao.sdk.other;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import org.apache.http.client.methods.HttpGet;

public class l {
    /** A GET of url; IllegalArgumentException when the url is not valid. */
    public static HttpGet a(String url, Context context) {
        return new HttpGet(url);
    }

    public static AndroidHttpClient a() {
        return AndroidHttpClient.newInstance("YouDaoSdk");
    }
}
