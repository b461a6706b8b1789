/*
 * Routes link clicks from a result WebView by URL prefix. handleUrl tests the prefixes in a fixed
 * chain, strips the matched one and decodes the rest where needed. It then hands the text to one
 * handler, which opens a screen, plays audio or records a statistics event. The last branch sends
 * any URL that no prefix matched to a general web screen, so a recognised link that should do
 * nothing needs its own empty branch. All members are static and keep no state.
 */
package com.youdao.dict.dictresult.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.youdao.baike.activity.BaikeActivity;
import com.youdao.dict.activity.DictDetailActivity;
import com.youdao.dict.activity.DictLinkQueryActivity;
import com.youdao.dict.activity.ProTranslateActivity;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.WebFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 带发音的有道词典查询结果的网页跳转处理器
 */
public class DictResultUrlHandler {

    /**
     * None of the prefixes tested in handleUrl is a prefix of another, so the order of the checks
     * there does not change which branch runs.
     */
    public static final String SENTENCE_LINK = "audio:";
    public static final String WEB_QUERY_LINK = "link:";
    public static final String PRONOUNCE_LINK = "speech:";
    public static final String DICT_DETAIL_LINK =  "detail:";

    public static final String PRO_TRANSLATE_LINK = "yddict://youdao.com/protranslate";
    public static final String PRO_DICT_STUDY = "yddict://youdao.com/study_dict";
    public static final String PRO_EXAM_TYPES_LINK = "yddict://youdao.com/examtypes";
    public static final String PRO_LABEL_POSITIONS_LINK = "yddict://youdao.com/labelPositions";
    public static final String BLACK_URL = "yddict://pic_dict";
    public static final String UGC = "yddict://youdao.com/ugc";
    public static final String WIKI_QUERY_LINK = "app:bk:";
    /**
     * Suffix on a decoded app:bk: query that switches handleUrl from the single-entry wiki handler
     * to the search-list handler.
     */
    public static final String WIKI_SEARCH_TOKEN = "&wikisearch";


    /**
     * A null url throws at the first startsWith. Only link:, detail: and app:bk: payloads pass
     * through decodeQuery here; speech: text is passed on undecoded, and audio: text is decoded
     * inside handlePronouceSentence.
     */
    public static void handleUrl(Context context, WebView view, String url, String dictId) {
        if (url.startsWith(WEB_QUERY_LINK)) {
            handleWebDict(context, decodeQuery(url.substring(WEB_QUERY_LINK.length())), dictId);
        } else if (url.startsWith(PRONOUNCE_LINK)) {
            handlePronouceWord(url.substring(PRONOUNCE_LINK.length()));
        } else if (url.startsWith(DICT_DETAIL_LINK)) {
            handleDictDetail(context, decodeQuery(url.substring(DICT_DETAIL_LINK.length())));
        } else if (url.startsWith(SENTENCE_LINK)) {
            handlePronouceSentence(url.substring(SENTENCE_LINK.length()), dictId);
        } else if (url.startsWith(WIKI_QUERY_LINK)) {
            String query = decodeQuery(url.substring(WIKI_QUERY_LINK.length()));
            // The suffix test runs on decoded text, so an encoded %26wikisearch also counts; e.g.
            // app:bk:apple&wikisearch gives the query apple&wikisearch and calls handleWikiList
            // with apple.
            if (query.endsWith(WIKI_SEARCH_TOKEN)) {
                handleWikiList(context, query.substring(0, query.length() - WIKI_SEARCH_TOKEN.length()));
            } else {
                handleWikiEntity(context, query);
            }
        } else if (url.startsWith(PRO_TRANSLATE_LINK)) {
            handleProfessionalTranslate(context, "");
        } else if (url.startsWith(PRO_DICT_STUDY)) {
            // This link only records a statistic; no screen is opened.
            Stats.doStatistics(new Stats.Builder().put("action", "dict_study").build());
        } else if (url.startsWith(BLACK_URL)) {
            // 图片词典链接不做处理
        } else if (url.startsWith(UGC)) {
            // The target comes from the url query parameter and goes through UrlUtils.decode. It
            // is opened before the emptiness check, which guards only the statistics.
            String jump2url = Uri.parse(url).getQueryParameter("url");
            jump2url = UrlUtils.decode(jump2url);
            UrlUtils.openUrl(context, jump2url, null);
            if (!TextUtils.isEmpty(jump2url)) {
                // Only the first matching path piece is counted, so a target containing both /add
                // and /word logs ugc_contribute; click_ugc_link is logged for every non-empty
                // target, whatever else matched.
                if (jump2url.contains("/add")) {
                    Stats .doStatistics(new Stats.Builder().put("action", "ugc_contribute").put("url", jump2url).build());
                } else if (jump2url.contains("/word")) {
                    Stats.doStatistics(new Stats.Builder().put("action", "ugc_more").put("url", jump2url).build());
                } else if (jump2url.contains("/help")) {
                    Stats.doStatistics(new Stats.Builder().put("action", "ugc_help").put("url", jump2url).build());
                }
                Stats.doStatistics(new Stats.Builder().put("action", "click_ugc_link").put("url", jump2url).build());
            }
        } else {
            loadUnknowUrl(context, url);
        }
    }

    /**
     * handleUrl passes an empty query, so the translate screen opens with no text, the fixed
     * vendor tag and the AUTO translate type. A no-result event is logged on every call.
     */
    private static void handleProfessionalTranslate(Context context, String query) {
        String vendorFrom = "cidiantab";
        WebFactory.startProTranslate(context, vendorFrom, ProTranslateActivity.TranslateType.AUTO.typeName(), query);

        // 词典发现无结果统计
        Stats.doEventStatistics("hts", "zyfanyi_noresult", null);
    }

    public static void handleWebDict(Context context, String query, String dictId) {
        Intent intent = new Intent(context, DictLinkQueryActivity.class);
        intent.putExtra("query", query);
        context.startActivity(intent);

        Stats.doEventStatistics("dict", "dict_link_query", dictId, null, null, query);
    }

    public static void handlePronouceWord(String query) {
        Pronouncer.getInstance().asyncPronounceWord(query);
    }

    /**
     * 播放句子发音
     *
     * @param query  句子
     * @param dictId 词典id
     */
    public static void handlePronouceSentence(String query, String dictId) {
        // On an unsupported charset the method returns early, so nothing is played or logged. A
        // malformed percent escape raises IllegalArgumentException, which this catch does not
        // cover, so it reaches the caller.
        try {
            query = URLDecoder.decode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        Pronouncer.getInstance().asyncPronounceSentence(query);

        Stats.doEventStatistics("dict", "dict_sentence_voice", dictId, null, null, query);
    }

    /**
     * 查看百科详情
     */
    public static void handleWikiEntity(Context context, String query) {
        WebFactory.startBaike(context, null, true, query, BaikeActivity.BaikeFrom.Dict_Digest);
        Stats.doEventStatistics("wiki", "wiki_query", "list", null, "baike_detail", query);
    }

    /**
     * 查看百科搜索列表
     */
    private static void handleWikiList(Context context, String query) {
        // Opens the same screen with the same arguments as handleWikiEntity; only the last
        // statistics label differs.
        WebFactory.startBaike(context, null, true, query, BaikeActivity.BaikeFrom.Dict_Digest);
        Stats.doEventStatistics("wiki", "wiki_query", "list", null, "baike_relative", query);
    }

    private static void handleDictDetail(Context context, String query) {
        // Expects the decoded payload as key=value pairs joined by &, e.g.
        // dictId=longman&from=simple; every pair becomes a String extra on the intent.
        String[] items = query.split("&");
        Intent intent = new Intent(context, DictDetailActivity.class);
        boolean isLongMan = false;
        for (String item : items) {
            // The -1 limit keeps trailing empty strings, so key= yields an empty value instead of
            // being dropped. A piece with no = has one part and is skipped, and in a=b=c only b is
            // used.
            String[] parts = item.split("=", -1);
            if (parts.length < 2) {
                continue;
            }
            // isLongMan is only set by an earlier pair, so the longman_brief statistic fires for
            // dictId=longman&from=simple but not when from=simple comes first.
            if ("dictId".equals(parts[0])
                    && "longman".equals(parts[1])) {
                isLongMan = true;
            }
            if ("from".equals(parts[0])
                    && isLongMan
                    && "simple".equals(parts[1])) {
                Stats.doActionStatistics("longman_brief",null, null);
            }
            intent.putExtra(parts[0], parts[1]);
        }
        context.startActivity(intent);
    }

    public static void loadUnknowUrl(Context context, String url) {
        YDWebActivity.goToYDWebActivity(context, url);
    }

    /**
     * Percent escapes and + become characters, e.g. a%20b+c gives a b c. If decoding throws, as it
     * does on the lone % in 100%, the raw text is returned unchanged.
     */
    public static String decodeQuery(CharSequence query) {
        try {
            String decode = URLDecoder.decode(query.toString(), "utf-8");
            return decode;
        } catch (Exception e) {
            return query.toString();
        }
    }
}
