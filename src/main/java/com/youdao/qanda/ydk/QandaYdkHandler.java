/*
 * Answers a JS bridge's native requests in one of two modes, chosen by the constructor. When a
 * HandlerCallback is wrapped, image preview and image download are passed on to it. When built
 * from a YDKManager and Context, previewImage answers false and downloads are fetched here through
 * an OkHttp-backed FetchImage, with the result sent back to the page through the manager. The
 * remaining requests do nothing and answer false or null, and getProductInfo returns a new
 * ProductInfo.
 */
package com.youdao.qanda.ydk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ProductInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.ysdk.network.FetchImage;
import com.youdao.ysdk.network.FetchImageImpl;
import com.youdao.ysdk.network.OkHttpDownloader;

public class QandaYdkHandler implements HandlerCallback {
    private HandlerCallback mHandlerCallback;
    private FetchImage mFetchImage;
    private YDKManager mYdkManager;

    /**
     * Delegating mode: mFetchImage and mYdkManager stay null, so image requests go only to
     * handlerCallback.
     */
    public QandaYdkHandler(HandlerCallback handlerCallback) {
        mHandlerCallback = handlerCallback;
    }

    /**
     * Standalone mode: with no wrapped callback, downloadImage replies through ydkManager.
     */
    public QandaYdkHandler(YDKManager ydkManager, Context context) {
        mHandlerCallback = null;
        mFetchImage = new FetchImageImpl(new OkHttpDownloader(context));
        mYdkManager = ydkManager;
    }

    @Override
    public ProductInfo getProductInfo() {
        return new ProductInfo();
    }

    @Override
    public boolean toast(String type, String content, int duration) {
        return false;
    }

    @Override
    public boolean rLog(String paramsMsg) {
        return false;
    }

    @Override
    public boolean startRecord() {
        return false;
    }

    @Override
    public boolean stopRecord() {
        return false;
    }

    @Override
    public boolean playVoice(Message msg, String playType, float voiceId) {
        return false;
    }

    @Override
    public boolean pauseVoice(Message msg, String playType) {
        return false;
    }

    @Override
    public boolean stopVoice(Message msg, String playType) {
        return false;
    }

    @Override
    public void chooseImage(Message msg) {

    }

    @Override
    public boolean previewImage(ImageInfo imageInfo) {
        // False when no callback is wrapped; otherwise it returns whatever the wrapped callback
        // returns.
        return mHandlerCallback != null && mHandlerCallback.previewImage(imageInfo);
    }

    @Override
    public void uploadImage(Message msg, String paramsMsg, int gallerySize) {

    }

    @Override
    public void downloadImage(final Message msg, String link, int gallerySize) {
        // A request without a link or a message is dropped, and no reply is sent to the page.
        if (link == null || msg == null) {
            return;
        }

        if (mHandlerCallback != null) {
            mHandlerCallback.downloadImage(msg, link, gallerySize);
        } else {
            // The message travels as the fetch tag and is cast back in both callbacks, so each
            // reply answers the request that started it.
            mFetchImage.fetchImage(link, msg, new FetchImage.Callback() {
                @Override
                public void onSuccess(String path, Object tag) {
                    JsonObject jsonObject = JsonUtils.makeOkJsonObject();
                    // The page receives a local id derived from the saved file's path, not the
                    // path itself.
                    jsonObject.addProperty("localId", YDKUtils.getLocalIdByPath(path));
                    mYdkManager.response((Message) tag, jsonObject);
                }

                @Override
                public void onError(Exception e, Object tag) {
                    JsonObject jsonObject = JsonUtils.makeErrorJsonObject();
                    // A failed fetch still answers the page, with an error object instead of a
                    // local id.
                    mYdkManager.response((Message) tag, jsonObject);
                }
            });
        }
    }

    @Override
    public void share(Message msg, ShareInfo shareInfo) {

    }

    @Override
    public void login(Message msg) {

    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public void handleAjaxRequest(Message msg, AjaxInfo ajaxInfo) {

    }

    public void destroy() {

    }
}
