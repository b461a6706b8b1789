/*
 * Answers a JS bridge message with details about the client app. The message itself is not read:
 * handle asks the handler's callback for the IMEI, product name, version, latest-version flag and
 * download URL, stores them in a ClientInfo, and returns that as a JSON object.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ClientInfo;

import org.json.JSONObject;

public class ClientInfoHandler extends BaseJsHandler {

    public ClientInfoHandler() {
        super();
    }

    public ClientInfoHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }
    
    @Override
    public JSONObject handle(Message msg) {
        ClientInfo info = new ClientInfo();
        info.setImei(mCallback.getIMEI());
        info.setProductName(mCallback.getProductName());
        info.setVersion(mCallback.getVersion());
        info.setLastVersion(mCallback.isLastVersion());
        info.setDownloadUrl(mCallback.getDownloadUrl());
        return info.toJSONObject();
    }

}
