/*
 * Process-wide singleton that runs the community features on top of the adapter wrapper. It maps
 * online forum URLs to local HTML under the resource path and opens the community and post
 * activities when the host adapter declines. It also supplies login cookies to WebViews, request
 * headers and a shared OkHttp client. Cookies are rebuilt from the adapter's UserInfo on each
 * call, so they follow the current login. DiscoveryData and the OkHttpClient are created lazily
 * with double-checked locking on volatile static fields. Voice events are passed to the
 * PlayerObserver singleton.
 */
package com.youdao.community.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.squareup.okhttp.OkHttpClient;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.community.activity.CommunityPostActivity;
import com.youdao.community.common.LoginConsts;
import com.youdao.community.common.PreferenceConsts;
import com.youdao.community.context.observer.PlayerObserver;
import com.youdao.dict.common.utils.PreferenceUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityContext extends CommunityAdapterWrapper {

    public static final int REQUEST_CODE_SHARE = 2;
    public static final String POST_ID = "post_id";

    public static class Params {
        public static final String URL = "url";
        public static final String GOBACK_URL = "goBackUrl";
    }

    public enum LocalUrl {
        MAIN("file://%s/wenda/activities.html"),
        CHANNEL("file://%s/wenda/channels.html"),
        MY_POSTS("file://%s/wenda/my_posts.html"),
        MY_REPLY("file://%s/wenda/my_replies.html"),
        REPLY_MSG("file://%s/wenda/reply_msg.html"),
        LIKE_MSG("file://%s/wenda/like_msg.html"),
        NOTIFICATION("file://%s/wenda/notification_msg.html"),
        HOMEPAGE("file://%s/wenda/ta_uc.html");

        private String urlTemplete;

        LocalUrl(String templete) {
            this.urlTemplete = templete;
        }

        /**
         * Returns the formatted URL, so a constant can be concatenated or logged as a ready
         * address.
         */
        @Override
        public String toString() {
            return get();
        }

        public String get() {
            return String.format(urlTemplete, getInstance().getResourcePath());
        }
    }

    public interface LifeCycleListener {
        void onResume();

        void onPause();
    }

    /**
     * Created when the class loads, so getInstance never returns null; attach must still be called
     * on it.
     */
    static CommunityContext mContext = new CommunityContext();
    private boolean mDebug;

    public static CommunityContext getInstance() {
        return mContext;
    }

    private CookieHandler mCookieHandler;
    private String mSource;
    /**
     * Lazily built DiscoveryData shared by the process, not an instance of this class.
     */
    private volatile static DiscoveryData sInstance;
    private volatile static OkHttpClient okHttpClient;
    private int mReplyViewResource;
    private LifeCycleListener mLifeCycleListener;

    public static String convertToLocalWebUrl(String url) {
        String ext = "";
        String local = url.substring(url.lastIndexOf("/"));
        if (local.contains("?")) {
            // Takes everything from the first "?" in the whole url, so any fragment after the
            // query stays in ext unchanged.
            ext = url.substring(url.indexOf("?"));
            local = local.substring(0, local.indexOf("?"));
        }
        if (local.contains("#")) {
            String[] arrays = local.split("#");

            if (arrays[0].toLowerCase().endsWith(".html")) {
                local = arrays[0] + "#";
            } else {
                local = arrays[0] + ".html#";
            }

            if (arrays.length > 1) {
                local += arrays[1];
            }
        } else if (!local.toLowerCase().endsWith(".html")) {
            local += ".html";
        }
        // The leading slash kept from local supplies the separator after "/wenda".
        String localUrl = "file://" + getInstance().getResourcePath() + "/wenda" + local + ext;

        return localUrl;
    }

    /**
     * Needs an attached adapter whose getCommonInfo is non-null. Only non-null values are put, so
     * absent keys are left out rather than sent empty; empty strings are kept. Each getter is
     * called twice.
     */
    public Map<String, String> getCommonInfoMap() {
        CommonInfo commonInfo = getCommonInfo();
        Map<String, String> map = new HashMap<String, String>();
        if (commonInfo.getAbtest() != null) {
            map.put("abtest", commonInfo.getAbtest());
        }

        if (commonInfo.getIMEI() != null) {
            map.put("imei", commonInfo.getIMEI());
        }

        if (commonInfo.getKeyfrom() != null) {
            map.put("keyfrom", commonInfo.getKeyfrom());
        }

        if (commonInfo.getMid() != null) {
            map.put("mid", commonInfo.getMid());
        }

        if (commonInfo.getVendor() != null) {
            map.put("vendor", commonInfo.getVendor());
        }

        if (commonInfo.getScreen() != null) {
            map.put("screen", commonInfo.getScreen());
        }

        if (commonInfo.getModel() != null) {
            map.put("model", commonInfo.getModel());
        }

        return map;

    }

    /**
     * Only the /bbs/ path counts, on either scheme; a null or empty url gives false.
     */
    public static boolean isOnlineCommunityUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://forum.service.example/bbs/") || url.startsWith("https://forum.service.example/bbs/"));
    }

    public static boolean isLocalCommunityUrl(String url) {
        // Uses the same prefix LocalUrl produces, so every LocalUrl counts as local.
        String localUrl = String.format("file://%s/wenda", getInstance().getResourcePath());
        return url != null && url.startsWith(localUrl);
    }

    public static boolean isCommunityUrl(String url) {
        return isLocalCommunityUrl(url) || isOnlineCommunityUrl(url);
    }

    public void synCookies(WebView webView, String url) {
        UserInfo info = getUserInfo();
        if (webView != null && !TextUtils.isEmpty(url) && info != null) {
            String domain = null;
            // The length checks require at least one character after the scheme before it is
            // stripped.
            if ((url.length() > 7 && url.startsWith("http://")) || (url.length() > 8 && url.startsWith("https://"))) {
                url = url.substring(url.indexOf("://") + 3);
                if (url.contains("/")) {
                    domain = url.substring(0, url.indexOf("/"));
                } else {
                    domain = url;
                }
            } else if (url.contains("/")) {
                domain = url.substring(0, url.indexOf("/"));
            } else {
                domain = url;
            }

            // createInstance must run before CookieSyncManager.getInstance, and sync then flushes
            // the cookies set below.
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            if (!TextUtils.isEmpty(info.getSessionCookie())) {
                // The Domain attribute makes the cookie apply across the whole shared suffix, not
                // only the host it is set on.
                cookieManager.setCookie(domain, LoginConsts.SESSION_COOKIE_KEY + "=" + info.getSessionCookie() + ";Domain=.service.example");
            }
            if (!TextUtils.isEmpty(info.getLoginCookie())) {
                cookieManager.setCookie(domain, LoginConsts.LOGIN_COOKIE_KEY + "=" + info.getLoginCookie() + ";Domain=.service.example");
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * With session "s" and login "l", this gives
     * "DICT_SESS=s;DICT_LOGIN=l;Domain=.service.example". It is empty when there is no user or
     * both cookies are empty, and getCookieHeader relies on that to omit the header.
     */
    public String getCookieString() {
        UserInfo info = getUserInfo();
        String cookieStr = "";
        if (info != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(info.getSessionCookie())) {
                builder.append(LoginConsts.SESSION_COOKIE_KEY);
                builder.append("=");
                builder.append(info.getSessionCookie());
                builder.append(";");
            }
            if (!TextUtils.isEmpty(info.getLoginCookie())) {
                builder.append(LoginConsts.LOGIN_COOKIE_KEY);
                builder.append("=");
                builder.append(info.getLoginCookie());
            }
            if (builder.length() > 0) {
                builder.append(";Domain=.service.example");
            }

            cookieStr = builder.toString();

        }

        return cookieStr;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * The adapter gets the first chance. On refusal an online URL is converted to its local page
     * only when a resource path exists, the caller is recorded as the source, and
     * CommunityActivity is opened. NEW_TASK is needed because Android requires it when starting an
     * activity from a non-Activity context.
     */
    @Override
    public boolean startCommunity(Context c, String fromFunction, String url, @Nullable String goBackUrl) {
        boolean res = super.startCommunity(c, fromFunction, url, goBackUrl);
        if (!res) {
            String target = url;
            if (isOnlineCommunityUrl(url) && !TextUtils.isEmpty(getResourcePath())) {
                target = convertToLocalWebUrl(target);
            }
            getInstance().setSource(fromFunction);
            Intent intent = new Intent(c, CommunityActivity.class);
            intent.putExtra(Params.URL, target);
            intent.putExtra(Params.GOBACK_URL, goBackUrl);
            if (!(c instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(intent);
            res = true;
        }
        return res;
    }

    /**
     * Always returns true. The requestCode result comes back only when context is an Activity,
     * because startActivityForResult is used only then.
     */
    @Override
    public boolean startPost(Context context, String fromFunction, @Nullable String url, String channel, int requestCode, @Nullable String title, @Nullable String content) {
        boolean res = super.startPost(context, fromFunction, url, channel, requestCode, title, content);
        if (!res) {
            getInstance().setSource(fromFunction);
            Intent i = new Intent(context, CommunityPostActivity.class);
            i.putExtra(CommunityPostActivity.Params.channel, channel);
            i.putExtra(CommunityPostActivity.Params.url, url);
            i.putExtra(CommunityPostActivity.Params.title, title);
            i.putExtra(CommunityPostActivity.Params.content, content);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(i, requestCode);
            } else {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        return true;

    }

    /**
     * Reads the saved message JSON once per process. An empty or malformed value throws
     * JSONException, which is swallowed, so DiscoveryData is built with null. Later preference
     * writes are not re-read by this method.
     */
    public DiscoveryData getDiscoveryData() {
        if (sInstance == null) {
            synchronized (DiscoveryData.class) {
                if (sInstance == null) {
                    JSONObject message = null;
                    try {
                        message = new JSONObject(PreferenceUtil.getString(PreferenceConsts.COMMUNITY_MESSAGE, ""));
                    } catch (JSONException e) {
                    }
                    sInstance = new DiscoveryData(message);
                }
            }
        }
        return sInstance;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Returns an empty map when there is no cookie string, so no empty Cookie header is sent.
     */
    public Map<String, String> getCookieHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        String cookieString = getCookieString();
        if (!TextUtils.isEmpty(cookieString)){
            headers.put("Cookie", cookieString);
        }

        return headers;
    }

    /**
     * Built once and shared. If setCookieHandler ran earlier, that handler is installed instead of
     * the default. Connect, read and write timeouts are 5 seconds each.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient();
                    if (mCookieHandler == null) {
                        mCookieHandler = new CookieHandler() {
                            @Override
                            public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
                                Map<String, List<String>> result;
                                CommunityContext instance = CommunityContext.getInstance();
                                // Cookies are added only for a logged-in user and a host inside
                                // the cookie domain, so other hosts never receive them.
                                if (instance.isLogin() && isCookieDomain(uri)){
                                    result = Collections.singletonMap("Cookie", Collections.singletonList(CommunityContext.getInstance().getCookieString()));
                                } else {
                                    result = Collections.emptyMap();
                                }

                                return Collections.unmodifiableMap(result);
                            }

                            @Override
                            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {

                            }
                        };
                    }
                    okHttpClient.setCookieHandler(mCookieHandler);
                    okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
                    okHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
                    okHttpClient.setWriteTimeout(5, TimeUnit.SECONDS);
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Matches "service.example" or a dotted subdomain such as "forum.service.example".
     * "otherservice.example" fails because the dot is required. A null uri or host gives false.
     * Locale.ROOT keeps lowercasing independent of the device language.
     */
    private static boolean isCookieDomain(URI uri) {
        String host = uri == null ? null : uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("service.example") || host.endsWith(".service.example");
    }

    /**
     * Also creates the shared client if needed, so the new handler takes effect on it right away.
     */
    public void setCookieHandler(CookieHandler cookieHandler) {
        mCookieHandler = cookieHandler;
        getOkHttpClient().setCookieHandler(mCookieHandler);
    }

    public void setReplyViewResource(@LayoutRes int id) {
        mReplyViewResource = id;
    }

    /**
     * The field is 0 until set, and any value of 0 or below falls back to the built-in reply
     * layout.
     */
    public int getReplyViewResource() {
        return mReplyViewResource <= 0 ? R.layout.view_community_reply : mReplyViewResource;
    }

    public void setLifeCycleListener(LifeCycleListener lifeCycleListener) {
        mLifeCycleListener = lifeCycleListener;
    }

    public LifeCycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    /**
     * Each notify method forwards the url and the time in the same units it received to the
     * matching PlayerObserver callback.
     */
    public void notifyVoiceComplete(String url, float currentTime, float duration){
        PlayerObserver.getInstance().onComplete(url, currentTime, duration);
    }

    public void notifyVoiceStop(String url, float currentTime, float duration){
        PlayerObserver.getInstance().onStop(url, currentTime, duration);
    }

    public void notifyVoiceProgress(String url, float currentTime, float duration){
        PlayerObserver.getInstance().onProgress(url, currentTime, duration);
    }

    public void notifyVoicePlay(String url, float currentTime, float duration){
        PlayerObserver.getInstance().onPlay(url, currentTime, duration);
    }

    /**
     * Pause is reported separately from stop, so observers can tell a resumable pause from an end.
     */
    public void notifyVoicePause(String url, float currentTime, float duration){
        PlayerObserver.getInstance().onPause(url, currentTime, duration);
    }
}
