package com.youdao.mdict.request;

import com.youdao.ydvolley.Request;
import com.youdao.ydvolley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that carries the headers set on it and hands its parsed result to the listener;
 * subclasses parse the response.
 */
public abstract class ExtRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public ExtRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
