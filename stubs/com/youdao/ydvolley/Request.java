// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.Request: a served volley request (com.android.volley.Request) whose subclasses
// parse the fork's NetworkResponse into the fork's Response and get errors as the fork's VolleyError.
package com.youdao.ydvolley;

public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, Response.toVolley(listener));
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return parseNetworkResponse(new NetworkResponse(response)).toVolley();
    }
}
