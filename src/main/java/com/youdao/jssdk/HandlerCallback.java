package com.youdao.jssdk;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ProductInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

/**
 * What the host app does for the JS SDK's built-in methods. YDKManager calls these when the page
 * calls the method of the same name. A method returning boolean is answered by the manager (ok on
 * true, error on false); a void method answers the message itself when its work is done.
 */
public interface HandlerCallback {
    ProductInfo getProductInfo();

    UserInfo getUserInfo();

    void login(Message requestMsg);

    void share(Message requestMsg, ShareInfo shareInfo);

    void chooseImage(Message requestMsg);

    boolean previewImage(ImageInfo imageInfo);

    void uploadImage(Message requestMsg, String localId, int isShowProgressTips);

    void downloadImage(Message requestMsg, String serverId, int isShowProgressTips);

    boolean startRecord();

    boolean stopRecord();

    boolean playVoice(Message requestMsg, String localId, float currentTime);

    boolean pauseVoice(Message requestMsg, String localId);

    boolean stopVoice(Message requestMsg, String localId);

    boolean toast(String msg, String gravity, int duration);

    boolean rLog(String json);

    void handleAjaxRequest(Message requestMsg, AjaxInfo ajaxInfo);
}
