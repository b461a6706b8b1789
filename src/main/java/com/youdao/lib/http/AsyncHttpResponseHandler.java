package com.youdao.lib.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 异步请求的回调: the answer of a request run in the background comes back on the main thread,
 * onSuccess for a 2xx status and onFailure for any other status or an error.
 */
public class AsyncHttpResponseHandler {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    public void onFailure(Throwable e) {
    }

    /**
     * A status other than 2xx; by default handled as onFailure(e).
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
        onFailure(e);
    }

    public void sendResponse(HttpResponse response) {
        final int status = response.getStatusLine().getStatusCode();
        final Header[] headers = response.getAllHeaders();
        byte[] body = null;
        try {
            body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            sendFailure(e);
            return;
        }
        final byte[] responseBody = body;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status >= 200 && status < 300) {
                    onSuccess(status, headers, responseBody);
                } else {
                    onFailure(status, headers, responseBody, new HttpResponseException(status,
                            "HTTP status " + status));
                }
            }
        });
    }

    public void sendFailure(final Throwable e) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
