/*
 * Routes a tapped feed item (an InfolineElement) to the screen that should show it, and logs a
 * card view when that route reports success. Callers can pass a UriIntent, a string map that Gson
 * turns into an element, or an element directly; each of these reaches the four-argument open.
 * That method tests the element against an ordered chain of purchase, URL and style checks, and
 * starts the first matching activity or video player. The concrete activity class of the calling
 * Context decides the "from" extra and the stats type, through getFrom and getType.
 */
package com.youdao.mdict.opener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.common.VideoUtils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.community.context.CommunityContext;
import com.youdao.deeplink.RouterActivity;
import com.youdao.dict.R;
import com.youdao.dict.activity.AdvDailyActivity;
import com.youdao.dict.activity.DailyImageInfoActivity;
import com.youdao.dict.activity.DailyInfoPagerActivity;
import com.youdao.dict.activity.FlowDailySubInfoLineActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.event.FlowHomeDataEvent;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.player.video.FlowHomeVideoActivity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.activities.InfoDetailActivity;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.SerializableUtil;
import com.youdao.mdict.tools.UrlUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InfolineOpener {

    /**
     * Style values compared against data.style in the dispatch chain of the four-argument open.
     */
    public static final String DAILY_ADV_STYLE_STR = "adv_daily";
    public static final String DAILY_STYLE_STR = "daily";
    public static final String PICTURE_STYLE_STR = "picture";
    public static final String SW_STYLE_LIVE = "live";

    public static final String ADV_BIG = "adv_big";
    public static final String BIG_PICTURE = "bigPicture";
    public static final String BIG_VIDEO = "bigVideo";


    /**
     * When getOther is set it is cast to the list of sibling items. Any exception thrown in the
     * try is logged and handling continues with the path below, which passes no list. That
     * includes a failed cast of the data and anything the nested open throws.
     */
    public static boolean open(Context context, UriIntent ui) {
        if (ui.getOther() != null) {
            try {
                ArrayList<InfolineElement> originElements = (ArrayList<InfolineElement>) ui.getOther();
                return open(context, (InfolineElement) ui.getData(), ui.getParams(), originElements);
            } catch (Exception e) {
                YLog.e(context, e.toString());
            }
        }
        // A non-element payload, including null, falls back to building an element from the params
        // map alone.
        return ui.getData() instanceof InfolineElement
                ? open(context, (InfolineElement) ui.getData(), ui.getParams(), null)
                : open(context, ui.getParams());
    }

    /**
     * Converts the map to an element by a Gson round trip: the map becomes a JSON object, so keys
     * that match element field names fill those fields. For example {"style":"daily","url":"u"}
     * yields an element with style "daily" and url "u". A null map serializes to the text null,
     * which reads back as a null element, so the call returns false.
     */
    public static boolean open(Context context, Map<String, String> map) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        boolean ok = false;
        if (!TextUtils.isEmpty(jsonStr)) {
            InfolineElement element = gson.fromJson(jsonStr, InfolineElement.class);
            ok = open(context, element);
        }
        return ok;
    }

    public static boolean open(Context context, InfolineElement data) {
        return open(context, data, null, null);
    }

    /**
     * Returns false for a null element, a null context or an empty style. Otherwise the first
     * matching branch wins, so order matters. A paid item always opens its column page. A deep
     * link beats every style test. The daily, adv_daily and picture styles are checked before the
     * see-the-world, domain and web-view rules. Only a successful route is logged.
     */
    public static boolean open(Context context, InfolineElement data, Map<String, String> logParams, ArrayList<InfolineElement> originElements) {
        boolean ok = false;
        if (data != null && context != null) {
            // An empty style stops here with no logging. Because of this check,
            // shouldOpenInWebView can call style.startsWith without a null check.
            if (TextUtils.isEmpty(data.style)) {
                ok = false;
            } else {
                if (InfolineUtil.isNeedPurchase(data)) {
                    ok = true;
                    String fromString = null;
                    if (logParams != null) {
                        fromString = logParams.get("beginfrom");
                    }
                    // The purchase route always computes its type as non-video and reads the
                    // "beginfrom" key, not the "log_from" key used for logging below.
                    ColumnActivity.open(context, data.style, getType(context, false), fromString);
                } else if (UrlUtils.isDeepLink(data.url)) {
                    ok = openDeepLink(context, data, logParams);
                } else if (UrlUtils.isDraggableVideo(data)) {
                    ok = openVideo(context, data, null, false, false);
                } else if (UrlUtils.isCommunityUrl(data.url)) {
                    ok = openCommunity(context, data);
                } else if (UrlUtils.isLive(data.url)) {
                    ok = openLiveDirect(context, data);
                } else if (UrlUtils.isVocabShareLink(data.url)) {
                    ok = openVocabulary(context, data);
                } else if (DAILY_STYLE_STR.equals(data.style)) {
                    ok = openDaily(context, data);
                } else if (DAILY_ADV_STYLE_STR.equals(data.style)) {
                    ok = openAdvDaily(context, data);
                } else if (PICTURE_STYLE_STR.equals(data.style)) {
                    ok = openPictureSet(context, data);
                } else if (UrlUtils.isSeeTheWorld(data.url)) {
                    // A non-null sibling list selects the variant that hands the whole list to the
                    // detail screen.
                    if (originElements != null) {
                        ok = openNativeArticles(context, data, originElements);
                    } else {
                        ok = openNativeArticle(context, data);
                    }
                } else if (UrlUtils.isYoudaoDomain(data.url)) {
                    ok = UriOpener.openInternalWebView(context, data.url);
                } else if (shouldOpenInWebView(data.style)) {
                    ok = openInWebView(context, data);
                } else if (UrlUtils.isOnlineColumnUrl(data.url)) {
                    // Overwrites the caller's element url in place. The converted local URL is
                    // what the deep-link router receives and what logCardPV records afterwards.
                    data.url = UrlUtils.convertToLocalColumnUrl(data.url);
                    ok = openDeepLink(context, data, logParams);
                } else if (originElements != null) {
                    ok = tryToOpen(context, data, originElements);
                } else {
                    ok = tryToOpen(context, data);
                }

                // Log fields come from the "log_type", "log_position" and "log_from" keys of
                // logParams. When no type is given, it is derived from the calling activity and
                // the element's video URL, and it may still be null if the context is none of the
                // three known activities.
                if (ok) {
                    String position = null;
                    String typeFromParam = null;
                    String fromString = null;
                    if (logParams != null) {
                        typeFromParam = logParams.get("log_type");
                    }
                    if (logParams != null) {
                        position = logParams.get("log_position");
                    }
                    if (logParams != null) {
                        fromString = logParams.get("log_from");
                    }
                    if (TextUtils.isEmpty(typeFromParam))
                        typeFromParam = getType(context, data);

                    logCardPV(data, typeFromParam, position, fromString);
                }
            }
        }
        return ok;
    }

    /**
     * An element counts as video when its videourl is non-empty.
     */
    public static String getType(Context context, InfolineElement data) {
        return getType(context, !TextUtils.isEmpty(data.videourl));
    }

    /**
     * Maps the caller to a stats type: MainActivity gives "index" or "video_index", and
     * FlowDailySubInfoLineActivity or ColumnActivity give "list" or "video_list". Any other caller
     * yields null. For example, a video tapped inside ColumnActivity is typed "video_list".
     */
    public static String getType(Context context, boolean isVideo) {
        String type = null;
        String from = getFrom(context);
        if (!TextUtils.isEmpty(from)) {
            if (TextUtils.equals(from, "MainActivity")) {
                type = isVideo ? "video_index" : "index";
            } else if (TextUtils.equals(from, "FlowDailySubInfoLineActivity")
                    || TextUtils.equals(from, ColumnActivity.SIMPLE_CLASS_NAME)) {
                type = isVideo ? "video_list" : "list";
            }
        }
        return type;
    }

    /**
     * A draggable video is logged only through VideoUtils, with the source label "youtube". Any
     * other item sends the same field set twice, as a local event and an online event, followed by
     * a page view.
     */
    public static void logCardPV(@NonNull InfolineElement data, String typeFromParam, String position, String fromString) {
        String keywordsString = Stats.getMultiValue("keyword", data.getKeywords());

        if (UrlUtils.isDraggableVideo(data)) {
            VideoUtils.logVideoPV(position, data, "youtube", typeFromParam, fromString);
        } else {
            String paidString = InfolineUtil.getPaidStatsString(data);

            Stats.doSwEventStatistics("index_detail", typeFromParam, String.valueOf(data.id),
                    data.style, data.url, data.media, keywordsString, data.channelId, position,
                    data.shape, fromString, paidString);
            Stats.doOnlineSwEventStatistics("online_index_detail", typeFromParam, String.valueOf(data.id),
                    data.style, data.url, data.media, keywordsString, data.channelId, position,
                    data.shape, fromString, paidString);
            // For the daily style with at least one image, the page view is keyed by the first
            // image URL instead of the article URL.
            if (DAILY_STYLE_STR.equals(data.style) && data.images != null
                    && data.images.length > 0) {
                String imageUrl = data.images[0];//每日一图传入图片url
                Stats.doSwPageViewStatistics(imageUrl, data.style, data.id + "", data.media,
                        keywordsString, data.channelId);
            } else {
                Stats.doSwPageViewStatistics(data.url, data.style, data.id + "", data.media,
                        keywordsString, data.channelId);
            }
        }
    }

    /**
     * Opens a single article in the native detail screen. The context is cast to Activity for the
     * slide transition, so a non-Activity context throws ClassCastException after startActivity
     * has already run.
     */
    private static boolean openNativeArticle(Context context, InfolineElement data) {
        Intent it = new Intent(context, InfoDetailActivity.class);
        it.putExtra("is_from_push", false);
        it.putExtra("url", data.url);
        it.putExtra("id", data.id);
        it.putExtra("style", data.style);
        it.putExtra("typeName", data.type);
        it.putExtra("from", getFrom(context));
        it.putExtra("data", data);
        context.startActivity(it);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        return true;
    }

    /**
     * Same extras and transition as openNativeArticle, plus the sibling list stored under
     * "article_datas" through SerializableUtil.
     */
    private static boolean openNativeArticles(Context context, InfolineElement data, ArrayList<InfolineElement> originElements) {
        Intent it = new Intent(context, InfoDetailActivity.class);
        it.putExtra("is_from_push", false);
        it.putExtra("url", data.url);
        it.putExtra("id", data.id);
        it.putExtra("style", data.style);
        it.putExtra("typeName", data.type);
        it.putExtra("from", getFrom(context));
        it.putExtra("data", data);
        SerializableUtil.putSerializableArrayExtra(it, originElements, "article_datas");
        context.startActivity(it);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        return true;
    }

    /**
     * Opens the item in DailyInfoPagerActivity with switching turned off. The version is cast to
     * long so that it travels as a long extra, and the style is sent under "type" with the type
     * name under "typeName".
     */
    private static boolean tryToOpen(Context context, InfolineElement data) {
        Intent intent = new Intent(context, DailyInfoPagerActivity.class);
        intent.putExtra("hasPreActivity", true);
        intent.putExtra("url", data.url);
        intent.putExtra("image_url", data.getItemImage());
        intent.putExtra("enterTitle", data.title);
        intent.putExtra("id", data.id);
        intent.putExtra("version", (long) data.version);
        intent.putExtra("trans_js", true);
        intent.putExtra("type", data.style);
        intent.putExtra("canSwitch", false);
        intent.putExtra("typeName", data.type);
        intent.putExtra("from", getFrom(context));
        intent.putExtra("data", data);
        context.startActivity(intent);
        return true;
    }

    /**
     * Same as the single-item tryToOpen, but the given list is stored under "sub_list" rather than
     * "article_datas".
     */
    private static boolean tryToOpen(Context context, InfolineElement data, ArrayList<InfolineElement> givenList) {
        Intent intent = new Intent(context, DailyInfoPagerActivity.class);
        intent.putExtra("hasPreActivity", true);
        intent.putExtra("url", data.url);
        intent.putExtra("image_url", data.getItemImage());
        intent.putExtra("enterTitle", data.title);
        intent.putExtra("id", data.id);
        intent.putExtra("version", (long) data.version);
        intent.putExtra("trans_js", true);
        intent.putExtra("type", data.style);
        intent.putExtra("canSwitch", false);
        intent.putExtra("typeName", data.type);
        intent.putExtra("from", getFrom(context));
        intent.putExtra("data", data);
        SerializableUtil.putSerializableArrayExtra(intent, givenList, "sub_list");
        context.startActivity(intent);
        return true;
    }

    /**
     * Matches the five fixed styles and any style beginning with "adv". For example, "adv_big"
     * opens here, while "adv_daily" never reaches this test because its own branch comes first.
     */
    private static boolean shouldOpenInWebView(String style) {
        return "book".equals(style)
                || "2ndframe".equals(style)
                || "3rdframe".equals(style)
                || "4thframe".equals(style)
                || "5thframe".equals(style)
                || style.startsWith("adv");
    }

    /**
     * An empty URL returns false, so open reports failure and logs nothing. The article extra is
     * the element's toString text, not the element object itself.
     */
    private static boolean openInWebView(Context context, InfolineElement data) {
        boolean ok = false;
        if (TextUtils.isEmpty(data.url)) {
            ok = false;
        } else {
            Intent intent = new Intent(context, YDWebActivity.class);
            intent.putExtra("id", data.id);
            intent.putExtra("url", data.url);
            intent.putExtra("article", data.toString());
            intent.putExtra("trans_js", true);
            intent.putExtra("fromInfoline", true);
            intent.putExtra("typeName", data.type);
            intent.putExtra("no_bottom_ad", true);
            intent.putExtra("from", getFrom(context));
            context.startActivity(intent);
            ok = true;
        }
        return ok;
    }

    /**
     * Hands the URL to the community module with a fixed source tag and always reports success.
     */
    private static boolean openCommunity(Context context, InfolineElement data) {
        CommunityContext.getInstance().startCommunity(context, "from_infoline", data.url);
        return true;
    }

    /**
     * Delegates to UriOpener with the "from_info_line" source tag and always reports success.
     */
    private static boolean openVocabulary(Context context, InfolineElement data) {
        UriOpener.openVocabulary(context, data.url, "from_info_line");
        return true;
    }

    /**
     * Sends every deep link to RouterActivity with the element attached under "data". Only links
     * beginning with the flowlist prefix are rewritten: they get "from" and "beginfrom" query
     * parameters added. Here "from" comes from log_from through InfolineUtil, and getType is used
     * when that gives null.
     */
    private static boolean openDeepLink(Context context, InfolineElement data, Map<String, String> logParams) {
        Intent intent = new Intent(context, RouterActivity.class);
        String uri = data.url;
        if (uri.startsWith("yddict://youdao.com/flowlist")) {
            String beginFrom = null;
            String from = null;

            if (logParams != null) {
                beginFrom = logParams.get("beginfrom");
                String logFrom = logParams.get("log_from");
                from = InfolineUtil.getColumnStatsFrom(logFrom);
            }
            if (from == null) {
                from = getType(context, data);
            }
            YDUrl.Builder builder = new YDUrl.Builder(uri);
            builder.addEncodedParam("from", from);
            builder.addEncodedParam("beginfrom", beginFrom);
            YDUrl ydUrl = builder.build();
            uri = ydUrl.toUrlString(false);
        }
        intent.setData(Uri.parse(uri));
        intent.putExtra("data", data);
        context.startActivity(intent);
        return true;
    }

    /**
     * Carries the type name under "type" and the style under "style", along with the media,
     * channel and keyword list the picture screen needs for its own stats.
     */
    private static boolean openPictureSet(Context context, InfolineElement data) {
        Intent intent = new Intent(context, DailyImageInfoActivity.class);
        intent.putExtra("enterTitle", data.title);
        intent.putExtra("summary", data.summary);
        intent.putExtra("id", data.id);
        intent.putExtra("url", data.url);
        intent.putExtra("type", data.type);
        intent.putExtra("version", data.version);
        intent.putExtra("style", data.style);
        intent.putExtra("from", getFrom(context));
        intent.putExtra("media", data.media);
        intent.putExtra("channelId", data.channelId);
        intent.putStringArrayListExtra("keywords", data.getKeywords());
        context.startActivity(intent);
        return true;
    }

    /**
     * Passes only the whole element to AdvDailyActivity and always reports success.
     */
    private static boolean openAdvDaily(Context context, InfolineElement data) {
        boolean ok = true;
        Intent advIntent = new Intent(context, AdvDailyActivity.class);
        advIntent.putExtra("data", data);
        context.startActivity(advIntent);
        return ok;
    }

    /**
     * Daily-image articles use the pager activity like tryToOpen. Here the version extra is put
     * without a cast, and the summary is sent in addition.
     */
    private static boolean openDaily(Context context, InfolineElement data) {
        boolean ok = true;
        String url = data.url;
        Intent intent = new Intent(context, DailyInfoPagerActivity.class);
        intent.putExtra("hasPreActivity", true);
        intent.putExtra("enterTitle", data.title);
        intent.putExtra("id", data.id);
        intent.putExtra("version", data.version);
        intent.putExtra("url", url);
        intent.putExtra("type", data.style);
        intent.putExtra("typeName", data.type);
        intent.putExtra("canSwitch", false); // 这个article是否能够滑动至下一个或前一个article
        intent.putExtra("summary", data.summary);
        intent.putExtra("from", getFrom(context));
        intent.putExtra("data", data);
        context.startActivity(intent);
        return ok;
    }

    /**
     * Posts a FlowHomeDataEvent before any playback starts. Inside MainActivity, when the
     * draggable manager is usable, the item plays in the floating player, which is maximized
     * without animation and then shown. Otherwise FlowHomeVideoActivity plays it, and the callback
     * and preview flag are not used. The method always returns true.
     */
    public static boolean openVideo(Context context, InfolineElement data, IjkVideoWidget.OnVideoWidgetCallback callback, boolean preview, boolean loadProgress) {
        EventBus.getDefault().post(new FlowHomeDataEvent());
        if (context instanceof MainActivity && DraggableVideoManager.canUse()) {
            DraggableVideoManager.getInstance().setData(data, callback, preview, loadProgress);
            DraggableVideoManager.getInstance().maximizeWithoutAnim();
            DraggableVideoManager.getInstance().show();
        } else {
            FlowHomeVideoActivity.startPlayVideo(context, data, loadProgress);
        }
        return true;
    }


    /**
     * With a null URL the live opener is never called, yet the result stays true, so open still
     * logs the click.
     */
    private static boolean openLiveDirect(Context context, InfolineElement data) {
        boolean ok = true;
        if (data.url != null) {
            ok = UriOpener.openLive(context, data.url);
        }
        return ok;
    }

    /**
     * Identifies the caller by its concrete activity class, in this order. Any other context
     * returns null, which leaves the "from" extras null and makes getType return null.
     */
    private static String getFrom(Context context) {
        if (context instanceof FlowDailySubInfoLineActivity) {
            return "FlowDailySubInfoLineActivity";
        } else if (context instanceof MainActivity) {
            return "MainActivity";
        } else if (context instanceof ColumnActivity) {
            return ColumnActivity.SIMPLE_CLASS_NAME;
        }
        return null;
    }


}
