// Stand-in for the ad SDK's fetched response (com.youdao.sdk.other.i, not served by any registry):
// keeps the HTTP response whose body m reads.
package com.youdao.sdk.other;

import org.apache.http.HttpResponse;

public class i {
    final HttpResponse response;

    public i(HttpResponse response) {
        this.response = response;
    }
}
