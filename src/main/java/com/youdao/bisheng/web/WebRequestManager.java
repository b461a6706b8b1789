/*
 * Sends WebRequest objects as UTF-8 form-encoded HTTP POSTs over one HttpClient shared by all
 * instances. The asynchronous calls run on a UserTask: before hooks run in onPreExecute, the
 * request runs in doInBackground, and onPostExecute marks the request successful or not, runs the
 * after hooks and notifies the request. The stream path parses the response into an array of
 * WebApiResult inside a WebRequestResult, while the JSON path keeps the body as one string in a
 * single WebApiResult. The duration of each stream request is kept statically and sent as a URL
 * parameter on the next request.
 */
package com.youdao.bisheng.web;

import android.app.Application;
import android.content.Context;

import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.web.WebRequest.OnRequestExecuteOption;
import com.youdao.bisheng.web.intercepter.WebRequestBlockIntercepter;
import com.youdao.bisheng.web.intercepter.WebRequestCrashReportIntercepter;
import com.youdao.bisheng.web.intercepter.WebRequestIntercepter;
import com.youdao.bisheng.web.intercepter.WebRequestRefreshIntercepter;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * Description : 云的请求的处理器
 * 
 */
public class WebRequestManager {
    /**
     * Timeout in milliseconds, so the default is 30 seconds.
     */
    private static final int DEFAULT_TIME_OUT = 30000;// 30秒

    /** online是正式站url, test是测试url */
    public static final String SERVER_URL_FOR_ONLINE = "http://dict.vendor.example/bisheng";
    public static final String SERVER_URL_FOR_TEST = "http://app.vendor.example";
    public static final String SERVER_URL_FOR_TEST_ACT = SERVER_URL_FOR_TEST
            + "/act?";
    public static final String SERVER_URL_FOR_RECHARGE = "http://dict.vendor.example/chongzhi/confirm.html";

    /**
     * Static and filled once by the static block; the before and after hooks both run in the list
     * order set there.
     */
    private static final List<WebRequestIntercepter> intercepters = new ArrayList<WebRequestIntercepter>();
    private enum IntercepterStatus {
        BEFORE, AFTER
    }

    static {
        intercepters.add(new WebRequestCrashReportIntercepter());
        intercepters.add(new WebRequestRefreshIntercepter());
        intercepters.add(new WebRequestBlockIntercepter());
    }

    /**
     * Held weakly so a pending request does not keep the caller alive; once it is cleared,
     * interceptors are skipped and executeHttpPost returns null without sending anything.
     */
    private WeakReference<Context> contextRef;
    /**
     * Shared by every instance and created by the first constructor; since each constructor and
     * each request set the timeout on this one client, the value last set wins.
     */
    private static HttpClient client;
    /**
     * Application context, used only for the network availability check.
     */
    private Context appContext;
    private int timeout;


    /**
     * Mutable, but the URL constants below are built from its value at class initialization, so
     * changing it later affects only buildServerUrl in managers created afterwards.
     */
    public static String SERVER_URL = SERVER_URL_FOR_ONLINE;
    public static String SERVER_URL_FOR_ACT = SERVER_URL + "/act?";
    public static final String SERVER_URL_FOR_UPDATENUM = WebRequestManager.SERVER_URL
            + "/updateNum";
    public static final String SERVER_URL_FOR_BISHENG_ABTEST = WebRequestManager.SERVER_URL
            + "/getABTest";
    /**
     * The caller appends the start offset, e.g. start 40 gives ...&len=20&start=40; the length is
     * a compile-time constant, so 20 is used even though it is declared below.
     */
    public static final String OPERATOR_SYSTEM_MINE_ITEMS_API = WebRequestManager.SERVER_URL
            + "/act?m=myListLibs&len="
            + String.valueOf(WebRequestManager.OPERATOR_SYSTEM_MINE_ITEMS_LEN) + "&start=";
    public static final int OPERATOR_SYSTEM_MINE_ITEMS_LEN = 20;
    /**
     * Milliseconds taken by the last stream request of any instance, -1 until one finishes; sent
     * as the lastDelay parameter on later requests.
     */
    private static AtomicLong lastDelay = new AtomicLong(-1);

    public WebRequestManager(Context context) {
        this(context, DEFAULT_TIME_OUT);
    }

    /**
     * Needs the context's application context to be an Application, otherwise the cast throws. The
     * server URL is fixed here from SERVER_URL.
     */
    public WebRequestManager(Context context, int timeout) {
        Application containerActivity = (Application) context
                .getApplicationContext();
        appContext = containerActivity;
        this.timeout = timeout;
        serverUrl = buildServerUrl();
        contextRef = new WeakReference<Context>(context);
        if (client == null) {
            client = HttpClientUtils.getHttpClient();
        }
        HttpClientUtils.setTimeout(client, timeout);
    }

    /**
     * Sends in the background with the whole request content as one m parameter, and the response
     * parsed as a stream into several API results.
     */
    public void invokeWebRequest(OnRequestExecuteOption requestOption,
            WebRequest webRequest) {
        webRequest.setOnRequestExecuteOption(requestOption);
        executeAsyncTaskForWebRequest(webRequest, client, true);
    }

    /**
     *
     * @param isJsonParam 选择是table传递参数还是传递json。
     */
    public void invokeWebRequestJSON(OnRequestExecuteOption requestOption,
                                 WebRequest webRequest, boolean isJsonParam) {
        // Unlike invokeWebRequest, the response body is read as one UTF-8 string and passed to the
        // request as its first API item.
        webRequest.setOnRequestExecuteOption(requestOption);
        executeAsyncTaskForJSONWebRequest(webRequest, client, isJsonParam);
    }

    /**
     * Blocks the calling thread and returns the result without running interceptors or notifying
     * the request, so the caller must check it itself.
     */
    public WebRequestResult invokeWebRequestDirectly(
            OnRequestExecuteOption requestOption, WebRequest webRequest) {
        webRequest.setOnRequestExecuteOption(requestOption);
        return executeWebRequest(webRequest, client, true);
    }

    public void clear() {
    }

    private void setLastDelay(long d) {
        lastDelay.set(d);
    }

    private long getLastDelay() {
        return lastDelay.get();
    }

    /**
     * Does nothing if the caller's context has been collected, so a request sees both hooks,
     * neither, or only the before hook if the context goes away mid-request.
     */
    private void invokeIntercepters(WebRequest webRequest,
            IntercepterStatus intercepterStatus) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (intercepterStatus == IntercepterStatus.BEFORE) {
            for (WebRequestIntercepter intercepter : intercepters) {
                intercepter.invokeBefore(context, webRequest);
            }
        } else if (intercepterStatus == IntercepterStatus.AFTER) {
            for (WebRequestIntercepter intercepter : intercepters) {
                intercepter.invokeAfter(context, webRequest);
            }
        }
    }

    private String serverUrl;

    private String buildServerUrl() {
        return SERVER_URL + "/api?";
    }

    public String getCurrentServer() {
        return serverUrl;
    }

    /**
     * With an empty server the instance's api URL is used; the result carries lastDelay and
     * t=proto, e.g. lastDelay=-1 before any stream request has finished.
     */
    private String buildServerUrlWithStaticInfo(String server) {
        Context context = contextRef.get();
        if (context == null) {
            return "";
        }

        String url = StringUtils.isEmpty(server) ? serverUrl : server;
        YDUrl u = new YDUrl.Builder(url).addParam("lastDelay",
                String.valueOf(getLastDelay())).addParam("t", "proto").build();
        return u.toUrlString(true);
    }

    /**
     * Always false, so the user cookie is always added in executeHttpRequest.
     */
    private boolean isNeedClearCookie(WebRequest webRequest) {
        return false;
    }

    /**
     * Interceptors run at both ends of the task, so a request sent this way passes through before
     * and after hooks while the context lives.
     */
    private void executeAsyncTaskForWebRequest(final WebRequest webRequest,
            final HttpClient client, final boolean isJsonParam) {
        UserTask<Void, Void, WebRequestResult> task;
        task = new UserTask<Void, Void, WebRequestResult>() {

            @Override
            public void onPreExecute() {
                invokeIntercepters(webRequest, IntercepterStatus.BEFORE);
            }

            @Override
            public WebRequestResult doInBackground(Void... params) {
                WebRequestResult webRequestResult = executeWebRequest(
                        webRequest, client, isJsonParam);
                return webRequestResult;
            }

            @Override
            public void onPostExecute(WebRequestResult webRequestResult) {
                handleWebRequestResult(webRequest, webRequestResult);
            }
        };
        task.execute();
    }

    /**
     * Same flow as the stream task but yields a single WebApiResult.
     */
    private void executeAsyncTaskForJSONWebRequest(final WebRequest webRequest,
                                               final HttpClient client, final boolean isJsonParam) {
        UserTask<Void, Void, WebApiResult> task;
        task = new UserTask<Void, Void, WebApiResult>() {

            @Override
            public void onPreExecute() {
                invokeIntercepters(webRequest, IntercepterStatus.BEFORE);
            }

            @Override
            public WebApiResult doInBackground(Void... params) {
                WebApiResult webapiResult = executeWebRequestForJSON(
                        webRequest, client, isJsonParam);
                return webapiResult;
            }

            @Override
            public void onPostExecute(WebApiResult webApiResult) {
                handleWebRequestResult(webRequest, webApiResult);
            }
        };
        task.execute();
    }

    private void handleWebRequestResult(final WebRequest webRequest,
            WebRequestResult webRequestResult) {
        try {
            boolean isError = webRequestResult.isError(webRequest);
            // Success is set before the after hooks run so interceptors see the outcome; an
            // exception thrown by a hook or listener is logged and skips the remaining steps.
            webRequest.setSucessful(!isError);
            invokeIntercepters(webRequest, IntercepterStatus.AFTER);

            YLog.d(this, "response is error: " + isError);
            if (isError) {
                webRequest.notifyFailed(webRequestResult);
            } else {
                webRequest.notifySuccessful(webRequestResult);
            }
        } catch (Exception e) {
            YLog.d(this, "", e);
        }
    }

    private void handleWebRequestResult(final WebRequest webRequest,
                                        WebApiResult webApiResult) {
        try {
            // Only the absence of an exception counts as success here; the response text is not
            // inspected.
            webRequest.setSucessful(webApiResult.getException() == null);
            invokeIntercepters(webRequest, IntercepterStatus.AFTER);

            webRequest.notifyFirstWebApiItem(webApiResult);

        } catch (Exception e) {
            YLog.d(this, "", e);
        }
    }

    private WebRequestResult executeWebRequest(WebRequest webRequest,
            HttpClient client, boolean isJsonParam) {
        WebRequestResult response = new WebRequestResult();
        try {
            // Going offline is recorded as a ConnectException in the result, the same way as any
            // other failure, so this method never throws.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                YLog.d(this, "network is not available");
                throw new ConnectException();
            }

            response.setResults(executeWebRequestIndeed(webRequest, client,
                    isJsonParam));
        } catch (Exception e) {
            response.setException(e);
            YLog.d(this, "", e);
        }

        return response;
    }

    private WebApiResult executeWebRequestForJSON(WebRequest webRequest,
                                              HttpClient client, boolean isJsonParam) {
        WebApiResult response = new WebApiResult();
        try {
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                YLog.d(this, "network is not available");
                throw new ConnectException();
            }
            // The same client preparation as the stream path, but no delay is measured here.
            HttpClientUtils.setApn(client);
            client.getConnectionManager().closeExpiredConnections();
            HttpClientUtils.setTimeout(client, timeout);
            // A non-200 response makes executeHttpRequest return a stream, and this cast then
            // throws ClassCastException, which ends up as the result's exception.
            String result = (String)executeHttpPost(webRequest, client, isJsonParam, true);

            response.setResponseData(result);

        } catch (Exception e) {
            response.setException(e);
            YLog.d(this, "", e);
        }

        return response;
    }

    private WebApiResult[] executeWebRequestIndeed(WebRequest webRequest,
            HttpClient client, boolean isJsonParam) throws Exception {
        // Preparation is repeated per request because the client is shared; expired pooled
        // connections are closed before sending.
        HttpClientUtils.setApn(client);
        client.getConnectionManager().closeExpiredConnections();
        HttpClientUtils.setTimeout(client, timeout);
        // Only the POST is timed, not the parsing: started at 1000 and returned at 1350 gives
        // lastDelay 350.
        long preGetTime = System.currentTimeMillis();
        InputStream inputStream = (InputStream) executeHttpPost(webRequest,
                client, isJsonParam, false);
        setLastDelay(System.currentTimeMillis() - preGetTime);
        return webRequest.parseResponseStreamToApiResults(inputStream);
    }

    /**
     *
     * @param isJsonResult 是否用json格式返回结果
     */
    private Object executeHttpPost(WebRequest webRequest,
                                       HttpClient client, boolean isJsonParam, boolean isJsonResult) throws Exception {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        String httpHost = buildServerUrlWithStaticInfo(webRequest.getServer());

        List<NameValuePair> nvps = new LinkedList<NameValuePair>();
        // With isJsonParam the body holds one pair m=<request content>; otherwise the request adds
        // its own pairs to the list.
        if (isJsonParam) {
            String requestContent = webRequest.buildRequestContent();
            nvps.add(new BasicNameValuePair("m", requestContent));
        } else {
            webRequest.buildRequestContent(nvps);
        }

        HttpPost post = new HttpPost(httpHost);
        post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        YLog.d(this, "get url is " + post.getURI() + nvps.toString());
        return executeHttpRequest(webRequest, post, client, isJsonResult);
    }

    /**
     *
     * @param isJsonResult 是否用json格式返回结果
     */
    private Object executeHttpRequest(WebRequest webRequest,
                                          HttpUriRequest request, HttpClient client, boolean isJsonResult)
            throws Exception {
        // A string is returned only for a non-null 200 response when isJsonResult is set; every
        // other case returns whatever stream HttpClientUtils gets from the response.
        HttpResponse response = HttpClientUtils
                .executeRequest(client, isNeedClearCookie(webRequest) ? request
                        : HttpClientUtils.addUserCookie(request));

        if(isJsonResult && response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity httpEntity = response.getEntity();
            try {
                // The whole body is read into memory and decoded as UTF-8; an IOException is
                // printed and rethrown to the caller.
                byte[] data = EntityUtils.toByteArray(httpEntity);
                String subStr = EncodingUtils.getString(data, "utf-8");
                return subStr;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

        return HttpClientUtils.getStreamFromHttpResponse(response);
    }
}
