/*
 * Defines the index of every usage counter, maps a subset of those indices to the text keys under
 * which they are stored and reported, and moves the counter array to and from SharedPreferences. A
 * subclass must allocate statistics, at least LAST_TOKEN long, before read, save or
 * appendStatisticsToBuffer run, since all three index it by the keys of statItems. The constructor
 * fills statItems once, so the table is complete before any subclass constructor body runs. Only
 * indices present in statItems take part in storage and reporting; the rest are counted in memory
 * only, lost on restart and absent from reports.
 */
package com.youdao.dict.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.youdao.dict.queryserver.offline.OfflineDictManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 词典统计项定义的类
 */
public class DictStatisticsDefine {
	/**
	 * 统计项开始 为 0
	 */
	public final static int MAIN_APP_START_TIMES = 0;
	/**
	 * 主程序启动时长
	 */
	public final static int MAIN_APP_START_DURATION = 1;
	/**
	 * 主程序从后台启动次数
	 */
	public final static int MAIN_APP_RESUME_TIMES = 2;
	/**
	 * 主程序从后台启动时长
	 */
	public final static int MAIN_APP_RESUME_DURATION = 3;
	/**
	 * 主程序使用时长
	 */
	public final static int MAIN_APP_SHOW_DURATION = 4;
	/**
	 * 主程序崩溃次数
	 */
	public final static int MAIN_APP_CRASH_TIMES = 5;

	/**
	 * 划词程序启动次数
	 */
	public final static int QUICK_APP_START_TIMES = 6;
	/**
	 * 划词程序启动时长
	 */
	public final static int QUICK_APP_START_DURATION = 7;
	/**
	 * 划词程序从后台启动次数
	 */
	public final static int QUICK_APP_RESUME_TIMES = 8;
	/**
	 * 划词程序从后台启动时长
	 */
	public final static int QUICK_APP_RESUME_DURATION = 9;
	/**
	 * 划词程序使用时长
	 */
	public final static int QUICK_APP_SHOW_DURATION = 10;
	/**
	 * 划词程序崩溃次数
	 */
	public final static int QUICK_APP_CRASH_TIMES = 11;

	/**
	 * 查询次数
	 */
	public final static int WEB_QUERY_TIMES = 12;
	/**
	 * 查询成功次数
	 */
	public final static int WEB_QUERY_SUCCESS_TIMES = 13;
	/**
	 * 查询失败次数
	 */
	public final static int WEB_QUERY_FAILED_TIMES = 14;
	/**
	 * 查询取消次数
	 */
	public final static int WEB_QUERY_CANCEL_TIMES = 15;
	/**
	 * 查询数据大小
	 */
	public final static int WEB_QUERY_DATA_SIZE = 16;
	/**
	 * 本地词典使用次数
	 */
	public final static int QUERY_LOCAL_DICT_TIMES = 17;
	/**
	 * 本地词典查询时长
	 */
	public final static int QUERY_LOCAL_DICT_DURATION = 18;
	/**
	 * 查询联想使用次数
	 */
	public final static int QUERY_SUGGEST_DICT_TIMES = 19;
	/**
	 * 网络词典查询次数
	 */
	public final static int QUERY_WEB_DICT_TIMES = 20;
	/**
	 * 网络词典查询时长
	 */
	public final static int QUERY_WEB_DICT_DURATION = 21;
	/**
	 * 网络词典查询例句查询次数
	 */
	public final static int QUERY_WEB_SENTENCES_TIMES = 22;
	/**
	 * 网络词典查询例句查询时长
	 */
	public final static int QUERY_WEB_SENTENCES_DURATION = 23;
	/**
	 * wiki查询次数
	 */
	public final static int QUERY_WIKI_TIMES = 24;
	/**
	 * wiki查询时长
	 */
	public final static int QUERY_WIKI_DURATION = 25;
	/**
	 * 翻译查询次数
	 */
	public final static int QUERY_TRAN_TIMES = 26;
	/**
	 * 翻译查询时长
	 */
	public final static int QUERY_TRAN_DURATION = 27;
	/**
	 * 切换语言次数
	 */
	public final static int CHANGE_LANGUAGE_TIMES = 28;
	/**
	 * 首次切换语言次数
	 */
	public final static int CHANGE_LANGUAGE_FIRST_TIMES = 29;
	/**
	 * 查询历史使用次数
	 */
	public final static int QUERY_FROM_HISTORY_TIMES = 30;
	/**
	 * 查询语音使用次数
	 */
	public final static int QUERY_SPEECH_TIMES = 31;
	/**
	 * 查询语音使用时长
	 */
	public final static int QUERY_SPEECH_DURATION = 32;
	/**
	 * 改变字体次数
	 */
	public final static int CHANGE_FONT_SIZE_TIMES = 33;
	/**
	 * 关闭划词次数
	 */
	public final static int CLOSE_QUICK_DICT_TIMES = 34;
	/**
	 * 重新启动查词次数
	 */
	public final static int REOPEN_QUICK_DICT_TIEMS = 35;
	/**
	 * 改变划词音量次数
	 */
	public final static int ADJUST_SPEECH_VOLUME_TIMES = 36;
	/**
	 * 显示授权词典次数
	 */
	public static final int SHOW_AUTH_DICT_TIMES = 37;
	/**
	 * OCR开启次数
	 */
	public final static int OCR_APP_START_TIMES = 38;
	/**
	 * OCR关闭次数
	 */
	public final static int OCR_APP_CLOSE_TIMES = 39;
	/**
	 * OCR平均使用时长
	 */
	public final static int OCR_APP_SHOW_DURATION = 40;
	/**
	 * OCR启动次数
	 */
	public final static int OCR_APP_BEGIN = 41;
	/**
	 * OCR暂停次数
	 */
	public final static int OCR_APP_PAUSE = 42;
	/**
	 * OCR摇一摇离开
	 */
	public final static int OCR_FREE_DETIAL = 43;
	/**
	 * OCR摇一摇回来
	 */
	public final static int OCR_FREE_RETURN = 44;
	/**
	 * OCR锁屏离开
	 */
	public final static int OCR_PAUSE_DETIAL = 45;

	/**
	 * 查询联想使用时长
	 */
	public final static int QUERY_SUGGEST_DICT_DURATION = 46;

	/**
	 * 单词本使用次数
	 */
	public final static int NOTE_APP_START_TIMES = 48;

	/**
	 * 单词本使用时长
	 */
	public final static int NOTE_APP_START_DURATION = 49;

	/**
	 * 复习单词次数
	 */
	public final static int NOTE_REVIEW_USE_TIMES = 50;

	/**
	 * 由menu进入复习次数
	 */
	public final static int NOTE_REVIEW_BY_MENU_USE_TIMES = 51;

	/**
	 * 由屏幕进入复习次数
	 */
	public final static int NOTE_REVIEW_BY_SCREEN_USE_TIME = 52;

	/**
	 * 由alert进入复习次数
	 */
	public final static int NOTE_REVIEW_BY_ALERT_USE_TIME = 53;

	/**
	 * 使用复习计划次数
	 */
	public final static int NOTE_MADE_REVIEW_PLAN_USE_TIMES = 54;

	/**
	 * 修改复习计划次数
	 */
	public final static int NOTE_MODIFY_REVIEW_PLAN_USE_TIMES = 55;

	/**
	 * OCR锁屏回来
	 */
	public final static int OCR_PAUSE_RETURN = 56;

	/**
	 * 拍照划词开启次数
	 */
	public final static int PHOTO_BLOCK_START_TIMES = 57;

	/**
	 * 拍照拍照次数
	 */
	public final static int TAKE_PHOTO = 58;

	/**
	 * 拍照划词指词次数
	 */
	public final static int POINT_WORD = 59;

	/**
	 * 无法识别次数
	 */
	public final static int WORD_CANNOT_OCR = 60;

	/**
	 * 能识别词查询无结果数
	 */
	public final static int WORD_HAS_NO_RESULT = 61;

	/**
	 * 拍照划词拍照完成次数
	 */
	public final static int TAKE_PHOTO_OK = 62;

	/**
	 * 美式发音次数
	 */
	public final static int QUERY_VOICE_US = 64;

	/**
	 * TTS发音次数
	 */
	public final static int QUERY_VOICE_TTS = 65;

	/**
	 * 英式发音次数
	 */
	public final static int QUERY_VOICE_UK = 63;

	/**
	 * 统计项结尾
	 */
	public final static int LAST_TOKEN = 66;

	/**
	 * 词典统计默认版本号
	 */
	public final static int VERSION = 3;

	/**
	 * Name of the SharedPreferences file that read and save both open in private mode.
	 */
	private final static String STAT_FILE_NAME = "youdao_stat";
	/**
	 * 词典统计版本号
	 */
	protected int version = 3;

	/**
	 * 词典统计关键字MAP
	 */
	// 使用关键字定位统计的位置，减少统计版本变更的成本
	protected HashMap<Integer, String> statItems = new HashMap<Integer, String>();
	/**
	 * 统计的起始时间，超过一天，可以汇报了。
	 */
	protected long beginTime;
	/**
	 * 词典统计的所有数据
	 */
	protected int[] statistics;

	/**
	 * 词典统计构造函数，调用初始化流程
	 */
	public DictStatisticsDefine() {
		// Filling the map here lets every subclass rely on the full key table, even inside its own
		// constructor.
		initItems();
	}
	
	/**
	 * 从存储中读取数据
	 * 
	 * @param ct
	 *            Context的实例
	 */
	protected void read(Context ct) {
		// Counts are found by their text key, not their index, so an index may change while its
		// key stays; renaming a key in initItems leaves the old stored count unread and starts the
		// new one at 0.
		SharedPreferences perf = ct.getSharedPreferences(STAT_FILE_NAME,
				Context.MODE_PRIVATE);
		Set<Map.Entry<Integer, String>> entries = statItems.entrySet();
		Iterator<Map.Entry<Integer, String>> it = entries.iterator();
		// Missing entries fall back to version 3 and to the current time, so a first run begins a
		// fresh window.
		version = perf.getInt("version", 3);
		beginTime = perf.getLong("beginTime", System.currentTimeMillis());
		while (it != null && it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			if (entry != null) {
				// Adds the stored value onto the in-memory counter instead of replacing it, so
				// counts gathered before read() are kept; reading twice without clean adds the
				// stored values twice.
				statistics[entry.getKey()] += perf.getInt(entry.getValue(), 0);
			}
		}
	}
	
	/**
	 * 保存数据到存储中
	 * 
	 * @param ct
	 *            Context的实例
	 */
	protected void save(Context ct) {
		// Version, window start and every mapped counter are written through one editor and
		// committed together.
		SharedPreferences perf = ct.getSharedPreferences(STAT_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		editor.putInt("version", version);
		editor.putLong("beginTime", beginTime);

		Set<Map.Entry<Integer, String>> entries = statItems.entrySet();
		Iterator<Map.Entry<Integer, String>> it = entries.iterator();
		while (it != null && it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			if (entry != null) {
				editor.putInt(entry.getValue(),
						statistics[entry.getKey()]);
			}
		}
		// commit() writes synchronously, blocking the calling thread until the file is saved.
		editor.commit();
	}
	
	/**
	 * Emits one "&name=value" pair from the array; appendStatisticValueToBuffer does the same for
	 * a value passed in.
	 */
	private void appendStatisticItemToBuffer(StringBuffer buffer, String item,
			int token) {
		buffer.append('&');
		buffer.append(item);
		buffer.append('=');
		buffer.append(statistics[token]);
	}

	private void appendStatisticValueToBuffer(StringBuffer buffer, String item, int value) {
		buffer.append('&');
		buffer.append(item);
		buffer.append('=');
		buffer.append(value);
	}
	
	/**
	 * 设置统计各项文字的默认内容
	 * 
	 * @param buffer
	 */
	protected void appendStatisticsToBuffer(StringBuffer buffer) {
		// Elapsed window in whole minutes, truncated twice: 125,000 ms gives 125 s and then 2.
		int statDurationMins = (int) ((System.currentTimeMillis() - beginTime) / 1000 / 60);
		// The text always starts with '&', e.g. "&StatDuration=2&RunTimes=5", so it can follow
		// existing parameters with no extra separator.
		buffer.append("&StatDuration=").append(statDurationMins);

		// Pairs follow HashMap iteration order, not the order of initItems, so readers must match
		// pairs by name.
		Set<Map.Entry<Integer, String>> entries = statItems.entrySet();
		Iterator<Map.Entry<Integer, String>> it = entries.iterator();
		while (it != null && it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			if (entry != null) {
				appendStatisticItemToBuffer(buffer, entry.getValue(), entry.getKey());
			}
		}

		// These two counts come from the offline dictionary manager at call time and are never
		// saved.
		appendStatisticValueToBuffer(buffer, "DictLibNum", OfflineDictManager.getInstance().getDictCount());
		appendStatisticValueToBuffer(buffer, "DictLibActive", OfflineDictManager.getInstance().getActiveDictCount());
	}

	/**
	 * Index-to-key table. Index 47 has no constant, and the crash counts, data size, speech
	 * duration, font-size, quick-dict close and reopen, volume and auth-dict indices have no entry
	 * here, so they are neither saved nor reported.
	 */
	private void initItems() {
		// Main-app and quick-app start, resume and run counters; each duration has its own slot
		// next to its count.
		statItems.put(DictStatisticsDefine.MAIN_APP_START_TIMES,
				"RunTimes");
		statItems.put(DictStatisticsDefine.MAIN_APP_START_DURATION,
				"StartAppDuration");
		statItems.put(DictStatisticsDefine.MAIN_APP_RESUME_TIMES,
				"ResumeAppTimes");
		statItems.put(DictStatisticsDefine.MAIN_APP_RESUME_DURATION,
				"ResumeAppDuration");
		statItems.put(DictStatisticsDefine.MAIN_APP_SHOW_DURATION,
				"RunDuration");

		statItems.put(DictStatisticsDefine.QUICK_APP_START_TIMES,
				"QuickRunTimes");
		statItems.put(DictStatisticsDefine.QUICK_APP_START_DURATION,
				"QuickStartAppDuration");
		statItems.put(DictStatisticsDefine.QUICK_APP_RESUME_TIMES,
				"QuickResumeAppTimes");
		statItems.put(DictStatisticsDefine.QUICK_APP_RESUME_DURATION,
				"QuickResumeAppDuration");
		statItems.put(DictStatisticsDefine.QUICK_APP_SHOW_DURATION,
				"QuickRunDuration");

		statItems.put(DictStatisticsDefine.WEB_QUERY_TIMES,
				"QueryTimes");
		statItems.put(DictStatisticsDefine.WEB_QUERY_SUCCESS_TIMES,
				"SuccessQueryTimes");
		statItems.put(DictStatisticsDefine.WEB_QUERY_FAILED_TIMES,
				"FailedQueryTimes");
		statItems.put(DictStatisticsDefine.WEB_QUERY_CANCEL_TIMES,
				"CancelQueryTimes");

		// Local, suggest, web, sentence, wiki and translation lookups, each with a use count and a
		// duration slot.
		statItems.put(DictStatisticsDefine.QUERY_LOCAL_DICT_TIMES,
				"QueryLocalDictUse");
		statItems.put(
				DictStatisticsDefine.QUERY_LOCAL_DICT_DURATION,
				"QueryLocalDictDuration");
		statItems.put(DictStatisticsDefine.QUERY_SUGGEST_DICT_TIMES,
				"QuerySuggestUse");
		statItems.put(DictStatisticsDefine.QUERY_SUGGEST_DICT_DURATION,
				"QuerySuggestDuration");
		statItems.put(DictStatisticsDefine.QUERY_WEB_DICT_TIMES,
				"QueryWebDictUse");
		statItems.put(
				DictStatisticsDefine.QUERY_WEB_DICT_DURATION,
				"QueryWebDictDuration");
		statItems.put(
				DictStatisticsDefine.QUERY_WEB_SENTENCES_TIMES,
				"QuerySentencesUse");
		statItems.put(
				DictStatisticsDefine.QUERY_WEB_SENTENCES_DURATION,
				"QuerySentencesDuration");
		statItems.put(DictStatisticsDefine.QUERY_WIKI_TIMES,
				"QueryWikiUse");
		statItems.put(DictStatisticsDefine.QUERY_WIKI_DURATION,
				"QueryWikiDuration");
		statItems.put(DictStatisticsDefine.QUERY_TRAN_TIMES,
				"QueryTranUse");
		statItems.put(DictStatisticsDefine.QUERY_TRAN_DURATION,
				"QueryTranDuration");
		statItems.put(DictStatisticsDefine.CHANGE_LANGUAGE_TIMES,
				"ChangeLanguageUse");
		statItems.put(
				DictStatisticsDefine.CHANGE_LANGUAGE_FIRST_TIMES,
				"ChangeLanguageFirst");
		statItems.put(
				DictStatisticsDefine.QUERY_FROM_HISTORY_TIMES,
				"QueryHistoryUse");
		statItems.put(DictStatisticsDefine.QUERY_SPEECH_TIMES,
				"QueryVoiceUse");

		// Word-book and review items; the strings are the saved keys, so they must keep their
		// exact spelling to match data already stored.
		statItems.put(NOTE_APP_START_TIMES, "WordBookUse");
		statItems.put(NOTE_APP_START_DURATION, "WordBookDuration");
		statItems.put(NOTE_REVIEW_USE_TIMES, "ReviewWordUse");
		statItems.put(NOTE_REVIEW_BY_MENU_USE_TIMES, "ReviewByMenu");
		statItems.put(NOTE_REVIEW_BY_SCREEN_USE_TIME, "ReviewByScreen");
		statItems.put(NOTE_REVIEW_BY_ALERT_USE_TIME, "ReivewByAlert");
		statItems.put(NOTE_MADE_REVIEW_PLAN_USE_TIMES, "ReviewPlanUse");
		statItems.put(NOTE_MODIFY_REVIEW_PLAN_USE_TIMES, "ModifyPlanUse");
		statItems.put(
				DictStatisticsDefine.OCR_APP_SHOW_DURATION,
				"OCRAvgTime");
		statItems.put(DictStatisticsDefine.OCR_APP_START_TIMES,
				"OCROpen");
		statItems.put(DictStatisticsDefine.OCR_APP_CLOSE_TIMES,
				"OCRClose");
		statItems.put(DictStatisticsDefine.OCR_APP_BEGIN,
				"OCRBegin");
		statItems.put(DictStatisticsDefine.OCR_APP_PAUSE,
				"OCRPause");
		statItems.put(DictStatisticsDefine.OCR_FREE_DETIAL,
				"OCRFreeDetail");
		statItems.put(DictStatisticsDefine.OCR_FREE_RETURN,
				"OCRFreeReturn");
		statItems.put(DictStatisticsDefine.OCR_PAUSE_DETIAL,
				"OCRLockDetail");
		statItems.put(DictStatisticsDefine.OCR_PAUSE_RETURN,
				"OCRLockReturn");

		// Photo-block keys begin in lower case; keys are case-sensitive both in SharedPreferences
		// and in the report.
		statItems.put(PHOTO_BLOCK_START_TIMES, "photoBlockOpen");
		statItems.put(TAKE_PHOTO, "pbTakePhoto");
		statItems.put(TAKE_PHOTO_OK, "pbTakePhotoDone");
		statItems.put(POINT_WORD, "pbPointWord");
		statItems.put(WORD_CANNOT_OCR, "pbFailed");
		statItems.put(WORD_HAS_NO_RESULT, "pbNoResult");

		// Order of registration does not matter for lookups; the UK index 63 sits below US 64 and
		// TTS 65.
		statItems.put(QUERY_VOICE_UK, "QueryVoiceUK");
		statItems.put(QUERY_VOICE_US, "QueryVoiceUS");
		statItems.put(QUERY_VOICE_TTS, "QueryVoiceTTS");
	}
}
