package com.youdao.dict.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points that turn event fields into JSON log lines for the StatisticsManager. Null or empty
 * fields are left out, and abtest, ssid, network and date are added to each line.
 */
public class Stats {
	private static final Object TAG = "Stats";

	/**
	 * Creates the manager only once. Any exception is swallowed, which can leave statistics null,
	 * and every do*, log and force call then does nothing. The clear runs when isFirstTime reports
	 * true for a key that contains the agent version, so the key differs for each version.
	 */
	public static void init(Context context) {
		try {
			if (statistics == null) {
				statistics = new StatisticsManager(context, "statistics");
			}
			if (DictApplication.isFirstTime("init" + Env.agent().version() + "stats", context)) {
				statistics.clear();
			}
		} catch (Exception e) {
			// ignore any exception
		}
	}

	/**
	 * Fills url, des, q and the later fields with null so they are left out. The language still
	 * comes from the application through the ten-argument overload.
	 */
	public static void doEventStatistics(String category, String action, String type) {
		doEventStatistics(category, action, type, null);
	}

		public static void doEventStatistics(String category, String action,
			 String type, String url) {
		doEventStatistics(category, action, type, url, null, null);
	}

	public static void doEventStatistics(String category, String action,
			 String type, String url, String des, String q) {
		doEventStatistics(category, action, type, url, des, q, null, null, null);
	}

	public static void doPushEventStatistics(String category, String action,
			 String type, String url, String des, String q, String pushfrom) {
		doStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("url", url)
				.put("des", des)
				.put("q", q)
				.put("push_from", pushfrom)
				.build());
	}

	public static void doEventNewStatistics(String category, String action,
											String style, String type, String infoId, String version) {
		// Media, keywords and paid are passed as null and channel as 0, all left out.
		doEventNewStatistics(category, action, style, type, infoId, version, null, null, 0, null);
	}

	public static void doEventNewStatistics(String category, String action,
											String style, String type, String infoId, String version, String media, String keywords,
											long channel, String paid) {
		// Position and other are passed as null and left out.
		doEventNewStatistics(category, action, style, type, infoId, version, null, null, media, keywords, channel, paid);
	}

	public static void doEventNewStatistics(String category, String action,
											String style, String type, String infoId, String version, String position, String other,
											String media, String keywords, long channel, String paid) {
		doStatistics(new Builder()
				.put("action", action)
				.put("style", style)
				.put("type", type)
				.put("infoid", infoId)
				.put("version", version)
				.put("position", position)
				.put("other", other)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("paid", paid)
				.build());
	}

	public static void doEntranceEventStatistics(String category, String action,String at) {

		doEntranceEventStatistics(category, action, at, null);
	}

	public static void doEntranceEventStatistics(String category, String action, String at, String type) {

		doStatistics(new Builder()
				.put("action", action)
				.put("at", at)
				.put("type", type)
				.build());
	}

	public static void doGroupEventStatistics(String category, String action, String group) {
		doStatistics(new Builder()
				.put("action", action)
				.put("group", group)
				.build());
	}

	public static void doAppEventStatistics(String category, String action,
			 String appPackageName) {
		// Style, type, infoid and version are null and left out. Only action, app and Env's ssid
		// remain.
		appEventStatistics(category, action, null,null,null,null, appPackageName);
	}

	public static void appEventStatistics(String category, String action,
										  String style, String type, String infoId, String version, String appPackageName) {
		doStatistics(new Builder()
				.put("action", action)
				.put("app", appPackageName)
				.put("style", style)
				.put("type", type)
				.put("infoid", infoId)
				.put("version", version)
				.put("ssid", Env.agent().ssid())
				.build());
	}

	public static void doOnlineEventNewStatistics(String category,
												 String action, String style, String type, String infoId, String version, String media, String keywords,
												 long channel, String paid) {
		doOnlineStatistics(new Builder()
				.put("action", action)
				.put("style", style)
				.put("type", type)
				.put("infoid", infoId)
				.put("version", version)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.build());
	}

	public static void doOnlineEventNewStatistics(String category,
												  String action, String style, String type, String infoId, String version, String position,
												  String media, String keywords, long channel, String paid) {
		doOnlineStatistics(new Builder()
				.put("action", action)
				.put("style", style)
				.put("type", type)
				.put("infoid", infoId)
				.put("version", version)
				.put("position", position)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("paid", paid)
				.build());
	}

	public static void doEventStatistics(String category, String action,
			 String type, String url, String des, String q, String infoId,
			 String tab, String version) {
		doEventStatistics(category, action, type, url, des, q, infoId, tab,
				version, null);
	}

	public static void doEventStatistics(String category, String action, String type, 
			String url, String des, String q, String infoId, String tab,
			String version, String position) {
		doEventStatistics(category, action, type, url, des, q, infoId, tab,
				version, position, null, DictApplication.getInstance().getLanguage(), null);
	}

	public static void doShowEventStatistics(String show, String type, String source, String orientation){
		doStatistics(new Builder()
				.put("show", show)
				.put("type", type)
				.put("source", source)
				.put("orientation", orientation)
				.build());
	}

	public static void doOcrClickActionEventStatistics(String action, String q){
		doStatistics(new Builder()
				.put("action", action)
				.put("q", q)
				.build());
	}

	public static void doEventStatistics(String category, String action,  String type, 
			String url, String des, String q, String infoId, String tab,
			String version, String position, Long duration, String le, String qtype) {
		// An empty le is sent as "eng". Only null leaves the field out, since the Builder would
		// otherwise drop the empty string.
		if(le!=null && le.equals("")) le="eng";
		doStatistics(new Builder()
			.put("action", action)
			.put("type", type)
			.put("url", url)
			.put("des", des)
			.put("q", q)
			.put("infoid", infoId)
			.put("version", version)
			.put("tab", tab)
			.put("position", position)
			.put("duration", duration)
            .put("le", le)
            .put("qtype", qtype)
            .build());
	}

	public static void infolineShownStats(String position, String infoid, String style, String videoUrl,
										  String audioUrl, String baseUrl, String type, String media, String keywords, long channel, String shape, String paid) {
		doStatistics(new Builder()
				.put("show", "infoline_shown")
				.put("position", position)
				.put("infoid", infoid)
				.put("style", style)
				.put("audiourl", audioUrl)
				.put("videourl", videoUrl)
				.put("base_url", baseUrl)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("type", type)
				.put("shape", shape)
				.put("paid", paid)
				.build());
	}

	public static void doVideoStatistics(String action, String position, String type, String infoid,
										 String style, String videourl, String baseUrl, String video_type, String media, String keywords,
										 long channel, String from, String paid) {
		doStatistics(new Builder()
				.put("action", action)
				.put("position", position)
				.put("type", type)
				.put("infoid", infoid)
				.put("style", style)
				.put("videourl", videourl)
				.put("base_url", baseUrl)
				.put("video_type", video_type)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("from", from)
				.put("paid", paid)
				.build());
	}

	public static void doVideoOtherStatistics(String other, String type, String infoId, String style, String videoUrl, String base_url,
											  long duration, long buffer_time, String video_type) {
		doStatistics(new Builder()
				.put("other", other)
				.put("type", type)
				.put("infoid", infoId)
				.put("style", style)
				.put("videourl", videoUrl)
				.put("base_url", base_url)
				.put("duration", String.valueOf(duration))
				.put("video_type", video_type)
				.put("pipat_30_times", (int)(duration/1000L/30f))
				.put("buffer_time", buffer_time >= 0 ? buffer_time : null)
				.build());
	}

	public static void doVideoOtherStatistics(String other, String type, String infoId, String style, String videoUrl, String base_url,
											  long duration, String video_type) {
		doStatistics(new Builder()
				.put("other", other)
				.put("type", type)
				.put("infoid", infoId)
				.put("style", style)
				.put("videourl", videoUrl)
				.put("base_url", base_url)
				.put("duration",duration)
				.put("video_type", video_type)
				.build());
	}

	public static void doLiveTimeStatistics(String other, String videoUrl, long buffer_time, long duration) {
		doStatistics(new Builder()
				.put("other", other)
				.put("videourl", videoUrl)
				.put("duration",duration)
				.put("buffer_time",buffer_time)
				.build());
	}

	/**
	 * Keys here are camel-case "videoUrl" and "roomId", which are separate keys from the
	 * lower-case "videourl" used by the video methods.
	 */
	public static void doLiveStatistics(String action, String videoUrl, String roomId, String from) {
		doStatistics(new Builder()
				.put("action",action)
				.put("videoUrl",videoUrl)
				.put("roomId",roomId)
				.put("from",from)
				.build());
	}

	public static void doLiveStatistics(String action, String videoUrl,String roomId, String what, String extra) {
		doStatistics(new Builder()
						.put("action",action)
                        .put("videoUrl",videoUrl)
                        .put("what",what)
                        .put("roomId",roomId)
                        .put("extra",extra)
				.build());
	}

	public static void doVideoOnlineStatistics(String action, String position, 
			String infoid, String style, String videourl, String url, String video_type, String type, String media, String keywords,
			long channel, String from , String paid) {
		doOnlineStatistics(new Builder()
				.put("action", action)
				.put("position", position)
				.put("infoid", infoid)
				.put("style", style)
				.put("videourl", videourl)
				.put("base_url", url)
				.put("video_type", video_type)
				.put("type", type)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("from", from)
				.build());
	}

	public static void doPageViewStatistics(String show) {
		doPageViewStatistics(show, null, null, null, null);
	}

	public static void doPageViewStatistics(String show, String infoId) {
		// Only show and infoId are set. Every other field is null and left out.
		doPageViewStatistics(show, null, null, null, null, infoId, null);
	}

	public static void doPageViewStatistics(String show, String type, String url) {
		doPageViewStatistics(show, type, url, null, null);
	}
	
	public static void doPageViewStatistics(String show, String type, String url,
			String des, Long duration) {
		doPageViewStatistics(show, type, url, des, duration, null, null);
	}

	public static void doNoteStats(String category, String action, String type, String word, String from) {
		doStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("word", word)
				.put("from", from)
				.build());
	}

	private static StatisticsManager statistics;

	/**
	 * updateLog runs on a UserTask background thread here. doOnlineStatistics calls it on the
	 * caller's thread.
	 */
	public static void onlineLog(JSONObject j) {
		if (statistics != null && j != null) {
			new UserTask<JSONObject, Void, Void>() {
				@Override
				public Void doInBackground(JSONObject... params) {
					if (params[0] != null) statistics.updateLog(params[0].toString());
					return null;
				}
			}.execute(j);
		}
	}

	/**
	 * The object is pushed as it is. Unlike rlog and the do* methods, no date, abtest, ssid or
	 * network is added.
	 */
	public static void log(JSONObject j) {
		if (statistics != null && j != null) {
			statistics.push(j.toString());
		}
	}

	public static void doSplashRealAdStatistics(String type, long duration) {
		// The splash duration is boxed to Long, so it is sent even when 0.
		doPageViewStatistics("splashad_ad_show", type, null, null, duration);

	}

	public static void doPageViewStatistics(String show, String type,
			String url, String des, Long duration, String infoId, String version) {
		doStatistics(new Builder()
				.put("show", show)
				.put("type", type)
				.put("url", url)
				.put("des", des)
				.put("duration", duration)
				.put("infoid", infoId)
				.put("version", version)
				.build());
	}

	public static void doShowStatistics(String show) {
		doShowStatistics(show, null, null);
	}
	
	public static void doShowStatistics(String show, String q, String type) {
		doStatistics(new Builder()
				.put("show", show)
				.put("q", q)
				.put("type", type)
				.build());
	}

	public static void doAdShowStatistics(String show, String adId) {
		doStatistics(new Builder()
				.put("show", show)
				.put("advId", adId)
				.build());
	}

	public static void doAdActionStatistics(String action, String adId) {
		doStatistics(new Builder()
				.put("action", action)
				.put("advId", adId)
				.build());
	}

	public static void doShowWordbookPractiseResultStatistics(String show, String score, String time, String type, String q) {
	    doStatistics(new Builder()
	            .put("show", show)
                .put("score", score)
                .put("time", time)
                .put("q", q)
                .put("type", type)
                .build());
	}
            
	public static void doActionStatistics(String action, String query, String type) {
		doActionStatistics(action, query, type, null);
	}

	public static  void doQueryByDictStatistics(String id, String other, String query, String language,String loadDuration,String renderDuration,String netState,String dataSize,String dict,String pos) {
		doStatistics(new Builder()
				.put("id", id)
				.put("other", other)
				.put("q", query)
				.put("le", language)
				.put("load_duration",loadDuration)
				.put("render_duration",renderDuration)
				.put("des",netState)
				.put("size",dataSize)
				.put("dict",dict)
				.put("pos",pos)
				.build());
	}

	public static  void doQueryByWordStatistics(String id, String other, String query, String language,String loadDuration,String renderDuration,String netState,String dataSize,String dicts,String num) {
		doStatistics(new Builder()
				.put("id", id)
				.put("other", other)
				.put("q", query)
				.put("le", language)
				.put("load_duration",loadDuration)
				.put("render_duration",renderDuration)
				.put("des",netState)
				.put("size",dataSize)
				.put("dicts",dicts)
				.put("num",num)
				.build());
	}

	public static void doActionStatistics(String action, String query, String type,Long duration) {
		doStatistics(new Builder()
				.put("action", action)
				.put("q", query)
				.put("type", type)
				.put("duration", duration)
		.build());
	}
	
	public static void doCrashStatistics(String des) {
		doStatistics(new Builder()
				.put("other", "crash")
				.put("des", des)
				.build());
	}
	
	public static void doWebStatistics(String url, long duration) {
		doStatistics(new Builder()
				.put("other", "web")
				.put("url", url)
				.put("duration", duration)
				.build());
	}

	/**
	 * The two-string call goes to the four-argument overload, so the second value is sent as
	 * "des", not "type".
	 */
	public static void doOtherStatistics(String other, String des) {
		doOtherStatistics(other, des, null, null);
	}

	public static void doOtherStatistics(String other, String type, String duration, String picture_size, String picture_resolution, String sub_type, String result_size) {
		doStatistics(new Builder()
				.put("other", other)
				.put("type", type)
				.put("duration", duration)
				.put("picture_size", picture_size)
				.put("picture_resolution", picture_resolution)
				.put("sub_type", sub_type)
				.put("result_size", result_size)
				.build());
	}

	public static void doOtherStatistics(String other, String des, String type, String msg) {
		doStatistics(new Builder()
				.put("other", other)
				.put("des", des)
				.put("type", type)
				.put("msg", msg)
				.build());
	}
	/**
	 * The manager is created here if needed, from the application context rather than ctx itself,
	 * so this event is not dropped even when init has not run yet.
	 */
	public static void doPushStatistics(Context ctx, String other, String des, String msgId, String pushFrom){
		if(statistics == null){
			init(ctx.getApplicationContext());
		}
		doStatistics(new Builder()
				.put("other", other)
				.put("des", des)
				.put("msgId", msgId)
				.put("push_from", pushFrom)
				.build());
	}

	public static void doTimingStatistics(String name, long duration) {
		doTimingStatistics(name, duration, null, null, null, null, null);
	}

	public static void doTimingStatistics(String name, long duration, String infoId, String version){
		doTimingStatistics(name, duration, null, null, null, infoId, version);
	}

	public static void doTimingStatistics(String name, long duration,
			 String query, String type, String des) {
		doTimingStatistics(name, duration, query, type, des, null, null);
	}
	
	public static void doTimingStatistics(String name, long duration, String query, String type,
			String des, String infoId, String version) {
		// Passes channel 0, so media, keywords and channel are all left out.
		doTimingStatistics(name, duration, query, type, des, infoId, version, null, null, 0);
	}

	public static void doTimingStatistics(String other, long duration, String query, String type,
			String des, String infoId, String version,String media,String keywords, long channel) {
		doStatistics(new Builder()
				.put("other", other)
				.put("duration", duration)
				.put("q", query)
				.put("type", type)
				.put("des", des)
				.put("infoid", infoId)
				.put("version", version)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.build());
	}

	public static void doRkTimingStatistics(String other, long duration, String query, String type,
											String des, String infoId, String version,String rk, long id) {
		doStatistics(new Builder()
				.put("other", other)
				.put("duration", duration)
				.put("q", query)
				.put("type", type)
				.put("des", des)
				.put("infoid", infoId)
				.put("version", version)
				.put("rk", rk)
				.put("id", id)
				.build());
	}

	public static void doColumnTimingStatistics(String other, long duration, String type,
			String des, String userId, String author, String subscribe) {
		doStatistics(new Builder()
				.put("other", other)
				.put("duration",duration)
				.put("type", type)
				.put("des", des)
				.put("userId", userId)
				.put("author", author)
				.put("subscribe", subscribe)
				.build());
	}

	public static void doBookInnerEventStatistics(String category, String bookId, String actionName, String actionValue) {

		doStatistics(new Builder()
				.put("actionName", actionName)
				.put("actionValue", actionValue)
				.put("bookId", bookId)
				.build());
	}

	public static void force() {
		if (statistics != null) statistics.force();
	}

	public static void checkAndUpload() {
		if (statistics != null) statistics.checkAndUpload();
	}

	public static void doCommunityStatistics(String activity, String action, String source) {
		doCommunityStatistics(activity, action, null,null,null, source);
	}

	public static void doCommunityStatistics(String activity, String action, String style, String id,
										 String sound_length, String source) {
		doCommunityStatistics(activity, action, style, id, sound_length, source, null, null);
	}

	public static void doCommunityStatistics(String activity, String action, String style, String id,
											 String sound_length, String source, String channel_id, String post_id) {
		doStatistics(new Builder()
				.put("community", activity)
				.put("action", action)
				.put("style", style)
				.put("id", id)
				.put("sound_length", sound_length)
				.put("source", source)
				.put("channel_id", channel_id)
				.put("post_id", post_id)
				.build());
	}

	public static void doCommunityShareStatistics(String activity, String action, String post_id, String platform, String source) {
		doStatistics(new Builder()
				.put("community", activity)
				.put("action", action)
				.put("post_id", post_id)
				.put("platform", platform)
				.put("source", source)
				.build());
	}

	public static void doTimingCommunityStatistics(String activity, long duration, String source){
		doTimingCommunityStatistics(activity, duration, null, null, null, null, null, source);
	}

	public static void doWordbookCountStatistics(String other, int count) {
		doStatistics(new Builder()
				.put("other", other)
				.put("other", count)
				.build());
	}

	public static void doTimingCommunityStatistics(String activity, long duration, String style, String type, String des, String infoId,
												   String version, String source){
		doStatistics(new Builder()
				.put("community", activity)
				.put("duration", duration)
				.put("type", type)
				.put("style", style)
				.put("des", des)
				.put("infoid", infoId)
				.put("version", version)
				.put("source",source)
				.build());
	}

	public static void doExamDictStatistics(String category, String action, String at){
		doStatistics(new Builder()
				.put("category",category)
				.put("action", action)
				.put("at", at)
				.build());

	}

	public static void doExamDictStatistics(String category, String action, String at, String url, String source){
		doStatistics(new Builder()
				.put("category",category)
				.put("action", action)
				.put("url", url)
				.put("source", source)
				.put("at", at)
				.build());

	}

	/**
	 * The same baseUrl is sent under both "url" and "base_url".
	 */
	public static void doSwShareStatistics(String baseUrl, String platform, String location, String id, String style) {
		doStatistics(new Builder()
				.put("action", "sw_page_share")
				.put("url", baseUrl)
				.put("base_url", baseUrl)
				.put("platform", platform)
				.put("location", location)
				.put("infoid", id)
				.put("style", style)
				.build());
	}

	public static void doDictHeadAdStatistics(String action ,String creativeid) {
		doStatistics(new Builder()
				.put("action", action)
				.put("creativeid",creativeid)
				.build());
	}

	/**
	 * baseUrl fills both "url" and "base_url", as in the share event.
	 */
	public static void doSwPageViewStatistics(String baseUrl, String style, String infoId, String media, String keywords, long channel) {
		doStatistics(new Builder()
				.put("show","sw_page_view")
				.put("url", baseUrl)
				.put("base_url", baseUrl)
				.put("style", style)
				.put("infoid", infoId)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.build());
	}

	public static void doSwSubInfoShowStatistics(String position, String infoid, String videoUrl, String audioUrl,
												 String type, String style, String base_url, String media, String keywords, long channel, String from, String paid) {
		doStatistics(new Builder()
				.put("show", "infoline_shown")
				.put("type", type)
				.put("position", position)
				.put("infoid", infoid)
				.put("style", style)
				.put("audiourl", audioUrl)
				.put("videourl", videoUrl)
				.put("base_url", base_url)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("from", from)
				.put("paid", paid)
				.build());
	}

	public static void doSwEventStatistics(String action, String type, String infoId, String style, String base_url,
										   String media, String keywords, long channel, String position, String shape, String from, String paid){
		doStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("infoid", infoId)
				.put("style", style)
				.put("base_url", base_url)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("position", position)
				.put("shape", shape)
				.put("from", from)
				.put("paid", paid)
				.build());
	}

	public static void doOnlineSwEventStatistics(String action, String type, String infoId, String style, String base_url,
										   String media, String keywords, long channel, String position, String shape, String from, String paid){
		doOnlineStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("infoid", infoId)
				.put("style", style)
				.put("base_url", base_url)
				.put("media", media)
				.put("keywords", keywords)
				.put("position", position)
				.put("shape", shape)
				.put("channel", channel != 0 ? channel : null)
				.put("from", from)
				.put("paid", paid)
				.build());
	}

	public static void doBannerEventStatistics(String action, String type, String infoId, String style, String base_url,
											   String media, String keywords, long channel, String position, String shape, String pos, Map<String, String> extras, String click){
		doStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("infoid", infoId)
				.put("style", style)
				.put("base_url", base_url)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("position", position)
				.put("pos", pos)
				.put("shape", shape)
				.put("click", click) // 点击区域
				.put(extras)
				.build());
	}

	public static void infolineBannerShownStats(String show, String position, String infoid, String style, String videoUrl, String audioUrl,
										   String baseUrl, String type, String media, String keywords, long channel, String shape, String pos, Map<String, String> extras){
		doStatistics(new Builder()
				.put("show", show)
				.put("position", position)
				.put("infoid", infoid)
				.put("style", style)
				.put("audiourl", audioUrl)
				.put("videourl", videoUrl)
				.put("base_url", baseUrl)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? channel : null)
				.put("type", type)
				.put("pos", pos)
				.put("shape", shape)
				.put(extras)
				.build());
	}



	public static void doOnlineBannerEventStatistics(String action, String type, String infoId, String style, String base_url,
											   String media, String keywords, long channel, String position, String shape, String pos, Map<String, String> extras, String click){
		doOnlineStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("infoid", infoId)
				.put("style", style)
				.put("base_url", base_url)
				.put("media", media)
				.put("keywords", keywords)
				.put("position", position)
				.put("pos", pos)
				.put("shape", shape)
				.put("click", click)
				.put("channel", channel != 0 ? channel : null)
				.put(extras)
				.build());
	}

	public static void doSwCategoryStatistics(String action, String rk, String pos, String type, String catalogType, String catalogValue, String dataId){
		doSwCategoryStatistics(action, rk, pos, type, catalogType, catalogValue, dataId, null);
	}

	public static void doSwCategoryStatistics(String action, String rk, String pos, String type, String catalogType, String catalogValue,
											  String dataId, String changeMode){
		doStatistics(new Builder()
				.put("action", action)
				.put("rk", rk)
				.put("pos", pos)
				.put("type", type)
				.put("catalogValue", catalogValue)
				.put("catalogType", catalogType)
				.put("id", dataId)
				.put("changeMode", changeMode)
				.build());
	}

	/**
	 * Locale.US keeps the digits ASCII on every device locale. The time is formatted in the
	 * device's default time zone.
	 */
	static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	// Serializes the non-null params together with the common abtest/ssid/network/date fields
	private static String buildLogString(Map<String, ? extends Object> params) {
		JSONObject jsonObject = new JSONObject();
		try {
			for (Map.Entry<String, ? extends Object> item : params.entrySet()) {
				if (item.getKey() != null && item.getValue() != null) {
					jsonObject.put(item.getKey(), item.getValue());
				}
			}
			if (!TextUtils.isEmpty(Env.agent().abtest())) {
				jsonObject.put("abtest", Env.agent().abtest());
			}

			if (!TextUtils.isEmpty(Env.agent().ssid())) {
				jsonObject.put("ssid", Env.agent().ssid());
			}

			final String network = Env.agent().network();
			if (!TextUtils.isEmpty(network)) {
				jsonObject.put("network", network);
			}

			final String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
			return jsonObject.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static void doGuideInfoStatistics(String gender, String focus, String identity, String from) {
		doStatistics(new Builder()
				.put("action", "discover_the_secret")
				.put("option_gender", gender)
				.put("option_focus", focus)
				.put("option_identity", identity)
				.put("from", from)
				.build());
	}

	/**
	 * Does nothing before init, so events sent earlier are lost.
	 */
	public static void doStatistics(Map<String, ? extends Object> params) {
		if (statistics != null) {
			String log = buildLogString(params);
			if (log != null) {
				statistics.push(log);
				YLog.i(TAG, String.format("doStatistics ----> %s", log));
			}
		}
	}

    /**
     * Uses updateLog instead of push. Otherwise it is the same as doStatistics.
     */
    private static void doOnlineStatistics(Map<String, ? extends Object> params) {
        if (statistics != null) {
            String log = buildLogString(params);
            if (log != null) {
                statistics.updateLog(log);
                YLog.i(TAG, String.format("doOnlineStatistics ----> %s", log));
            }
        }
    }

	/**
	 * This changes the caller's JSONObject by adding or overwriting "date" and adding non-empty
	 * abtest and ssid. A JSONException only stops the enriching. The object is still pushed, and
	 * it is logged even when statistics is null.
	 */
	public static void rlog(JSONObject jsonObject){
		if(jsonObject != null){
			final String timeStr = DATETIME_FORMAT.format(new Date());
			try {
				jsonObject.put("date", timeStr);
				if (!TextUtils.isEmpty(Env.agent().abtest())) {
					jsonObject.put("abtest", Env.agent().abtest());
				}

				if (!TextUtils.isEmpty(Env.agent().ssid())) {
					jsonObject.put("ssid", Env.agent().ssid());
				}
			} catch (JSONException e) {
			}
			if (statistics != null) {
				statistics.push(jsonObject.toString());
			}
			YLog.i(TAG, "rlog ----> " + jsonObject.toString());
		}
	}
	
	public static void doVocabShowStatistics(String show, String at,
			String setName, String setId) {
		doVocabShowStatistics(show, at, setName, setId, null);
	}

	public static void doVocabShowStatistics(String show, String at,
			String setName, String setId, String source) {
		doStatistics(new Builder()
				.put("show", show)
				.put("at", at)
				.put("set_name", setName)
				.put("set_url", TextUtils.isEmpty(setId) ? null : (new YDUrl.Builder(
						"http://wordlist.example/market/word_list/page_share_list.html")
						.addParam("dictname", setId)).build().toUrlString(false))
				.put("source", source)
				.build());
	}
	
	public static void doVocabularyStatistics(String action, String set_name, String set_url,
			String type, String platform) {
		doVocabularyStatistics(action, null, set_name, set_url, type,  platform);
	}
	
	public static void doVocabularyStatistics(String action, String q, String set_name, String set_url,
			String type, String platform) {
		doVocabularyStatistics(action, q, set_name, set_url, type,  platform, null);
	}
	
	public static void doVocabularyStatistics(String action, String q, String set_name, String set_url,
			String type, String platform, String source) {
		doStatistics(new Builder()
			.put("action", action)
			.put("q", q)
			.put("set_name", set_name)
			.put("set_url", set_url)
			.put("type", type)
			.put("platform", platform)
			.put("source", source)
			.build());
	}

	public static void doVocabularyStatistics(String action, String q, String type) {
		doVocabularyStatistics(action, q, null, null, type, null);
	}

	public static void doVocabularyStatistics(String action, String q, String type, String source) {
		doVocabularyStatistics(action, q, null, null, type, null, source);
	}

	public static void doAudioStatistics(String action, String position,
			 String type, String infoid, String style, String audioUrl,
			 String baseUrl, String media, String keywords, long channel, String paid) {
		doStatistics(new Builder()
				.put("action", action)
				.put("position", position)
				.put("type", type)
				.put("infoid", infoid)
				.put("style", style)
				.put("audiourl", audioUrl)
				.put("base_url", baseUrl)
				.put("media", media)
				.put("keywords", keywords)
				.put("channel", channel != 0 ? String.valueOf(channel) : null)
				.put("paid", paid)
				.build());
	}

    public static void doOpenAppStatistics(String packageName, String url) {
        doStatistics(new Builder()
                .put("action", "open_app")
                .put("package", packageName)
                .put("url", url)
                .build());
    }

    public static void doYouDaoHomeStatistics(String type, String product) {
        doStatistics(new Builder()
                .put("action", "sub_tab_youdaoapp")
                .put("type", type)
                .put("product", product)
                .build());
    }

    /**
     * Builds a JSON array of one-key objects from the values. For example, key "w" with ["a","b"]
     * gives [{"w":"a"},{"w":"b"}]. A null or empty list gives null. Values are inserted as they
     * are, in list order.
     */
    public static String getMultiValue(String key, ArrayList<String> values) {
		String result = null;
		if(values != null && values.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			int len = values.size();
			for(int i = 0; i< len; ++i) {
				sb.append("{\"");
				sb.append(key);
				sb.append("\":\"");
				sb.append(values.get(i));
				sb.append("\"}");
				if(i != len-1) {
					sb.append(",");
				}
			}
			sb.append("]");
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Same output shape as the list version. A JSONException from any element discards the whole
	 * partial string and returns null.
	 */
	public static String getMultiValue(String key, JSONArray values) {
		if(values != null && values.length() > 0) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				int len = values.length();
				for(int i = 0; i< len; ++i) {
					sb.append("{\"");
					sb.append(key);
					sb.append("\":\"");
					sb.append(values.getString(i));
					sb.append("\"}");
					if(i != len-1) {
						sb.append(",");
					}
				}
				sb.append("]");
				return sb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void doSplashShowStatistics(String show, String type, String style, String duration) {
		doStatistics(new Builder()
				.put("show",show)
				.put("type",type)
				.put("style",style)
				.put("duration",duration)
				.build());
	}

    public static void doSplashStatistics(String action, String type, String style) {
	     doStatistics(new Builder()
	             .put("action",action)
                 .put("type",type)
                 .put("style",style)
                 .build());
    }

	public static void doTyposStatistics(String q, String typo) {
		doStatistics(new Builder()
				.put("action", "typo_clicked")
				.put("q", q)
				.put("typo", typo)
				.build());
	}

	public static void doTypoShowStatistics(String q, int num) {
		doStatistics(new Builder()
				.put("show","typo")
				.put("q",q)
				.put("typo_number", num)
				.build());
	}

	public static void doSuggestStatistics(String q, String suggest, int position, String type, String le) {
		doStatistics(new Builder()
				.put("action", "suggest_clicked")
				.put("q", q)
				.put("suggest_q", suggest)
				.put("position", position)
				.put("type", type)
				.put("le", le)
				.build());
	}

	public static void doLanguageOrderStatistics(String q) {
		doStatistics(new Builder()
				.put("action", "query_language_switch_order")
				.put("q", q)
				.build());
	}

	public static void doLocalDictUseStatistics(String category, String action,
			String type, String url, String des, String q, String le, String userid, String username) {
		doStatistics(new Builder()
				.put("action", action)
				.put("type", type)
				.put("url", url)
				.put("des", des)
				.put("q", q)
				.put("le", le)
				.put("userid", userid)
				.put("username", username)
				.build());
	}

	public static void doWebdictQueryStatistics(String other, long duration, String query, String type, String des, int size) {
		doStatistics(new Builder()
				.put("other", other)
				.put("duration", duration)
				.put("q", query)
				.put("type", type)
				.put("des", des)
				.put("size", size)
				.build());
	}

    
    public static void doActionStatistics(String action) {
        doActionStatistics(action, null, null);
    }
    
    public static void doActionStatistics(String action, String type) {
        doActionStatistics(action, null, type);
    }

    public static void doMoreDefinitionStatistics(String type,String le) {
		doStatistics(new Builder()
				.put("action", "dict_more_defination")
				.put("type", type)
				.put("le", le)
				.build());
	}

	public static void doDictStatistics(String action, String q, String le, String type) {
		doStatistics(new Builder().put("action", action)
				.put("q", q)
				.put("le", le)
				.put("type",type)
				.build());
	}

	public static void doVoiceErrorStatistics(String action, String again, String type) {
		doStatistics(new Builder().put("action", action)
				.put("again", again)
				.put("type", type)
				.build());
	}

	public static void doLoginActionStatistics(String action, String pos) {
		doStatistics(new Builder().put("action", action)
				.put("pos", pos)
				.build());
	}

	public static void doFeedsActionStatistics(String action, String id, String base_url, String type, String from, String userid, String position) {
		doStatistics(new Builder().put("action", action)
				.put("id", id)
				.put("base_url", base_url)
				.put("type", type)
				.put("from", from)
				.put("userid", userid)
				.put("position", position)
				.build());
	}

	public static void doFeedsShowStatistics(String show, String id, String base_url, String type, String from, String userid, String position) {
		doStatistics(new Builder().put("show", show)
				.put("id", id)
				.put("base_url", base_url)
				.put("type", type)
				.put("from", from)
				.put("userid", userid)
				.put("position", position)
				.build());
	}

	public static void doPayResultActionStatistics(String result, String reason, String beginfrom) {
		doStatistics(new Builder().put("action", "pay_result")
				.put("result", result)
				.put("reason", reason)
				.put("beginfrom", beginfrom)
				.build());
	}


	/**
	 * Collects the fields of one event. Every put returns this so calls can be chained. build()
	 * hands back the live map, not a copy, so a put after build() still changes what the caller
	 * holds.
	 */
	public static class Builder {
		private Map<String, Object> params = new HashMap<String, Object>();

		// Skips null values and empty strings
		private Builder putAndCheck(String key, Object value) {
			if (value instanceof String) {
				if (!TextUtils.isEmpty((String)value)) {
					params.put(key, value);
				}
			} else if (value != null) {
				params.put(key, value);
			}
			return this;
		}

		public Builder put(String key, String value) {
			return putAndCheck(key, value);
		}

		public Builder put(String key, Integer value) {
			return putAndCheck(key, value);
		}

		public Builder put(String key, Long value) {
			return putAndCheck(key, value);
		}

		public Builder put(String key, Double value) {
			return putAndCheck(key, value);
		}

		public Builder put(String key, Float value) {
			return putAndCheck(key, value);
		}

		/**
		 * Entries go through the same null and empty check as single puts. In the banner methods
		 * this is called last, so an extras entry named like a fixed field (for example "click" or
		 * "pos") replaces it.
		 */
		public Builder put(Map<String, ?> map) {
			if (map != null) {
				Set<? extends Map.Entry<String, ?>> set = map.entrySet();
				for (Map.Entry<String, ?> item : set) {
					String key = item.getKey();
					Object value = item.getValue();
					putAndCheck(key, value);
				}
			}
			return this;
		}

		public Map<String, Object> build() {
			return params;
		}

		public Builder() {
			params = new HashMap<String, Object>();
		}
	}

	public static LogMaker makeLog() {
		return new LogMaker();
	}

	/** One statistics item built field by field; commit sends it as doStatistics does. */
	public static class LogMaker {
		private final Builder builder = new Builder();

		public LogMaker logAction(String action) {
			builder.put("action", action);
			return this;
		}

		public LogMaker logShow(String show) {
			builder.put("show", show);
			return this;
		}

		public LogMaker logType(String type) {
			builder.put("type", type);
			return this;
		}

		public void commit() {
			doStatistics(builder.build());
		}
	}
}
