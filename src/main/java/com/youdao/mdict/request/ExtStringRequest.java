package com.youdao.mdict.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request that carries the headers and the form parameters set on it.
 */
public class ExtStringRequest extends StringRequest {
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final Map<String, String> mParams = new HashMap<String, String>();

    public ExtStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }
}
