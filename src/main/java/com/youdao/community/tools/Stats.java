/*
 * Builds flat JSON event records for community analytics and passes them to CommunityContext for
 * logging. Each public builder fills a fixed set of keys, adds optional fields only when they are
 * non-empty, and then calls rlog. rlog stamps the current time, merges in the common info map and
 * forwards the record. The shorter overloads pass nulls to the widest form, and doShareStats loops
 * over share types, answering the page and logging one share event for each type.
 */
package com.youdao.community.tools;

import android.text.TextUtils;

import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.context.ShareType;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats {
    /**
     * Local time with a 24-hour clock; Locale.US keeps the digits ASCII on any device locale.
     */
    static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void doCommunityStatistics(String activity, String action, String source) {
        // The nulls drop style, id and sound_length from the record.
        doCommunityStatistics(activity, action, null, null, null, source);
    }

    public static void doCommunityStatistics(String activity, String action, String style,
                                             String id, String sound_length, String source) {
        doCommunityStatistics(activity, action, style, id, sound_length, source, null, null);
    }

    public static void doCommunityStatistics(String activity, String action, String style,
                                             String id, String sound_length, String source,
                                             String channel_id, String post_id) {

        JSONObject jsonObject = new JSONObject();
        try {
            // The activity name is stored under the key community, which marks community events.
            jsonObject.put("community", activity);
            jsonObject.put("action", action);
            // TextUtils.isEmpty treats null and "" alike, so either one omits the key.
            if (!TextUtils.isEmpty(style)) {
                jsonObject.put("style", style);
            }
            if (!TextUtils.isEmpty(id)) {
                jsonObject.put("id", id);
            }
            if (!TextUtils.isEmpty(sound_length)) {
                jsonObject.put("sound_length", sound_length);
            }
            if (!TextUtils.isEmpty(source)) {
                jsonObject.put("source", source);
            }

            if (!TextUtils.isEmpty(channel_id)) {
                jsonObject.put("channel_id", channel_id);
            }
            if (!TextUtils.isEmpty(post_id)) {
                jsonObject.put("post_id", post_id);
            }

            // rlog writes date again with a fresh timestamp, replacing this value.
            String timeStr = DATETIME_FORMAT.format(new Date());
            jsonObject.put("date", timeStr);
            rlog(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doCommunityShareStatistics(String activity, String action, String post_id, String platform, String source) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("community", activity);
            jsonObject.put("action", action);
            if (!TextUtils.isEmpty(post_id)) {
                jsonObject.put("post_id", post_id);
            }
            if (!TextUtils.isEmpty(platform)) {
                jsonObject.put("platform", platform);
            }
            if (!TextUtils.isEmpty(source)) {
                jsonObject.put("source", source);
            }
            rlog(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doTimingCommunityStatistics(String activity, long duration, String source) {
        doTimingCommunityStatistics(activity, duration, null, null, null, null, null, source);
    }

    public static void doTimingCommunityStatistics(String activity, long duration,
                                                   String style, String type, String des,
                                                   String infoId, String version, String source) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("community", activity);
            // Stored as a JSON number, not a string.
            jsonObject.put("duration", duration);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(style)) {
                jsonObject.put("style", style);
            }
            if (!TextUtils.isEmpty(des)) {
                jsonObject.put("des", des);
            }
            if (!TextUtils.isEmpty(infoId)) {
                // The infoId parameter goes under the lowercase key infoid.
                jsonObject.put("infoid", infoId);
            }
            if (!TextUtils.isEmpty(version)) {
                jsonObject.put("version", version);
            }
            if (!TextUtils.isEmpty(source)) {
                jsonObject.put("source", source);
            }
            rlog(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void doTimingStatistics(String name, long duration, String query, String type, String des, String infoId, String version) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the key other instead of community, which keeps these timings apart from
            // community events.
            jsonObject.put("other", name);
            jsonObject.put("duration", duration);
            if (!TextUtils.isEmpty(query)) {
                // The query is stored under the short key q.
                jsonObject.put("q", query);
            }
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(des)) {
                jsonObject.put("des", des);
            }
            if (!TextUtils.isEmpty(infoId)) {
                jsonObject.put("infoid", infoId);
            }
            if (!TextUtils.isEmpty(version)) {
                jsonObject.put("version", version);
            }
            rlog(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rlog(JSONObject data) {
        String timeStr = DATETIME_FORMAT.format(new Date());
        try {
            data.put("date", timeStr);
            // Merged after the event's own fields, so a common entry with the same key, including
            // date, replaces them.
            Map<String, String> commonInfo = CommunityContext.getInstance().getCommonInfoMap();
            if (commonInfo != null) {
                for (Map.Entry<String, String> entry : commonInfo.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
            // A JSONException during the merge skips this call, so the event is not forwarded.
            CommunityContext.getInstance().rlog(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void doTimingStatistics(String name, long duration) {
        doTimingStatistics(name, duration, null, null, null, null, null);
    }

    public static void doShareStats(ShareType.Collector shareTypes,
                                    CommunityYDKManager ydkManager,
                                    Message shareResponseMsg,
                                    String url,
                                    String mReplyPostId,
                                    String source) {
        // Sends one page response and one share event per type name; an empty collection sends
        // nothing.
        for (String type : shareTypes.getNames()) {
            ydkManager.responseShare(shareResponseMsg, type);
            // The activity value is derived from the page URL, and the reply post id is logged as
            // post_id.
            Stats.doCommunityShareStatistics(CommunityLogUtil.getLogStringByUrl(url), "comm_post_share", mReplyPostId, type, source);
        }
    }
}
