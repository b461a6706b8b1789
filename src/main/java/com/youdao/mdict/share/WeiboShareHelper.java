/*
 * Sends text-only, image-only or text-plus-image posts to Weibo through the Weibo SDK share
 * handler. Each public shareWeibo overload first goes through getWeiboApi, which installs the SDK
 * with the cached AuthInfo and creates one WbShareHandler. The overload then builds TextObject and
 * ImageObject parts and hands them to sendMultiMessage as one WeiboMultiMessage. The three inner
 * auth listeners save a valid token and then resume the matching share path. Share results return
 * through handleWeiboResponse, and SSO results through authorizeCallBack.
 */
package com.youdao.mdict.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PictureHelper;

public class WeiboShareHelper {
    /**
     * Built once and then kept; it stays null if getWeiboAuth is first called with a null
     * activity.
     */
    private AuthInfo mWeibo = null;
    /**
     * Created lazily by getWeiboApi and then reused. sendMultiMessage reads it directly, so any
     * share step that runs before getWeiboApi would find it null.
     */
    private WbShareHandler mWeiboAPI = null;
    /**
     * Holds the last token parsed by an auth listener, and is set even when that session is not
     * valid.
     */
    private Oauth2AccessToken mAccessToken = null;
    /**
     * authorizeCallBack forwards results only after getSsoHandler has created this handler.
     */
    private SsoHandler mSsoHandler = null;

    /**
     * SDK install and registration run only on the first call. Later calls return the same handler
     * even when passed a different activity, so it stays bound to the first activity it was built
     * with.
     */
    private WbShareHandler getWeiboApi(Activity activity) {
        if (mWeiboAPI == null) {
            WbSdk.install(activity, getWeiboAuth(activity));
            mWeiboAPI = new WbShareHandler(activity);
            mWeiboAPI.registerApp();
        }
        return mWeiboAPI;
    }

    /**
     * Keeps the pending text and optional image so that a successful authorization can resume the
     * share through checkShareType.
     */
    private class AuthDialogListener implements WbAuthListener {
        private String shareText = null;
        private Uri imageUri = null;
        private Activity activity;

        public AuthDialogListener(Activity activity, String shareText, Uri imageUri) {
            this.shareText = shareText;
            this.imageUri = imageUri;
            this.activity = activity;
        }

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            // The token is rebuilt from its token string alone, and is saved only when its session
            // is valid.
            mAccessToken = Oauth2AccessToken.parseAccessToken(oauth2AccessToken.getToken());
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                Toast.makeText(activity, R.string.weibo_auth_success,
                        Toast.LENGTH_LONG).show();
                AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
            }
            // The share runs after onSuccess whether or not the parsed session was valid; cancel
            // and onFailure do not share.
            checkShareType(activity, shareText, imageUri);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            Toast.makeText(activity, R.string.weibo_auth_fail, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Builds the app key, redirect address and permission scope once. A null activity with nothing
     * cached returns null.
     */
    private AuthInfo getWeiboAuth(Activity activity) {
        if (mWeibo == null && activity != null) {
            mWeibo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                    "http://www.share-app.example/callback",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog," + "invitation_write");
        }
        return mWeibo;
    }

    /**
     * Makes sure the share handler exists before asking the SDK to dispatch the returned intent to
     * the given callback.
     */
    public void handleWeiboResponse(Activity activity, Intent intent, WbShareCallback wbShareCallback) {
        getWeiboApi(activity);
        mWeiboAPI.doResultIntent(intent, wbShareCallback);
    }

    public void shareWeibo(Activity activity, String shareText) {
        if (activity != null) {
            // registerApp runs on every call here, in addition to the registration getWeiboApi
            // does when it first creates the handler.
            getWeiboApi(activity).registerApp();
            checkShareType(activity, shareText, null);
        }
    }

    /**
     * With a null uri this posts text only, like the two-argument overload, but it does not call
     * registerApp again.
     */
    public void shareWeibo(Activity activity, String shareText, Uri uri) {
        if (activity != null) {
            getWeiboApi(activity);
            checkShareType(activity, shareText, uri);
        }
    }

    public void shareWeibo(Activity activity, Uri imageUri) {
        if (activity != null) {
            getWeiboApi(activity).registerApp();
            // A null image uri posts nothing.
            if (imageUri != null) {
                sharePicMsg(activity, imageUri);
            }
        }
    }

    /**
     * Same flow as AuthDialogListener, but it resumes an image-only share through sharePicMsg.
     */
    private class AuthDialogPicListener implements WbAuthListener {
        private Uri imageUri = null;
        private Activity activity;

        public AuthDialogPicListener(Activity activity, Uri imageUri) {
            this.imageUri = imageUri;
            this.activity = activity;
        }

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(oauth2AccessToken.getToken());
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                Toast.makeText(activity, R.string.weibo_auth_success,
                        Toast.LENGTH_LONG).show();
                AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
            }
            sharePicMsg(activity, imageUri);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            Toast.makeText(activity, R.string.weibo_auth_fail, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Lazily creates one SsoHandler bound to the first activity passed.
     */
    private SsoHandler getSsoHandler(Activity activity) {
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(activity);
        }
        return mSsoHandler;
    }

    /**
     * Bitmap variant that skips uri decoding and always attaches an image object, with the text
     * also used as that image's description.
     */
    public void shareWeibo(Activity activity, String shareText, Bitmap bitmap) {
        if (activity != null) {
            getWeiboApi(activity).registerApp();
            shareMultMsg(activity, shareText, bitmap);
        }
    }

    private void shareMultMsg(Activity activity, String shareText, Bitmap bitmap) {
        ImageObject imageObject = getImageObject(shareText, bitmap);
        TextObject textObject = getTextObject(shareText);
        sendMultiMessage(imageObject, textObject);
    }

    /**
     * Decodes the uri into a bitmap with PictureHelper, then builds the same two parts as the
     * bitmap variant.
     */
    private void shareMultMsg(Activity activity, String shareText, Uri uri) {

        Bitmap bitmap = PictureHelper.getBitmapFromUri(activity, uri);
        ImageObject imageObject = getImageObject(shareText, bitmap);
        TextObject textObject = getTextObject(shareText);
        sendMultiMessage(imageObject, textObject);

    }

    /**
     * Chooses the message shape from the uri. For example, text "hi" with a null uri goes to
     * shareSingleMsg and posts only a TextObject, while any non-null uri adds an image decoded
     * from it.
     */
    private void checkShareType(Activity activity, String shareText, Uri imageUri) {
        if (imageUri != null) {
            shareMultMsg(activity, shareText, imageUri);
        } else {
            shareSingleMsg(activity, shareText);
        }
    }

    private void shareSingleMsg(Activity activity, String shareText) {
        TextObject textObject = getTextObject(shareText);
        sendMultiMessage(null, textObject);
    }

    /**
     * Parts passed as null stay unset on the message, so callers get text-only, image-only or both
     * by leaving out the part they don't need.
     */
    private void sendMultiMessage(ImageObject imageObject, TextObject textObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (textObject != null) {
            weiboMessage.textObject = textObject;
        }
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }

        mWeiboAPI.shareMessage(weiboMessage, false);
    }

    /**
     * The image object gets no description, because a null text fails the isEmpty check in
     * getImageObject.
     */
    private void sharePicMsg(Activity activity, Uri imageUri) {
        Bitmap bitmap = PictureHelper.getBitmapFromUri(activity, imageUri);
        ImageObject imageObject = getImageObject(null, bitmap);
        sendMultiMessage(imageObject, null);
    }

    /**
     * Holds an already-decoded bitmap, so a resumed share goes straight to the bitmap version of
     * shareMultMsg.
     */
    private class AuthDialogWithImageListener implements WbAuthListener {
        private String shareText = null;
        private Bitmap bitmap;
        private Activity activity;

        public AuthDialogWithImageListener(Activity activity, String shareText,
                                           Bitmap bitmap) {
            this.shareText = shareText;
            this.bitmap = bitmap;
            this.activity = activity;
        }

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(oauth2AccessToken.getToken());
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                Toast.makeText(activity, R.string.weibo_auth_success,
                        Toast.LENGTH_LONG).show();
                AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
            }
            shareMultMsg(activity, shareText, bitmap);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            Toast.makeText(activity, R.string.weibo_auth_fail, Toast.LENGTH_LONG)
                    .show();
            // Clears the activity reference after the failure toast, so this listener holds no
            // activity after a failure.
            activity = null;
        }

    }

    private TextObject getTextObject(String shareText) {
        // 初始化文本数据
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        return textObject;
    }

    private ImageObject getImageObject(String shareText, Bitmap bitmap) {
        // 初始化图片数据
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        // Both null and "" leave the description unset, while text such as "hi" becomes the
        // description.
        if (!TextUtils.isEmpty(shareText)) {
            imageObject.description = shareText;
        }
        return imageObject;
    }

    /**
     * Passes the activity result to the SSO handler only if getSsoHandler has created one;
     * otherwise the result is dropped.
     */
    public void authorizeCallBack(Activity activity, int requestCode,
                                  int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
