/*
 * Extension point the host app implements for the community screens. It mixes abstract members the
 * host must supply (login, share, user, resources, logging, user agent, common info) with hooks
 * whose defaults return false or do nothing. A false return means the call was not handled.
 * CommunityAdapterWrapper and CommunityContext then fall back to their own activities or to a
 * simpler call.
 */
package com.youdao.community.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;

import org.json.JSONObject;

public abstract class CommunityAdapter {

    /**
     * Positional format: the first argument goes before the slash and the second after it,
     * followed by a fixed jsbridge suffix.
     */
    public static final String DEFAULT_USER_AGENT_FORMAT = "%1$s/%2$s (jsbridge/1.1)";
    /**
     * Set by CommunityAdapterWrapper.attach; while it is null, getVersionName returns null.
     */
    protected PackageInfo mPackageInfo;

    /**
     * Returning false makes CommunityContext open its own CommunityActivity instead.
     */
    public boolean startCommunity(Context c, String fromFunction, String url, @Nullable String goBackUrl) {
        return false;
    }

    /**
     * Returning false makes the wrapper open ImagePagerActivity instead.
     */
    public boolean previewImage(Activity activity, ImageInfo imageInfo) {
        return false;
    }

    public String getVersionName() {
        if (mPackageInfo != null) {
            return mPackageInfo.versionName;
        }

        return null;
    }

    public abstract void login(Activity activity, int requestCode, String callback);

    public abstract void share(Activity activity, int requestCode, ShareInfo shareInfo);

    public abstract void onShareResult(Intent data, CommunityYDKManager ydkManager, Message message, String platform, String callBack, String faxianPlatform);

    public abstract UserInfo getUserInfo();

    public abstract boolean shouldOverrideUrlLoading(WebView webview, String url, String scheme);

    public abstract String getResourcePath();

    public void onPageFinished(WebView webview, String url, @Nullable String pageType) {

    }

    public abstract void rlog(JSONObject rlog);

    /**
     * Returning false makes CommunityContext open CommunityPostActivity instead.
     */
    public boolean startPost(Context context, String fromFunction, @Nullable String url, String channel, int requestCode, @Nullable String title, @Nullable String content) {
        return false;
    }

    public abstract String getExtraUA();

    public abstract CommonInfo getCommonInfo();

    public boolean startMessageCenter(Context context) {
        return false;
    }

    public boolean onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void configWebView(WebView webView) {

    }

    public boolean startVoice(Context context, String url) {
        return false;
    }

    public boolean stopVoice(Context context, String url) {
        return false;
    }

    /**
     * Returning false makes the wrapper retry with the two-argument startVoice, which has no start
     * time or cover.
     */
    public boolean startVoice(Context context, String url, float startSecond, String audioUrl, String coverUrl, JsonObject opts) {
        return false;
    }

    public boolean pauseVoice(Context context, String url) {
        return false;
    }

}
