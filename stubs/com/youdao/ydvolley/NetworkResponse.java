// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.NetworkResponse: the served volley's response (status, body, headers).
package com.youdao.ydvolley;

import java.util.Map;

public class NetworkResponse extends com.android.volley.NetworkResponse {

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
            long networkTimeMs) {
        super(statusCode, data, headers, notModified, networkTimeMs);
    }

    public NetworkResponse(com.android.volley.NetworkResponse response) {
        this(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
    }
}
