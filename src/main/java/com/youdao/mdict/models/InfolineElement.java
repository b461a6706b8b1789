/*
 * Holds one feed item deserialized by Gson, where @SerializedName maps JSON keys such as visitnum
 * or audiourl onto camel-case fields; the class implements Serializable. Helper methods derive
 * view-ready values: the first image or gif, whether the item is an ad and of which kind, and
 * keyword stats strings. The ad kind is split by actionTag, so every ad is exactly one of
 * performance or brand. toString renders the item back to JSON through InfolineDataFactory.
 */
package com.youdao.mdict.models;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.youdao.common.VideoUtils;
import com.youdao.dict.controller.AdDataHandler;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.InfolineDataFactory;
import com.youdao.mdict.tools.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfolineElement implements Serializable{

    /**
     * A fixed id keeps serialized instances readable as long as the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final transient String IMAGE = "image";

    public long endTime = 0;
    /**
     * Raw start time; NormalCard converts it with DictTimeUtil.getTime before showing a relative
     * time.
     */
    public long startTime = 0;
    public long time = 0;

    @SerializedName("items")
    public JsonArray items;
    public List<BannerNormalItem> parsedItems;

    public String title = null;
    public String shape;
    public String icon;
    public String summary = null;
    public String url = null;
    public String videourl = null;
    public String client = null;
    public String tagurl = null;
    public String tagtext = null;
    public String type = null;
    public String style = null;
    public String voice = null;
    public int like = 0;
    public int comment = 0;
    public long id = 0;
    public int version = 0; // 数据版本号
    public String abtest = null; // ab_test的标识字符串
    @SerializedName("injectjs")
    public boolean injectJs = false; // 是否注入js脚本
    @SerializedName("showcomment")
    public boolean showComment = false;
    @SerializedName("showlike")
    public boolean showLike = false;
    @SerializedName("audiourl")
    public String audioUrl;

    public String value;
    /**
     * Boxed, so null means the value was absent from the data; NormalCard treats null as not free.
     */
    public Boolean free;
    public String media;
    public Boolean purchase;
    public String tailUrl;
    public String tailText;
    public String channelName;
    public long channelId;


    /**
     * 图集
     */
    @SerializedName("image")
    public String[] images = null;
    @SerializedName("gif")
    public String[] gifs = null;
    /**
     * performance广告
     */
    public String actionTag = null;
    @SerializedName("hotComments")
    public List<String> hotComments = null;
    @SerializedName("visitnum")
    public long visitNum = 0;

    public int entranceId = 0;

    // 关键词
    public ArrayList<String> keywords = null;

    public boolean showArticle = false;

    public InfolineElement() {
    }

    /**
     * Builds an element directly from an entrance id, type and value, leaving every other field at
     * its default.
     */
    public InfolineElement(int entranceId, String type, String value) {
        this.entranceId = entranceId;
        this.type = type;
        this.value = value;
    }

    public final String getItemImage() {
        // Returns the first gallery entry or an empty string, never null; NormalCard uses it for
        // the thumbnail.
        return (images != null && images.length > 0) ? images[0] : "";
    }

    public final String getItemGif() {
        return (gifs != null && gifs.length > 0) ? gifs[0] : "";
    }

    @Override
    public final String toString() {
        return InfolineDataFactory.toJson(this);
    }

    public boolean isVideoAutoPlay() {
        // Auto-play needs a video URL, the URL's own auto-play flag, and VideoUtils permission for
        // this id; a missing URL short-circuits before either check.
        return videourl != null
                && UrlUtils.isAutoPlay(videourl) && VideoUtils.isAllowAutoPlay(id);
    }

    public boolean isAd() {
        return AdDataHandler.isAd(style);
    }

    public boolean isAdvBig() {
        return AdDataHandler.isADBig(style);
    }

    /**
     * 效果广告
     */
    public boolean isPerformanceAd() {
        // An ad with a non-empty action tag; isBrandAd covers the remaining ads.
        return isAd() && !TextUtils.isEmpty(actionTag);
    }

    /**
     * 品牌广告
     */
    public boolean isBrandAd() {
        return isAd() && TextUtils.isEmpty(actionTag);
    }

    public boolean isNetEaseExchangeItem() {
        // Exact, case-sensitive match on the style string.
        return "netease_ex".equals(style);
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public boolean hasKeywords() {
        // True only for a non-null, non-empty keyword list.
        return keywords != null && !keywords.isEmpty();
    }

    public String getKeywordsStatsString() {
        return Stats.getMultiValue("keyword", keywords);
    }

}
