/*
 * Gives the JS SDK's HandlerCallback the dictionary app's answers: product name, version, device
 * id, cookie headers and login profile. It also serves image downloads and ajax requests. config
 * registers a fresh handler instance for each requested method that a DictYdkInterface constant
 * names, then hands the whole set to the superclass. Downloaded images go back to the page through
 * the manager's responseDownloadImage, with a null path on failure. Ajax calls are routed by HTTP
 * method to AjaxRequest.
 */
package com.youdao.mdict.ydk;

import com.youdao.dict.common.User;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.mdict.ydk.ajax.AjaxRequest;
import com.youdao.ysdk.network.FetchImage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DictHandlerCallback extends HandlerCallback {
    private static final String TAG = "DictHandlerCallback";

    private FetchImage fetchImage;
    private AjaxRequest ajaxRequest;

    public DictHandlerCallback(FetchImage fetchImage, AjaxRequest ajaxRequest) {
        this.fetchImage = fetchImage;
        this.ajaxRequest = ajaxRequest;
    }

    public void postEditor(Message msg, String title, String content) {
    }

    public void replyEditor(Message msg, String title, String content, String contentPrefix) {
    }

    @Override
    public boolean config(Set<String> set) {
        // Each requested method is checked against every DictYdkInterface constant, and a method
        // with no match is skipped here. A reflection failure, such as a handler class without an
        // accessible no-argument constructor, is logged and does not stop the other methods. The
        // full set still goes to super.config, and its result is returned.
        if (set != null && set.size() != 0) {
            Iterator<String> it = set.iterator();
            while(it.hasNext()) {
                String method = it.next();
                DictYdkInterface[] handlers = DictYdkInterface.values();
                for (int count = handlers.length, i = 0; i < count; ++i) {
                    DictYdkInterface handler = handlers[i];
                    if (handler.getHandler(method) != null) {
                        try {
                            this.getDictYDKManager().addJsHandler(method,
                                    handler.getHandler().newInstance());
                        } catch (Exception e) {
                            Logcat.e(TAG, "YDKCallback config error", e);
                        }
                    }
                }
            }
        }

        return super.config(set);
    }

    @Override
    public String getProductName() {
        return "dict";
    }

    @Override
    public boolean isLastVersion() {
        return true;
    }

    @Override
    public String getVersion() {
        return Env.agent().version();
    }

    @Override
    public String getIMEI() {
        return Env.agent().imei();
    }

    @Override
    public Map<String, String> getAjaxHeaders() {
        return User.getInstance().getCookieHeader();
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        User user = User.getInstance();

        userInfo.setLogin(user.isLogin());
        // Avatar and nickname are filled in only for a logged-in user; otherwise only the login
        // flag is set.
        if (user.isLogin()) {
            userInfo.setUserAvatar(user.getUserProfile().avatarUrl);
            userInfo.setUserName(user.getUserProfile().nickname);
        }

        return userInfo;
    }

    public void showReplyInfo(int size) {

    }

    public void showReplyEditor(Message msg, boolean loadFromDraft, String title, String content) {

    }

    public void showUC(int count) {

    }

    public void showPostDelete(String postId) {

    }

    public void setTitle(String title) {

    }

    public void doCommunityStatistics(String activity, String action, String style, String id, String soundLength, String source) {
        Stats.doCommunityStatistics(activity, action, style, id, soundLength, source);
    }

    @Override
    public void downloadImage(Message msg, String url, int isShowProgressTips) {
        // The request Message is passed as the fetch tag and cast back in each callback, so the
        // answer goes to the message that asked for the image.
        fetchImage.fetchImage(url, msg, new FetchImage.Callback() {
            @Override
            public void onSuccess(String path, Object tag) {
                onImageQuerySucceed((Message)tag, path);
            }

            @Override
            public void onError(Exception e, Object tag) {
                onImageQueryFailed((Message)tag);
            }
        });
    }

    private void onImageQuerySucceed(final Message respMsg, final String filePath) {
        // The manager answers the page's download request with the local file path.
        this.getDictYDKManager().responseDownloadImage(respMsg, filePath);
    }

    private void onImageQueryFailed(final Message respMsg) {
        // A null path tells the page that the download failed.
        this.getDictYDKManager().responseDownloadImage(respMsg, null);
    }

    @Override
    public JSONObject handleAjaxRequest(AjaxInfo ajaxInfo, Map<String, String> headers) {
        // The type is compared case-sensitively: "GET" and "POST" go to AjaxRequest, and any other
        // type, including "get" or null, gets an empty BaseInfo JSON object.
        return "GET".equals(ajaxInfo.getType()) ? ajaxRequest.requestByGet(ajaxInfo, headers) :
                ("POST".equals(ajaxInfo.getType()) ? ajaxRequest.requestByPost(ajaxInfo, headers) : (new BaseInfo()).toJSONObject());
    }
}
