/*
 * Keeps the game-center state in one private SharedPreferences file. This includes comma-joined
 * app-id lists, indicator timestamps, a tips string, the downloaded-games list and a statistics
 * time. Every setter writes with commit, which is synchronous. Getters default to "" for the id
 * lists, 0 for the timestamps, and null for the tips and downloaded-games strings.
 */
package com.netease.atm.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	/**游戏中心已经打开详情页的APPIDs*/
	private static final String KEY_GAME_CENTER_OPENED_DETAIL_PAGE_APPIDS = "atm_gamecenter_opened_detail_page_appids";

	/**游戏中心通知日志，安装完成*/
	private static final String KEY_GAME_CENTER_NOTIFY_LOG_INSTALLED_APPIDS = "atm_gamecenter_notify_log_installed_appids";

	/**indicator上一次请求服务器数据时间*/
	private static final String KEY_GAME_CENTER_OLD_LASTUPDATETIME_4_INDICATOR = "atm_gamecenter_old_lastupdatetime_4_indicator";

	/**indicator上此次请求服务器数据时间*/
	private static final String KEY_GAME_CENTER_NEW_LASTUPDATETIME_4_INDICATOR = "atm_gamecenter_new_lastupdatetime_4_indicator";

	/**indicator上一次请求本地数据的时间*/
	private static final String KEY_GAME_CENTER_HTTP_FETCH_LASTTIME_4_INDICATOR	= "atm_gamecenter_http_fetch_lasttime_4_indicator";	
	
	/**游戏中心游戏列表是否已经显示了提示*/
	private static final String KEY_GAME_CENTER_HAS_SHOW_SCORE_TIPS = "atm_gamecenter_has_show_tips";
	
	/**游戏中心下载的游戏的集合，以逗号分隔，每项为 sspUserName+taskId
	 *  */
	private static final String KEY_GAME_CENTER_DOWNLOADED_GAMES = "atm_gamecenter_downloaded_games";
	
	/**记录获取手机信息的时间，用于统计上报*/
	private static final String KEY_OBATIN_MESSAGE_TIME = "atm_obtain_messge_time";

	
	/**
	 * The file is looked up on each call. The name, package name plus "_preferences", matches
	 * Android's default preferences file, so these "atm_" keys sit alongside the host app's own
	 * defaults.
	 */
	private static SharedPreferences getAppPreferences() {
		return AppUtil.getApplicationContext().getSharedPreferences(
				AppUtil.getApplicationContext().getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	/**游戏中心，追加打开详细页的appid*/
	public static void appendAppid4GameCenterOpenDetailPage(String appId) {
		String appIds = getAppids4GameCenterOpenDetailPage();
		// The list is read, extended and rewritten. Starting from "", appending 12 gives ",12",
		// and then appending 34 gives ",12,34", so the list always has a leading comma.
		getAppPreferences()
				.edit()
				.putString(KEY_GAME_CENTER_OPENED_DETAIL_PAGE_APPIDS,
						appIds + "," + appId).commit();
	}
	/**游戏中心，获取过详细页的appids*/
	public static String getAppids4GameCenterOpenDetailPage() {
		// Returns "" when nothing is stored, so appending never writes the text "null".
		return getAppPreferences().getString(
				KEY_GAME_CENTER_OPENED_DETAIL_PAGE_APPIDS, "");
	}
	
	/**游戏中心，本地通知日志，获取安装过的appids*/
	public static String getAppids4NotifyLogIntalled() {
		return getAppPreferences().getString(
				KEY_GAME_CENTER_NOTIFY_LOG_INSTALLED_APPIDS, "");
	}
	/**游戏中心，本地通知日志，追加安装过的appids*/
	public static void appendAppid4NotifyLogIntalled(String appId) {
		// Duplicates are not checked here. NotifyLogUtil tests for the id before it appends.
		String appIds = getAppids4NotifyLogIntalled();
		getAppPreferences()
				.edit()
				.putString(KEY_GAME_CENTER_NOTIFY_LOG_INSTALLED_APPIDS,
						appIds + "," + appId).commit();
	}
	
	/**游戏中心，indicator设置上次请求服务器数据时间*/
	public static void setNewLastUpdateTime4Indicator(long lastUpdateTime) {
		// This key is separate from the "old" time key, and each setter writes only its own key.
		getAppPreferences().edit().putLong(KEY_GAME_CENTER_NEW_LASTUPDATETIME_4_INDICATOR, lastUpdateTime).commit();
	}
	/**游戏中心，indicator获取上次请求服务器数据 时间*/
	public static long getNewLastUpdateTime4Indicator() {
		// A return of 0 means the value was never set.
		return getAppPreferences().getLong(KEY_GAME_CENTER_NEW_LASTUPDATETIME_4_INDICATOR, 0);
	}
	
	/**游戏中心，indicator设置上此次请求服务器数据时间*/
	public static void setOldLastUpdateTime4Indicator(long oldLastUpdateTime) {
		getAppPreferences().edit().putLong(KEY_GAME_CENTER_OLD_LASTUPDATETIME_4_INDICATOR, oldLastUpdateTime).commit();
	}
	/**游戏中心，indicator获取上此次请求服务器数据时间*/
	public static long getOldLastUpdateTime4Indicator() {
		return getAppPreferences().getLong(KEY_GAME_CENTER_OLD_LASTUPDATETIME_4_INDICATOR, 0);
	}	
	
	/**游戏中心，indicator设置上次请求本地数据的时间*/
	public static void setLastFetchTime4Indicator(long lastFetchTime) {
		// Holds the time of the last local fetch, independent of both server-time keys.
		getAppPreferences().edit().putLong(KEY_GAME_CENTER_HTTP_FETCH_LASTTIME_4_INDICATOR, lastFetchTime).commit();
	}
	/**游戏中心，indicator获取上次请求本地数据的时间*/
	public static long getLastFetchTime4Indicator() {
		return getAppPreferences().getLong(KEY_GAME_CENTER_HTTP_FETCH_LASTTIME_4_INDICATOR, 0);
	}	
	/**游戏中心，游戏列表存储是否已提示*/
	public static void setLastTipsInfo(String tipsinfo){
		getAppPreferences().edit().putString(KEY_GAME_CENTER_HAS_SHOW_SCORE_TIPS, tipsinfo).commit();
	}
	public static String getLastTipsInfo(){
		// Defaults to null, unlike the "" default of the id lists, so callers must handle null.
		return getAppPreferences().getString(KEY_GAME_CENTER_HAS_SHOW_SCORE_TIPS, null);
	}
	
	/**游戏中心，存储下载的游戏，安装后显示获的积分*/
	public static void setDownloadedGames(String game){
		// Replaces the whole list. NotifyLogUtil writes it back after removing one entry.
		getAppPreferences().edit().putString(KEY_GAME_CENTER_DOWNLOADED_GAMES, game).commit();
	}
	public static String getDownloadedGames(){
		// Returns null when unset. NotifyLogUtil checks isNotBlank before it calls contains.
		return getAppPreferences().getString(KEY_GAME_CENTER_DOWNLOADED_GAMES, null);
	}

	/**记录时间，用于统计上报*/
	public static void setMessageTime(Long result) {
		// The Long is unboxed for putLong, so passing null throws NullPointerException.
		getAppPreferences().edit().putLong(KEY_OBATIN_MESSAGE_TIME, result).commit();
	}
	/**记录时间，用于统计上报*/
	public static Long getMessageTime() {
		// The stored long is boxed into a Long, and the value is 0 when nothing was recorded.
		return getAppPreferences().getLong(KEY_OBATIN_MESSAGE_TIME, 0);
	}

}
