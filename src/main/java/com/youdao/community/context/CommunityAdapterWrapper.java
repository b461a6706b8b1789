/*
 * Forwards each adapter call to a host-supplied CommunityAdapter set by attach. When none is
 * attached it answers null or false, or does nothing. attach must run first, because it also
 * initialises PreferenceUtil, creates the shared OkHttpDownloader and loads the package info
 * behind getVersionName. A few calls add behavior on top of the delegate: getResourcePath trims
 * one trailing separator, previewImage falls back to the built-in image pager, and the long
 * startVoice retries the short form.
 */
package com.youdao.community.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.ysdk.network.OkHttpDownloader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

class CommunityAdapterWrapper extends CommunityAdapter {
    /**
     * Null until attach; every delegating method checks it before the call.
     */
    private CommunityAdapter mAdapter;
    protected OkHttpDownloader mOkHttpDownloader;
    /**
     * Holds the application context rather than the caller's, so a passed Activity is not kept
     * alive by this long-lived object.
     */
    private Context mAppContext;

    /**
     * Calling attach again replaces the adapter and builds a new downloader, discarding the old
     * one.
     */
    public void attach(CommunityAdapter adapter, Context context) {
        mAdapter = adapter;
        mAppContext = context.getApplicationContext();
        PreferenceUtil.init(context);
        mOkHttpDownloader = new OkHttpDownloader(context);
        // On NameNotFoundException the error is only logged and mPackageInfo keeps its previous
        // value (null on a first call).
        try {
            mPackageInfo = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommunityContext", "getPackageInfo", e);

        }
    }

    public OkHttpDownloader getOKHttpDownloader() {
        return mOkHttpDownloader;
    }

    /**
     * False when there is no adapter, the adapter has no user info, or that user is not logged in;
     * getUserInfo is asked twice.
     */
    public boolean isLogin() {
        return mAdapter != null && mAdapter.getUserInfo() != null && mAdapter.getUserInfo().isLogin();
    }

    @Override
    public void login(Activity activity, int requestCode, String callback) {
        if (mAdapter != null) {
            mAdapter.login(activity, requestCode, callback);
        }
    }

    @Override
    public void share(Activity activity, int requestCode, ShareInfo shareInfo) {
        if (mAdapter != null) {
            mAdapter.share(activity, requestCode, shareInfo);
        }
    }

    @Override
    public void onShareResult(Intent data, CommunityYDKManager ydkManager, Message message, String platform, String callBack, String faxianPlatform) {
        if (mAdapter != null) {
            mAdapter.onShareResult(data, ydkManager, message, platform, callBack, faxianPlatform);
        }
    }

    @Override
    public String getResourcePath() {
        // Stays null when no adapter is attached; callers that format it into a URL then get the
        // text "null".
        String resourcePath = null;
        if (mAdapter != null) {
            resourcePath = mAdapter.getResourcePath();
            // Drops one trailing separator, so "/sdcard/res/" becomes "/sdcard/res"; callers
            // append "/wenda" themselves, and a doubled slash is avoided. "/a//" only becomes
            // "/a/".
            if (resourcePath != null && resourcePath.endsWith(File.separator)) {
                resourcePath = resourcePath.substring(0, resourcePath.length() - 1);
            }
        }

        return resourcePath;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url, String scheme) {
        if (mAdapter != null) {
            return mAdapter.shouldOverrideUrlLoading(webView, url, scheme);
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url, @Nullable String from) {
        if (mAdapter != null) {
            mAdapter.onPageFinished(view, url, from);
        }
    }

    @Override
    public void rlog(JSONObject rlog) {
        if (mAdapter != null) {
            mAdapter.rlog(rlog);
        }
    }

    @Override
    public String getExtraUA() {
        if (mAdapter != null) {
            return mAdapter.getExtraUA();
        }
        return null;
    }

    @Override
    public CommonInfo getCommonInfo() {
        if (mAdapter != null) {
            return mAdapter.getCommonInfo();
        }
        return null;
    }

    @Override
    public UserInfo getUserInfo() {
        if (mAdapter != null) {
            return mAdapter.getUserInfo();
        }
        return null;
    }

    @Override
    public boolean startCommunity(Context c, String fromFunction, String url, @Nullable String goBackUrl) {
        if (mAdapter != null) {
            return mAdapter.startCommunity(c, fromFunction, url, goBackUrl);
        }
        return false;
    }

    /**
     * Passes a null goBackUrl; the call dispatches virtually, so CommunityContext's override runs.
     */
    public boolean startCommunity(Context c, String fromFunction, String url) {
        return startCommunity(c, fromFunction, url, null);
    }

    /**
     * Passes null title and content through the overridable seven-argument form.
     */
    public boolean startPost(Context context, String fromFunction, @Nullable String url, String channel, int requestCode) {
        return startPost(context, fromFunction, url, channel, requestCode, null, null);
    }

    @Override
    public boolean startPost(Context context, String fromFunction, @Nullable String url, String channel, int requestCode, @Nullable String title, @Nullable String content) {
        if (mAdapter != null) {
            return mAdapter.startPost(context, fromFunction, url, channel, requestCode, title, content);
        }
        return false;
    }

    @Override
    public boolean previewImage(Activity activity, ImageInfo imageInfo) {
        boolean res = false;
        if (mAdapter != null) {
            res = mAdapter.previewImage(activity, imageInfo);
        }
        // Reached when there is no adapter or the adapter declined; imageInfo must be non-null
        // here because it is read directly.
        if (!res) {
            Intent intent = new Intent(activity, ImagePagerActivity.class);
            String currentUrl = imageInfo.getCurrent();
            ArrayList<String> urls = imageInfo.getUrls();
            intent.putExtra("currentUrl", currentUrl);
            intent.putStringArrayListExtra("urls", urls);
            activity.startActivity(intent);
            // Called right after startActivity so the fade replaces the default transition for
            // this launch.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // On this path the method always reports the preview as handled.
            res = true;
        }
        return res;
    }

    @Override
    public boolean startMessageCenter(Context context) {
        if (mAdapter != null) {
            return mAdapter.startMessageCenter(context);
        }
        return false;
    }

    @Override
    public boolean onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        // False tells the caller the result was not consumed.
        if (mAdapter != null) {
            return mAdapter.onActivityResult(activity, requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void configWebView(WebView webView) {
        if (mAdapter != null) {
            mAdapter.configWebView(webView);
        }
    }

    @Override
    public boolean startVoice(Context context, String url) {
        if (mAdapter != null) {
            return mAdapter.startVoice(context, url);
        }
        return false;
    }

    @Override
    public boolean startVoice(Context context, String url, float startSecond, String audioUrl, String coverUrl, JsonObject opts) {
        if (mAdapter != null) {
            // Tries the full form first. If the adapter declines, the plain url form is used, so
            // adapters that only implement that form still play, without start time, audio or
            // cover.
            boolean result = mAdapter.startVoice(context, url, startSecond, audioUrl, coverUrl, opts);
            if (result)
                return true;
            else
                return mAdapter.startVoice(context, url);
        }
        return false;
    }

    @Override
    public boolean stopVoice(Context context, String url) {
        if (mAdapter != null) {
            return mAdapter.stopVoice(context, url);
        }
        return false;
    }

    @Override
    public boolean pauseVoice(Context context, String url) {
        if (mAdapter != null) {
            return mAdapter.pauseVoice(context, url);
        }
        return false;
    }
}
