/*
 * Runs script-issued ajax calls through a Volley request queue and turns each outcome into a JSON
 * object. Both request methods build a StringRequest whose listener and error listener are one
 * RequestFuture. They add it to the shared queue and then hand the future to handlerResponse.
 * handlerResponse waits on that future and maps a success or a Volley error class to a result code
 * and a localized message. The calling thread is held until the queue finishes the request.
 */
package com.youdao.mdict.ydk.ajax;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.youdao.dict.R;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.ydvolley.toolbox.RequestFuture;
import com.youdao.ydvolley.toolbox.StringRequest;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 使用Volley发起Http请求
 */
public class VolleyAjaxRequest implements AjaxRequest {

    private static final String TAG = "VolleyAjaxRequest";

    private Context context;
    private RequestQueue requestQueue;

    /**
     * The context is used only to look up the localized error strings; the queue is shared, and
     * requests are added to it.
     */
    public VolleyAjaxRequest(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
    }

    @Override
    public JSONObject requestByGet(AjaxInfo ajaxInfo, Map<String, String> header) {
        // For GET, the data map is folded into the URL by UrlUtils rather than sent as a body.
        String url = UrlUtils.getUrl(ajaxInfo.getUrl(), ajaxInfo.getData());
        long time = System.currentTimeMillis();
        // A single future serves as both the success and the error listener, so get() either
        // returns the body or throws with the Volley error as its cause.
        RequestFuture<String> requestFuture = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, requestFuture, requestFuture);
        request.setHeaders(header);
        requestQueue.add(request);
        // Waits here until the queue delivers a response or an error.
        JSONObject result = handlerResponse(requestFuture);
        return result;
    }

    @Override
    public JSONObject requestByPost(AjaxInfo ajaxInfo, Map<String, String> header) {
        long time = System.currentTimeMillis();
        RequestFuture<String> requestFuture = RequestFuture.newFuture();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ajaxInfo.getUrl(), requestFuture,
                requestFuture);
        postRequest.setHeaders(header);
        // For POST, the data map is sent as request parameters, and the URL is used unchanged.
        postRequest.setParams(ajaxInfo.getData());
        requestQueue.add(postRequest);
        JSONObject result = handlerResponse(requestFuture);
        return result;
    }

    /**
     * Builds the JSON result for one request. A success gives code 1000, an empty errMsg, and the
     * raw response text under "data", unparsed. Failures become BaseInfo codes 43004 to 43010. For
     * example, a request whose cause is a TimeoutError yields code 43009 with the timeout message.
     */
    private JSONObject handlerResponse(RequestFuture<String> requestFuture) {
        JSONObject result = null;
        try {
            // 收到服务器相应
            String response = requestFuture.get();
            // get() without a timeout waits indefinitely.
            result = new JSONObject();
            result.put("code", 1000);
            result.put("errMsg", "");
            result.put("data", response);
        } catch (InterruptedException e) {
            Log.w(TAG, "Js ajax handle fail, error msg = " + e.getMessage(), e);
            // An interrupted wait is reported as the unknown error, 43010.
            result = new BaseInfo(43010, context.getString(R.string.ajax_unknown_error)).toJSONObject();
        } catch (ExecutionException e) {
            Log.w(TAG, "Js ajax handle fail, error msg = " + e.getMessage(), e);
            // Volley's own error type is the cause wrapped by ExecutionException, so the branches
            // below test the cause, not e.
            Throwable throwable = e.getCause();

            if (throwable instanceof ServerError) {
                result = new BaseInfo(43004, context.getString(R.string.ajax_server_error))
                        .toJSONObject();
            } else if (throwable instanceof ParseError) {
                result = new BaseInfo(43005, context.getString(R.string.ajax_parse_error))
                        .toJSONObject();
            } else if (throwable instanceof AuthFailureError) {
                result = new BaseInfo(43006, context.getString(R.string.ajax_auth_failure_error))
                        .toJSONObject();
            } else if (throwable instanceof NetworkError) {
                result = new BaseInfo(43007, context.getString(R.string.ajax_network_error))
                        .toJSONObject();
            } else if (throwable instanceof NoConnectionError) {
                result = new BaseInfo(43008, context.getString(R.string.ajax_no_connection_error))
                        .toJSONObject();
            } else if (throwable instanceof TimeoutError) {
                result = new BaseInfo(43009, context.getString(R.string.ajax_time_out_error))
                        .toJSONObject();
            } else {
                // Any cause not matched above, including null, falls back to 43010.
                result = new BaseInfo(43010, context.getString(R.string.ajax_unknown_error))
                        .toJSONObject();
            }

        } catch (JSONException e) {
            Log.w(TAG, "Js ajax handle fail, error msg = " + e.getMessage(), e);
            // A failure while building the success object is reported as a parse error, 43005.
            result = new BaseInfo(43005, context.getString(R.string.ajax_parse_error)).toJSONObject();
        }
        return result;
    }
}
