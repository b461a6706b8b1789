/*
 * Builds a WebFactory.Options for each web-backed screen and starts the matching activity through
 * WebAppAgent; for the baike fragment the options go into its arguments instead. Each entry point
 * picks a route URL, either a page under ResourceManager's resource directory or a remote address,
 * and sets the flags the receiving screen reads. Screen-specific data such as the baike Bundle,
 * the raw text or the InfolineElement travels as separate Intent extras next to the options. The
 * default user agent suffix is computed once, when the class loads, from the installed application
 * version.
 */
package com.youdao.mdict.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.youdao.baike.activity.BaikeActivity;
import com.youdao.baike.fragment.BaikeFragment;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.activity.ProTranslateActivity;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.mdict.infoline.activity.FunnyPictureCommentActivity;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;

import java.io.Serializable;

public class WebFactory {


    /**
     * WebView 必要参数
     */
    public static class Options implements Serializable {

        private static final long serialVersionUID = 2170830250451771457L;

        public String url;// 路由URL

        public boolean resetCookies = true;

        public String goBackUrl;// 刷新浏览器的URL

        public boolean hasActionbar = true;// 是否有ActionBar

        public boolean shouldOverrideGoBack = false;// 是不是打开之前页面刷新

        public boolean hasBottomAD = false;// 是否展示广告

        public boolean hasInjectTransJS = false;// 是否注入翻译JS

        /**
         * Takes DEFAULT_USER_AGENT when the object is built; launchers here never change it.
         */
        public String ua = DEFAULT_USER_AGENT;// user agent

        public Options(String url) {
            this.url = url;
        }
    }

    /**
     * Begins with a space; %1$s is replaced by the application version.
     */
    private static final String DEFAULT_USER_AGENT_FORMAT = " youdaodict/%1$s (jsbridge/1.1)";

    /**
     * Evaluated once during class initialisation, so DictApplication.getInstance() must already
     * return the application when WebFactory is first touched.
     */
    public static final String DEFAULT_USER_AGENT = String.format(DEFAULT_USER_AGENT_FORMAT,
            PackageUtil.getApplicationVersion(DictApplication.getInstance()));

    public static void startBaike(Context context, String url, boolean hasInjectTransJS, Bundle baike) {
        // The route is always the bundled baike page; the caller's url is only kept as goBackUrl,
        // and a non-null baike Bundle rides along as the "baike" extra.
        String routeUrl = String.format("file://%s/baike/index.html", ResourceManager.getInstance().getResourceDir());
        Options options = new Options(routeUrl);
        options.goBackUrl = url;
        options.hasActionbar = true;
        options.shouldOverrideGoBack = true;
        options.hasInjectTransJS = hasInjectTransJS;
        Intent intent = WebAppAgent.getIntentWithOptions(context, options, BaikeActivity.class);
        if (baike != null) {
            intent.putExtra("baike", baike);
        }
        context.startActivity(intent);
    }

    /**
     * 将 key 与来源放入 "baike" Bundle 后打开百科
     * @param from 来源
     */
    public static void startBaike(Context context, String url, boolean hasInjectTransJS, String key,
            BaikeActivity.BaikeFrom from) {
        Bundle baike = new Bundle();
        baike.putString("KEY", key);
        // FROM is stored as the enum ordinal, so reordering BaikeFrom constants changes what a
        // receiver decodes.
        baike.putInt("FROM", from.ordinal());
        startBaike(context, url, hasInjectTransJS, baike);
    }

    public static BaikeFragment getBaikeFragment() {
        // No route URL: the fragment gets only the go-back override flag.
        Options options = new Options(null);
        options.shouldOverrideGoBack = true;
        BaikeFragment fragment = new BaikeFragment();
        WebAppAgent.setOptionToFragment(fragment, options);
        return fragment;
    }

    public static void startProTranslate(Context context, String entrance, String translateType, String text) {
        String proTranslateUrl = DictSetting.PRO_TRANSLATE;
        // Debug mode switches every request to the test endpoint.
        if (DictSetting.debugMode) {
            proTranslateUrl = DictSetting.PRO_TRANSLATE_TEST;
        }
        // entrance is sent as both entrance and vendor, and only text is URI-encoded. With empty
        // text the result is base/m?entrance=E&vendor=E&translateType=T&text=; any non-empty text
        // replaces it with the m.do?method=fast form.
        String url = String.format("%s/m?entrance=%s&vendor=%s&translateType=%s&text=%s", proTranslateUrl, entrance,
                entrance, translateType, Uri.encode(text));
        if (!TextUtils.isEmpty(text)) {
            url = String.format("%s/m.do?method=fast&entrance=%s&vendor=%s&translateType=%s&text=%s",
                    proTranslateUrl, entrance, entrance, translateType, Uri.encode(text));
        }
        WebFactory.Options options = new WebFactory.Options(url);
        options.hasActionbar = true;
        options.resetCookies = true;
        options.shouldOverrideGoBack = true;
        Intent intent = WebAppAgent.getIntentWithOptions(context, options, ProTranslateActivity.class);
        // The unencoded text is also passed as the "content" extra.
        intent.putExtra("content", text);
        context.startActivity(intent);
    }

    public static void startFunnyPictureComment(Context context, InfolineElement data) {
        String pid = UrlUtils.getFunPid(data.url);
        String server = "sw";
        String style = data.style;
        YDUrl.Builder builder;

        // Article URLs under the xue host's sw/fun path, over http or https, are shown through the
        // local comment page, with pid, server and the original URL as baseUrl added by
        // addEncodedParam and style and infoId by addParam; any other URL is opened unchanged.
        if (data.url.startsWith("http://xue.youdao.com/sw/fun/")
                || data.url.startsWith("https://xue.youdao.com/sw/fun/")) {
            String localUrl = String.format("file://%s/sw/webview/comment.html", ResourceManager.getInstance()
                    .getResourceDir());
            builder = new YDUrl.Builder(localUrl)
                    .addEncodedParam("pid", pid)
                    .addEncodedParam("server", server)
                    .addEncodedParam("baseUrl", data.url)
                    .addParam("style", style)
                    .addParam("infoId", "" + data.id);
        } else {
            builder = new YDUrl.Builder(data.url);
        }
        String url = builder.build().toUrlString(false);
        WebFactory.Options options = new WebFactory.Options(url);
        options.hasActionbar = true;
        options.resetCookies = true;
        Intent intent = WebAppAgent.getIntentWithOptions(context, options, FunnyPictureCommentActivity.class);
        intent.putExtra("data", data);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that
        // is not an Activity; the other launchers here add no flag, so their callers need an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
