/*
 * Classifies and rewrites URLs for the dictionary app. It tells paper, column, live, cloud book,
 * baike, vocabulary and deep-link URLs apart by prefixes, hosts or paths, and pulls ids and query
 * values out with string splitting, regexes or android Uri. It maps online column and community
 * pages to local file or yddict URLs under the ResourceManager resource directory. All members are
 * static; PAPER_SERVER_NAME is filled once in the static initializer and only read afterwards.
 * Opening a URL goes either through the FULL interceptor chain (openUrl) or through
 * convertToLocalColumnUrl and then an Intent (openAppSchemaUrl).
 */
package com.youdao.mdict.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.WebUtils;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    /**
     * Prefixes of column detail pages, checked by isColumnDetailUrl; getColumnDetailNative turns
     * such pages into the local style.html page.
     */
    public static final String COLUMN_DETAIL_NAME = "http://xue.youdao.com/sw/style/";
    public static final String COLUMN_DETAIL_NAME_HTTPS = "https://xue.youdao.com/sw/style/";
    public static final String FUN_SERVER_NAME = "http://xue.youdao.com/sw/fun/";
    public static final String PAPER_SERVER_NAME_M = "http://xue.youdao.com/zx/m/";
    public static final String PAPER_SERVER_NAME_MNEW = "http://xue.youdao.com/zx/mnew/";
    public static final String PAPER_SERVER_NAME_SW = "http://xue.youdao.com/sw/m/";
    public static final String PAPER_SERVER_NAME_M_HTTPS = "https://xue.youdao.com/zx/m/";
    public static final String PAPER_SERVER_NAME_MNEW_HTTPS = "https://xue.youdao.com/zx/mnew/";
    public static final String PAPER_SERVER_NAME_SW_HTTPS = "https://xue.youdao.com/sw/m/";

    public static final String FUN_SERVER_NAME_HTTPS = "https://xue.youdao.com/sw/fun/";
    public static final String STYLE_URL_PREFIX = "yddict://youdao.com/flowlist";
    public static final String PAPER_YDK_TEST = "file:///storage/emulated/0/ResourceManager/resources/sw/test.ydk.html";
    private static final String BAIKE_URL_TAG = "dict=baike_detail";

    public static final String NAME_SW = "sw";
    public static final String NAME_M = "zxm";
    public static final String NAME_MNEW = "zxmnew";

    /**
     * Maps each paper prefix, http and https alike, to its short name, so getPaperServerName gives
     * the same name for either scheme. No key is a prefix of another, so the unspecified HashMap
     * iteration order cannot change which name matches.
     */
    private static final Map<String, String> PAPER_SERVER_NAME = new HashMap<>();

    static {
        PAPER_SERVER_NAME.put(PAPER_SERVER_NAME_SW, NAME_SW);
        PAPER_SERVER_NAME.put(PAPER_SERVER_NAME_M, NAME_M);
        PAPER_SERVER_NAME.put(PAPER_SERVER_NAME_MNEW, NAME_MNEW);
        PAPER_SERVER_NAME.put(PAPER_SERVER_NAME_SW_HTTPS, NAME_SW);
        PAPER_SERVER_NAME.put(PAPER_SERVER_NAME_M_HTTPS, NAME_M);
        PAPER_SERVER_NAME.put(PAPER_SERVER_NAME_MNEW_HTTPS, NAME_MNEW);
    }

    /**
     * Only URLs under these two prefixes can pass isLive.
     */
    private static String LIVE_URL_PREFIX = "http://live.youdao.com/live/liveMobile.html";
    private static String LIVE_NEWS_URL_PREFIX = "http://c.youdao.com/live/";
    public static final String XUETANG_LIVE_URL = "yddict://live.youdao.com/livewap/liveMobile.html";

    public static String ONLINE_COLUMN_URL_HTTP = "http://xue.youdao.com/sw/style/morning";
    public static String ONLINE_COLUMN_URL_HTTPS = "https://xue.youdao.com/sw/style/morning";
    public static String LOCAL_COLUMN_URL = "yddict://youdao.com/flowlist";

    /**
     * Matches only the six paper prefixes; fun and style pages under the same host give false.
     */
    public static boolean isSeeTheWorld(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith(PAPER_SERVER_NAME_SW) || url.startsWith(PAPER_SERVER_NAME_M)
                || url.startsWith(PAPER_SERVER_NAME_MNEW) || url.startsWith(PAPER_SERVER_NAME_SW_HTTPS)
                || url.startsWith(PAPER_SERVER_NAME_M_HTTPS) || url.startsWith(PAPER_SERVER_NAME_MNEW_HTTPS));
    }

    public static boolean isOnlineColumnUrl(String url) {
        return url != null && (url.startsWith(ONLINE_COLUMN_URL_HTTP) || url.startsWith(ONLINE_COLUMN_URL_HTTPS));
    }

    public static boolean isLocalColumnUlr(String url) {
        return null != url ? url.startsWith(LOCAL_COLUMN_URL) : false;
    }

    //判断是否是专栏url
    public static boolean isColumnUrl(String url) {
        return isLocalColumnUlr(url) || isOnlineColumnUrl(url);
    }

    /**
     * Appends each entry as key=value with only the value URL-encoded, in the map's iteration
     * order. Example: getUrl("a?x=1", {k: "v w"}) gives "a?x=1&k=v+w". A null value survives
     * encode unchanged and is appended as the text null.
     */
    public static String getUrl(String baseUrl, Map<String, String> params) {
        StringBuffer url = new StringBuffer(baseUrl);
        if (params != null) {
            Iterator<Map.Entry<String, String>> it = params.entrySet()
                    .iterator();
            int count = 0;
            while (it.hasNext()) {
                // The check runs on the whole buffer, so a base URL that already has a query gets
                // "&" before its first pair. After the first "?" is appended every later pass
                // takes this branch.
                if (url.toString().contains("?")) {
                    url.append('&');
                } else {
                    url.append(count == 0 ? '?' : '&');
                }
                count++;
                Map.Entry<String, String> entry = it.next();
                url.append(entry.getKey()).append("=").append(encode(entry.getValue()));
            }
        }
        return url.toString();
    }

    /**
     * UTF-8 is always supported, so the catch only matters for inputs such as null, which come
     * back unchanged.
     */
    public static String encode(String value) {
        try {
            value = URLEncoder.encode(value, "utf-8");
        } catch (Throwable t) {
        }
        return value;
    }

    /**
     * Malformed escapes such as "100%" make URLDecoder throw; the input is then returned
     * unchanged.
     */
    public static String decode(String value) {
        try {
            value = URLDecoder.decode(value, "utf-8");
        } catch (Throwable t) {
        }
        return value;
    }

    public static boolean isCommunityUrl(String url) {
        return CommunityContext.isCommunityUrl(url);
    }

    public static boolean isCloudBookUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("yddict://youdao.com/cloudbook");
    }

    public static boolean isDeepLink(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("yddict://");
    }

    public static boolean isLive(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Opaque URIs such as "mailto:x" have no query, and asking for a query parameter on
            // them throws, so they return false first.
            Uri uri = Uri.parse(url);
            if (uri.isOpaque())
                return false;
            String videoUrl = uri.getQueryParameter("videoUrl");
            String courseId = uri.getQueryParameter("courseId");
            // Needs a non-empty courseId or videoUrl and also one of the two live prefixes.
            return (!TextUtils.isEmpty(courseId) || !TextUtils.isEmpty(videoUrl))
                    && (url.startsWith(LIVE_URL_PREFIX) || url.startsWith(LIVE_NEWS_URL_PREFIX)) ;
        } else {
            return false;
        }
    }

    public static boolean isBaikeUrl(String url) {
        // Matches the tag anywhere in the string, query included.
        return TextUtils.isEmpty(url) ? false : url.contains(BAIKE_URL_TAG);
    }

    public static boolean isCreditUrl(String url) {
        return TextUtils.equals(url, DictSetting.CREDIT_URL);
    }

    public static String convertToLoacalWebUrl(String url) {
        String params = "";
        String lastName = url.substring(url.lastIndexOf("/"));
        if (url.contains("?")) {
            params = url.substring(url.indexOf("?"));
            lastName = lastName.substring(0, lastName.indexOf("?"));
        }

        if (lastName.contains("#")) {
            String[] args = lastName.split("#");
            lastName = args[0] + ".html#";
            if (args.length > 1) {
                lastName += args[1];
            }
        } else {
            lastName += ".html";
        }

        return "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda" + lastName + params;
    }

    public static boolean isLocalCommunityUrl(String url) {
        // Uses the same directory prefix that convertToLoacalWebUrl builds, so it matches URLs
        // produced there.
        String s = "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda";
        return url != null && url.startsWith(s);
    }

    public static boolean openUrl(Context context, final String url, String from) {
        // An empty source defaults to "from_explore", whereas the two-argument overload always
        // passes "from_other". The result is true whenever the chain reports anything but
        // UNHANDLED.
        if (TextUtils.isEmpty(from))
            from = "from_explore";
        return Interceptor.Type.UNHANDLED != DictIntercepters
                .get(DictIntercepters.TYPE.FULL).intercept(context, url, from);
    }

    public static boolean openUrl(Context context, final String url) {
        return Interceptor.Type.UNHANDLED != DictIntercepters
                .get(DictIntercepters.TYPE.FULL).intercept(context, url, "from_other");
    }

    /**
     * 抽取url中的特定key的值
     */
    private static String extractUrlKeyValue(String url, String key) {
        if (TextUtils.isEmpty(url))
            return null;

        // Everything after the first "?" is taken, so a "#" fragment stays attached to the last
        // value.
        String params = "";
        if (url.contains("?"))
            params = url.substring(url.indexOf("?") + 1);
        if (TextUtils.isEmpty(params))
            return null;

        // Pairs without "=" are skipped, the first matching key wins and values are returned
        // without decoding. Example: "a?q=cat&x" with key "q" gives "cat".
        String[] data = params.split("&");
        for (String item : data) {
            int index = item.indexOf("=");
            if (index != -1) {
                String k = item.substring(0, index);
                String v = item.substring(index + 1);
                if (k.equals(key))
                    return v;
            }
        }
        return null;
    }

    public static String extractBaikeSearchKey(String url) {
        String tag = "q";
        String searchKey = "";
        try {
            // The whole URL is decoded before splitting, so an encoded "&" or "=" inside a value
            // acts as a separator. The result is null when no q pair exists.
            String urlAfterDecode = URLDecoder.decode(url, "UTF-8");
            searchKey = extractUrlKeyValue(urlAfterDecode, tag);
        } catch (UnsupportedEncodingException e) {
            YLog.d("UrlUtils", e.toString());
        }
        return searchKey;
    }

    public static String getPaperPid(String src) {
        String pid = "";
        if (!TextUtils.isEmpty(src)) {
            Pattern p = Pattern.compile("(/m/|/mnew/)([\\d]+)");
            Matcher m = p.matcher(src);
            if (m.find()) {
                pid = m.group(2);
            }
        }
        return pid;
    }

    public static String getFunPid(String src) {
        String pid = "";
        if (!TextUtils.isEmpty(src)) {
            // Same approach for fun pages: "/fun/678" gives "678", otherwise "".
            Pattern p = Pattern.compile("(/fun/)([\\d]+)");
            Matcher m = p.matcher(src);
            if (m.find()) {
                pid = m.group(2);
            }
        }
        return pid;
    }

    public static String getCloudBookId(String url) {
        // Stays null for an empty URL or a missing bookId.
        String bookId = null;
        if(!TextUtils.isEmpty(url)) {
            bookId = Uri.parse(url)
                    .getQueryParameter("bookId");
        }
        return bookId;
    }

    public static String getPaperServerName(String src) {
        if (!TextUtils.isEmpty(src)) {
            // Uses contains, not startsWith, so a paper prefix anywhere in src matches. No match
            // returns "unkown" as spelled.
            for (String key : PAPER_SERVER_NAME.keySet()) {
                if (src.contains(key)) {
                    return PAPER_SERVER_NAME.get(key);
                }
            }
        }
        return "unkown";
    }

    public static boolean isYoudaoDomain(String url){
        boolean result = false;
        try {
            // A URL without a host makes getHost return null; the resulting exception is caught
            // and gives false. "m.youdao.com" and "youdao.com" pass, "notyoudao.com" does not,
            // because a subdomain needs the leading dot.
            String domain = Uri.parse(url).getHost().toLowerCase(Locale.ROOT);
            result = domain.equals("youdao.com") || domain.endsWith(".youdao.com");
        } catch (Throwable t){
        }
        return result;
    }

    public static boolean isVocabShareLink(String url) {
        boolean result = false;
        if (url != null) {
            Uri share = Uri.parse("http://c.youdao.com/market/word_list/page_share_list.html");
            Uri item = Uri.parse(url);
            // Only host and path are compared, so scheme and query are ignored and the https form
            // matches too.
            result = share.getHost().equals(item.getHost()) && share.getPath().equals(item.getPath());
        }
        return result;
    }

    public static boolean isVocabRecommandLink(String url) {
        Uri share = Uri.parse("http://c.youdao.com/market/word_list/page_guide.html");
        Uri item = Uri.parse(url);
        // Same host-and-path comparison, against the guide page.
        return share.getHost().equals(item.getHost()) && share.getPath().equals(item.getPath());
    }

    public static boolean isNewsApp(String link) {
        return !TextUtils.isEmpty(link) && "newsapp".equals(Uri.parse(link).getScheme());
    }

    public static boolean equalsIgnoreParams(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        }

        // Compares only the text before the first "?". Example: "a?x=1" and "a?y=2" are equal.
        // With no query, any fragment stays part of the comparison.
        String[] temp1 = url1.split("\\?");
        String[] temp2 = url2.split("\\?");
        return TextUtils.equals(temp1[0], temp2[0]);
    }

    public static Map<String, String> getParams(String url) {
        Map<String, String> result = new HashMap<>();

        if (TextUtils.isEmpty(url)) {
            return result;
        }

        // The fragment is dropped first so it does not end up in the last value.
        if (url.contains("#")) {
            url = url.split("#")[0];
        }

        String[] temp1 = url.split("\\?");
        if (temp1.length <= 1) {
            return result;
        }

        String[] temp2 = temp1[1].split("&");
        for (String s: temp2) {
            // Values are not decoded, pairs with an empty value are skipped, a duplicate key keeps
            // its last value and a value holding "=" is cut at it. Example: "v?a=1&b=&c=x=y#f"
            // gives {a: 1, c: x}.
            String[] temp3 = s.split("=");
            if (temp3.length > 1) {
                result.put(temp3[0], temp3[1]);
            }
        }

        return result;
    }

    public static boolean isDraggableVideo(InfolineElement item) {
        // Needs an element that is not a big advert and has a video URL.
        return item != null && !item.isAdvBig() && !TextUtils.isEmpty(item.videourl);
    }

    public static boolean isAutoPlay(String videoUrl) {
        // A missing autoplay parameter means true; any value other than "true", ignoring case,
        // means false.
        String autoPlay = getParams(videoUrl).get("autoplay");
        if (autoPlay != null) {
            return Boolean.parseBoolean(autoPlay);
        }

        return true;
    }

    public static String disableAutoPlay(String videoUtil) {
        return com.youdao.community.tools.UrlUtils.replaceParams(videoUtil, "autoplay", "false");
    }

    public static int getVideoDuration(String videoUrl) {
        // Returns -1 when videoDuration is missing or not an integer.
        String videoDuration = getParams(videoUrl).get("videoDuration");
        if (videoDuration != null) {
            try {
                return Integer.parseInt(videoDuration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }
    public static boolean isAppSchema(String url) {
        Uri uri = Uri.parse(url);
        // Anything without an http or https scheme counts, relative URLs with no scheme included.
        return !"http".equalsIgnoreCase(uri.getScheme())
                && !"https".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean openAppSchemaUrl(Context context, String url) {
        boolean opened = false;
        if (!TextUtils.isEmpty(url)) {
            // Converting first turns an xue column page into a yddict URL, which then passes
            // isAppSchema and can be opened by an Intent. Any failure in parsing or starting the
            // activity is logged and gives false.
            url = convertToLocalColumnUrl(url);
            if (isAppSchema(url)) {
                try {
                    Intent i = WebUtils.parseIntent(url);
                    context.startActivity(i);
                    opened = true;
                } catch (Throwable e) {
                    YLog.e(UrlUtils.class.getSimpleName(), "openApp", e);
                }
            }
        }

        return opened;
    }

    public static boolean isYdStatic(String url) {
        return !TextUtils.isEmpty(url) && url.contains("ydstatic.com");
    }

    public static String addParamW(String url, int w) {
        if (isYdStatic(url)) {
            if (url.contains("?")) {
                url = url + "&" + "w=" + w;
            } else {
                url = url + "?" + "w=" + w;
            }
        }
        return url;
    }

    public static boolean isColumnDetailUrl(String webUrl) {
        return webUrl != null && (webUrl.startsWith(COLUMN_DETAIL_NAME) || webUrl.startsWith(COLUMN_DETAIL_NAME_HTTPS));
    }

    public static String getColumnDetailNative(String webUrl) {
        String localUrl;
        try {
            URI uri = new URI(webUrl);
            String[] part = uri.getPath().split("/");
            String style = part[part.length - 1];
            localUrl = String.format("file://%s/sw/webview/style.html?style=%s",
                    ResourceManager.getInstance().getResourceDir(), style);
            Map<String, String> params = getParams(webUrl);
            if (!params.isEmpty()) {
                YDUrl.Builder urlBuilder = new YDUrl.Builder(localUrl);
                Set<Map.Entry<String, String>> set = params.entrySet();
                for (Map.Entry<String, String> param : set) {
                    urlBuilder.addParam(param.getKey(), param.getValue());
                }
                localUrl = urlBuilder.toString();
            }
            // getParams drops the fragment, so it has to be reattached here.
            if (webUrl.contains("#")) {
                localUrl = localUrl + "#" + webUrl.split("#")[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            localUrl = webUrl;
        }
        return localUrl;
    }

    public static String appendParamForColumn(String url, String from, String beginFrom) {
        if (isColumnUrl(url)) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            // Existing non-empty from and beginfrom values are kept; only missing ones are
            // appended. Non-column URLs come back unchanged.
            if (TextUtils.isEmpty(uri.getQueryParameter("from"))) {
                builder.appendQueryParameter("from", from);
            }
            if (TextUtils.isEmpty(uri.getQueryParameter("beginfrom"))) {
                builder.appendQueryParameter("beginfrom", beginFrom);
            }
            url = builder.build().toString();
        }

        return url;
    }

    //替换为本地参数
    public static String convertToLocalColumnUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        if ("xue.youdao.com".equals(uri.getHost()) &&
                null != pathSegments && pathSegments.size() == 3 &&
                "sw".equals(pathSegments.get(0)) &&
                "style".equals(pathSegments.get(1))) {
            Uri.Builder uriBuilder = new Uri.Builder();
            // The encoded query is set before style is appended; in the other order setting the
            // query would replace the appended parameter.
            uriBuilder.scheme("yddict")
                    .authority("youdao.com").path("flowlist")
                    .encodedQuery(uri.getEncodedQuery())
                    .appendQueryParameter("style", pathSegments.get(2));
            url = uriBuilder.build().toString();
        }

        return url;
    }
}
