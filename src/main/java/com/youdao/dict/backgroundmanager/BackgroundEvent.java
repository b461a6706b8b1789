/*
 * Blocking helpers for background events: loadHomeData reads the cached home feed for the stored
 * refresh date, and the other three methods call the message center over HTTP with the current
 * user's id and cookie. When nothing is cached, loadHomeData clears the home store and starts a
 * ReadDataTask that loads default data. Failure is reported through the return value (-1, false or
 * null) rather than by throwing, so callers must check what they get back.
 */
package com.youdao.dict.backgroundmanager;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.AdDataHandler;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.MessageInfo;
import com.youdao.dict.task.ReadDataTask;
import com.youdao.mdict.db.MessageCenterStore;
import com.youdao.mdict.imageloader.YDDbCacheQueue;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundEvent {
    /**
     * Event keys; BackgroundManager tracks events, results and listeners by String key.
     */
    public static final String LOAD_HOME_DATA_EVENT = "load_home_data";
    public static final String GET_WENDA_UNREAD_MESSAGE_COUNT = "get_wenda_unread_msg_count";
    public static final String LOAD_MESSAGE_CENTER_DATA_EVNET = "load_message_center_data";

    /**
     * Returns the cached home items for the last refresh date, with ad entries removed. The result
     * is an empty list when no date is stored and null when the store returns null, so callers
     * must handle both. In those cases, and when the stored list is empty, default data loading
     * starts.
     */
    public static ArrayList<JSONObject> loadHomeData(Context context) {
         String lastRefreshDate = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext())
                .getString(
                        "lastRefreshDate",
                        null);

        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        boolean load = false;
        if (lastRefreshDate != null) {
            list = HomeDatabaseStore.getInstance(
                    context.getApplicationContext())
                    .getJSONByDate(lastRefreshDate);
            if (list != null && list.size() > 0) {
                AdDataHandler.removeAdData(list);
                // index counts non-empty image URLs across all items, not the items themselves:
                // once six URLs have been seen, only "daily" items still have their images
                // visited.
                int index = 0;
                YDDbCacheQueue.YDImageDbCache dbCache = new YDDbCacheQueue.YDImageDbCache(context.getApplicationContext(), "image_cache.db");
                for (JSONObject json : list) {
                    String style = json.optString("style");
                    if( index < 6 || "daily".equals(style) ) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = json.getJSONArray("image");
                        } catch (JSONException e) {
                            YLog.e("BackgroundEvent", e.toString());
                        }
                        // jsonArray stays null when "image" is missing or is not an array, so
                        // after the error is logged that item is skipped.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String url = jsonArray.optString(i);
                                if (TextUtils.isEmpty(url)) {
                                    continue;
                                }
                                // Non-daily images on this host get a width of 95dp converted to
                                // pixels, and the separator depends on whether a query already
                                // exists: ".../a.jpg" becomes ".../a.jpg?w=N" and ".../a.jpg?x=1"
                                // becomes ".../a.jpg?x=1&w=N".
                                if( !"daily".equals(style) && url.contains("cdn.example")) {
                                    if( url.contains("?"))
                                        url = url + "&w=" + Util.dip2px(context.getApplicationContext(),95.0F);
                                    else
                                        url = url + "?w=" + Util.dip2px(context.getApplicationContext(),95.0F);
                                }
                                if( url.contains("cdn.example") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                {
                                    if( url.contains("?")) {
                                        String url2 = url + "&of=webp";
                                    }
                                    else {
                                        String url2 = url + "?of=webp";
                                    }
                                }
                                ++index;
                            }
                        }
                    }
                }
                dbCache.close();
            }else {
                load = true;
            }
        } else {
            load = true;
        }
        if (load) {//加载缺省首页数据
        	// Stored home rows are dropped and the flag is committed synchronously before
        	// ReadDataTask starts, so the flag is already written when the task begins.
        	HomeDatabaseStore.getInstance(context).removeAll();
        	PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean(
                        "load_default_page_v4.2",
						true).commit();
        	new ReadDataTask().execute(context);
        }
        // When load was set because the stored list was empty or null, that same list is returned,
        // not the default data.
        return list;
    }
    
    /**
     * 获取wenda模块中未读消息总数
     * 
     * @return int 未读消息总数
     */
    public static int getWendaUnreadMsgCount() {
        Map<String, String> cookieHeader = User.getInstance().getCookieHeader();
        StringBuilder builder = new StringBuilder();
        builder.append(DictSetting.MESSAGE_CENTER_COUNT_URL).append("app=wenda&").append("userid="+User.getInstance().getUserid())
                .append(new YDUrl.Builder().build().toUrlString(true));
        String response = DictHttpClient.getString(builder.toString(),cookieHeader, null);
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject json = new JSONObject(response);
                // optInt yields 0 when "count" is missing or not numeric, so 0 also covers a reply
                // without a count. -1 below means an empty response or unparsable JSON.
                int count = json.optInt("count");
                return count;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        
        }
        return -1;
    }
    
    /**
     * 刷新消息中心
     * @return result of refreshing
     */
    public static boolean updateMessageCenterTag() {
        String url = new YDUrl.Builder("http://dict.example/message/center")
                .addParam("userid", User.getInstance().getUserid())
                .addParam("app", "forum,sw,ugc")
                .build()
                .toUrlString(true);
        NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
        try {
            String result = task.execute();
            JSONObject json = new JSONObject(result);
            // A JSON body with an "error" key counts as failure and falls through to store false.
            // Otherwise the success flag is stored before the store applies the raw response, and
            // the store's result is returned.
            if(!json.has("error")){
                PreferenceUtil.putBoolean("message_center_update_succeed", result != null);
                return MessageCenterStore.getInstance().updateMessageTag(result);
            }
        } catch (Exception e) {
            // Any exception, including a body that is not a JSON object, is logged and treated as
            // failure.
            YLog.w("updateMessageCenter", e);
        }
        PreferenceUtil.putBoolean("message_center_update_succeed", false);
        return false;
    }
    
    /**
     * One page of the message center (the user's forum, sw and ugc messages, a JSON array the
     * MessageInfo fields are read from), with the user's cookie. latest: the newest messages (after
     * offsetTime when it is set); else the messages older than offsetTime. Null when the request
     * fails.
     */
    public static ArrayList<MessageInfo> getMessage(long offsetTime, boolean latest) {
        StringBuilder builder = new StringBuilder();
        builder.append(DictSetting.MESSAGE_CENTER_URL).append("app=forum,sw,ugc&")
                .append("userid=").append(User.getInstance().getUserid())
                .append(Env.agent().getCommonInfo());
        // latest=false pages backwards using endtime. latest=true adds starttime only when
        // offsetTime >= 0; for example, latest=true with -1 sends no time and asks for the newest
        // page.
        if (!latest) {
            builder.append("&endtime=").append(offsetTime);
        } else if (offsetTime >= 0) {
            builder.append("&starttime=").append(offsetTime);
        }
        String response = DictHttpClient.getString(builder.toString(),
                User.getInstance().getCookieHeader(), null);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            // The anonymous TypeToken keeps the element type so Gson builds MessageInfo objects;
            // malformed JSON raises a RuntimeException, which is caught below.
            return new Gson().fromJson(response, new TypeToken<ArrayList<MessageInfo>>() {
            }.getType());
        } catch (RuntimeException e) {
            YLog.w("getMessage", e);
            return null;
        }
    }

}
