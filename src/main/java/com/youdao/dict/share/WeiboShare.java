/*
 * Shares text, and an image when possible, to Weibo through the Weibo SDK for one Activity.
 * shareWeibo registers the app and reads a stored access token; with a valid token it goes
 * straight to checkShareType, and otherwise it starts SSO authorization, whose listener saves the
 * new token and then calls checkShareType. checkShareType picks a multi-message request (text plus
 * image) or a text-only request, based on the client's supported API level. The host Activity must
 * pass its activity results to authorizeCallBack so that a pending authorization can finish.
 */
package com.youdao.dict.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.mdict.share.AccessTokenKeeper;

/**
 * 微博分享类
 */
public class WeiboShare {

    /**
     * Single shared instance, replaced whenever getInstance receives a different Activity.
     */
    private static WeiboShare weiboShare = null;

    private Activity activity = null;
    /** 微博授权信息 **/
    private AuthInfo mWeibo = null;

    private IWeiboShareAPI mWeiboAPI = null;
    /** 微博的授权 **/
    private Oauth2AccessToken mAccessToken = null;
    /**
     * Set only when shareWeibo has to authorize, so authorizeCallBack does nothing until then.
     */
    private SsoHandler mSsoHandler = null;

    private WeiboShare(Activity context) {
        activity = context;
        // The scope string asks for every listed permission in one authorization.
        mWeibo = new AuthInfo(
                activity,
                "YOUR_WEIBO_APP_KEY",
                "http://www.dict-app.example/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        mWeiboAPI = WeiboShareSDK.createWeiboAPI(activity,
                "YOUR_WEIBO_APP_KEY");
    }

    /**
     * The instance is kept while the same Activity is passed. A different Activity gets a new
     * instance bound to it.
     */
    public synchronized static WeiboShare getInstance(Activity context) {
        // Compares by reference, so a new instance of the same Activity class also gets a fresh
        // WeiboShare; any SSO handler held by the old instance is no longer reached through
        // getInstance.
        if (weiboShare == null || weiboShare.activity != context) {
            weiboShare = new WeiboShare(context);
        }
        return weiboShare;
    }

    /**
     * 在权限判断成功后开始分享
     */
    public void shareWeibo(String shareText, Uri imageUri) {
        // 1. 注册到微博
        mWeiboAPI.registerApp();

        // 2. 判断是否有授权
        mAccessToken = AccessTokenKeeper.readAccessToken(activity);
        // A stored token that is missing or expired fails this check and falls through to
        // interactive authorization.
        if (mAccessToken.isSessionValid()) {
            // 3. 根据SDK类别选择相应的API接口
            checkShareType(shareText, imageUri);

        } else {
            // A new handler per attempt; the listener carries this call's text and image so that
            // sharing can resume after authorization.
            mSsoHandler = new SsoHandler(activity, mWeibo);
            mSsoHandler
                    .authorize(new AuthDialogListener(shareText, imageUri));
        }
    }

    /**
     * 检查是否安装微博客户端
     */
    public boolean checkWeiboInstalled() {
        return mWeiboAPI.isWeiboAppInstalled();
    }

    /**
     * 根据微博客户端支持的API版本选择分享方式
     */
    private void checkShareType(String shareText, Uri imageUri) {
        // If the client reports no API support, nothing is sent and the caller gets no feedback.
        if (mWeiboAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboAPI.getWeiboAppSupportAPI();
            // For example, level 10351 with an image sends text plus image, while level 10350, or
            // any level with a null image, sends text only.
            if (supportApi >= 10351 && imageUri != null) {// 客户端支持多消息分享且有图片
                shareMultMsg(shareText, imageUri);
            } else {// 仅分享文本
                shareSingleMsg(shareText);
            }
        }
    }

    /**
     * 只分享文本
     */
    @SuppressWarnings("deprecation")
    private void shareSingleMsg(String shareText) {
        WeiboMessage weiboMsg = new WeiboMessage();
        weiboMsg.mediaObject = getTextObj(shareText);

        SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
        // The current time in milliseconds is used as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = weiboMsg;

        mWeiboAPI.sendRequest(activity, req);
    }

    /**
     * 同时分享文本和图片
     */
    private void shareMultMsg(String shareText, Uri imageUri) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        weiboMessage.textObject = getTextObj(shareText);

        // checkShareType only reaches this method with a non-null image, but the check keeps the
        // method usable on its own.
        if (imageUri != null)
            weiboMessage.imageObject = getImageObj(activity, imageUri);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mWeiboAPI.sendRequest(activity, request);
    }

    /**
     * Forward from the host Activity's result handling so that the SDK can finish SSO and invoke
     * AuthDialogListener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Holds the pending share so that it can run once a token is granted.
     */
    private class AuthDialogListener implements WeiboAuthListener {

        private String shareText = null;
        private Uri imageUri = null;

        public AuthDialogListener(String shareText, Uri imageUri) {
            this.shareText = shareText;
            this.imageUri = imageUri;
        }

        @Override
        public void onComplete(Bundle values) {
            // Token fields are read as strings from the SDK's result bundle.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            mAccessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid token ends the flow silently, with no toast and no share.
            if (mAccessToken.isSessionValid()) {
                Toast.makeText(activity, R.string.weibo_auth_success,
                        Toast.LENGTH_LONG).show();
                AccessTokenKeeper.writeAccessToken(activity, mAccessToken);

                // Goes straight to sending, skipping registerApp, which shareWeibo has already
                // called.
                checkShareType(shareText, imageUri);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity, R.string.weibo_auth_fail,
                    Toast.LENGTH_LONG).show();
        }

        /**
         * Cancelling authorization drops the pending share without notice.
         */
        @Override
        public void onCancel() {
        }

    }

    // 构造文本对象
    private TextObject getTextObj(String shareText) {
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        return textObject;
    }

    // 构造图片对象
    private ImageObject getImageObj(Activity context, Uri imageUri) {
        ImageObject imageObject = new ImageObject();
        // The bitmap is decoded from the Uri on the calling thread before the request is built.
        Bitmap bitmap = PictureHelper.getBitmapFromUri(context, imageUri);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
}
