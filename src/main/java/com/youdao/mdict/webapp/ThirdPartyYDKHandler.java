/*
 * A YDK handler for third-party pages that switches features off. getUserInfo returns a new
 * UserInfo and rLog returns false. Ajax, multipart post, image upload and login requests are
 * swallowed without sending any response through the manager.
 */
package com.youdao.mdict.webapp;

import com.google.gson.JsonObject;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;

/**
 * 空的YDKHandler
 */
public class ThirdPartyYDKHandler extends DictYDKHandler {
    public ThirdPartyYDKHandler(Object attach, DictYDKManager ydkManager) {
        super(attach, ydkManager);
    }

    @Override
    public UserInfo getUserInfo(){
        return new UserInfo();
    }

    @Override
    public boolean rLog(String jsonLog) {
        return false;
    }

    @Override
    public void handleAjaxRequest(Message message, AjaxInfo ajaxInfo) {
    }

    @Override
    public void uploadImage(Message msg, String localPath, int isShowProgressTips) {
    }

    @Override
    public void handleAjaxPostMultipart(Message message, String url, JsonObject data) {
    }

    @Override
    public void login(Message msg) {
    }
}
