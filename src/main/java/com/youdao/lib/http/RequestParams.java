package com.youdao.lib.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: name-value pairs sent as a UTF-8 form body, or as a query string on a GET.
 */
public class RequestParams {

    private static final String ENCODING = "UTF-8";

    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * Sets a value: a pair of the same name put before is replaced.
     */
    public void put(String key, String value) {
        remove(key);
        add(key, value);
    }

    /**
     * Adds a value; pairs of the same name stay.
     */
    public void add(String key, String value) {
        if (key != null && value != null) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    public void remove(String key) {
        for (int i = params.size() - 1; i >= 0; i--) {
            if (params.get(i).getName().equals(key)) {
                params.remove(i);
            }
        }
    }

    public String getParamString() {
        return URLEncodedUtils.format(params, ENCODING);
    }

    public HttpEntity getEntity() {
        try {
            return new UrlEncodedFormEntity(params, ENCODING);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
