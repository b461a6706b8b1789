/*
 * Connects the Qanda community library to the dictionary app by implementing QandaInterface. Most
 * methods hand the call straight to an app service: the user singleton, statistics, URL
 * interceptors, sharing, fonts or activities. The only state is a lazily built OkHttpClient whose
 * interceptors run in the order they are added: first BASIC logging, then NetworkInterceptor,
 * which sets the Cookie header and appends device query parameters, then UserAgentInterceptor,
 * which replaces the User-Agent. onShare turns a share result Intent into one Qanda log per
 * platform it carries.
 */
package com.youdao.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.activity.PersonalCenterActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.FontCache;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.YDKManager;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.QandaInterface;
import com.youdao.qanda.common.CommonRequestInfo;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.ysdk.YSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class QandaAdapter implements QandaInterface {

    /**
     * Built on the first getOkHttpClient call and then reused for every later request, so its
     * interceptors are set up only once.
     */
    private OkHttpClient mOkHttpClient = null;

    @Override
    public OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            //日志显示级别
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
            //新建log拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(level);

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //设置请求过滤
            builder.addInterceptor(loggingInterceptor);
            builder.addInterceptor(new NetworkInterceptor());
            builder.addInterceptor(new UserAgentInterceptor(YSDK.DEFAULT_USER_AGENT));
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    @Override
    public void login(Object object, LoginListener listener) {
        // Only an Activity can start the login screen; any other object makes this a no-op. The
        // listener is not called here. The result returns to that activity's onActivityResult with
        // request code 2.
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            final Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public boolean isLogin() {
        return User.getInstance().isLogin();
    }

    @Override
    public HandlerCallback getYdkHandler(Object extObj, YDKManager ydkManager) {
        return new DictYDKHandler(extObj, ydkManager);
    }

    @Override
    public com.youdao.qanda.entity.User getUser() {
        // Returns null when logged out. Otherwise it builds a new library User on every call,
        // copying nickname, id, introduction and avatar from the app profile.
        if (isLogin()) {
            final User user = User.getInstance();
            com.youdao.qanda.entity.User userPlugin = new com.youdao.qanda.entity.User();
            userPlugin.setNickname(user.getUserProfile().nickname);
            userPlugin.setUserid(user.getUserid());
            userPlugin.setIntro(user.getUserProfile().introduction);
            userPlugin.setAvatar(user.getUserProfile().avatarUrl);

            return userPlugin;
        } else {
            return null;
        }
    }

    @Override
    public CommonRequestInfo getCommonRequestInfo() {
        return null;
    }

    @Override
    public Context getApplicationContext() {
        return DictApplication.getInstance();
    }

    @Override
    public void sendLog(Map<String, ?> log) {
        Stats.doStatistics(log);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL is run through the FULL interceptor set, tagged with the source "from_infoline".
        // Any outcome other than UNHANDLED returns true, which tells the WebView the app has taken
        // over the URL and it should not load it.
        Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(view, url, "from_infoline");
        boolean result = type != Interceptor.Type.UNHANDLED;

        return result;
    }

    @Override
    public boolean openUrl(Context context, String url) {
        return UrlUtils.openUrl(context, url);
    }

    @Override
    public void share(Activity context, String from, String url, String title, String content, String shareBitmapUrl, String shareType) {
        ShareActivity.startActivityForResult(context, from, url, title, content, shareBitmapUrl, shareType);
    }

    @Override
    public void gotoPersonalCenter(Context context, com.youdao.qanda.entity.User user) {
        // A null user is ignored, so no personal center opens.
        if (user != null) {
            PersonalCenterActivity.startActivity(context, user.getUserid());
        }
    }

    @Override
    public Typeface getTypeface(String relativePath) {
        return FontCache.getInstance().get(relativePath);
    }

    @Override
    public void showTips(View parent, String text, int maxWidth, int maxHeight) {
        // Any Throwable from showing the tip is dropped, so a failed tip never reaches the caller.
        try {
            LongmanUtils.showLongmanTip(parent, text, maxWidth, maxHeight);
        } catch (Throwable e) {

        }
    }

    @Override
    public void showImage(Context context, String currentUrl, ArrayList<String> imageUrls) {
        // The context must really be an Activity, or this cast throws ClassCastException. The
        // current URL and the full list go in as extras for the pager.
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("currentUrl", currentUrl);
        intent.putStringArrayListExtra("urls", imageUrls);
        activity.startActivity(intent);

    }

    @Override
    public boolean isDebug() {
        return DictSetting.debugMode;
    }

    @Override
    public void onShare(Intent data, String url, String id, String from) {
        // A null Intent, a missing "share_type" collector or an empty one logs nothing.
        if (data != null) {
            Bundle extras = data.getExtras();
            ShareType.Collector shareTypeCollector = (ShareType.Collector) extras.getSerializable("share_type");
            if (shareTypeCollector == null || shareTypeCollector.empty())
                return;
            for (final ShareType type : shareTypeCollector.getShareTypes()) {
                String log;
                // Each listed platform maps to its own name, and any type not listed falls back to
                // OTHER's name. For example, WECHAT_MOMENTS is logged as
                // ShareType.WECHAT_MOMENTS.getName().
                switch (type) {
                    case QQ:
                        log = ShareType.QQ.getName();
                        break;
                    case WEIBO:
                        log = ShareType.WEIBO.getName();
                        break;
                    case WECHAT:
                        log = ShareType.WECHAT.getName();
                        break;
                    case WECHAT_MOMENTS:
                        log = ShareType.WECHAT_MOMENTS.getName();
                        break;
                    case YIXIN:
                        log = ShareType.YIXIN.getName();
                        break;
                    case YIXIN_QUAN:
                        log = ShareType.YIXIN_QUAN.getName();
                        break;
                    case QQZONE:
                        log = ShareType.QQZONE.getName();
                        break;
                    case OTHER:
                        log = ShareType.OTHER.getName();
                        break;
                    default:
                        log = ShareType.OTHER.getName();
                }
                // One log is sent per chosen platform, each with the same action and id.
                Qanda.getInstance().sendLog(
                        new MapBuilder().put("action", from).put("id", id).put("platform", log)
                                .build());
            }
        }
    }

    /**
     * Removing the header before adding it means the request carries exactly one User-Agent,
     * whatever the caller set.
     */
    public class UserAgentInterceptor implements okhttp3.Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {

            Request originalRequest = chain.request();
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Rewrites every outgoing request. It replaces the Cookie header with the current user's
     * cookie and appends the device and environment parameters to the URL.
     */
    public class NetworkInterceptor implements okhttp3.Interceptor {

        @Override
        public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {

            Request requestOrigin = chain.request();

            // 添加cookie
            Headers headersOrigin = requestOrigin.headers();
            String cookieString = User.getInstance().getCookieString();
            // set() replaces any Cookie the caller supplied. With no cookie string, the header is
            // still sent, with an empty value.
            Headers headers = headersOrigin.newBuilder().set("Cookie", cookieString != null ? cookieString : "").build();

            String url = requestOrigin.url().toString();
            StringBuilder result = appendParams(url);
            // headers() swaps in the whole rebuilt set, which holds the original headers plus the
            // new Cookie.
            Request request = requestOrigin.newBuilder().url(result.toString())
                    .headers(headers)
                    .build();
            Response response = chain.proceed(request);

            return response;
        }

        @NonNull
        private StringBuilder appendParams(String url) {
            StringBuilder result = new StringBuilder(url);
            //得判断url是否有参数
            if (url.contains("#")) {
                if (url.contains("?") && url.indexOf("?") < url.indexOf("#")) {
                    int question = url.indexOf("?");
                    String pre = url.substring(0, question);
                    String suf = url.substring(question + 1);
                    result = new StringBuilder(pre);
                    addCommonParams(result, "?");
                    result.append("&").append(suf);
                } else {
                    int jing = url.indexOf("#");
                    String pre = url.substring(0, jing);
                    String suf = url.substring(jing + 1);
                    result = new StringBuilder(pre);
                    addCommonParams(result, "?");
                    result.append("#").append(suf);
                }
            } else if (url.contains("?")) {
                addCommonParams(result, "&");
            } else {
                addCommonParams(result, "?");
            }
            return result;
        }

        /**
         * Appends the separator, then keyfrom, model, mid, imei, vendor, screen, ssid and network
         * in this fixed order, each value URL-encoded. abtest is added only when it is non-empty.
         */
        private void addCommonParams(StringBuilder result, String separator) {
            result.append(separator)
                    .append("keyfrom=").append(UrlUtils.encode(Env.agent().keyFrom()))
                    .append("&model=").append(UrlUtils.encode(Env.agent().model()))
                    .append("&mid=").append(UrlUtils.encode(Env.agent().mid()))
                    .append("&imei=").append(UrlUtils.encode(Env.agent().imei()))
                    .append("&vendor=").append(UrlUtils.encode(Env.agent().vendor()))
                    .append("&screen=").append(UrlUtils.encode(Env.agent().screen()))
                    .append("&ssid=").append(UrlUtils.encode(Env.agent().ssid()))
                    .append("&network=").append(UrlUtils.encode(Env.agent().network()));
            if (!TextUtils.isEmpty(Env.agent().abtest())) {
                result.append("&abtest=").append(UrlUtils.encode(Env.agent().abtest()));
            }
        }
    }
}
