/*
 * Routes links to the screen that should show them. Most public methods are independent matchers:
 * each tests a URL with a UrlUtils or CommunityContext predicate, starts one activity if it
 * matches, plays the slide-in transition when the context is an Activity, and returns true;
 * otherwise it starts nothing and returns false, so a caller can try them in turn. The open
 * overloads wrap an InfolineElement, a JSON object or a URI string with params and data in a
 * UriIntent and dispatch it by URI prefix to InfolineOpener, LoginChecker or QuestionOpener.
 * openApp is different: it launches another app by package name, then falls back to an extra URL
 * or to an app schema.
 */
package com.youdao.mdict.opener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.baike.activity.BaikeActivity;
import com.youdao.common.AlarmUtils;
import com.youdao.common.log.YLog;
import com.youdao.community.context.CommunityContext;
import com.youdao.deeplink.DeepLinkLiveYouDao;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictBrowserActivity;
import com.youdao.dict.activity.DictCreditActivity;
import com.youdao.dict.activity.PersonalCenterActivity;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.player.video.LiveActivity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.activities.InfoDetailActivity;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.dict.common.utils.PackageUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统一处理链接的跳转
 *
 */
public class UriOpener {
    /**
     * Default package for openApp when a URI with the news scheme carries no package_name query
     * parameter.
     */
    private static String NETEASE_NEWS_PACKAGE = "com.netease.newsreader.activity";
    /**
     * Compared with String.equals in isNewsApp, so the match is exact and case-sensitive.
     */
    private static String NETEASE_NEWS_SCHEME = "newsapp";

    /**
     * 天下新闻
     * @param url
     * @return 是否为天下新闻
     */
    public static boolean openSeeTheWorld(Context ct, String url) {
        boolean handled = false;

        // A null url returns false without calling the predicate. is_from_push is set to false to
        // mark this as in-app navigation rather than a push entry.
        if (url != null && UrlUtils.isSeeTheWorld(url)) {
            Intent it = new Intent(ct, InfoDetailActivity.class);
            it.putExtra("is_from_push", false);
            it.putExtra("url", url);
            ct.startActivity(it);

            startTransition(ct);

            handled = true;
        }

        return handled;
    }

    /**
     * 直播
     */
    public static boolean openLive(Context ct, String url) {
        boolean handled = false;

        if (url != null && UrlUtils.isLive(url)) {
            Uri uri = Uri.parse(url);
            // Each query parameter that is absent comes back null and is passed on as a null extra
            // or argument.
            String userId = uri.getQueryParameter("userId");
            String nickName = uri.getQueryParameter("nickName");
            String channel = uri.getQueryParameter("channel");
            String courseId = uri.getQueryParameter("courseId");
            String lessonId = uri.getQueryParameter("lesson");
            String subLessonId = uri.getQueryParameter("subLesson");
            String postId = uri.getQueryParameter("postId");
            String beginTime = uri.getQueryParameter("beginTime");
            String videoUrl = uri.getQueryParameter("videoUrl");
            String topicId = uri.getQueryParameter("roomid");

            // Only a link with courseId or videoUrl is handled; a link that passes isLive but has
            // neither returns false. With beginTime present nothing opens now: AlarmUtils.setAlarm
            // schedules an intent carrying the same values, and the live screen is opened directly
            // only when beginTime is empty.
            if (!TextUtils.isEmpty(courseId) || !TextUtils.isEmpty(videoUrl)){
                if (!TextUtils.isEmpty(beginTime)) {
                    final String ACTION_ALARM_LIVE = "com.youdao.dict.alarm.LIVE";
                    Intent intent = new Intent();
                    intent.setAction(ACTION_ALARM_LIVE);
                    // Several keys are renamed on the way: query lesson becomes extra lessonId,
                    // subLesson becomes subLessonId and roomid becomes topicId.
                    intent.putExtra("userId", userId);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("channel", channel);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("lessonId", lessonId);
                    intent.putExtra("subLessonId", subLessonId);
                    intent.putExtra("postId", postId);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("topicId", topicId);
                    AlarmUtils.setAlarm(ct, beginTime, intent);
                    Stats.doStatistics(new Stats.Builder().put("action", "set_alarm").build());
                } else {
                    // The argument order differs from the alarm extras: postId is passed last,
                    // after topicId.
                    LiveActivity.startToLiveActivity(ct, userId, nickName, channel, courseId, lessonId, subLessonId, videoUrl, topicId, postId);
                }

                handled = true;
            }
        }

        return handled;
    }

    /**
     * 社区
     */
    public static boolean openCommunity(Context ct, String fromTab, String url) {
        boolean handled = false;

        // A null or empty fromTab falls back to from_explore before the URL is checked, so callers
        // may pass null.
        if (TextUtils.isEmpty(fromTab)) {
            fromTab = "from_explore";
        }

        if (CommunityContext.isCommunityUrl(url)) {
            CommunityContext.getInstance().startCommunity(ct, fromTab, url);
            startTransition(ct);
            handled = true;
        }

        return handled;
    }

    /**
     * 社区个人中心
     */
    public static boolean openPersonalCenter(Context ct, String url) {
        boolean handled = false;

        // Only a community page whose last path segment is ta_uc.html (case-insensitive) and that
        // has a non-empty id parameter is handled. For example, .../TA_UC.html?id=42 opens
        // PersonalCenterActivity for user 42; the same page without an id returns false.
        if (CommunityContext.isCommunityUrl(url)) {
            Uri uri = Uri.parse(url);
            String filename = uri.getLastPathSegment();
            if (filename != null && filename.toLowerCase().equals("ta_uc.html")) {
                String userId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(userId)) {
                    PersonalCenterActivity.startActivity(ct, userId);
                    startTransition(ct);
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * 单词本分享链接
     */
    public static boolean openVocabulary(Context ct, String url, String source, boolean isBackToHomeVocab) {
        boolean handled = false;

        if (url != null && UrlUtils.isVocabShareLink(url)) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("yddict")
                    .authority(uri.getHost())
                    .encodedPath(uri.getPath())
                    .encodedQuery(uri.getQuery());
            openVocabUri(ct, builder.build(), source, isBackToHomeVocab);
            startTransition(ct);

            handled = true;
        }

        return handled;
    }

    /**
     * Same as the four-argument form, with isBackToHomeVocab set to false.
     */
    public static boolean openVocabulary(Context ct, String url, String source) {
        return openVocabulary(ct, url, source, false);
    }

    /**
     * This is an implicit intent, so the system picks the handler. Nothing catches the
     * ActivityNotFoundException that startActivity throws when no activity matches.
     */
    public static void openUri(Context ct, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        ct.startActivity(intent);
    }

    public static void openVocabUri(Context ct, Uri uri, String source, boolean isBackToHomeVocab) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // SOURCE is added only when it is non-empty, while isBackToHomeVocab is always added.
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("SOURCE", source);
        }
        intent.putExtra("isBackToHomeVocab", isBackToHomeVocab);
        intent.setData(uri);
        ct.startActivity(intent);
    }


    /**
     * 打开百科
     */
    public static boolean openBaiKe(Context context, String url) {
        boolean tag = false;
        if (UrlUtils.isBaikeUrl(url)) {
            // The search key is extracted from the URL and passed to WebFactory.startBaike, tagged
            // with the infoline-detail origin.
            String key = UrlUtils.extractBaikeSearchKey(url);
            WebFactory.startBaike(context, null, true, key, BaikeActivity.BaikeFrom.Dict_infoline_detail);

            startTransition(context);
            tag = true;
        }
        return tag;
    }

    /**
     * 积分任务
     */
    public static boolean openCredit(Context context, String url) {
        boolean tag = false;
        if (UrlUtils.isCreditUrl(url)) {
            // The whole URL, not a part of it, is passed to DictCreditActivity.
            DictCreditActivity.goToCreditActivity(context, url);

            startTransition(context);
            tag = true;
        }

        return tag;
    }

    /**
     * 打开app
     * 抽取 package_name 和 extra_url，先尝试第一个如果没安装，再使用第二个
     */

    public static boolean openApp(Context context, String infoline) {

        boolean hasOpen = false;

        // A null or empty infoline returns false.
        if (!TextUtils.isEmpty(infoline)) {

            // The converted string is used both for parsing and as the data of the launch intent
            // below.
            infoline = UrlUtils.convertToLocalColumnUrl(infoline);
            Uri uri = Uri.parse(infoline);

            // 如果是 http ，就直接返回
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                // Web links are never launched as apps here.
                return false;
            }

            String packageName = "";
            String extraUrl = "";
            // Query parameters are read only from hierarchical URIs; for an opaque one such as
            // mailto:x both stay empty. A missing key gives null, which is why the checks below
            // use TextUtils.isEmpty.
            if (uri.isHierarchical()) {
                packageName = uri.getQueryParameter("package_name");
                extraUrl = uri.getQueryParameter("extra_url");
            }

            if (isNewsApp(uri)) {
                packageName = TextUtils.isEmpty(packageName) ? NETEASE_NEWS_PACKAGE : packageName;
                extraUrl = TextUtils.isEmpty(extraUrl) ? "" : "";
            }

            // 先使用 package_name 试着打开一遍
            if (!TextUtils.isEmpty(packageName) && PackageUtil.isInstalled(context, packageName)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(infoline));
                if (!TextUtils.isEmpty(packageName)) {
                    i.setPackage(packageName);
                }
                // Any exception from startActivity is logged and control falls through to the
                // extra_url path instead of returning.
                try {
                    context.startActivity(i);
                    // A null extra URL in the statistic marks a direct launch by package.
                    Stats.doOpenAppStatistics(packageName, null);
                    return true;
                } catch (Exception e) {
                    YLog.e(UriOpener.class.getSimpleName(), "openApp", e);
                }

            }

            // package_name 打开没有用，再用 extra_url 打开
            if (!TextUtils.isEmpty(extraUrl)) {
                // When extra_url is set, its outcome is returned as the result, and
                // openAppSchemaUrl is never tried.
                hasOpen = UrlUtils.openUrl(context, extraUrl, null);
                if (hasOpen) {
                    Stats.doOpenAppStatistics(packageName, extraUrl);
                }
                return hasOpen;
            } else if (UrlUtils.openAppSchemaUrl(context, infoline)) {
                hasOpen = true;
            }

        }
        return hasOpen;
    }

    private static boolean isNewsApp(Uri uri) {
        // getScheme returns null for a relative URI, and equals(null) is false.
        String scheme = uri.getScheme();
        return NETEASE_NEWS_SCHEME.equals(scheme);
    }

    /**
     * 打开内置webview
     */
    public static boolean openInternalWebView(Context context, String url) {
        // Always plays the slide transition.
        return openInternalWebView(context, url, true);
    }

    public static boolean openInternalWebView(Context context, String url, boolean hasAnimation) {
        // Only URLs that pass the domain check open DictBrowserActivity, under the extra url_key;
        // any other URL returns false and starts nothing. Passing false for hasAnimation skips the
        // slide.
        boolean res = UrlUtils.isYoudaoDomain(url);
        if (res) {
            Intent intent = new Intent(context, DictBrowserActivity.class);
            intent.putExtra("url_key", url);
            context.startActivity(intent);
            if (hasAnimation) startTransition(context);
        }

        return res;
    }

    /**
     * 打开外置webview
     */
    public static boolean openExternalWebView(Context context, String url) {
        // There is no check: any url, null included, starts YDWebActivity and returns true, so in
        // a chain of matchers it belongs only at the end.
        Intent intent = new Intent(context, YDWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);

        startTransition(context);
        return true;
    }

    /**
     * ydktest
     */
    public static boolean openYdkTest(Context context, String url) {
        boolean handled = false;
        // Matched by exact string equality against one fixed file URL; any other path, or the same
        // file written differently, returns false.
        if ("file:///storage/emulated/0/ResourceManager/resources/sw/test.ydk.html".equals(url)) {
            Intent intent = new Intent(context, InfoDetailActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);

            startTransition(context);
            handled = true;
        }
        return handled;
    }

    /**
     * 从百科进入天下新闻详情
     * @param url
     * @return 是否为天下新闻
     */
    public static boolean openInfolineUrlByBaike(Context ct, String url) {
        boolean handled = false;

        if (url != null && UrlUtils.isSeeTheWorld(url)) {
            Intent it = new Intent(ct, InfoDetailActivity.class);
            it.putExtra("is_from_push", false);
            it.putExtra("url", url);
            // Identical to openSeeTheWorld except for the extra from=BaikeActivity.
            it.putExtra("from", "BaikeActivity");
            ct.startActivity(it);

            startTransition(ct);

            handled = true;
        }

        return handled;
    }

    /**
     * 雪堂直播
     */
    public static boolean openXuetangLive(Context context, String url){
        boolean handled = false;
        // url is dereferenced, so it must be non-null. Surrounding spaces are ignored for the
        // prefix test, but the untrimmed string is what gets parsed; the result comes from
        // DeepLinkLiveYouDao.
        if (url.trim().startsWith("yddict://live.youdao.com/livewap/liveMobile.html")){
            Uri uri = Uri.parse(url);
            handled = DeepLinkLiveYouDao.openXuetangLive(context,uri);
        }
        return handled;
    }

    private static void startTransition(Context context) {
        // Animations apply only to an Activity; an application or service context opens the screen
        // without one. overridePendingTransition takes effect only when called right after
        // startActivity, which is why every caller runs it after starting.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    public static boolean open(Context ct, InfolineElement data) {
        UriIntent intent = new UriIntent("yddict://infoline");
        intent.setData(data);
        return open(ct, intent);
    }

    public static boolean open(Context ct, JSONObject data) {
        // A null object returns false. Otherwise Gson maps the JSON fields by name onto
        // InfolineElement, using the object's string form.
        if(data == null) {
            return false;
        }

        Gson gson = new Gson();
        InfolineElement element = gson.fromJson(data.toString(), InfolineElement.class);
        return open(ct, element);
    }

    public static boolean open(Context context, UriIntent ui) {
        // A null intent or a null context returns false before the URI is read.
        if (ui == null || context == null) return false;

        boolean handled = false;

        // The infoline, login and question URIs are routed. Null arguments, an empty URI or any
        // other URI return false.
        if (!TextUtils.isEmpty(ui.getUri())) {
            // The checks run in order, so if prefixes overlap the first match wins.
            if (ui.checkUri("yddict://infoline")) {
                handled = InfolineOpener.open(context, ui);
            } else if (ui.checkUri("yddict://login")) {
                handled = LoginChecker.open(context, ui);
            } else if (ui.checkUri(ConstantUri.QUESTION_PREFIX)) {
                handled = QuestionOpener.open(context, ui);
            }
        }

        return handled;
    }

    public static boolean open(Context context, String uri, Map<String, String> parameter,
                               Object data, Object other) {
        // Builds the UriIntent from the four parts; the shorter overloads pass null for params,
        // data and other.
        UriIntent ui = new UriIntent();
        ui.setUri(uri);
        ui.setParams(parameter);
        ui.setData(data);
        ui.setOther(other);

        return open(context, ui);
    }

    public static boolean open(Context ct, String uri, Map<String, String> args) {
        // Chain: open(ct, uri) calls this with null args, which calls the five-argument form with
        // null data and other.
        return open(ct, uri, args, null, null);
    }

    public static boolean open(Context ct, String uri) {
        return open(ct, uri, null);
    }
}
