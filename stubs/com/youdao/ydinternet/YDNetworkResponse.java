// Stand-in for the maker's request manager library (com.youdao.ydinternet), which no registry serves.
// Replaces com.youdao.ydinternet.YDNetworkResponse: the raw answer (status, body bytes, headers) of a request.
package com.youdao.ydinternet;

import com.youdao.ydvolley.NetworkResponse;

public class YDNetworkResponse extends NetworkResponse {

    public YDNetworkResponse(com.android.volley.NetworkResponse response) {
        super(response);
    }
}
