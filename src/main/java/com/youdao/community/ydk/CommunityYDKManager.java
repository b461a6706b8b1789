package com.youdao.community.ydk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.community.context.CommunityContext;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.PostInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

import java.util.ArrayList;

/**
 * 圈子信息流向H5的一些回调方法集合
 */
public class CommunityYDKManager extends YDKManager {
    /**
     * The constant ON_REFRESH【当圈子列表下拉刷新】.
     */
    public final static String ON_REFRESH = "onRefresh";
    /**
     * The constant ON_LOADMORE【当圈子列表上拉加载更多】.
     */
    public final static String ON_LOADMORE = "onLoadMore";
    /**
     * The constant GOTO_HOT_REPLIES【跳转热门回复】.
     */
    public final static String GOTO_HOT_REPLIES = "goToHotReplies";
    /**
     * The constant ON_REPLY【在列表中点击回复】.
     */
    public final static String ON_REPLY = "onReply";
    /**
     * The constant ON_UC_ACTION【开始圈子的 UC 操作】.
     */
    public final static String ON_UC_ACTION = "showUCAction";
    /**
     * The constant ON_PAGE_VISIBILITY_CHANGE【当 Webview 可见性改变】.
     */
    public final static String ON_PAGE_VISIBILITY_CHANGE = "onPageVisibilityChange";
    /**
     * The constant ON_VOICE_PAUSE【当收听音乐暂停时触发】.
     */
    public final static String ON_VOICE_PAUSE = "onVoicePause";
    /**
     * The constant ON_VOICE_PLAY【当收听音乐开始时触发】.
     */
    public final static String ON_VOICE_PLAY = "onVoicePlay";
    /**
     * The constant ON_VOICE_STOP【当收听音乐终结时触发】. 触发【停止播放语音】Bridge 接口，也会触发该函数
     */
    public final static String ON_VOICE_STOP = "onVoiceStop";
    /**
     * The constant ON_VOICE_PLAY_END【当收听音乐播完】.
     */
    public final static String ON_VOICE_PLAY_END = "onVoicePlayEnd";

    /**
     * On refresh: 当圈子列表下拉刷新
     */
    public void onRefresh() {
        // The event names are the handler names registered on the H5 side, so renaming a constant
        // breaks the page. A null callback means no reply from H5 is awaited.
        callHandler(ON_REFRESH, JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * On load more: 当圈子列表上拉加载更多
     */
    public void onLoadMore() {
        callHandler(ON_LOADMORE, JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * Instantiates a new Jsbridge manager.
     *
     * @param context the context
     * @param host    the host
     */
    public CommunityYDKManager(Context context, Object host, WebView webView) {
        super(context, host, webView);

        setupUserAgent(webView);
    }

    private void setupUserAgent(WebView webView) {
        // With a null webView the user agent is left unchanged.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            // The extra UA is trimmed and then appended after a single space. For example, "Base"
            // plus " X/1 " gives "Base X/1".
            settings.setUserAgentString(settings.getUserAgentString() + " " + CommunityContext.getInstance().getExtraUA().trim());
        }
    }

    /**
     * On reply，在列表中点击回复
     *
     * @param postId the post id
     */
    public void onReply(String postId) {
        PostInfo info = new PostInfo();
        info.setPostId(postId);
        // The payload field names come from how Gson serializes PostInfo, not from any constant
        // here.
        callHandler(ON_REPLY, gson().toJsonTree(info).getAsJsonObject(), null);
    }

    /**
     * On uc action，开始圈子的 UC 操作
     */
    public void onUCAction() {
        // The event sent is "showUCAction", not "onUCAction".
        callHandler(ON_UC_ACTION, JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * Goto hot replies，跳转热门回复
     */
    public void gotoHotReplies() {
        callHandler(GOTO_HOT_REPLIES, JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * On channel action,显示频道列表
     */
    public void onChannelAction(){
        // Unlike the other events, this name has no constant. It must still match the handler name
        // on the H5 side.
        callHandler("showChannelAction", JsonUtils.makeOkJsonObject(), null);
    }
    /**
     * Response choose image.
     *
     * @param respMsg    the resp msg
     * @param localPaths the local paths
     */
    public void responseChooseImage(Message respMsg, ArrayList<String> localPaths) {
        ImageInfo info = new ImageInfo();
        info.addLocalIds(localPaths);
        response(respMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * Response upload image.
     *
     * @param respMsg  the resp msg
     * @param serverId the server id
     */
    public void responseUploadImage(Message respMsg, String serverId) {
        ImageInfo info = new ImageInfo();
        info.setServerId(serverId);
        response(respMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * Response download image.
     *
     * @param repsMsg the resp msg
     * @param localId the local id
     */
    public void responseDownloadImage(Message repsMsg, String localId) {
        ImageInfo info = new ImageInfo();
        // A null or empty localId reports code 1002. Otherwise the code is 1000 and the path is
        // converted to a local id before it is sent.
        if (TextUtils.isEmpty(localId)) {
            info.setCode(1002);
            info.setErrMsg("Download fail...");
        } else {
            info.setCode(1000);
            info.setErrMsg("Download success...");
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
        }
        response(repsMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * Response share.
     *
     * @param respMsg the resp msg
     * @param type    the type
     */
    public void responseShare(Message respMsg, String type) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        response(respMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * Response login.
     *
     * @param respMsg the resp msg
     * @param info    the info
     */
    public void responseLogin(Message respMsg, UserInfo info) {
        // Gson turns a null info into JsonNull, and getAsJsonObject then throws, so callers must
        // pass a non-null UserInfo.
        response(respMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * Response post.
     *
     * @param respMsg the resp msg
     * @param postId  the post id
     */
    public void responsePost(Message respMsg, String postId) {
        PostInfo info = new PostInfo();
        info.setPostId(postId);

        response(respMsg, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * On page visibility change.
     *
     * @param hidden the hidden
     */
    public void onPageVisibilityChange(boolean hidden) {
        JsonObject object = JsonUtils.makeOkJsonObject();
        // A true value means the WebView became hidden. The payload is the ok object plus this
        // single field.
        object.addProperty("hidden", hidden);

        callHandler(ON_PAGE_VISIBILITY_CHANGE, object, null);
    }

    /**
     * On voice pause.
     *
     * @param localId     the local id
     * @param currentTime the current time
     * @param duration    the duration
     */
    public void onVoicePause(String localId, float currentTime, float duration) {
        // All four voice events send the same shape: the ok fields plus localId, currentTime and
        // duration as numbers, e.g. localId "a", currentTime 3.5, duration 10.0.
        JsonObject object = JsonUtils.makeOkJsonObject();
        object.addProperty("localId", localId);
        object.addProperty("currentTime", currentTime);
        object.addProperty("duration", duration);

        callHandler(ON_VOICE_PAUSE, object, null);
    }

    /**
     * On voice play.
     *
     * @param localId     the local id
     * @param currentTime the current time
     * @param duration    the duration
     */
    public void onVoicePlay(String localId, float currentTime, float duration) {
        JsonObject object = JsonUtils.makeOkJsonObject();
        object.addProperty("localId", localId);
        object.addProperty("currentTime", currentTime);
        object.addProperty("duration", duration);

        callHandler(ON_VOICE_PLAY, object, null);
    }

    /**
     * On voice stop.
     *
     * @param localId     the local id
     * @param currentTime the current time
     * @param duration    the duration
     */
    public void onVoiceStop(String localId, float currentTime, float duration) {
        JsonObject object = JsonUtils.makeOkJsonObject();
        object.addProperty("localId", localId);
        object.addProperty("currentTime", currentTime);
        object.addProperty("duration", duration);

        callHandler(ON_VOICE_STOP, object, null);
    }

    /**
     * On voice play end.
     *
     * @param localId     the local id
     * @param currentTime the current time
     * @param duration    the duration
     */
    public void onVoicePlayEnd(String localId, float currentTime, float duration) {
        JsonObject object = JsonUtils.makeOkJsonObject();
        object.addProperty("localId", localId);
        object.addProperty("currentTime", currentTime);
        object.addProperty("duration", duration);

        callHandler(ON_VOICE_PLAY_END, object, null);
    }
}
