/*
 * YDK handler that answers async GET ajax requests from the preload cache when it holds data for
 * the URL; any other request, or a cache miss, goes to the parent handler.
 */
package com.youdao.mdict.webapp;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.youdao.common.log.YLog;
import com.youdao.dict.controller.SWPreLoaderManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;

public class DictYDKHandlerWithCache extends DictYDKHandler {
    public DictYDKHandlerWithCache(Object attach, DictYDKManager ydkManager) {
        super(attach, ydkManager);
    }

    @Override
    public void handleAjaxRequest(Message message, AjaxInfo ajaxInfo) {
        // Only async GET requests are eligible, with the type compared to "GET" exactly;
        // synchronous or POST requests always go to the parent.
        if(ajaxInfo != null && ajaxInfo.isAsync()
                && "GET".equals(ajaxInfo.getType())) {
            // handle from preloadcache
            String data = SWPreLoaderManager.getInstance().getCache(ajaxInfo.getUrl());
            // A null or empty cached string counts as a miss.
            if(!TextUtils.isEmpty(data)) {
                JsonObject rep = JsonUtils.makeOkJsonObject();
                rep.addProperty("data",data);
                YLog.d(this, "this url from preload data: " + ajaxInfo.getUrl());
                mYdkManager.response(message,rep);
                // Returns so the parent does not also handle the request and send a second
                // response.
                return;
            }
        }
        super.handleAjaxRequest(message, ajaxInfo);
    }
}
