/*
 * Sends HTTP GET and POST requests through one shared Apache HttpClient and turns failures into a
 * checked HttpCodeException. getInstance lazily creates the single instance. Its constructor
 * builds a pooled, thread-safe connection manager for http and https, so all callers share
 * connections and timeouts. The public request methods build a request and hand it to
 * fetchHttpEntity, which executes it and returns the entity only for a 2xx status. Callers then
 * read that entity as a string, or as a raw stream in getInputStream. Other errors are wrapped by
 * newHttpCodeException into a synthetic HTTP/1.1 status line.
 */
package com.netease.atm.sdk.http;

import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
    /**
     * the normal http UA agent
     */
    private static final String        DEFAULT_AGENT = "atm_sdk_httputils/1.0";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpUtils   instance;
    /**
     * Shared by every request; its ThreadSafeClientConnManager lets concurrent calls borrow pooled
     * connections.
     */
    private DefaultHttpClient          client;
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Carries either a real response's status line and entity, or a synthetic status line with a
     * null entity from newHttpCodeException; in the latter case getResponse returns null.
     */
    public static class HttpCodeException extends Exception {

        private static final long  serialVersionUID = 1831055020054315155L;
        private StatusLine         statusLine;
        private HttpEntity         httpEntity;
        private String             response;

        public HttpCodeException(StatusLine statusLine, HttpEntity httpEntity){
            this.statusLine = statusLine;
            this.httpEntity = httpEntity;

            // The body is read once here so getResponse can return it later. Reading consumes a
            // streamed entity, so the content behind getHttpEntity may no longer be readable. An
            // IOException leaves response null.
            if (httpEntity != null) {
                try {
                    response = EntityUtils.toString(httpEntity);
                } catch (IOException e) {
                }
            }
        }

        public StatusLine getStatusLine() {
            return statusLine;
        }

        public HttpEntity getHttpEntity() {
            return httpEntity;
        }

        public String getResponse() {
            return response;
        }

        @Override
        public String toString() {
            return "HttpCodeException{" + "response='" + response + '\'' + ", statusLine=" + statusLine + '}';
        }
    }

    private HttpUtils(){
        HttpParams params = new BasicHttpParams();

        // set the timeout in milliseconds until a connection is established
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        // set the default socket timeout (SO_TIMEOUT) in milliseconds
        // which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, 200000);

        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Sends Expect: 100-continue on requests with a body, so the server can reject a POST
        // before the body is transmitted.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Milliseconds to wait for a free connection from the pool before the request fails.
        ConnManagerParams.setTimeout(params, 20000L);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Both schemes share this one pool, built with the same params so the pool timeout above
        // applies.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        
        client = new DefaultHttpClient(conMgr, params);
    }

    /**
     * The first null check is a lock-free fast path; the second check inside the lock stops two
     * threads that both saw null from building two clients.
     */
    public static HttpUtils getInstance(){
        if (instance != null){
            return instance;
        } else{
            synchronized(HttpUtils.class){
                if (instance == null){
                    instance = new HttpUtils();
                }

                return instance;
            }
        }
    }

    /**
     * Synthesizes an HTTP/1.1 status line with the given code; ex may be null, in which case
     * nothing is logged and the reason is just "http error: ". Example: code 404 with message "x"
     * gives reason "http error: x".
     */
    public HttpCodeException newHttpCodeException(Exception ex, int code) {
        if (ex != null) {
            SDKLogger.e(HttpUtils.class, "HttpUtils error", ex);
        }
        return new HttpCodeException(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), code, "http error: "
                + ((ex != null) ? ex.getMessage() : "")), null);
    }

    /**
     * Like the two-argument form with code 500, but ex must not be null because its message is
     * read unconditionally.
     */
    public HttpCodeException newHttpCodeException(Exception ex) {
        SDKLogger.e(HttpUtils.class, "HttpUtils error", ex);
        return new HttpCodeException(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), 500, "http internal error: "
                + ex.getMessage()), null);
    }

    /**
     * request in a simple get method 
     * @param url the request url
     * @return the response body
     * @throws HttpCodeException
     */
    public String get(String url) throws HttpCodeException {
        return get(url, null);
    }

    /**
     * request in a simple get method 
     * @param url the request url
     * @param headers extra request headers, may be null
     * @return the response body
     * @throws HttpCodeException
     */
    public String get(String url , Map<String, String> headers) throws HttpCodeException {
        // An HttpCodeException from fetchHttpEntity is logged again and rethrown unchanged;
        // anything else, such as an IOException while reading the body, becomes a synthetic 500.
        try {
            HttpEntity entity = getEntity(url, headers);
            // A 2xx response with no entity, such as 204, yields an empty string rather than null.
            return (entity != null) ? EntityUtils.toString(entity) : "";
        }catch(HttpCodeException e){
            SDKLogger.e(HttpUtils.class, "HttpUtils get data error", e);
            throw e;
        }catch(Exception e){
            throw newHttpCodeException(e);
        }
    }

    public String getByParams(String url , Map<String, String> params) throws HttpCodeException {
        try {
            URI src = URI.create(url);
            String query = (src.getRawQuery() != null) ? src.getRawQuery() + "&" : "";
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    query += URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8") + "="
                            + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8") + "&";
                }
            }
            // The multi-argument URI constructor rebuilds scheme, user info, host, port and path
            // without query or fragment; the raw query and fragment are then appended as text so
            // they are not encoded a second time.
            HttpGet get = new HttpGet(new URI(src.getScheme(), src.getUserInfo(), src.getHost(), src.getPort(), src.getPath(), null, null).toString()
                    + "?" + query + ((src.getRawFragment() != null) ? "#" + src.getRawFragment() : ""));
            HttpEntity entity = fetchHttpEntity(get);
            return (entity != null) ? EntityUtils.toString(entity) : "";
        }catch(HttpCodeException e){
            SDKLogger.e(HttpUtils.class, "HttpUtils getEntity data error", e);
            throw e;
        }catch(Exception e){
            throw newHttpCodeException(e);
        }
    }

    /**
     * User-Agent is set first so that a caller-supplied User-Agent header replaces it, since
     * setHeader overwrites a header of the same name.
     */
    private HttpEntity getEntity(String url, Map<String, String> headers) throws HttpCodeException {
        HttpGet get = new HttpGet(url);

        get.setHeader("User-Agent", DEFAULT_AGENT);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                get.setHeader(e.getKey(), e.getValue());
            }
        }
        return fetchHttpEntity(get);
    }

    /**
     * Single point where requests are executed. Its own HttpCodeExceptions are logged here and
     * again by the public caller; other exceptions, including connection IOExceptions, become a
     * synthetic 500.
     */
    private HttpEntity fetchHttpEntity(HttpUriRequest req) throws HttpCodeException {
        try {
            HttpResponse response = client.execute(req);
            StatusLine statusLine = response.getStatusLine();
            // A missing status line is still thrown as HttpCodeException, whose getStatusLine then
            // returns null.
            if (statusLine == null) {
                SDKLogger.e(HttpUtils.class, "StatusLine is null");
                throw new HttpCodeException(statusLine, response.getEntity());
            }

            int statusCode = statusLine.getStatusCode();

            // Codes 200 through 299 inclusive are returned as success. Everything else is thrown
            // with its entity attached.
            if (statusCode >= 200 && statusCode < 300) {
                // May be null for a response without a body; every caller maps that case to an
                // empty string except getInputStream.
                return response.getEntity();
            } else {
                throw new HttpCodeException(statusLine, response.getEntity());
            }
        } catch(HttpCodeException e){
            SDKLogger.e(HttpUtils.class, "HttpUtils getEntity data error", e);
            throw e;
        }catch (Exception e) {
            throw newHttpCodeException(e);
        }
    }

    /**
     * Sends Content-Type and Accept both as application/json; requestEntity supplies the body.
     */
    public String postByJson(String url, HttpEntity requestEntity) throws HttpCodeException {
            return post(url, CONTENT_TYPE_JSON, CONTENT_TYPE_JSON, requestEntity);
    }

    public String post(String url, String contentType, String accpetType, HttpEntity requestEntity) throws HttpCodeException {
        try {
            HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", DEFAULT_AGENT);

            // A blank content type or accept type leaves that header unset.
            if (StringUtil.isNotBlank(contentType)) {
                post.setHeader("Content-Type", contentType);
            }

            if (StringUtil.isNotBlank(accpetType)) {
                post.setHeader("Accept", accpetType);
            }

            post.setEntity(requestEntity);
            HttpEntity entity = fetchHttpEntity(post);
            return (entity != null) ? EntityUtils.toString(entity) : "";
        }catch(HttpCodeException e){
            SDKLogger.e(HttpUtils.class, "HttpUtils get data error", e);
            throw e;
        }catch(Exception e){
            throw newHttpCodeException(e);
        }
    }

    /**
     * Builds the request the same way as post, but returns the unread content stream of a 2xx
     * response; the caller must read or close it to release the pooled connection. A 2xx response
     * with no entity makes getContent throw a NullPointerException, which surfaces as the
     * synthetic 500.
     */
    public InputStream getInputStream(String url, String contentType, String accpetType, HttpEntity requestEntity) throws HttpCodeException {
        try {
            HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", DEFAULT_AGENT);

            if (StringUtil.isNotBlank(contentType)) {
                post.setHeader("Content-Type", contentType);
            }

            if (StringUtil.isNotBlank(accpetType)) {
                post.setHeader("Accept", accpetType);
            }

            post.setEntity(requestEntity);
            return fetchHttpEntity(post).getContent();
        }catch(HttpCodeException e){
            SDKLogger.e(HttpUtils.class, "HttpUtils getInputStream error", e);
            throw e;
        }catch(Exception e){
            throw newHttpCodeException(e);
        }
    }

    public static String ensureHttpScheme(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }
}
