/*
 * Singleton that shares links, images and text to QQ and Qzone, WX, YX, Weibo, e-mail and the
 * system send intent. Each share method builds that target's SDK request, Bundle or Intent and
 * hands it off; several first check that the target app is installed and show a toast instead when
 * it is not. SDK clients are created lazily from the activity's application context and kept for
 * the process lifetime. The host activity must forward onActivityResult, onNewIntent and onCreate
 * so that QQ and Weibo results reach their listeners. QQ outcomes are relayed to whichever
 * CommonShareHandler is set when the result arrives.
 */
package com.youdao.mdict.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.common.Utils;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.widget.DictToast;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.File;
import java.util.ArrayList;

public class HoloShareHelper {
    /**
     * Created eagerly at class load, so every caller shares one set of SDK clients and listeners
     * for the whole process.
     */
    private static HoloShareHelper sInstance = new HoloShareHelper();
    /**
     * QQ result listener; stays null until getQQHandler builds the default or setQQHandler
     * replaces it.
     */
    IUiListener mQQHandler = null;
    IWXAPI mWXApi = null;
    WeiboShareHelper mWeiboHelper = null;
    private Tencent mQQApi;
    private IYXAPI mYXApi = null;
    /**
     * Receives QQ results from the default listener; while null, those results are dropped.
     */
    private CommonShareHandler mCommonShareHandler = null;
    private HoloShareHelper() {

    }

    public static HoloShareHelper getInstance() {
        return sInstance;
    }

    /**
     * Creates the QQ client once, from the application context, so it outlives the activity that
     * first asked for it.
     */
    private Tencent getQQApi(Activity activity) {
        if (mQQApi == null) {
            mQQApi = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        }
        return mQQApi;
    }

    /**
     * Shares a link card to QQ, leaving empty or null fields out of the Bundle instead of sending
     * them blank. image_url goes under imageLocalUrl when isLocalImage is true and under imageUrl
     * otherwise, so the caller must say which kind of path it passes.
     */
    public void shareToQQ(Activity activity, String url, boolean isLocalImage,
                          String image_url, String title, String summary) {
        if (!PackageUtil.isInstalled(activity, "com.tencent.mobileqq")) {
            DictToast.show(activity, R.string.check_qq_installed);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("appName", activity.getString(R.string.youdao_dict));
            if (!TextUtils.isEmpty(url)) {
                bundle.putString("targetUrl", url);
            }
            if (!TextUtils.isEmpty(image_url)) {
                if (isLocalImage) {
                    bundle.putString("imageLocalUrl", image_url);
                } else {
                    bundle.putString("imageUrl", image_url);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            if (!TextUtils.isEmpty(summary)) {
                bundle.putString("summary", summary);
            }
            getQQApi(activity).shareToQQ(activity, bundle, getQQHandler());
        }
    }

    /**
     * Sends a local image to QQ without the installed check that shareToQQ makes.
     */
    public void sharePicToQQ(Activity activity, String localImageUrl) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", localImageUrl);
        params.putString("appName", activity.getString(R.string.youdao_dict));
        // 5: image share type
        params.putInt("req_type", 5);
        getQQApi(activity).shareToQQ(activity, params, getQQHandler());
    }

    public void sharePicToQZone(Activity activity, String localImageUrl) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", localImageUrl);
        params.putString("appName", activity.getString(R.string.youdao_dict));
        params.putInt("req_type", 5);
        // Same request as sharePicToQQ, plus cflag set to 1 and sent through the same shareToQQ
        // call.
        params.putInt("cflag", 1);
        getQQApi(activity).shareToQQ(activity, params, getQQHandler());
    }

    /**
     * A listener set here is used for all later QQ calls, and the CommonShareHandler is then no
     * longer told of QQ results.
     */
    public void setQQHandler(IUiListener mQQHandler) {
        this.mQQHandler = mQQHandler;
    }

    /**
     * Built once and then reused. Each callback reads the common handler when it fires, not when
     * the share starts, so a handler set or cleared in between is the one that gets the result.
     */
    private IUiListener getQQHandler() {
        if (mQQHandler == null) {
            mQQHandler = new IUiListener() {
                @Override
                public void onError(UiError error) {
                    CommonShareHandler commonHandler = getCommonShareHandler();
                    if (commonHandler != null) {
                        // Wraps the UiError text so that implementers of CommonShareHandler never
                        // see a QQ SDK type.
                        commonHandler.onError(new ShareError(error.errorMessage));
                    }
                }

                @Override
                public void onComplete(Object response) {
                    CommonShareHandler commonHandler = getCommonShareHandler();
                    if (commonHandler != null) {
                        commonHandler.onComplete();
                    }
                }

                @Override
                public void onCancel() {
                    CommonShareHandler commonHandler = getCommonShareHandler();
                    if (commonHandler != null) {
                        commonHandler.onCancel();
                    }
                }
            };
        }
        return mQQHandler;
    }

    /**
     * Shares a link card to Qzone. Unlike shareToQQ, the images go in as a list, and that list
     * always holds exactly one entry.
     */
    public void shareToQZone(Activity activity, String url, boolean isLocalImage,
                             String image_url, String title, String summary) {
        if (!PackageUtil.isInstalled(activity, "com.tencent.mobileqq")) {
            DictToast.show(activity, R.string.check_qq_installed);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("appName", activity.getString(R.string.youdao_dict));
            if (!TextUtils.isEmpty(url)) {
                bundle.putString("targetUrl", url);
            }
            // Example: with image_url empty, the key is imageUrl and the list is [DICT_LOGO_URL];
            // with a local path and isLocalImage true, the key is imageLocalUrl and the list is
            // [that path].
            ArrayList<String> imageUrls = new ArrayList<String>();
            String imageUrlKey = "imageUrl";
            if (!TextUtils.isEmpty(image_url)) {
                imageUrls.add(image_url);
                if (isLocalImage) {
                    imageUrlKey = "imageLocalUrl";
                }
            } else {
                // When no image is given, imageUrlKey stays imageUrl whatever isLocalImage says,
                // so the logo URL is always sent under the remote key.
                imageUrls.add(DictSetting.DICT_LOGO_URL);
            }
            bundle.putStringArrayList(imageUrlKey, imageUrls);
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            if (!TextUtils.isEmpty(summary)) {
                bundle.putString("summary", summary);
            }
            getQQApi(activity).shareToQzone(activity, bundle, getQQHandler());
        }
    }

    /**
     * Creates the WX client and registers it on the first call only; later calls return the same
     * registered client.
     */
    private IWXAPI getWXApi(Activity activity) {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
                    "YOUR_WX_APP_ID", false);
            mWXApi.registerApp("YOUR_WX_APP_ID");
        }
        return mWXApi;
    }

    /**
     * Shares an image file to the WX chat scene, or to the timeline scene when isShareToCircle is
     * true. The thumbnail is the file itself when the path is non-empty and the file exists, and
     * the app logo otherwise.
     */
    public void shareToWX(Activity activity, String imageRes, boolean isShareToCircle) {
        IWXAPI api = getWXApi(activity);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = imageRes;
            WXMediaMessage message = new WXMediaMessage(imageObject);
            boolean useLogo = !isImgPathValid(imageRes);
            Bitmap thumb;
            if (useLogo) {
                thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo);
            } else {
                thumb = BitmapFactory.decodeFile(imageRes);
            }
            // Whichever source is used, the thumbnail is scaled to 120 by 120 before being encoded
            // into thumbData.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
            message.thumbData = Utils.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction string,
            // unless two requests are sent in the same millisecond.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = isShareToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            req.message = message;
            api.sendReq(req);
        }
    }

    /**
     * Shares a web page card to WX. A null bitmap falls back to the app logo. Unlike the image
     * overload, the thumbnail is encoded at its own size and not scaled to 120 by 120.
     */
    public void shareToWX(Activity activity, boolean isShareToCircle, String webPageUrl, String title,
                          String description, Bitmap bitmap) {
        IWXAPI api = getWXApi(activity);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webPageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            if (!TextUtils.isEmpty(title)) {
                msg.title = title;
            }
            if (!TextUtils.isEmpty(description)) {
                msg.description = description;
            }
            msg.thumbData = Utils.bmpToByteArray(bitmap == null ?
                            BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo) : bitmap,
                    true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isShareToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * Mirrors the WX image overload for YX: same logo fallback, same 120 by 120 thumbnail, and the
     * scene set as an int. Installation is tested through the client, so getYXAPI creates and
     * registers the client even when the app is missing.
     */
    public void shareToYX(Activity activity, String imageRes, boolean isShareToCircle) {
        IYXAPI api = getYXAPI(activity);
        if (!api.isYXAppInstalled()) {
            Toast.makeText(activity, R.string.yx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            YXImageMessageData imageObject = new YXImageMessageData();
            imageObject.imagePath = imageRes;
            YXMessage message = new YXMessage(imageObject);
            boolean useLogo = !isImgPathValid(imageRes);
            Bitmap thumb;
            if (useLogo) {
                thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo);
            } else {
                thumb = BitmapFactory.decodeFile(imageRes);
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
            message.thumbData = Utils.bmpToByteArray(thumbBmp, true);
            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            // 1: timeline, 0: session
            req.scene = isShareToCircle ? 1 : 0;
            req.message = message;
            api.sendRequest(req);
        }
    }

    /**
     * The client is built and registered only on first use and kept afterwards.
     */
    private IYXAPI getYXAPI(Activity activity) {
        if (mYXApi == null) {
            mYXApi = YXAPIFactory.createYXAPI(activity.getApplicationContext(), "YOUR_YX_APP_ID");
            mYXApi.registerApp();
        }
        return mYXApi;
    }

    /**
     * Web page share to YX. It checks the package by name before touching the client, so no client
     * is created when the app is missing. A null bitmap becomes the logo thumbnail, sent unscaled.
     * Argument order differs from the WX web page overload: here webPageUrl comes after title and
     * description.
     */
    public void shareToFriendByYX(Activity activity, boolean isShareToCircle, String title,
                                  String description, String webPageUrl, Bitmap bitmap) {
        if (!PackageUtil.isInstalled(activity, "im.yixin")) {
            DictToast.show(activity, R.string.check_yixin_installed);
        } else {
            IYXAPI api = getYXAPI(activity);
            YXWebPageMessageData webpage = new YXWebPageMessageData();
            webpage.webPageUrl = webPageUrl;
            YXMessage msg = new YXMessage(webpage);
            if (!TextUtils.isEmpty(title)) {
                msg.title = title;
            }
            if (!TextUtils.isEmpty(description)) {
                msg.description = description;
            }
            msg.thumbData = Utils.bmpToByteArray(bitmap == null ?
                            BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo) : bitmap,
                    true);

            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isShareToCircle ? 1 : 0;
            api.sendRequest(req);
        }
    }

    /**
     * Lazily creates one Weibo helper, shared by every Weibo share and every response route below.
     */
    private WeiboShareHelper getWeiboShareHelper() {
        if (mWeiboHelper == null) {
            mWeiboHelper = new WeiboShareHelper();
        }
        return mWeiboHelper;
    }

    /**
     * Joins the parts with newlines. Example: title T, description D and url U give T, D and U on
     * three lines; an empty description gives just T and U. A null bitmap is replaced by the logo,
     * so the helper always receives an image.
     */
    public void shareToWeibo(Activity activity, String title,
                             String description, String url, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo);
        }
        if (!TextUtils.isEmpty(description)) {
            getWeiboShareHelper().shareWeibo(activity, title + "\n"
                    + description + "\n" + url, bitmap);
        } else {
            getWeiboShareHelper().shareWeibo(activity, title + "\n" + url, bitmap);
        }
    }

    public void shareWeibo(Activity activity, String text, Uri imageUri) {
        getWeiboShareHelper().shareWeibo(activity, text, imageUri);
    }

    /**
     * Starts a plain-text ACTION_SEND directly, with no chooser, so the system decides how to pick
     * the receiving app.
     */
    public void shareBySystem(Activity activity, String title, String description, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        setShareContent(title, description, url, intent, null);
        activity.startActivity(intent);
    }

    /**
     * The message/rfc822 type limits the chooser to apps that accept mail. A non-null imageUri is
     * attached as EXTRA_STREAM.
     */
    public void shareToEmail(Activity activity, String title, String description, String url, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        setShareContent(title, description, url, intent, imageUri);
        activity.startActivity(Intent.createChooser(intent, "请选择邮件客户端"));
    }

    /**
     * title becomes EXTRA_SUBJECT, and the body is description and url joined by a newline.
     * Examples: D with url U gives D and U on two lines; D with a null url gives D; an empty
     * description with url U gives just U; both empty leaves EXTRA_TEXT unset.
     */
    private void setShareContent(String title, String description, String url, Intent intent, Uri imageUri) {
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!TextUtils.isEmpty(description)) {
            // Only null is tested here, so an empty url still adds the newline: description D with
            // url "" gives D followed by a newline.
            if (url == null) {
                intent.putExtra(Intent.EXTRA_TEXT, description);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + url);
            }
        } else if (!TextUtils.isEmpty(url)) {
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }

        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
    }

    /**
     * Image-only send; the type is fixed to image/jpeg whatever the Uri points to.
     */
    public void shareBySystem(Activity activity, Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        activity.startActivity(shareIntent);
    }

    /**
     * The host activity must forward its onActivityResult here so that Weibo authorization and QQ
     * share results reach their listeners. Both receive every result, whatever the request code.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getWeiboShareHelper().authorizeCallBack(activity, requestCode, resultCode, data);
        getQQApi(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a Weibo response delivered as a new intent and reports success or failure through
     * the default toast callback.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        WbShareCallback weibooCallBack = new MWeibooCallBack(activity);
        getWeiboShareHelper().handleWeiboResponse(activity, intent, weibooCallBack);
    }

    /**
     * Same as the overload above, but the caller's own callback replaces the toasts.
     */
    public void onNewIntent(Activity activity, Intent intent, WbShareCallback callback) {
        getWeiboShareHelper().handleWeiboResponse(activity, intent, callback);
    }

    /**
     * Only when the activity is recreated, meaning savedInstanceState is non-null, is the
     * launching intent handled again as a Weibo response; on a first start nothing happens.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            getWeiboShareHelper().handleWeiboResponse(activity, activity.getIntent(), new MWeibooCallBack(activity));
        }
    }

    public void setCommonShareHandler(CommonShareHandler mHandler) {
        this.mCommonShareHandler = mHandler;
    }

    public CommonShareHandler getCommonShareHandler() {
        return mCommonShareHandler;
    }

    /**
     * True only for a non-empty path to a file that exists; null or empty paths give false without
     * touching the file system.
     */
    private boolean isImgPathValid(String imgPath) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(imgPath)) {
            File file = new File(imgPath);
            isValid = file.exists();
        }
        return isValid;
    }

    /**
     * Carries only the SDK's error message text.
     */
    public static class ShareError {

        public String errorMsg;

        public ShareError(String msg) {
            this.errorMsg = msg;
        }
    }

    /**
     * SDK-neutral result callbacks; in this class only QQ results are routed to them.
     */
    public interface CommonShareHandler {
        void onCancel();

        void onComplete();

        void onError(ShareError error);
    }

    /**
     * Default Weibo callback: cancel does nothing, while success and failure each show a short
     * toast on the stored activity.
     */
    private class MWeibooCallBack implements WbShareCallback {

        private Activity activity;

        public MWeibooCallBack(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onWbShareCancel() {
        }

        @Override
        public void onWbShareSuccess() {
            Toast.makeText(activity, R.string.share_weibo_succeed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWbShareFail() {
            Toast.makeText(activity, R.string.share_weibo_failed, Toast.LENGTH_SHORT).show();

        }
    }
}
