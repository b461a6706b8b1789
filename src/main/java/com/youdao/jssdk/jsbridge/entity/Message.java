package com.youdao.jssdk.jsbridge.entity;

import com.google.gson.JsonObject;

/**
 * One message on the JS bridge, as the page sends it and as native code answers it. A call from
 * the page names its handler and carries a callbackId; the answer carries that id back as
 * responseId. The arguments travel in data.
 */
public class Message {
    public String handlerName;
    public String callbackId;
    public String responseId;
    public JsonObject data;

    @Override
    public String toString() {
        return "Message{" + handlerName + ", " + callbackId + ", " + responseId + ", " + data + "}";
    }
}
