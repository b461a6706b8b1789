/*
 * Splits a URI string into a base part and URL-decoded query parameters. It carries two extra
 * objects alongside them. It can rebuild the URI with encoded parameters, or copy single
 * parameters into an Android Intent as extras. Parsing runs from setUri through parseParams into
 * setParam, and formUrl reads the same map back. The map is created lazily, so getParams returns
 * null and getParam returns null until some parameter is stored.
 */
package com.youdao.mdict.opener;

import android.content.Intent;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * NOTE : 封装Uri内容，基础opener
 *
 */
public class UriIntent {

    /**
     * The part before the '?'. It stays null until a non-empty URI with at most one '?' is
     * accepted.
     */
    private String mUri = null;
    private HashMap<String, String> mParams = null;
    /**
     * An opaque payload; LoginChecker tests it for a Fragment that should receive the login
     * result.
     */
    private Object mData = null;
    private Object mOther = null;

    public UriIntent(String uri) {
        setUri(uri);
    }

    public UriIntent() {
        this(null);
    }

    public Map<String, String> getParams(){
        return mParams;
    }

    public Object getOther() {
        return mOther;
    }

    public void setOther(Object other) {
        this.mOther = other;
    }

    public boolean checkUri(String uri) {
        return (mUri == null ? false : mUri.startsWith(uri));
    }

    public void setUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // A URI with two or more '?' is rejected whole, leaving the earlier URI and parameters in
        // place. Existing parameters are never cleared here, so a second call merges new
        // parameters over the old ones.
        String[] tmp = uri.split("\\?");
        if (tmp.length > 2) {
            return;
        }

        if (tmp.length > 0) {
            mUri = tmp[0];
        }
        if (tmp.length > 1) {
            parseParams(tmp[1]);
        }
    }

    public void setData(Object object) {
        mData = object;
    }

    /**
     * Copies entries one at a time, so matching keys are overwritten and all other stored keys are
     * kept.
     */
    public void setParams(Map<String, String> params){
        if(params != null){
            for(String key:params.keySet()){
                setParam(key, params.get(key));
            }
        }
    }

    public void setParam(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, value);
    }

    public String getUri() {
        return mUri;
    }

    public String getUriWithParams() {
        return formUrl();
    }

    public Object getData() {

        return mData;
    }

    public String getParam(String key) {
        return mParams == null ? null : mParams.get(key);
    }

    private void parseParams(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return;
        }

        String[] params = paramString.split("&");
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            // "a=b=c" splits into three pieces and is skipped, as is any pair with an empty name
            // or value. For example, "q=hi%20there&x=&y" keeps only q set to "hi there".
            String[] v = param.split("=");
            if (v.length != 2) { // err params
                continue;
            }
            if (TextUtils.isEmpty(v[0])) { // err params
                continue;
            }
            if (TextUtils.isEmpty(v[1])) {
                continue;
            }
            // If decoding throws, for instance on a malformed '%' sequence, the raw undecoded
            // value is stored instead.
            String tmp = null;
            try {
                tmp = URLDecoder.decode(v[1], "UTF-8");
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
            }
            if (tmp == null) {
                tmp = v[1];
            }
            setParam(v[0], tmp);
        }
    }

    /**
     * Returns mUri unchanged when there is no URI or no parameter map. Otherwise it appends the
     * pairs in HashMap iteration order, not the order in which they were parsed.
     */
    private String formUrl() {
        if (TextUtils.isEmpty(mUri) || mParams == null) {
            return mUri;
        }
        StringBuilder builder = new StringBuilder(mUri);
        boolean hasQuery = mUri.contains("?");
        boolean hasSetParam = hasQuery;
        Set<String> paramKeys = mParams.keySet();
        for (String key : paramKeys) {
            String encoder = null;
            try {
                encoder = URLEncoder.encode(mParams.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (encoder == null) {
                encoder = mParams.get(key);
            }
            builder.append(hasSetParam ? "&" : "?").append(key).append("=").append(encoder);
            if (!hasSetParam) {
                hasSetParam = true;
            }
        }

        return builder.toString();
    }

    /**
     * Stores the parameter as an int extra under the same key. A missing parameter adds nothing,
     * while a non-numeric one makes Integer.valueOf throw NumberFormatException.
     */
    public void sendParamToIntentAsInt(Intent it, String key) {
        if (it == null || TextUtils.isEmpty(key)) {
            return;
        }

        String tmp = getParam(key);
        if (tmp != null) {
            it.putExtra(key, Integer.valueOf(tmp).intValue());
        }
    }

    public void sendParamToIntentAsLong(Intent it, String key) {
        if (it == null || TextUtils.isEmpty(key)) {
            return;
        }

        String tmp = getParam(key);
        if (tmp != null) {
            it.putExtra(key, Long.valueOf(tmp).longValue());
        }

    }
    /**
     * Stores the parameter unchanged as a String extra under the same key.
     */
    public void sendParamToIntent(Intent it, String key) {
        if (it == null || TextUtils.isEmpty(key)) {
            return;
        }

        String tmp = getParam(key);
        if (tmp != null) {
            it.putExtra(key, tmp);
        }
    }
}
