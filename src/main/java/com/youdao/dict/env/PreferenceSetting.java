/*
 * Keeps the app's user settings in the default SharedPreferences and pairs each key with a
 * descriptor that holds its title, summary, default value and list entries. The constructor builds
 * the key-to-descriptor map once. The typed getters then read the stored value and fall back to
 * that descriptor's default string, parsed to the asked type, while the put methods write and
 * commit one key at a time. The query-mode methods turn the stored query-type code into a
 * web-or-local decision, using the connectivity checks at the end. Callers normally share one
 * lazily created instance through getInstance.
 */
package com.youdao.dict.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.dict.model.BasicPreferenceSetting;
import com.youdao.dict.model.CheckboxPreferenceSetting;
import com.youdao.dict.model.ListPreferenceSetting;
import com.youdao.dict.model.SimplePreferenceSetting;

import java.util.HashMap;

public class PreferenceSetting {
	/**
	 * Tag given to each list setting through setLongTimeQueryType; initSettings gives
	 * READ_WORDBOOK_LIST only to the default-collection setting and NORMAL to every other list
	 * setting.
	 */
	public enum LONG_TIME_QUERY_TYPE {
		READ_WORDBOOK_LIST, NORMAL,
	}

	/**
	 * Codes kept as numeric strings under QUERY_TYPE_KEY and read with Integer.parseInt;
	 * initSettings sets "2" (web first) as the default.
	 */
	public static final int QUERY_LOCAL_FIRST = 1;
	public static final int QUERY_WEB_FIRST = 2;
	public static final int QUERY_AUTO = 3;

	/**
	 * Every key below is both the SharedPreferences key and the lookup key in settingMap, so the
	 * typed getters work only for keys that initSettings registers.
	 */
	public static final String LONGMAN_BRIEF_ENABLE_KEY = "longman_brief_enable";
	// query type
	public static final String QUERY_TYPE_KEY = "choose_query_type";

	// update data
	public static final String FLIPPER_DATA_UPDATE_TYPE = "flipper_data_update_type";

	// enable quick query
	public static final String QUICK_QUERY_KEY = "quick_query";

	// enable auto clipboard dict
	public static final String CLIPBOARD_WATCHER_KEY = "clipboard_watcher";

	/**
	 * The clipboard keys below are all registered as checkbox settings; their defaults differ,
	 * with use-new, direct and notify off and only-not-Chinese on.
	 */
	public static final String CLIPBOARD_SEARCH_USE_NEW = "clipboard_search_use_new";

	public static final String CLIPBOARD_SEARCH_MENU = "clipboard_search_menu";

	public static final String CLIPBOARD_SEARCH_DIRECT = "clipboard_search_direct";

	public static final String CLIPBOARD_SEARCH_NOTIFY = "clipboard_search_notify";

	public static final String CLIPBOARD_SEARCH_ONLY_NOT_CHINESE = "clipboard_search_only_not_chinese";

	// allow landscape mode
	public static final String ALLOW_LANDSCAPE_MODE_KEY = "allow_landscape_mode";

	// save path key
	public static final String SAVE_PATH_KEY = "save_path_key";

	// wlan auto download update pkg
	public static final String WLAN_AUTO_DOWNLOAD_UPDATE_PKG = "wlan_auto_download_update_pkg";

	// 离线管理
	public static final String DICT_MANAGER_KEY = "dict_manager";

	// 下载管理
	public static final String DICT_DOWNLOAD_KEY = "down_manager";

	// push recommendation
	public static final String PUSH_RECOMMENDATION_KEY = "push_recommendation";

	// push at night
	public static final String PUSH_NIGHT_KEY = "push_night";

	/**
	 * initSettings registers no descriptor under this key, so getSetting returns null for it.
	 */
	public static final String NOTES_SETTING = "note_setting";

	public static final String NOTE_COLLECTION_SORT_METHOD_KEY = "collection_sort_method";

	public static final String NOTE_COLLECTION_DISPLAY_PARAPHRASE_KEY = "collection_display_paraphrase";

	public static final String NOTES_REMIND_KEY = "choose_notes_remind";
	public static final String NOTES_AUTO_ADD_TO_PLAN_KEY = "note_auto_add_to_rem_plan";
	public static final String NOTE_REM_LIMIT_KEY = "note_rem_plan_limit";

	public static final String NOTES_AUTO_PRONOUNCE_KEY = "note_auto_pronounce";
	public static final String NOTES_DEFAULT_PRONOUNCE_KEY = "note_default_pronounce";

	public static final String NOTES_FRONT_DISPLAY_TYPE_KEY = "note_front_display_type";

	public static final String NOTES_AUTO_ADD_SEARCH_TO_COLLECT_KEY = "note_auto_add_search";
	public static final String NOTES_AUTO_ADD_TO_COLLECT_KEY = "note_auto_add";
	/**
	 * The dotted key is used as it stands; its descriptor's default is the empty string, so
	 * getString returns "" until a value is stored.
	 */
	public static final String NOTES_DEFAULT_COLLECTION_KEY = "wordbook.default";

	public static final String NOTE_HISTORY_SORT_METHOD_KEY = "history_sort_method";

	public static final String NOTE_HISTORY_DISPLAY_PARAPHRASE_KEY = "history_display_paraphrase";

	// satisfy investigation
	public static final String SATISFY_INVESTIGATION = "satisfy_investigation";

	// recommend friend
	public static final String RECOMMEND_FRIEND = "recommend_friend";

	public static final String DICT_FEEDBACK = "dict_feedback";

	// check update
	public static final String CHECK_UPDATE = "check_update";

	public static final String ABOUT_DICT = "about_dict";

	public static final String NOTES_AUTO_COLLECT_RED_BOOK = "red_book_auto_add";

	public static final String VIDEO_AUTO_PLAY_KEY = "video_auto_play_key";

	/**
	 * initSettings registers no descriptor under this key or BROWSING_AUTO_SOUND_KEY, so
	 * getSetting returns null for both.
	 */
	public static final String REVIEW_AUTO_SOUND_KEY = "note_auto_play_sound";

	public static final String BROWSING_AUTO_SOUND_KEY = "note_browsing_auto_play_sound";

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PreferenceSetting instance = null;

	private Context mContext;

	/**
	 * Default shared preferences of mContext, which hold the stored value of every key.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Key to descriptor, filled once by initSettings; the getters take their fallback defaults
	 * from here.
	 */
	private HashMap<String, BasicPreferenceSetting> settingMap;

	/**
	 * Builds the shared instance from Env.context() on first use; later calls return the same
	 * object, and with it the same settingMap.
	 */
	public static PreferenceSetting getInstance() {
		if (instance == null)
			instance = new PreferenceSetting(Env.context());
		return instance;
	}

	/**
	 * A directly constructed instance reads and writes the same default preferences file but
	 * builds its own descriptor map; initSettings must finish here because every getter depends on
	 * settingMap.
	 */
	public PreferenceSetting(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		initSettings();
	}

	/**
	 * 
	 * @param netEnable
	 *            是否考虑网络状态
	 * @return 是否使用有道在线
	 */
	public boolean isQueryWebFirst(boolean netEnable) {
		// With netEnable true this defers to isQueryWebFirst(); with false, local-first gives
		// false, auto still checks for Wi-Fi, and web-first keeps the initial true whatever the
		// network state. Example: stored "2" with netEnable false gives true even offline, while
		// netEnable true returns networkEnableToUse().
		boolean isWebFirst = true;
		if (netEnable) {
			isWebFirst = isQueryWebFirst();
		} else {
			// A stored value that is not an integer makes parseInt throw NumberFormatException; an
			// integer outside 1 to 3 falls through the switch and leaves the result true.
			int queryType = Integer.parseInt(getString(QUERY_TYPE_KEY));
			switch (queryType) {
			case QUERY_LOCAL_FIRST:
				isWebFirst = false;
				break;
			case QUERY_AUTO:
				isWebFirst = connectedAsWifi();
				break;

			}
		}
		return isWebFirst;
	}

	/**
	 * Return whether query web first by user settings.
	 */
	public boolean isQueryWebFirst() {
		// Starts at true so an unknown code counts as web first, the same as the fallback in the
		// overload above.
		boolean isWebFirst = true;
		int queryType = Integer.parseInt(getString(QUERY_TYPE_KEY));
		switch (queryType) {
		case QUERY_LOCAL_FIRST:
			isWebFirst = false;
			break;
		case QUERY_WEB_FIRST:
			// Web first is honored only while a network is connected or connecting; otherwise the
			// query goes local.
			isWebFirst = networkEnableToUse();
			break;
		case QUERY_AUTO:
			isWebFirst = connectedAsWifi();
			break;
		}
		return isWebFirst;
	}

	/**
	 * Maps a query-type code string to a label: "1" gives "never", "2" gives "always", "3" or any
	 * other integer gives "wifi", and a non-numeric string throws NumberFormatException.
	 */
	public static String parseQueryTypeKey(String index) {

		int queryType = Integer.parseInt(index);
		String items = "wifi";
		switch (queryType) {
		case QUERY_LOCAL_FIRST:
			items = "never";
			break;
		case QUERY_WEB_FIRST:
			items = "always";
			break;
		case QUERY_AUTO:
			items = "wifi";
			break;
		}
		return items;
	}

	/**
	 * Read through getBoolean, so an unset value falls back to the descriptor default, which is
	 * "true".
	 */
	public boolean isClipboardWatcherNeedStart() {
		return this.getBoolean(CLIPBOARD_WATCHER_KEY);
	}

	public boolean isWlanAutoDownloadUpdatePkgEnabled() {
		return this.getBoolean(WLAN_AUTO_DOWNLOAD_UPDATE_PKG);
	}

	/**
	 * Each descriptor stores its default as a string; checkbox defaults come from Boolean.toString
	 * so getBoolean's parseBoolean turns them back into true or false. Each key is put once, but
	 * HashMap.put would let a later entry with the same key replace an earlier one.
	 */
	private void initSettings() {
		Resources res = mContext.getResources();
		settingMap = new HashMap<String, BasicPreferenceSetting>();

		ListPreferenceSetting query_type = new ListPreferenceSetting();
		query_type.setKey(QUERY_TYPE_KEY);
		query_type.setTitle(res.getString(R.string.query_type));
		query_type.setSummary("");
		// "2" matches QUERY_WEB_FIRST, so an unset query type means web first.
		query_type.setDefaultValue("2");
		query_type.setEntries(R.array.query_type_list);
		query_type.setEntryValues(R.array.query_type_values_list);
		query_type.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(query_type.getKey(), query_type);

		ListPreferenceSetting home_update = new ListPreferenceSetting();
		home_update.setKey(FLIPPER_DATA_UPDATE_TYPE);
		home_update.setTitle(res.getString(R.string.home_update));
		home_update.setSummary("");
		// This default is a word rather than a number, so the setting must be read with getString;
		// getInt would fail on parsing it.
		home_update.setDefaultValue("wifi");
		home_update.setEntries(R.array.flipper_data_type_list);
		home_update.setEntryValues(R.array.flipper_data_type_values_list);
		home_update.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(home_update.getKey(), home_update);

		CheckboxPreferenceSetting quick_query = new CheckboxPreferenceSetting();
		quick_query.setKey(QUICK_QUERY_KEY);
		quick_query.setTitle("开启快速查词");
		quick_query.setSummaryOff("在顶部通知栏不启用快速查词");
		quick_query.setSummaryOn("在顶部通知栏启用快速查词");
		quick_query.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(quick_query.getKey(), quick_query);

		// Simple entries carry only a key, a title and sometimes a summary; initSettings sets no
		// default value for them.
		SimplePreferenceSetting clipboard_search = new SimplePreferenceSetting();
		clipboard_search.setKey(CLIPBOARD_SEARCH_MENU);
		clipboard_search.setTitle("跨软件查词");
		settingMap.put(clipboard_search.getKey(), clipboard_search);
		
		CheckboxPreferenceSetting clipboard_watcher = new CheckboxPreferenceSetting();
		clipboard_watcher.setKey(CLIPBOARD_WATCHER_KEY);
		clipboard_watcher.setTitle("启用跨软件查词功能");
		clipboard_watcher.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(clipboard_watcher.getKey(), clipboard_watcher);

		CheckboxPreferenceSetting clipboard_use_new = new CheckboxPreferenceSetting();
		clipboard_use_new.setKey(CLIPBOARD_SEARCH_USE_NEW);
		clipboard_use_new.setTitle("使用新版跨软件查词功能");
		clipboard_use_new.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(clipboard_use_new.getKey(), clipboard_use_new);
		
		CheckboxPreferenceSetting clipboard_search_direct = new CheckboxPreferenceSetting();
		clipboard_search_direct.setKey(CLIPBOARD_SEARCH_DIRECT);
		clipboard_search_direct.setTitle("复制后自动查词");
		clipboard_search_direct.setSummary("开启后复制即刻显示查词结果");
		clipboard_search_direct.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(clipboard_search_direct.getKey(),
				clipboard_search_direct);
		
		CheckboxPreferenceSetting clipboard_notify = new CheckboxPreferenceSetting();
		clipboard_notify.setKey(CLIPBOARD_SEARCH_NOTIFY);
		clipboard_notify.setTitle("显示复制查词通知");
		clipboard_notify.setSummary("开启可保证复制查词在系统低内存状态下运行");
		clipboard_notify.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(clipboard_notify.getKey(), clipboard_notify);
		
		CheckboxPreferenceSetting clipboard_only_not_chinese = new CheckboxPreferenceSetting();
		clipboard_only_not_chinese.setKey(CLIPBOARD_SEARCH_ONLY_NOT_CHINESE);
		clipboard_only_not_chinese.setTitle("仅对非中文使用");
		clipboard_only_not_chinese.setSummary("开启后复制中文不会触发复制查词");
		clipboard_only_not_chinese.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(clipboard_only_not_chinese.getKey(), clipboard_only_not_chinese);

		CheckboxPreferenceSetting allow_landscape_mode = new CheckboxPreferenceSetting();
		allow_landscape_mode.setKey(ALLOW_LANDSCAPE_MODE_KEY);
		allow_landscape_mode.setTitle("允许横屏");
		allow_landscape_mode.setSummaryOff("已禁止界面横屏");
		allow_landscape_mode.setSummaryOn("允许界面横屏");
		allow_landscape_mode.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(allow_landscape_mode.getKey(), allow_landscape_mode);

		CheckboxPreferenceSetting longmanBriefEnable = new CheckboxPreferenceSetting();
		longmanBriefEnable.setKey(LONGMAN_BRIEF_ENABLE_KEY);
		longmanBriefEnable.setTitle(res.getString(R.string.longman_brief_enable_setting));
		longmanBriefEnable.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(longmanBriefEnable.getKey(), longmanBriefEnable);
		
		ListPreferenceSetting save_path = new ListPreferenceSetting();
		save_path.setKey(SAVE_PATH_KEY);
		save_path.setTitle(res.getString(R.string.save_path));
		// The default is the absolute path of FileUtils.getDefaultPath().
		save_path.setDefaultValue(FileUtils.getDefaultPath().getAbsolutePath());
		// Called before the names and paths are read, so the list entries come from the data paths
		// as updateDataPath leaves them.
		FileUtils.updateDataPath();
		save_path.setEntries(FileUtils.getDataPathNames());
		save_path.setEntryValues(FileUtils.getDataPaths());
		save_path.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(save_path.getKey(), save_path);

		CheckboxPreferenceSetting wlanAutoDownloadUpdatePkgPref = new CheckboxPreferenceSetting();
		wlanAutoDownloadUpdatePkgPref.setKey(WLAN_AUTO_DOWNLOAD_UPDATE_PKG);
		wlanAutoDownloadUpdatePkgPref.setTitle(mContext
				.getString(R.string.wlan_auto_download_update_pkg));
		wlanAutoDownloadUpdatePkgPref.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(wlanAutoDownloadUpdatePkgPref.getKey(),
				wlanAutoDownloadUpdatePkgPref);

		// Setters are called on the descriptor before put, and the map stores the same object, so
		// the order of setKey and setSummary here makes no difference.
		SimplePreferenceSetting offline_dict_manager = new SimplePreferenceSetting();
		offline_dict_manager.setKey(DICT_MANAGER_KEY);
		offline_dict_manager.setSummary("对已经下载到本地的词库、语音库和翻译包进行管理");
		offline_dict_manager.setTitle("本地管理");
		settingMap.put(offline_dict_manager.getKey(), offline_dict_manager);

		SimplePreferenceSetting offline_down_manager = new SimplePreferenceSetting();
		offline_down_manager.setKey(DICT_DOWNLOAD_KEY);
		offline_down_manager.setSummary("下载词库或语音库至本地，可以节省流量，下载离线翻译包，不联网也可以轻松翻译！");
		offline_down_manager.setTitle("下载扩充词库、语音库和翻译包");
		settingMap.put(offline_down_manager.getKey(), offline_down_manager);

		CheckboxPreferenceSetting push_recommendation = new CheckboxPreferenceSetting();
		push_recommendation.setKey(PUSH_RECOMMENDATION_KEY);
		push_recommendation.setTitle("系统推荐");
		push_recommendation.setSummary("贴心为您推荐最新最实用的优质内容");
		push_recommendation.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(push_recommendation.getKey(), push_recommendation);

		CheckboxPreferenceSetting push_night = new CheckboxPreferenceSetting();
		push_night.setKey(PUSH_NIGHT_KEY);
		push_night.setTitle("夜间接收消息");
		push_night.setSummary("指晚上22:00-早晨8:00接收消息");
		push_night.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(push_night.getKey(), push_night);

		ListPreferenceSetting sortMethod = new ListPreferenceSetting();
		sortMethod.setKey(NOTE_COLLECTION_SORT_METHOD_KEY);
		sortMethod.setTitle(mContext.getString(R.string.note_sort_method));
		sortMethod.setEntries(R.array.note_sort_method_list);
		sortMethod.setEntryValues(R.array.note_sort_method_value_list);
		// Summary and default are the first element of the entry and value arrays, which line up
		// by index; both arrays must be non-empty.
		sortMethod.setSummary(sortMethod.getEntriesArray()[0]);
		sortMethod.setDefaultValue(sortMethod.getEntryValuesArray()[0]);
		sortMethod.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(sortMethod.getKey(), sortMethod);

		CheckboxPreferenceSetting displayParaphrase = new CheckboxPreferenceSetting();
		displayParaphrase.setKey(NOTE_COLLECTION_DISPLAY_PARAPHRASE_KEY);
		displayParaphrase.setTitle(mContext
				.getString(R.string.display_paraphrase));
		displayParaphrase.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(displayParaphrase.getKey(), displayParaphrase);

		CheckboxPreferenceSetting note_remind = new CheckboxPreferenceSetting();
		note_remind.setKey(NOTES_REMIND_KEY);
		note_remind.setTitle(mContext.getString(R.string.rem_remind));
		note_remind.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(note_remind.getKey(), note_remind);

		CheckboxPreferenceSetting note_auto_add = new CheckboxPreferenceSetting();
		note_auto_add.setKey(NOTES_AUTO_ADD_TO_PLAN_KEY);
		note_auto_add.setTitle(mContext.getString(R.string.notes_auto_add_to_plan));
		note_auto_add.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(note_auto_add.getKey(), note_auto_add);

		ListPreferenceSetting daily_new_words_limit = new ListPreferenceSetting();
		daily_new_words_limit.setKey(NOTE_REM_LIMIT_KEY);
		daily_new_words_limit.setTitle(mContext.getString(R.string.max_rem_new_word));
		daily_new_words_limit.setEntries(R.array.note_rem_per_day_list);
		daily_new_words_limit
				.setEntryValues(R.array.note_rem_per_day_value_list);
		// Index 2 picks the third entry and its matching value, so both per-day arrays need at
		// least three elements.
		daily_new_words_limit.setSummary(daily_new_words_limit
				.getEntriesArray()[2]);
		daily_new_words_limit.setDefaultValue(daily_new_words_limit
				.getEntryValuesArray()[2]);
		daily_new_words_limit
				.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(daily_new_words_limit.getKey(), daily_new_words_limit);

		CheckboxPreferenceSetting note_auto_pron = new CheckboxPreferenceSetting();
		note_auto_pron.setKey(NOTES_AUTO_PRONOUNCE_KEY);
		note_auto_pron.setTitle(mContext.getString(R.string.auto_pronounce));
		note_auto_pron.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(note_auto_pron.getKey(), note_auto_pron);

		ListPreferenceSetting note_default_pronounce = new ListPreferenceSetting();
		note_default_pronounce.setKey(NOTES_DEFAULT_PRONOUNCE_KEY);
		note_default_pronounce.setTitle(mContext
				.getString(R.string.default_pronounce));
		note_default_pronounce
				.setEntries(R.array.note_default_pronounce_type_list);
		note_default_pronounce
				.setEntryValues(R.array.note_default_pronounce_type_value_list);
		note_default_pronounce.setSummary(note_default_pronounce
				.getEntriesArray()[0]);
		note_default_pronounce.setDefaultValue(note_default_pronounce
				.getEntryValuesArray()[0]);
		note_default_pronounce
				.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(note_default_pronounce.getKey(), note_default_pronounce);

		ListPreferenceSetting note_front_display_type = new ListPreferenceSetting();
		note_front_display_type.setKey(NOTES_FRONT_DISPLAY_TYPE_KEY);
		note_front_display_type.setTitle(mContext
				.getString(R.string.note_front_display_type));
		note_front_display_type
				.setEntries(R.array.note_front_display_type_list);
		note_front_display_type
				.setEntryValues(R.array.note_front_display_type_value_list);
		note_front_display_type.setSummary(note_front_display_type
				.getEntriesArray()[0]);
		note_front_display_type.setDefaultValue(note_front_display_type
				.getEntryValuesArray()[0]);
		note_front_display_type
				.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(note_front_display_type.getKey(),
				note_front_display_type);

		CheckboxPreferenceSetting note_auto_add_search_to_collect = new CheckboxPreferenceSetting();
		note_auto_add_search_to_collect
				.setKey(NOTES_AUTO_ADD_SEARCH_TO_COLLECT_KEY);
		note_auto_add_search_to_collect.setTitle(mContext
				.getString(R.string.note_auto_add_search));
		note_auto_add_search_to_collect.setDefaultValue(Boolean.FALSE
				.toString());
		settingMap.put(note_auto_add_search_to_collect.getKey(),
				note_auto_add_search_to_collect);

		CheckboxPreferenceSetting note_auto_add_to_collect = new CheckboxPreferenceSetting();
		note_auto_add_to_collect.setKey(NOTES_AUTO_ADD_TO_COLLECT_KEY);
		note_auto_add_to_collect.setTitle(mContext
				.getString(R.string.note_auto_add));
		note_auto_add_to_collect.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(note_auto_add_to_collect.getKey(),
				note_auto_add_to_collect);

		// A list setting with no entries set here; its title and its "ungrouped" summary come from
		// string resources.
		ListPreferenceSetting note_default_collection = new ListPreferenceSetting();
		note_default_collection.setKey(NOTES_DEFAULT_COLLECTION_KEY);
		note_default_collection.setTitle(mContext
				.getString(R.string.note_add_to_default_collection));
		note_default_collection.setSummary(mContext
				.getString(R.string.un_group_tag));
		note_default_collection.setDefaultValue("");
		// This is the only setting tagged READ_WORDBOOK_LIST.
		note_default_collection
				.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.READ_WORDBOOK_LIST);
		settingMap.put(note_default_collection.getKey(),
				note_default_collection);

		ListPreferenceSetting historySortMethod = new ListPreferenceSetting();
		historySortMethod.setKey(NOTE_HISTORY_SORT_METHOD_KEY);
		historySortMethod.setTitle(mContext.getString(R.string.note_sort_method));
		historySortMethod.setEntries(R.array.note_sort_method_list);
		historySortMethod.setEntryValues(R.array.note_sort_method_value_list);
		// Summary and default come from sortMethod's arrays, which were loaded from the same two
		// resource arrays, so both sort settings start from the same first value.
		historySortMethod.setSummary(sortMethod.getEntriesArray()[0]);
		historySortMethod.setDefaultValue(sortMethod.getEntryValuesArray()[0]);
		historySortMethod.setLongTimeQueryType(LONG_TIME_QUERY_TYPE.NORMAL);
		settingMap.put(historySortMethod.getKey(), historySortMethod);

		CheckboxPreferenceSetting historyDisplayParaphrase = new CheckboxPreferenceSetting();
		historyDisplayParaphrase.setKey(NOTE_HISTORY_DISPLAY_PARAPHRASE_KEY);
		historyDisplayParaphrase.setTitle(mContext.getString(R.string.display_paraphrase));
		historyDisplayParaphrase.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(historyDisplayParaphrase.getKey(), historyDisplayParaphrase);
		
		SimplePreferenceSetting satisfy = new SimplePreferenceSetting();
		satisfy.setKey(SATISFY_INVESTIGATION);
		satisfy.setTitle("满意度调查");
		settingMap.put(satisfy.getKey(), satisfy);

		SimplePreferenceSetting marketGrade = new SimplePreferenceSetting();
		// Registered under a literal key with no matching constant, as is "clean_cache" below.
		marketGrade.setKey("market_grade");
		marketGrade.setTitle("给有道词典评分");
		settingMap.put(marketGrade.getKey(), marketGrade);

		SimplePreferenceSetting recommend = new SimplePreferenceSetting();
		recommend.setKey(RECOMMEND_FRIEND);
		recommend.setTitle("推荐给朋友");
		settingMap.put(recommend.getKey(), recommend);

		SimplePreferenceSetting feedback = new SimplePreferenceSetting();
		feedback.setKey(DICT_FEEDBACK);
		feedback.setTitle("意见反馈");
		settingMap.put(feedback.getKey(), feedback);

		SimplePreferenceSetting check_update = new SimplePreferenceSetting();
		check_update.setKey(CHECK_UPDATE);
		check_update.setTitle("检查更新");
		settingMap.put(check_update.getKey(), check_update);

		SimplePreferenceSetting about_dict = new SimplePreferenceSetting();
		about_dict.setKey(ABOUT_DICT);
		// The version is read once, when the descriptor is built, and kept as the summary, for
		// example "v" followed by the agent's version string.
		about_dict.setSummary("v" + Env.agent().version());
		about_dict.setTitle("关于");
		settingMap.put(about_dict.getKey(), about_dict);

		SimplePreferenceSetting cleanCache = new SimplePreferenceSetting();
		cleanCache.setKey("clean_cache");
		cleanCache.setTitle("清空缓存");
		settingMap.put(cleanCache.getKey(), cleanCache);

		CheckboxPreferenceSetting autoAddRedBook = new CheckboxPreferenceSetting();
		autoAddRedBook.setKey(NOTES_AUTO_COLLECT_RED_BOOK);
		autoAddRedBook.setTitle(mContext.getString(R.string.auto_add_red_book));
		autoAddRedBook.setDefaultValue(Boolean.FALSE.toString());
		settingMap.put(autoAddRedBook.getKey(), autoAddRedBook);

		CheckboxPreferenceSetting videoAutoPlay = new CheckboxPreferenceSetting();
		videoAutoPlay.setKey(VIDEO_AUTO_PLAY_KEY);
		videoAutoPlay.setTitle(mContext.getString(R.string.video_auto_play_setting));
		videoAutoPlay.setDefaultValue(Boolean.TRUE.toString());
		settingMap.put(videoAutoPlay.getKey(), videoAutoPlay);
	}

	/**
	 * The key must be registered, or getDefaultValue is called on null. parseBoolean gives true
	 * only for "true" in any case, so a null or other default reads as false when nothing is
	 * stored.
	 */
	public boolean getBoolean(String key) {
		Boolean defaultStr = Boolean.parseBoolean((settingMap.get(key)
				.getDefaultValue()));
		return mPreferences.getBoolean(key, defaultStr);
	}

	/**
	 * The default is parsed before SharedPreferences is asked, so a non-numeric default such as
	 * "wifi" or "" throws NumberFormatException even when a stored value exists.
	 */
	public int getInt(String key) {
		Integer defaultStr = Integer.parseInt((settingMap.get(key)
				.getDefaultValue()));
		return mPreferences.getInt(key, defaultStr);
	}

	public String getString(String key) {
		// Returns the stored string, or the descriptor's default string when the key is unset; the
		// key must be registered in settingMap.
		return mPreferences.getString(key, settingMap.get(key)
				.getDefaultValue());
	}

	/**
	 * Writes through commit(), which writes to storage before returning; the boolean it returns is
	 * ignored. Returning this lets callers chain several puts, each committed on its own.
	 */
	public PreferenceSetting putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
		return this;
	}

	/**
	 * Same commit-and-chain pattern as putBoolean; the int is stored as an int entry, separate
	 * from the string values that the list settings hold.
	 */
	public PreferenceSetting putInt(String key, int value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
		return this;
	}

	/**
	 * Same commit-and-chain pattern; list settings such as the query type are stored through here
	 * as strings.
	 */
	public PreferenceSetting putString(String key, String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.commit();
		return this;
	}

	/**
	 * Returns null for a key that initSettings did not register.
	 */
	public BasicPreferenceSetting getSetting(String key) {
		return settingMap.get(key);
	}

	/**
	 * True when an active network exists and is either connected or still connecting; with no
	 * active network it returns false.
	 */
	public boolean networkEnableToUse() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		if (!netInfo.isConnected()
				&& netInfo.getState() != NetworkInfo.State.CONNECTING) {
			return false;
		}

		return true;
	}

	/**
	 * Same connected-or-connecting test as networkEnableToUse, followed by a check that the active
	 * network is of type TYPE_WIFI.
	 */
	public boolean connectedAsWifi() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		if (!netInfo.isConnected()
				&& netInfo.getState() != NetworkInfo.State.CONNECTING) {
			return false;
		}
		if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		return true;
	}

	/**
	 * The listener is registered on the shared preferences object, so it hears changes made
	 * through any instance of this class. Android holds such listeners weakly, so the caller must
	 * keep its own reference.
	 */
	public void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Removes a listener added through the method above.
	 */
	public void unregisterOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

}
