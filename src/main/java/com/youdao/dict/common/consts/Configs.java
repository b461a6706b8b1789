package com.youdao.dict.common.consts;

import android.os.Environment;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide paths, URLs and shared objects.
 */
public class Configs {

    /** The app's folder on external storage, /sdcard/Youdao/Dict. */
    public static final File FILE_DIR = new File(Environment.getExternalStorageDirectory(),
            "Youdao" + File.separator + "Dict");

    public static final String AVATAR_CACHE_FILE = new File(FILE_DIR, "avatar").getAbsolutePath();

    /** Set to the WebView's agent plus the app's version once LaunchService has read it. */
    public static String DEFAULT_USER_AGENT = "youdaodict (Android)";

    public static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(3);

    /**
     * Map marker icons of the countries of R.array.global_phonetic_countries, in its order: the
     * normal icon of country i at i*2 and its pressed icon at i*2+1.
     */
    public static final int[] GLOBAL_PHONETIC_COUNTRY_ICONS = {
            R.drawable.map_country_us_normal, R.drawable.map_country_us_pressed,
            R.drawable.map_country_uk_normal, R.drawable.map_country_uk_pressed,
            R.drawable.map_country_au_normal, R.drawable.map_country_au_pressed,
            R.drawable.map_country_ca_normal, R.drawable.map_country_ca_pressed,
            R.drawable.map_country_in_normal, R.drawable.map_country_in_pressed};

    /** The OCR engine's licence id; the licence file itself decides whether the engine runs. */
    public static final String APP_ID_FOR_ABBYY = "YOUR_ABBYY_APP_ID";

    /** %s is the translation type, e.g. EN2ZH_CN; the text goes in as "i". */
    public static String TRAN_QUERY_URL = "http://fanyi.vendor.example/translate?doctype=json&type=%s";

    /**
     * The external-storage folder with a trailing separator, so a file name can be appended.
     */
    public static String externalDir() {
        return FILE_DIR.getAbsolutePath() + File.separator;
    }

    /**
     * The translate service at the host of TRAN_QUERY_FORMAT, which DictSetting sets.
     */
    public static String TRANSLATE_A_URL() {
        String base = DictSetting.TRAN_QUERY_FORMAT;
        int path = base.indexOf('/', base.indexOf("//") + 2);
        return (path < 0 ? base : base.substring(0, path)) + "/translate_a";
    }
}
