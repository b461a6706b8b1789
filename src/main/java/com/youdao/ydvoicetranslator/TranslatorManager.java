/*
 * Holds static settings for voice translation: base URLs for the services, a shared query suffix
 * and a cache directory for voice files. init must run before any getter, because the getters only
 * read the fields it sets. The shorter init overloads fill in the default translation and speech
 * URLs. Each URL getter joins a base URL, a parameter template with %s slots and the common info.
 */
package com.youdao.ydvoicetranslator;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvoicetranslator.utils.FileUtils;
import com.youdao.ydvoicetranslator.voice.VoiceManager;

import java.io.File;

public class TranslatorManager {
    private static final String DEFAULT_TRANSLATION_URL = "http://fanyi.youdao.com/appapi/translate?";
    private static final String DEFAULT_BING_URL = "http://fanyi.youdao.com/appapi/bing?";
    private static final String DEFAULT_TTS_URL = "http://dict.youdao.com/dictvoice?";
    /**
     * The %s slots come in a fixed order: type then q here; from, to then text for Bing; le then
     * audio for speech. The getters leave them unfilled.
     */
    private static final String TRANSLATION_PARAMS = "&from=voice&doctype=json&type=%s&q=%s";
    private static final String BING_PARAMS = "&from=%s&to=%s&text=%s";
    private static final String TTS_PARAMS = "&le=%s&audio=%s";

    private static String mTranslationUrl;
    private static String mTTSUrl;
    private static File mVoiceDir;
    private static String mCommonInfo;

    public static void init(Context context, String xunfeiAppid, String commonInfo) {
        init(context, xunfeiAppid, DEFAULT_TRANSLATION_URL, DEFAULT_TTS_URL, commonInfo);
    }

    public static void init(Context context, String xunfeiAppid, String translationUrl, String commonInfo) {
        init(context, xunfeiAppid, translationUrl, DEFAULT_TTS_URL, commonInfo);
    }

    public static void init(Context context, String xunfeiAppid, String translationUrl, String ttsUrl,
                            String commonInfo) {
        // Switches to the application context before passing it on, so the managers set up here
        // get a context that is not tied to one Activity.
        context = context.getApplicationContext();
        // The check keeps VolleyManager.init from being called a second time when init runs again
        // or Volley was already set up elsewhere.
        if (!VolleyManager.isInit()) {
            VolleyManager.init(context);
        }
        mCommonInfo = commonInfo;
        mTranslationUrl = translationUrl;
        mTTSUrl = ttsUrl;
        // Voice files go in a disk-cache subfolder named voice_translation, which getVoiceDir
        // later returns.
        mVoiceDir = FileUtils.getDiskCacheDir(context, "voice_translation");
        VoiceManager.init(context, xunfeiAppid);
    }

    public static String getCommonInfo() {
        return mCommonInfo;
    }

    public static String getTranslationUrl() {
        String url = mTranslationUrl + TRANSLATION_PARAMS;
        // The common info is appended with no separator, so it must carry its own leading '&'. For
        // example, a template ending q=%s plus "&v=2" gives ...q=%s&v=2. A null or empty value
        // adds nothing.
        if (!TextUtils.isEmpty(mCommonInfo)) {
            url = url + mCommonInfo;
        }
        return url;
    }

    public static String getTTSUrl() {
        String url = mTTSUrl + TTS_PARAMS;
        if (!TextUtils.isEmpty(mCommonInfo)) {
            url = url + mCommonInfo;
        }
        return url;
    }

    public static String getBingUrl() {
        // Unlike the other two getters, this one always uses the built-in Bing base and ignores
        // the URL arguments given to init.
        String url = DEFAULT_BING_URL + BING_PARAMS;
        if (!TextUtils.isEmpty(mCommonInfo)) {
            url = url + mCommonInfo;
        }
        return url;
    }

    public static File getVoiceDir() {
        return mVoiceDir;
    }

}
