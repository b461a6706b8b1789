/*
 * Groups the dictionary's data model types in one non-instantiable holder. The daily sentence type
 * can be built from a JSON object or a JSON string, compared by date, and downloaded through its
 * image URL. The web sentence and explanation types are read field by field, in a fixed order,
 * from a StringReader. Plain nested holders describe web dictionary, bilingual dictionary and wiki
 * results, and the last two types hold column names and content URIs for query results.
 */
package com.youdao.dict;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;

import com.youdao.dict.common.utils.ModelUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;

import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class YDDict {
    /**
     * Year-month-day pattern with the device's default locale, visible only within this package.
     */
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private YDDict() {
    }

    /**
     * Something with a remote URL to fetch; after downloading, the caller records the local path
     * with setFilePath.
     */
    public interface YDDownloadable {
        String getDownloadUrl();

        void setFilePath(String path);

        String getFilePath();
    }

    /**
     * The daily sentence. Equality and hashing depend only on the text, ordering depends on the
     * date string, and the download target is the image URL.
     */
    public static final class YDDaily implements Serializable, Comparable<YDDaily>, YDDownloadable {
        final private static long serialVersionUID = 5931118568207223369L;

        @Override
        public boolean equals(Object arg) {
            // The hash check is a quick rejection, since it depends only on sentence. After it
            // passes, two items are equal when both sentence and translation match, with nulls
            // equal to nulls; every other field is ignored.
            if (arg == null || hashCode() != arg.hashCode() || !(arg instanceof YDDaily)) {
                return false;
            }

            YDDaily daily = (YDDaily) arg;
            return (sentence == null ? daily.sentence == null : sentence.equals(daily.sentence))
                    && (translation == null ? daily.translation == null : translation.equals(daily.translation));
        }

        @Override
        public int hashCode() {

            // The hash uses sentence only, which is consistent with equals because equal items
            // always have equal sentences.
            return sentence == null ? 0 : sentence.hashCode();
        }

        @Override
        public int compareTo(YDDaily daily) {

            // A null argument sorts before this item. Otherwise the order is whatever
            // Util.compareDate gives for the two date strings.
            if (daily == null) {
                return 1;
            }
            return Util.compareDate(date, daily.date);
        }

        @Override
        public String toString() {
            return date + "|" + filePath + "|" + lastShowTime + "|" + sentence;
        }

        /**
         * Writes imgUrl, voiceUrl, sent, tran and date. These keys differ from the ones the JSON
         * constructors read (image, voice, title, summary), so the output is a separate format.
         * org.json leaves out keys whose value is null, and a JSONException returns whatever had
         * been added so far.
         */
        public String toJSONString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imgUrl", imgUrl)
                        .put("voiceUrl", voiceUrl)
                        .put("sent", sentence)
                        .put("tran", translation)
                        .put("date", date);
            } catch (JSONException e) {
            }

            return jsonObject.toString();
        }
        /**
         * 每日一句的id
         */
        public long id;
        /**
         * 每日一句
         */
        public String sentence;
        /**
         * 每日一句的翻译
         */
        public String translation;

        /**
         * Neither JSON constructor sets date, so it stays null unless a caller assigns it;
         * compareTo depends on it.
         */
        public String date;
        /**
         * 配图url
         */
        public String imgUrl;
        /**
         * Marked transient, so a serialized item drops the decoded image and has to reload it, for
         * example from filePath.
         */
        public transient Bitmap bitmap;
        public String filePath;
        public long lastShowTime;
        public String voiceUrl;

        public int voiceSize;

        public String gifUrl;

        public String url;
        public String style;
        public String type;
        public long channelId;
        public String media;
        public String tagurl;
        public int version;
        public String keywords;

        public YDDaily() {

        }

        /**
         * image and gif are arrays, and only their first element is kept; a missing array gives
         * "". Missing string keys give "" and missing numbers give 0. For example {"title":"Hi"}
         * yields sentence "Hi", translation "" and id 0. keywords is built from the keywords array
         * by Stats.getMultiValue with the name "keyword".
         */
        public YDDaily(JSONObject jsonObject) {
            id = jsonObject.optLong("id");
            JSONArray jsonArray = jsonObject.optJSONArray("image");
            imgUrl = jsonArray != null ? jsonArray.optString(0) : "";
            jsonArray = jsonObject.optJSONArray("gif");
            gifUrl = jsonArray != null ? jsonArray.optString(0) : "";
            voiceUrl = jsonObject.optString("voice");
            voiceSize = jsonObject.optInt("voice_size");
            sentence = jsonObject.optString("title");
            translation = jsonObject.optString("summary");
            url = jsonObject.optString("url");
            style = jsonObject.optString("style");
            type = jsonObject.optString("type");
            channelId = jsonObject.optLong("channelId");
            media = jsonObject.optString("media");
            tagurl = jsonObject.optString("tagurl");
            version = jsonObject.optInt("version");
            keywords = Stats.getMultiValue("keyword", jsonObject.optJSONArray("keywords"));
        }

        /**
         * Same mapping as the JSONObject constructor, but a parse failure is swallowed. Invalid
         * JSON leaves every field at its Java default (null or 0) instead of "".
         */
        public YDDaily(String dataString) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                id = jsonObject.optLong("id");
                JSONArray jsonArray = jsonObject.optJSONArray("image");
                imgUrl = jsonArray != null ? jsonArray.optString(0) : "";
                jsonArray = jsonObject.optJSONArray("gif");
                gifUrl = jsonArray != null ? jsonArray.optString(0) : "";
                voiceUrl = jsonObject.optString("voice");
                voiceSize = jsonObject.optInt("voice_size");
                sentence = jsonObject.optString("title");
                translation = jsonObject.optString("summary");
                url = jsonObject.optString("url");
                style = jsonObject.optString("style");
                type = jsonObject.optString("type");
                channelId = jsonObject.optLong("channelId");
                media = jsonObject.optString("media");
                tagurl = jsonObject.optString("tagurl");
                version = jsonObject.optInt("version");
                keywords = Stats.getMultiValue("keyword", jsonObject.optJSONArray("keywords"));
            } catch (Exception e) {

            }
        }

        /**
         * The image URL is what gets downloaded for this item.
         */
        @Override
        public String getDownloadUrl() {
            return imgUrl;
        }

        @Override
        public void setFilePath(String path) {
            filePath = path;
        }

        @Override
        public String getFilePath() {
            return filePath;
        }
    }

    public static class YDWebSentence {

        public String sentence = null;
        public String translation = null;
        public String url = null;

        /**
         * Reads sentence, translation and url in that order. The reader must hold the three values
         * in exactly this sequence.
         */
        public static YDWebSentence create(StringReader reader) {
            YDWebSentence entity = new YDWebSentence();

            entity.sentence = ModelUtils.readStringNoException(reader);
            entity.translation = ModelUtils.readStringNoException(reader);
            entity.url = ModelUtils.readStringNoException(reader);

            return entity;
        }

    }

    public static class YDWebExplanation {

        public String word = null;
        public ArrayList<YDWebExplanationItem> explanations = new ArrayList<YDWebExplanationItem>();// 释义

        /**
         * Assumes at least one item. An empty list makes get(-1) throw IndexOutOfBoundsException.
         */
        public YDWebExplanationItem getLastItem() {
            return explanations.get(explanations.size() - 1);
        }

        public static YDWebExplanation create(StringReader reader) {
            YDWebExplanation entity = new YDWebExplanation();
            entity.word = ModelUtils.readStringNoException(reader);

            // The count read here decides how many items follow in the stream. A count of 0 or
            // below adds none, and the items are read straight after it.
            int size = ModelUtils.readInt(reader);

            for (int i = 0; i < size; i++) {
                entity.explanations
                        .add(YDWebExplanationItem.create(reader));
            }

            return entity;
        }
    }

    public static class YDWebExplanationItem {

        public String explanation = null;// 释义

        /**
         * Each item takes exactly one string from the shared reader, moving it forward for the
         * next item.
         */
        public static YDWebExplanationItem create(StringReader reader) {
            YDWebExplanationItem entity = new YDWebExplanationItem();

            entity.explanation = ModelUtils.readStringNoException(reader);

            return entity;
        }
    }

    public static class YDWebSimpleDictExplanation {

        public String content = null;// 释义
        public String sourceName = null;
        public String sourceLink = null;

        /**
         * Reads content, then source name, then source link, from the same reader in that fixed
         * order.
         */
        public static YDWebSimpleDictExplanation create(StringReader reader) {
            YDWebSimpleDictExplanation entity = new YDWebSimpleDictExplanation();

            entity.content = ModelUtils.readStringNoException(reader);
            entity.sourceName = ModelUtils.readStringNoException(reader);
            entity.sourceLink = ModelUtils.readStringNoException(reader);

            return entity;
        }
    }

    public static class YDWebDictBlock {
        public String type = null;
        public String dictName = null;
        public LinkedList<YDWebSimpleDict> dicts = new LinkedList<>();
    }

    /**
     * dictType is one of the four codes 1 to 4 below, and it starts as SIMPLE_DICT.
     */
    public static class YDWebSimpleDict {
        public static final int SIMPLE_DICT = 1;
        public static final int AUTH_DICT = 2;
        public static final int NORMAL_DICT = 3;
        public static final int C2C_DICT = 4;

        public int dictType = SIMPLE_DICT;// 默认1

        public LinkedList<YDWebDictWord> words = new LinkedList<>();
        public String sourceName = null;
        public String sourceLink = null;
    }

    public static class YDWebC2CDict {
        public String imageBase = null;
        public String sourceName = null;
        public String sourceLink = null;
        public LinkedList<YDWebC2CDictWord> words = new LinkedList<>();
    }

    /**
     * type chooses how value, and subValue if present, are presented; it is one of the five codes
     * 1 to 5 and starts as NORMAL_ITEM.
     */
    public static class YDWebSimpleDictTranItem {
        public static final int NORMAL_ITEM = 1;
        public static final int UP_ITEM = 2; // 上方
        public static final int HIGHLIGHT_ITEM = 3;
        public static final int LINK_ITEM = 4; // 链接
        public static final int IMAGE_ITEM = 5; // 上方图片
        public int type = NORMAL_ITEM;
        public String value = null;
        public String subValue = null;

        public YDWebSimpleDictTranItem() {
            super();
        }

        public YDWebSimpleDictTranItem(String val) {
            super();
            this.value = val;
        }
    }

    public static class YDWebDictWord {
        public LinkedList<YDWebSimpleDictTranItem> words = new LinkedList<YDDict.YDWebSimpleDictTranItem>();
        public String phonetic = null;
        public String speech = null;
        public String phonesUp = null;
        public String origin = null;
        public LinkedList<YDWebDictWordTrans> translations = new LinkedList<>();
        public LinkedList<YDWebDictWordForm> forms = new LinkedList<>();
        public LinkedList<String> similarWords = new LinkedList<String>();
        public LinkedList<String> derivativeWords = new LinkedList<String>();
        public LinkedList<String> antoWords = new LinkedList<String>();
        public LinkedList<YDWebDictWordPhrase> phrases = new LinkedList<>();
    }

    /**
     * The phrases of an entry are entries of the same type, so a word can nest phrases to any
     * depth.
     */
    public static class YDWebC2CDictWord {
        public LinkedList<YDWebSimpleDictTranItem> keys = new LinkedList<>();
        public LinkedList<YDWebSimpleDictTranItem> fKeys = new LinkedList<>();
        public LinkedList<YDWebSimpleDictTranItem> yKeys = new LinkedList<>();
        public String phonetic = null;
        public LinkedList<YDWebDictWordTrans> translations = new LinkedList<>();
        public LinkedList<YDWebC2CDictWord> phrases = new LinkedList<>();
    }

    public static class YDWebDictWordPhrase {
        public String phrase = null;
        public String desc = null;
        public LinkedList<String> trans = new LinkedList<String>();
    }

    public static class YDWebDictWordForm {
        public String name = null;
        public LinkedList<String> values = new LinkedList<String>();
    }

    /**
     * Groups translations under a part of speech (pos) and a subject field.
     */
    public static class YDWebDictWordTrans {
        public String pos = null;
        public String field = null;
        public LinkedList<YDDict.YDWebDictWordTran> trans = new LinkedList<>();
    }

    public static class YDWebDictWordTran {
        public LinkedList<YDDict.YDWebSimpleDictTranItem> translation = new LinkedList<>();
        public LinkedList<YDDict.YDWebDictWordTranExam> exams = new LinkedList<>();
    }

    public static class YDWebDictWordTranExam {
        /**
         * desc is created empty rather than null, so callers can set its value without a null
         * check.
         */
        public YDWebSimpleDictTranItem desc = new YDWebSimpleDictTranItem();
        public LinkedList<YDWebSimpleDictTranItem> source = new LinkedList<YDWebSimpleDictTranItem>();
        public LinkedList<YDWebSimpleDictTranItem> explaination = new LinkedList<YDWebSimpleDictTranItem>();

    }

    public static class YDWikiEntity {

        public String input = null;
        public LinkedList<String> typos = new LinkedList<String>();
        public String title = null;
        public String name = null;
        public String logo = null;
        public String url = null;
        public String copyright = null;
        public String editUrl = null;
        public String headSection = null;

        public LinkedList<YDWikiSection> sections = new LinkedList<YDWikiSection>();

    }

    public static class YDWikiSection {
        public String subTitle = null;
        public String content = null;
    }

    public static class YDWikiListEntity extends YDWikiItemList {

        public String input = null;
        public LinkedList<String> typos = new LinkedList<String>();

    }

    public static class YDWikiItemList {

        public LinkedList<YDWikiItem> items = new LinkedList<>();
        public String name = null;
        public String url = null;
        public String copyright = null;
    }

    public static class YDWikiItem {
        public String key = null;
        public String summary = null;
        public String image = null;
    }

    /** A web dictionary answer: the query and the page (HTML) that the server gave for it. */
    public static class YDWebDictEntity {
        public String input = null;
        public String result = null;
    }

    /** The bottom banner's settings; the server gives the times in seconds, kept here in ms. */
    public static class YDBanner {
        public String bannerType = null;
        public long refreshTimeFast = 0;
        public long refreshTimeSlow = 0;
        public long reappearTime = 0;

        public YDBanner() {
        }

        /**
         * Only the first element of the array is read. An empty array, or a first element that is
         * not an object, throws JSONException. Missing fields become 0, and seconds are multiplied
         * by 1000, so refreshTimeFast 30 becomes 30000.
         */
        public YDBanner(JSONArray array) throws JSONException {
            JSONObject obj = array.getJSONObject(0);
            bannerType = obj.optString("bannerType");
            refreshTimeFast = obj.optLong("refreshTimeFast") * 1000;
            refreshTimeSlow = obj.optLong("refreshTimeSlow") * 1000;
            reappearTime = obj.optLong("reappearTime") * 1000;
        }
    }

    /** A home page article: picture, English and Chinese title, link. */
    public static class YDArticle implements Serializable {
        public String picUrl = null;
        public String english = null;
        public String chinese = null;
        public String url = null;
    }

    /**
     * Column names for web translation rows; BaseColumns adds _ID and _COUNT.
     */
    public static final class YDWebTranslation implements BaseColumns {
        public static final String TYPE = "type";
        public static final String SPEECH = "speech";

    }

    /**
     * Contract for the local dictionary content provider. The suggestion URI ends in /suggest and
     * the query URI ends in /query under the same authority.
     */
    public static final class YDLocalDict implements BaseColumns {

        public static final String AUTHORITY = "com.youdao.provider.LocalDict";
        public static final Uri SUGGEST_URI = Uri.parse("content://" + AUTHORITY
                + "/suggest");
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/query");

        /**
         * CONTENT_TYPE and CONTENT_TYPE_ITEMS hold the same directory MIME type; CONTENT_TYPE_ITEM
         * is the single-row form.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.youdao.localdict";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.youdao.localdict";
        public static final String CONTENT_TYPE_ITEMS = "vnd.android.cursor.dir/vnd.youdao.localdict";
        public static final String WORD = "word";
        public static final String PHONETIC = "phonetic";
        public static final String EXPLATION = "explation";
        public static final String SYNONYM = "synonym";
    }
}
