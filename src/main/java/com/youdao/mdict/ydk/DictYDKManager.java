/*
 * Extends YDKManager to drive the JavaScript side of a WebView from native code. Outgoing events
 * pass a handler name and a Gson JsonObject to the inherited callHandler. Most names come from the
 * constants below. A ResponseCallback is passed only where an answer is wanted. Replies to earlier
 * requests go through the inherited response, together with the Message that came with the
 * request. Payloads are either the Gson tree of a jssdk model such as PostInfo or ImageInfo, or
 * the object JsonUtils.makeOkJsonObject returns plus extra properties.
 */
package com.youdao.mdict.ydk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.PostInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.mdict.webapp.WebFactory;

import java.util.ArrayList;

public class DictYDKManager extends YDKManager {
    /**
     * This is the same WebView given to the superclass, kept for getWebView. onDestroy sets it to
     * null, after which getWebView returns null.
     */
    protected WebView mWebview;

    /**
     * Handler names passed to callHandler by the event methods below. A few methods use inline
     * names instead, such as showChannelAction and newComment.
     */
    public static final String SET_SEARCH_RESULT_DATA = "setSearchResultData";

    public static final String GOTO_HOT_REPLIES = "goToHotReplies";

    public static final String ON_REPLY = "onReply";

    public static final String ON_UC_ACTION = "showUCAction";

    public static final String ON_PAGE_VISIBILITY_CHANGE = "onPageVisibilityChange";

    public static final String ON_VOICE_PAUSE = "onVoicePause";

    public static final String RENDER_DATA = "renderData";

    public static final String ON_SET_MODEL = "onSetModel";

    public static final String ON_GET_MORE = "onGetMore";

    public static final String ON_GET_WORD_TRANS = "onGetWordTrans";

    public static final String ON_AUDIO_PLAY_END = "onAudioPlayEnd";

    public static final String ON_AUDIO_VOLUME_CHANGE = "onAudioVolumeChange";

    public static final String ON_DEVICE_MOTION_CHANGE = "onDeviceMotionChange";


    /**
     * The user agent is extended before the reference is stored. A null webview still reaches the
     * superclass and only skips the user agent step.
     */
    public DictYDKManager(Context context, Object owner, WebView webview) {
        super(context,owner,webview);
        setupUserAgent(webview);
        this.mWebview = webview;
    }

    /**
     * Appends WebFactory.DEFAULT_USER_AGENT to the current string rather than replacing it, so the
     * default agent stays in front of the suffix. Each call on the same WebView appends the suffix
     * again.
     */
    private void setupUserAgent (WebView webView){
        if(webView != null){
            WebSettings settings = webView.getSettings();
            String ua = settings.getUserAgentString();
            settings.setUserAgentString(ua + WebFactory.DEFAULT_USER_AGENT);
        }
    }

    public WebView getWebView(){
        return mWebview;
    }

    public void onReply(String postId) {
        PostInfo postInfo = new PostInfo();
        postInfo.setPostId(postId);
        // Gson turns the model into a tree, and getAsJsonObject gives the object form that
        // callHandler takes. The null callback means no answer is awaited.
        callHandler(ON_REPLY, gson().toJsonTree(postInfo)
                .getAsJsonObject(), null);
    }

    public void onUCAction() {
        callHandler(ON_UC_ACTION, JsonUtils.makeOkJsonObject(), null);
    }

    public void gotoHotReplies(){
        callHandler(GOTO_HOT_REPLIES, JsonUtils.makeOkJsonObject(), null);
    }

    public void setSearchResultData(String data){
        JsonObject obj = JsonUtils.makeOkJsonObject();
        // Null or empty data sends the ok object with input set to an empty string and no
        // resultData. Otherwise the text is parsed as a JSON object, so {"n":1} arrives as
        // resultData {"n":1} beside the ok fields.
        if (TextUtils.isEmpty(data)){
            obj.addProperty("input","");
        }else {
            JsonObject dataObj = gson().fromJson(data,JsonObject.class);
            obj.add("resultData", dataObj);

        }

        callHandler(SET_SEARCH_RESULT_DATA, obj, null);
    }

    public void onChannelAction(){
        callHandler("showChannelAction", JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * Replies to an image-choose request with the Gson tree of an ImageInfo holding the paths as
     * local ids. The JsonObject overload sends the caller's object as it is.
     */
    public void responseChooseImage(Message respMsg, ArrayList<String> localPaths){
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.addLocalIds(localPaths);
        response(respMsg, gson().toJsonTree(imageInfo).getAsJsonObject());
    }

    public void responseChooseImage(Message respMsg, JsonObject jsonObject){
        response(respMsg, jsonObject);
    }

    public void responseUploadImage(Message respMsg, String serverId){
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setServerId(serverId);
        response(respMsg, gson().toJsonTree(imageInfo).getAsJsonObject());
    }

    public void responseDownloadImage(Message repsMsg, String path){
        ImageInfo imageInfo = new ImageInfo();
        // A null or empty path counts as a failed download: code 1002 with a failure message and
        // no local id. Any other path gives code 1000 and a local id derived from the path by
        // YDKUtils.
        if(TextUtils.isEmpty(path)){
            imageInfo.setCode(1002);
            imageInfo.setErrMsg("Download fail...");
        }else{
            imageInfo.setCode(1000);
            imageInfo.setErrMsg("Download success...");
            imageInfo.setLocalId(YDKUtils.getLocalIdByPath(path));
        }
        response(repsMsg, gson().toJsonTree(imageInfo).getAsJsonObject());
    }

    public void responseShare(Message respMsg, String type){
        ShareInfo info = new ShareInfo();
        info.setType(type);
        response(respMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    public void responseLogin(Message respMsg, UserInfo userInfo){
        response(respMsg, gson().toJsonTree(userInfo).getAsJsonObject());
    }

    public void responsePost(Message respMsg, String postId){
        PostInfo postInfo = new PostInfo();
        postInfo.setPostId(postId);
        response(respMsg, gson().toJsonTree(postInfo).getAsJsonObject());
    }

    /**
     * Unlike the one-way events, this method and getShareData pass the caller's callback, so the
     * answer comes back to it.
     */
    public void getYnoteData(ResponseCallback responseCallback){
        callHandler("getYnoteData", JsonUtils.makeOkJsonObject(), responseCallback);
    }

    public void getShareData(ResponseCallback responseCallback){
        callHandler("getShareData", JsonUtils.makeOkJsonObject(), responseCallback);
    }

    public void commentArticle(String content){
        JsonObject dataObj = JsonUtils.makeOkJsonObject();
        dataObj.addProperty("content",content);
        callHandler("newComment",dataObj,null);
    }

    public void onPageVisibilityChange(boolean hidden){
        JsonObject obj = JsonUtils.makeOkJsonObject();
        obj.addProperty("hidden", hidden);
        callHandler(ON_PAGE_VISIBILITY_CHANGE, obj, null);
    }

    public void onVoicePause(String localId){
        JsonObject obj = JsonUtils.makeOkJsonObject();
        obj.addProperty("localId", localId);
        callHandler(ON_VOICE_PAUSE, obj, null);
    }

    public void renderData(String data){
        // Wraps the parsed text under a data key. If the text is not valid JSON, the
        // JsonSyntaxException is caught and logged, and callHandler is never reached.
        try {
            JsonObject dataObj = JsonUtils.makeOkJsonObject();
            JsonObject obj = gson().fromJson(data,JsonObject.class);
            dataObj.add("data", obj);
            callHandler(RENDER_DATA,dataObj,null);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    public void onSetModel(String key, String value, boolean isFull,ResponseCallback responseCallback){
        // Starts from an empty JsonObject rather than the ok object, so the payload holds only
        // key, value and isFull.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("key",key);
        jsonObject.addProperty("value",value);
        jsonObject.addProperty("isFull", isFull);
        callHandler(ON_SET_MODEL,jsonObject, responseCallback);
    }

    public void onGetMore(String key, ResponseCallback responseCallback){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("key",key);
        callHandler(ON_GET_MORE, jsonObject, responseCallback);
    }

    public void OnGetWordTrans(String key, String value,ResponseCallback responseCallback){
        JsonObject jsonObject = new JsonObject();
        // The key argument becomes the property name itself: key word with value hello sends
        // {"word":"hello"}.
        jsonObject.addProperty(key,value);
        callHandler(ON_GET_WORD_TRANS, jsonObject, responseCallback);
    }

    public void onAudioPlayEnd(){
        callHandler(ON_AUDIO_PLAY_END, JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * Forwards the caller's object unchanged, as onDeviceMotionChange does too.
     */
    public void onAudioVolumeChange(JsonObject jsonObject){
        callHandler(ON_AUDIO_VOLUME_CHANGE, jsonObject, null);
    }

    public void onDeviceMotionChange(JsonObject data) {
        callHandler(ON_DEVICE_MOTION_CHANGE, data, null);
    }

    public void fetchMoreComments(){
        callHandler("fetchMoreComments", JsonUtils.makeOkJsonObject(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebview = null;
    }
}
