package com.youdao.dict.common.utils;

import com.youdao.common.log.YLog;
import com.youdao.lib.http.AsyncHttpResponseHandler;
import com.youdao.lib.http.RequestParams;
import com.youdao.lib.http.SyncHttpRequest;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP calls: blocking get/post that give the response or its body as a string (null
 * on any failure), and get with a handler that runs in the background.
 */
@SuppressWarnings("deprecation")
public class DictHttpClient {

    private static final int TIMEOUT = 20 * 1000;

    private static DefaultHttpClient sClient;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static synchronized DefaultHttpClient client() {
        if (sClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
        }
        return sClient;
    }

    private static String withParams(String url, RequestParams params) {
        if (params == null) {
            return url;
        }
        String query = params.getParamString();
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static HttpResponse execute(HttpRequestBase request, Map<String, String> headers)
            throws Exception {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        return new SyncHttpRequest(client(), request).call();
    }

    private static String toString(HttpResponse response) throws Exception {
        if (response == null || response.getStatusLine().getStatusCode() != 200
                || response.getEntity() == null) {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            return null;
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    public static HttpResponse getResponse(String url, Map<String, String> headers,
            RequestParams params) throws Exception {
        return execute(new HttpGet(withParams(url, params)), headers);
    }

    public static String getString(String url, Map<String, String> headers, RequestParams params) {
        try {
            return toString(getResponse(url, headers, params));
        } catch (Exception e) {
            YLog.w("DictHttpClient", "get " + url, e);
            return null;
        }
    }

    /** The response, or null when the request fails (the callers test for null). */
    public static HttpResponse postResponse(String url, Map<String, String> headers,
            HttpEntity entity) {
        HttpPost post = new HttpPost(url);
        if (entity != null) {
            post.setEntity(entity);
        }
        try {
            return execute(post, headers);
        } catch (Exception e) {
            YLog.w("DictHttpClient", "post " + url, e);
            return null;
        }
    }

    public static HttpResponse postResponse(String url, Map<String, String> headers,
            RequestParams params) {
        return postResponse(url, headers, params == null ? null : params.getEntity());
    }

    public static String postString(String url, Map<String, String> headers, RequestParams params) {
        try {
            return toString(postResponse(url, headers, params));
        } catch (Exception e) {
            YLog.w("DictHttpClient", "post " + url, e);
            return null;
        }
    }

    /**
     * Runs the GET in the background; the handler gets the answer on the main thread.
     */
    public static void get(final String url, final Map<String, String> headers,
            final RequestParams params, final AsyncHttpResponseHandler handler) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = getResponse(url, headers, params);
                    if (handler != null) {
                        handler.sendResponse(response);
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendFailure(e);
                    }
                }
            }
        });
    }

    /**
     * The value of the cookie of this name among the Set-Cookie headers, or null.
     */
    public static String parseCookie(Header[] headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
                continue;
            }
            for (HeaderElement element : header.getElements()) {
                if (name.equals(element.getName())) {
                    return element.getValue();
                }
            }
        }
        return null;
    }
}
