/*
 * Runs GET requests through one shared HttpClient, with a User-Agent naming the product and
 * per-request timeouts.
 */
package com.youdao.dict.resourcemanager.core.utils;

import com.youdao.dict.resourcemanager.core.ResourceManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

/**
 * @description: 对httpclient的进一步封装
 */
public class HttpUtil {
    /**
     * One static client is shared by every call in the process.
     */
    private static final HttpClient client = new DefaultHttpClient();
    
    public static HttpResponse getResponseFromHttp(String url) throws IOException {
        HttpGet get = new HttpGet(url);
        get.setHeader("User-Agent", "ResourceManager_" 
                + ResourceManager.getInstance().getProductName());
        HttpParams httpParameters = new BasicHttpParams();      
        // Timeouts of 10 s to connect and 13 s between reads, set on this request's own
        // parameters.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 13000);
        get.setParams(httpParameters);
        // Returns the raw response for any status; callers must check the status themselves and
        // consume or close the entity.
        HttpResponse result = client.execute(get);
        return result;
    }
    
    /**
     * Returns the body decoded as UTF-8 for a 200 status, and null for any other status or a null
     * response. IO failures propagate to the caller.
     */
    public static String getStringFromHttp(String url) throws IOException {
        String resp = null;
        HttpResponse httpResponse = getResponseFromHttp(url);
        if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
            HttpEntity httpEntity = httpResponse.getEntity();
            resp = EncodingUtils.getString(EntityUtils.toByteArray(httpEntity), "utf-8");
        }
        
        return resp;
    }
}
