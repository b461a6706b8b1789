// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.RequestQueue: the served volley's queue (cache and network dispatchers).
package com.youdao.ydvolley;

public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(com.android.volley.Cache cache, com.android.volley.Network network) {
        super(cache, network);
    }
}
