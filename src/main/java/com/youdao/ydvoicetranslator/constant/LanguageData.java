/*
 * Holds the voice translator's language tables and the chosen source and target languages in one
 * lazily created instance. It keeps a recent-languages list of five entries in row 0 of
 * VOICE_SUPPORT_LANGUAGES, which setting either language reorders. It maps display names to two
 * code styles through languageAbbrs and gives back per-language prompt rows. saveVoiceLangs and
 * recoveryVoiceLangs write and read the chosen pair and the recent row in default
 * SharedPreferences.
 */
package com.youdao.ydvoicetranslator.constant;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.youdao.ydvoicetranslator.model.LanguageAbbrModel;

import java.util.ArrayList;

public class LanguageData {

	public static final String CHINESE_SIMPLIFIED_ABBR = "zh-CHS";
	public static final String NUANCE_SIMPLIFIED_CHINESE_ABBR = "cmn-CHN";
	public static final String NUANCE_TRADITIONAL_CHINESE_ABBR = "cmn-TWN";
	public static final String NUANCE_YUE_CHINESE_ABBR = "yue-CHN";
	public static final String BING_ENGLISH_ABBR = "en";
	public static final String NUANCE_ENGLISH_ABBR = "eng-USA";
	public static final String YD_TRANS_ZH_EN = "ZH_CN2EN";
	public static final String YD_TRANS_EN_ZH = "EN2ZH_CN";
	private static final String TRANS_LANG_FROM = "voice_trans_lang_from";
	private static final String TRANS_LANG_TO = "voice_trans_lang_to";
	private static final String TRANS_LANG_RECENT = "voice_trans_lang_recent";

	private static LanguageData mData = null;
	private ArrayList<LanguageAbbrModel> languageAbbrs;
	/**
	 * Entry k heads row k of VOICE_SUPPORT_LANGUAGES, so both arrays have 17 entries and must stay
	 * aligned by index; entry 0 heads the recent-languages row.
	 */
	public final String[] VOICE_LANGUAGE_SECTIONS = { "近期常用语言", "A", "B", "D", "E", "F", "H", "J", "L", "N", "P", "R", "S", "T", "X", "Y", "Z" };
    /**
     * Row 0 is mutable in place and is the recent list; updateRecentLang, saveRecentLangs and
     * recoveryRecentLangs assume it has exactly five slots. The field being final does not stop
     * its elements from changing.
     */
    private final String[][] VOICE_SUPPORT_LANGUAGES = {
            { "中文", "英文", "日文", "韩文", "法文" },
            { "阿拉伯文" },
            { "波兰文" },
            { "丹麦文", "德文" },
            { "俄文" },
            { "芬兰文", "法文" },
            { "荷兰文", "韩文" },
            { "捷克文" },
            { "罗马尼亚文" },
            { "挪威文" },
            { "葡萄牙文" },
            { "日文", "瑞典文" },
            { "斯洛戈克文" },
            { "泰文", "土耳其文" },
            { "希腊文", "匈牙利文", "西班牙文" },
            { "英文", "印地文", "印度尼西亚文", "意大利文", "粤语" },
            { "中文", "中文(繁体)" } }; 

	/**
	 * Each row is {lookup name, native name, release-to-translate, release-to-cancel,
	 * slide-up-to-cancel, release-to-cancel}, as the English row shows; getLangPromptsByKey
	 * matches on column 0.
	 */
	private final String[][] LANGUAGE_PROMPTS = {
	        { "中文", "中文", "松手 翻译", "松手 取消", "手指上滑，取消录音", "松开手指，取消录音"},
			{ "英文", "English", "Release to translate", "Release to cancel", "Slide up to cancel", "Release to cancel" },
			{ "阿拉伯文", "العربية", "الافراج عن لترجمة", "الافراج عن إلغاء", "الانزلاق إلى إلغاء", "الافراج عن إلغاء" },
			{ "波兰文", "Polskie", "Zwolnij, aby tłumaczyć", "Zwolnij, aby anulować", "Przesuń w górę, aby anulować", "Zwolnij, aby anulować" },
			{ "德文", "Deutsche", "Freigabe zum übersetzen", "Freigabe zum Abbrechen", "Schieben Sie oben Abbrechen", "Freigabe zum Abbrechen" },
			{ "丹麦文", "dansk", "Slip for at oversætte", "Slip for at annullere", "Skub op for at annullere", "Slip for at annullere" },
			{ "俄文", "русский", "Отпустите, чтобы перевести", "Отпустите, чтобы отменить", "Слайд вверх для отмены", "Отпустите, чтобы отменить" },
			{ "法文", "français", "Relâchez pour traduire", "Relâchez pour annuler", "Faites glisser jusqu'à annuler", "Relâchez pour annuler" },
			{ "芬兰文", "suomalainen", "Vapauta kääntää", "Vapauta peruuttaa", "Nosta ja peruuttaa", "Vapauta peruuttaa" },
			{ "韩文", "한국어", "출시 번역", "출시 취소", "취소하도록 밀어", "출시 취소" },
			{ "荷兰文", "Nederlands", "Release om te vertalen", "Release om te annuleren", "Schuif omhoog om te annuleren", "Release om te annuleren" },
			{ "捷克文", "čeština", "Uvolněte až přeložit", "Uvolněte až zrušit", "Posunutím až zrušit", "Uvolněte až zrušit" },
			{ "罗马尼亚文", "Romanian", "De presă pentru a traduce", "De presă pentru a anula", "Glisați în sus pentru a anula", "De presă pentru a anula" },
			{ "挪威文", "norsk", "Slipp å oversette", "Slipp for å avbryte", "Skyv opp for å avbryte", "Slipp for å avbryte" },
			{ "葡萄牙文", "português", "Libere para traduzir", "Libere para cancelar", "Deslize para cima para cancelar", "Libere para cancelar" },
			{ "瑞典文", "svensk", "Släpp för att översätta", "Släpp för att avbryta", "Skjut upp för att avbryta", "Släpp för att avbryta" },
			{ "日文", "日本語", "翻訳するリリース", "キャンセルをリリースします", "スリップ [キャンセル]", "キャンセルをリリースします" },
			{ "斯洛戈克文", "slovenský", "Uvolněte až přeložit", "Uvolněte až zrušit", "Posunutím až zrušit", "Uvolněte až zrušit" },
			{ "泰文", "ไทย", "การแปล", "การยกเลิก", "เลื่อนขึ้นเพื่อยกเลิก", "การยกเลิก" },
			{ "土耳其文", "Türk", "çevirmek için bırakın", "iptal etmek için bırakın", "iptal etmek için yukarı kaydırın", "iptal etmek için bırakın" },
			{ "西班牙文", "Español", "Suelte para traducir", "Suelte para cancelar", "Deslice hacia arriba para cancelar", "Suelte para cancelar" },
			{ "希腊文", "ελληνικά", "Απελευθερώστε να μεταφράσει", "Αφήστε το για να ακυρώσετε", "Σύρετε προς τα πάνω για να ακυρώσετε", "Αφήστε το για να ακυρώσετε" },
			{ "匈牙利文", "Magyar", "Release lefordítani", "Release hogy megszünteti", "Csúsztassa felfelé, hogy megszünteti", "Release hogy megszünteti" },
			{ "意大利文", "italiano", "Rilasciare per tradurre\t", "Rilasciare per annullare", "Scorrere fino ad annullare", "Rilasciare per annullare" },
			{ "粤语", "粤语", "松手 翻译", "松手 取消", "手上滑取消录音", "松开手指，取消录音" },
			{ "印度尼西亚文", "Indonesia", "Lepaskan untuk menerjemahkan", "Lepaskan untuk membatalkan", "Geser ke atas untuk membatalkan", "Lepaskan untuk membatalkan" },
			{ "印地文", "हिन्दी", "अनुवाद करने के लिए रिलीज", "रद्द करने के लिए रिलीज", "ऊपर स्लाइड रद्द करने के लिए", "रद्द करने के लिए रिलीज" },
			{ "中文(繁体)", "中文", "鬆手 翻譯", "鬆手 取消", "手指上滑，取消錄音", "鬆開手指，取消錄音" }
			};
	private String mTransLangFrom;
	private String mTransLangTo;

	/**
	 * The defaults come from the first two recent entries, set before any recoveryVoiceLangs call
	 * can replace them.
	 */
	private LanguageData() {
		mTransLangFrom = VOICE_SUPPORT_LANGUAGES[0][0];
		mTransLangTo = VOICE_SUPPORT_LANGUAGES[0][1];
		init();
	}

	/**
	 * Created on the first call; every later call returns that same object, so all callers share
	 * its chosen languages and recent row.
	 */
	public static LanguageData getInstance() {
		if (mData == null) {
			mData = new LanguageData();
		}
		return mData;
	}

	public void init() {
		initTTSLanguages();
	}

	/**
	 * Rebuilds the list on each call. In each model, the second argument lines up with the BING_
	 * constants ("en") and the third with the NUANCE_ constants ("eng-USA"), and the getters are
	 * named to match.
	 */
	private void initTTSLanguages() {
		languageAbbrs = new ArrayList<>();
		languageAbbrs.add(new LanguageAbbrModel("阿拉伯文", "ar", "ara-XWW"));
		languageAbbrs.add(new LanguageAbbrModel("捷克文", "cs", "ces-CZE"));
		languageAbbrs.add(new LanguageAbbrModel("丹麦文", "da", "dan-DNK"));
		languageAbbrs.add(new LanguageAbbrModel("德文", "de", "deu-DEU"));
		languageAbbrs.add(new LanguageAbbrModel("希腊文", "el", "ell-GRC"));
		languageAbbrs.add(new LanguageAbbrModel("西班牙文", "es", "spa-ESP"));
		languageAbbrs.add(new LanguageAbbrModel("芬兰文", "fi", "fin-FIN"));
		languageAbbrs.add(new LanguageAbbrModel("法文", "fr", "fra-FRA"));
		languageAbbrs.add(new LanguageAbbrModel("印地文", "hi", "hin-IND"));
		languageAbbrs.add(new LanguageAbbrModel("匈牙利文", "hu", "hun-HUN"));
		languageAbbrs.add(new LanguageAbbrModel("印度尼西亚文", "id", "ind-IDN"));
		languageAbbrs.add(new LanguageAbbrModel("意大利文", "it", "ita-ITA"));
		languageAbbrs.add(new LanguageAbbrModel("荷兰文", "nl", "nld-NLD"));
		languageAbbrs.add(new LanguageAbbrModel("挪威文", "no", "nor-NOR"));
		languageAbbrs.add(new LanguageAbbrModel("波兰文", "pl", "pol-POL"));
		languageAbbrs.add(new LanguageAbbrModel("葡萄牙文", "pt", "por-PRT"));
		languageAbbrs.add(new LanguageAbbrModel("罗马尼亚文", "ro", "ron-ROU"));
		languageAbbrs.add(new LanguageAbbrModel("俄文", "ru", "rus-RUS"));
		languageAbbrs.add(new LanguageAbbrModel("斯洛戈克文", "sk", "slk-SVK"));
		languageAbbrs.add(new LanguageAbbrModel("瑞典文", "sv", "swe-SWE"));
		languageAbbrs.add(new LanguageAbbrModel("泰文", "th", "tha-THA"));
		languageAbbrs.add(new LanguageAbbrModel("土耳其文", "tr", "tur-TUR"));
		languageAbbrs.add(new LanguageAbbrModel("中文", "zh-CHS", "cmn-CHN"));
		languageAbbrs.add(new LanguageAbbrModel("中文(繁体)", "zh-CHT", "cmn-TWN"));
		languageAbbrs.add(new LanguageAbbrModel("粤语", "zh-HK", "yue-CHN"));
		languageAbbrs.add(new LanguageAbbrModel("英文", "en", "eng-USA"));
		languageAbbrs.add(new LanguageAbbrModel("日文", "ja", "jpn-JPN"));
		languageAbbrs.add(new LanguageAbbrModel("韩文", "ko", "kor-KOR"));
	}

	/**
	 * This is a move-to-front on the five recent slots. If lang is found at index i, entries
	 * 0..i-1 shift right by one and lang fills slot 0. For example, [中文,英文,日文,韩文,法文] with 韩文
	 * becomes [韩文,中文,英文,日文,法文]. A name not in the row is treated as index 4, so the last entry
	 * drops out and the row keeps five distinct entries.
	 */
	public void updateRecentLang(String lang) {
		int langIndex = -1;
		for (int i = 0; i < 5; i++) {
			if (VOICE_SUPPORT_LANGUAGES[0][i].equals(lang)) {
				langIndex = i;
				break;
			}
		}
		if (langIndex == -1) {
			langIndex = 4;
		}
		for (int i = langIndex; i > 0; i--) {
			VOICE_SUPPORT_LANGUAGES[0][i] = VOICE_SUPPORT_LANGUAGES[0][i - 1];
		}
		VOICE_SUPPORT_LANGUAGES[0][0] = lang;
	}
	
	/**
	 * A null context makes this a no-op and writes nothing.
	 */
	public void saveVoiceLangs(Context context) {
		if (context == null) return;
		putString(context, TRANS_LANG_FROM, mTransLangFrom);
		putString(context, TRANS_LANG_TO, mTransLangTo);
		saveRecentLangs(context);
	}
	
	/**
	 * The from and to defaults are read before the recent row is restored, so they fall back to
	 * the in-memory row as it stands at this point.
	 */
	public void recoveryVoiceLangs(Context context) {
		if (context == null) return;
		mTransLangFrom = getString(context, TRANS_LANG_FROM, VOICE_SUPPORT_LANGUAGES[0][0]);
		mTransLangTo = getString(context, TRANS_LANG_TO, VOICE_SUPPORT_LANGUAGES[0][1]);
		recoveryRecentLangs(context);
	}
	
	/**
	 * Joins the five slots with commas, for example "中文,英文,日文,韩文,法文". This relies on no name
	 * containing a comma.
	 */
	private void saveRecentLangs(Context context) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			builder.append(VOICE_SUPPORT_LANGUAGES[0][i]);
			if (i < 4) {
				builder.append(",");
			}
		}
		putString(context, TRANS_LANG_RECENT, builder.toString());
	}
	
	/**
	 * A missing or empty stored value leaves row 0 unchanged. Extra parts beyond five are ignored,
	 * and missing ones become "". String.split drops trailing empty parts, but the "" fill
	 * restores them, so a saved row with blank slots comes back the same.
	 */
	private void recoveryRecentLangs(Context context) {
		String value = getString(context, TRANS_LANG_RECENT, null);
		if (!TextUtils.isEmpty(value)) {
			String[] langs = value.split(",");
			if (langs.length > 0) {
				for (int i = 0; i < 5; i++) {
					if (i < langs.length) {
						VOICE_SUPPORT_LANGUAGES[0][i] = langs[i];
					} else {
						VOICE_SUPPORT_LANGUAGES[0][i] = "";
					}
				}
			}
		}
	}

	/**
	 * This is true only for the English and Simplified Chinese pair, in either direction. Both
	 * lookups go through getAbbrModel, so an unmapped language name throws here.
	 */
	public boolean isYDTransSupport() {
		String from = getFromLangBingAbbr();
		String to = getToLangBingAbbr();
		return (from.equals(BING_ENGLISH_ABBR) && to.equals(CHINESE_SIMPLIFIED_ABBR))
			|| (to.equals(BING_ENGLISH_ABBR) && from.equals(CHINESE_SIMPLIFIED_ABBR));
	}
	
	/**
	 * An unknown key falls back to row 0, the Chinese prompts.
	 */
	public String[] getLangPromptsByKey(String key) {
		for (int i = 0; i < LANGUAGE_PROMPTS.length; i++) {
			if (LANGUAGE_PROMPTS[i][0].equals(key)) {
				return LANGUAGE_PROMPTS[i];
			}
		}
		return LANGUAGE_PROMPTS[0];
	}

	public int getLangSectionsLength() {
		return VOICE_LANGUAGE_SECTIONS.length;
	}

	public String getSectionByIndex(int index) {
		return VOICE_LANGUAGE_SECTIONS[index];
	}

	/**
	 * Returns the internal array itself, so a caller that edits it also changes the recent row
	 * used by saving.
	 */
	public String[][] getVoiceSupportLangs() {
		return VOICE_SUPPORT_LANGUAGES;
	}

	public String getTransLangFrom() {
		return mTransLangFrom;
	}

	/**
	 * The target is moved to the front after the source. With from set to 德文 and to 英文, the row
	 * starts [英文,德文,...].
	 */
	public void setTransLangFrom(String mTransLangFrom) {
		this.mTransLangFrom = mTransLangFrom;
		updateRecentLang(this.mTransLangFrom);
		updateRecentLang(this.mTransLangTo);
	}

	public String getTransLangTo() {
		return mTransLangTo;
	}

	/**
	 * The order is the mirror of setTransLangFrom, so the source ends at slot 0 and the target at
	 * slot 1.
	 */
	public void setTransLangTo(String mTransLangTo) {
		this.mTransLangTo = mTransLangTo;
		updateRecentLang(this.mTransLangTo);
		updateRecentLang(this.mTransLangFrom);
	}
	
	public String getFromLangBingAbbr() {
		return getLangBingAbbr(mTransLangFrom);
	}
	
	public String getToLangBingAbbr() {
		return getLangBingAbbr(mTransLangTo);
	}
	
	/**
	 * Matching is exact on the display name, and the first match wins. The result is null when no
	 * model has that name.
	 */
	public LanguageAbbrModel getAbbrModel(String langName) {
		LanguageAbbrModel model = null;
		for (LanguageAbbrModel abbr : languageAbbrs) {
			if (abbr.getLangName().equals(langName)) {
				model = abbr;
				break;
			}
		}
		return model;
	}
	
	public LanguageAbbrModel getFromAbbrModel() {
		return getAbbrModel(mTransLangFrom);
	}
	
	public LanguageAbbrModel getToAbbrModel() {
		return getAbbrModel(mTransLangTo);
	}
	
	/**
	 * A name with no model makes model null here, so getBingAbbr throws NullPointerException; the
	 * same holds in getLangNuanceAbbr.
	 */
	public String getLangBingAbbr(String langName) {
		LanguageAbbrModel model = getAbbrModel(langName);
		return model.getBingAbbr();
	}
	
	public String getFromLangNuanceAbbr() {
		return getLangNuanceAbbr(mTransLangFrom);
	}
	
	public String getToLangNuanceAbbr() {
		return getLangNuanceAbbr(mTransLangTo);
	}
	
	public String getLangNuanceAbbr(String langName) {
		LanguageAbbrModel model = getAbbrModel(langName);
		return model.getNuanceAbbr();
	}

	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	private void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}

	private String getString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defValue);
	}

}
