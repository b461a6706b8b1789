package com.youdao.jssdk.jsbridge.handler;

import com.google.gson.JsonObject;

/**
 * Receives the page's answer to a call that native code made into it; the answer holds its
 * payload under "data".
 */
public interface ResponseCallback {
    void onCallback(JsonObject callbackJson);
}
