/*
 * Holds the app's shared configuration as public static fields: preference keys, intent actions,
 * request codes, service URLs, URL formats and storage folder names, most of which other code
 * reads and may reassign. A static initializer reads ON_TEST once, when the class is first loaded,
 * and uses it to pick the query, update and dictionary-list endpoints. The helper methods build
 * request URLs by appending an encoded query, a common message or a click type to those fields.
 * Other helpers derive folders under an external storage root and read a few settings from shared
 * preferences or the display.
 */
package com.youdao.dict;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.youdao.bisheng.utils.FileUtils;
import com.youdao.dict.env.Env;

import java.io.UnsupportedEncodingException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/*
 * Configuration constants for the dictionary app.
 */
public final class DictSetting {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String YX_APP_ID = "YOUR_YIXIN_APP_ID";
    public static final String XUNFEI_APP_ID = "YOUR_XUNFEI_APP_ID";
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://www.vendor.example/callback";
    /**
     * SCOPE is a single comma-separated string built by concatenation, so each piece except the
     * last must keep its trailing comma or two permission names would run together.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static final int INTENT_SELECT_PHOTO = 221;

    /**
     * on test environment or not
     */
    public static boolean ON_TEST = false;

    /**
     * preference key of the last index update check.
     */
    public static final String LAST_CHECK_KEY = "index_update";
    /**
     * AD switch interval.
     */
    public static final String APP_SWITCH_NOT_SHOW_INTERVAL = "switch_interval";
    public static final int DEFALUT_AD_SWITCH_INTERVAL = 1800;
    public static final String ADV_SCRIPT_URL = "http://0.0.0.0";

    /**
     * The format ends in "username=", so buildLoginUrl appends the encoded name directly after it
     * and adds the password and fixed parameters behind it.
     */
    private static final String DICT_NOTE_LOGIN_SERVER_FORMAT = "https://reg.portal.example/services/userlogin?username=";
    public static final String VERSION_KEY = "index_version";
    public static final String DEFAULT_VERSION = "1";
    public static final String FONT_SIZE_KEY = "choose_font_size";
    public static final String NOTE_SOUND_SETTING_KEY = "note_auto_play_sound";
    public static final String QUERY_EXTRA = "query";

    public static final String VOLUME_KEY = "choose_volume";
    public static final String DEFAULT_PRONOUNCE_VOLUME = "0.75";

    public static final String NOTE_REM_LIMIT_KEY = "note_rem_plan_limit";
    public static final String NEED_SHOW_REM_USE_TIP_KEY = "need_rem_tip";
    public static final String OCR_AREA_STYLE_KEY = "ocr_area_style_type";

    public static final String DISCLAIMER_KEY = "disclaimer";

    public static final String CLUB_DOWNLOAD_FINISH_ACTION = "com.youdao.intent.action.CLUB_DOWNLOAD_FINISH";
    public static final String QUERY_QUICK_DICT_ACTION = "com.youdao.intent.action.QUERY_QUICK";
    public static final String QUERY_WEB_ACTION = "com.youdao.intent.action.QUERY_WEB";
    public static final int QUICK_DICT_NOTIFICATION = 1;
    public static final int REVIEW_WORD_NOTIFICATION = 3;

    /**
     * Each token begins with "&". If one is passed as commonMessage, buildQueryUrl sees the
     * leading "&" and does not insert a second one: base + query + "&xmlVersion=5.1".
     */
    public static final String SIMPLE_DICT_TOKEN = "&xmlVersion=m1.0";
    public static final String TEST_DICT_TOKEN = "&xmlVersion=3.1";
    public static final String FULL_DICT_TOKEN = "&xmlVersion=5.1";
    /** dictionary json query service */
    public static String DICT_QUERY_FORMAT;
    /** doctype:query web server */
    public static String WIKI_QUERY_FORMAT = "http://dict.vendor.example/search?doctype=xml&q=";
    /** translate query service */
    public static String TRAN_QUERY_FORMAT;
    /** update resource config file url */
    public static String DICT_UPDATE_URL = "http://cidian.vendor.example/apps/update_res/android.jsp?ver=4.0";
    /** get online dictionary list */
    public static String ONLINE_DICT_LIST_URL = "http://dict.vendor.example/appapi/dblist?version=4.1";
    /** dictionary download */
    public static String DOWN_LOAD_URL_FORMAT = "http://dict.vendor.example/appapi/dbrec?version=4.1&flag=%s&name=%s";
    /* check android client update */
    public static String CHECK_SOFTWARE_UPDATE_FORMAT = "http://0.0.0.0";
    /** Dict notebook sync server */
    public static String DICT_NOTE_SYNC_SERVER = "http://dict.vendor.example/wordbook/api";
    /**
     * index update check url
     */
    public static String CHECK_INDEX_UPDATE_FORMAT = "http://0.0.0.0";

    // the test environment points the query and dictionary list services at internal servers
    static {
        // Static fields and this block initialize in textual order. ON_TEST and the fields
        // declared above are set before the block runs, so its assignments replace their
        // initializers. Moving the block above those declarations would let the initializers
        // overwrite it. The branch is taken only once, so setting ON_TEST at runtime does not
        // re-point these URLs.
        if (ON_TEST) {
            DICT_QUERY_FORMAT = "http://tb104x.corp.vendor.example:1122/dp?version=android_3.0&q=";
            CHECK_SOFTWARE_UPDATE_FORMAT = "http://0.0.0.0";
            CHECK_INDEX_UPDATE_FORMAT = "http://0.0.0.0";
            ONLINE_DICT_LIST_URL = "http://tb104x.corp.vendor.example:1122/dblist?test=1&version=1.0";
            DOWN_LOAD_URL_FORMAT = "http://tb104x.corp.vendor.example:1122/dbrec?test=1&version=1.0&flag=%s&name=%s";
        } else {
            // Outside the test environment only the query format is set here. The update,
            // dictionary-list and download fields keep the values from their own initializers.
            DICT_QUERY_FORMAT = "http://dict.vendor.example/jsonapi?client=mobile&q=";
        }
        // The translate format is assigned on both branches, so TRAN_QUERY_FORMAT is never left
        // null after class loading.
        TRAN_QUERY_FORMAT = "http://fanyi.vendor.example/translate?doctype=xml&xmlVersion=1.3&i=";
    }

    /** pronunciation urls */
    public static String SOUND_UK = "http://dict.vendor.example/dictvoice?type=1&audio=";
    public static String SOUND_US_A = "http://dict.vendor.example/dictvoice?type=2&audio=";
    public static String SOUND_US_B = "http://dict.vendor.example/dictvoice?type=3&audio=";

    public static String SPEACH_URL = "http://dict.vendor.example/speech?audio=";
    public static String INDEX_URL_ONLINE = "http://dict.vendor.example/infoline?mode=publish&uiversion=2";
    public static String INDEX_URL_TEST = "http://dict.vendor.example/infoline?mode=preview&uiversion=2";
    public static String LIKE_DISLIKE_URL = "http://xue.vendor.example/zx/wp-content/plugins/wti-like-post/wti_like.php?post_id=";
    public static String INDEX_MAIN_URL = "http://dict.vendor.example/";
    /** index update url */
    public static String INDEX_URL = INDEX_URL_ONLINE;
    public static String FLOW_APP_TEST_URL = "http://0.0.0.0";
    /**
     * Like INDEX_URL and PUSH_URL, this copies the string at class initialization. Reassigning
     * INDEX_MAIN_URL later does not change FLOW_APP_URL.
     */
    public static String FLOW_APP_URL = "" + INDEX_MAIN_URL;

    public static String MESSAGE_CENTER_URL = "http://0.0.0.0";
    public static String DICT_PRONOUNCE_URL = "http://dict.vendor.example/dictvoice?audio=";
    public static String AD_URL_TEST = "http://0.0.0.0";
    public static String AD_URL = "http://0.0.0.0";
    public static String AD_LOG_URL = "http://0.0.0.0";

    public static String PUSH_URL_TEST = "http://0.0.0.0";
    public static String PUSH_REGISTER_URL_TEST = "http://nc045x.corp.vendor.example:18080/register?";
    public static String PUSH_URL_ONLINE = "http://dict.vendor.example/appapi/pollingMessage?method=getPushData&history=";
    public static String PUSH_REGISTER_URL_ONLINE = "http://dictpushreg.vendor.example/register?";
    /**
     * PUSH_URL and PUSH_REGISTER_URL start as the online values. Switching to the test endpoints
     * means assigning these two fields, because nothing in this class switches them.
     */
    public static String PUSH_URL = PUSH_URL_ONLINE;
    public static String PUSH_REGISTER_URL = PUSH_REGISTER_URL_ONLINE;

    /** Statisics */
    public static String STATS_URL = "http://dict.vendor.example/appapi/log";
    /** history save file */
    public static String HISTORY_DEFAULT_FILE = "history.log";
    public static String PRONOUNCE_DEFAULT_DIR = "yd_speech";
    /** default dictionary list */
    public static String[] DICT_ID_LIST = new String[] { "ec", "ec21", "ce", "ce_new", "ee", "hh", "collins",
            "collins_part", "special", "phrs", "syno", "rel_word", "pic_dict", "fanyi", "web_search", "typos",
            "web_trans", "blng_sents_part", "media_sents_part", "auth_sents_part" };
    public static String INDEX_DEFAULT_FILE = "index.htm";
    public static String STATISTICS_DEFAULT_FILE = "statistics5.log";
    public static String VENDOR_DEFAULT_FILE = "vendor.txt";
    public static String LOCAL_DICT_DEFAULT_DIR = "dict_simple";
    public static int MAX_SUGGEST_NUMBER = 20;
    public static int MAX_HISTORY_NUMBER = 50;
    public static boolean hideNotesBook = false;
    public static boolean debugMode = false;

    // Service endpoints of the screens. Like the other hosts of this file they are placeholders:
    // no such service is reached, and a request to one fails as it does offline.
    private static final String DICT_HOST = "http://dict.vendor.example";
    /**
     * These fields are concatenated from the private DICT_HOST once, at class load. Editing
     * DICT_HOST moves all of them together, while reassigning one field at runtime affects only
     * that field.
     */
    public static String ABTEST_BASE_URL = DICT_HOST + "/abtest";
    public static String INDEX_NEW_URL = DICT_HOST + "/infoline/index";
    public static String INDEX_RECOMMEND = DICT_HOST + "/infoline/recommend";
    public static String ENTRANCE_STYLE_URL = DICT_HOST + "/infoline/style";
    public static String ENTRANCE_INDEX_URL = DICT_HOST + "/infoline/entrance";
    public static String COLUMN_FOCUS_URL = DICT_HOST + "/column/focus";
    public static String COLUMN_HOT_URL = DICT_HOST + "/column/hot";
    public static String COLUMN_NEWEST_URL = DICT_HOST + "/column/newest";
    public static String COLUMN_SUBSCRIBE_URL = DICT_HOST + "/column/subscribe";
    public static String COLUMN_COLUMN_LIST_URL = DICT_HOST + "/column/list";
    public static String COLUMN_COLUMN_SUBSCRIBE_LIST_URL = DICT_HOST + "/column/subscribed";
    public static String COLUMN_COLUMN_PUSH_SETTING = DICT_HOST + "/column/push";
    public static String COLUMN_PURCHASE_LIST = DICT_HOST + "/column/purchased";
    public static String PAY_PRODUCT_INFO = DICT_HOST + "/pay/product";
    public static String SW_HOT_COLUMNS = DICT_HOST + "/sw/hotcolumns";
    public static String USER_TAB_FEED = DICT_HOST + "/user/tab";
    public static String USER_TIMELINE_ALL = DICT_HOST + "/user/timeline/all";
    public static String USER_TIMELINE_POST = DICT_HOST + "/user/timeline/post";
    public static String USER_TIMELINE_COMMENT = DICT_HOST + "/user/timeline/comment";
    public static String USER_TIMELINE_QUESTION = DICT_HOST + "/user/timeline/question";
    public static String USER_TIMELINE_ANSWER = DICT_HOST + "/user/timeline/answer";
    public static String USER_TIMELINE_CONTRIBUTION = DICT_HOST + "/user/timeline/contribution";
    public static String USER_TIMELINE_HELP = DICT_HOST + "/user/timeline/help";
    public static String FOLLOWING = DICT_HOST + "/user/following";
    public static String FOLLOWER = DICT_HOST + "/user/follower";
    public static String COMMUNITY_RECOMMEND_URL = DICT_HOST + "/community/recommend";
    public static String MESSAGE_CENTER_COUNT_URL = DICT_HOST + "/message/count?";
    public static String WENDA_GET_URL = DICT_HOST + "/wenda";
    public static String WENDA_POST_URL = DICT_HOST + "/wenda";
    public static String CREDIT_URL = DICT_HOST + "/credit?";
    public static String REWARD_CREDIT = DICT_HOST + "/credit/reward";
    public static String RED_BOOK_RESULT_URL = DICT_HOST + "/redbook/result";
    public static String GET_BUNDLE_INFO_URL = DICT_HOST + "/bundle/info";
    public static String DICT_LOGO_URL = DICT_HOST + "/logo";
    /**
     * The pro-translate and OCR endpoints use their own hosts rather than DICT_HOST, so a
     * DICT_HOST change does not move them.
     */
    public static String PRO_TRANSLATE = "http://fanyi.vendor.example/pro";
    public static String PRO_TRANSLATE_TEST = "http://fanyi.vendor.example/pro?test=1";
    public static String OCR_RECOGNIZE_SERVER_URL = "http://ocr.vendor.example/recognize";
    public static String SLPASH_AD_URL = DICT_HOST + "/splash/ad";
    /** Appended to AD_URL: key from, imei, screen width, screen height. */
    public static String SLPASH_AD_PARAM_FORMAT = "&keyfrom=%s&imei=%s&width=%s&height=%s";
    /** Key from, imei, screen width, screen height. */
    public static String EGG_URL = DICT_HOST + "/egg?keyfrom=%s&imei=%s&width=%s&height=%s";
    /** The number of points of the handwriting. */
    public static String URL_HANDWRITING_SUGGEST = DICT_HOST + "/handwriting?pointsize=%s";

    /** The folder of the app on external storage, with a trailing separator. */
    public static final String ROOT_DIR = rootDir();
    /** The ad pictures, under the app's files folder. */
    public static final String AD_PIC_PATH = "/adpic/";
    /** The typo dictionary in the local dictionary folder of the assets. */
    public static final String TYPO_DICT_NAME = "typo.dict";

    /** Where the start bundle comes from: shipped with the app, the network, or either. */
    public enum GetBundleType {
        LOCAL, NETWORK, LOCAL_OR_NETWORK
    }

    /**
     * Mutable default: start-bundle loading reads LOCAL unless other code reassigns this field.
     */
    public static GetBundleType GET_BUNDLE_FROM = GetBundleType.LOCAL;

    /** Format: the query, then the language. */
    public static String URL_DICT_SUGGEST() {
        // Returns a new format string on each call with two %s slots, query then language. For
        // example, String.format(URL_DICT_SUGGEST(), "apple", "en") gives DICT_HOST +
        // "/suggest?q=apple&le=en". String.format inserts the arguments as given, so spaces or "&"
        // in the query are not escaped here.
        return DICT_HOST + "/suggest?q=%s&le=%s";
    }

    public static String DICT_COMPLAIN_URL = DICT_HOST + "/complain";
    public static String COLUMN_FOLLOWERS_URL = DICT_HOST + "/column/followers";
    public static String FAVORITE_URL = DICT_HOST + "/favorite";

    /**
     * The camera folder that saved pictures go to.
     */
    public static File DCIMDir() {
        // Resolves the "Camera" subfolder of the public DCIM directory on external storage.
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs creates any missing parent folders and does nothing if the folder already exists.
        // Its result is not checked, so the File is returned either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * A link to the Google Play store (market: scheme or play.google.com), which the web pages
     * do not open.
     */
    public static boolean isGooglePlayBlackList(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com"));
    }

    /**
     * Whether the new clipboard query is chosen in the settings.
     */
    public static boolean isNewClipBoard(Context context) {
        // Read through MultiProcessPreferences rather than PreferenceManager, under the key
        // "clipboard_search_use_new", with false as the fallback when the key is unset.
        return com.youdao.dict.common.utils.MultiProcessPreferences.getDefaultSharedPreferences(context)
                .getBoolean("clipboard_search_use_new", false);
    }
    /** Debug flag handed to the community and native-page modules: on in the test environment. */
    public static final boolean COMM_DEBUG = ON_TEST;

    /**
     * Returns the current flag. The static block's URLs and COMM_DEBUG were fixed when the class
     * loaded, so if ON_TEST is changed later only this method reflects the change.
     */
    public static boolean isOnTest() {
        return ON_TEST;
    }

    /**
     * Reads debugMode from the "in_debug_mode" preference that the about page's taps set.
     */
    public static void loadDebugMode() {
        // Passes false as the fallback for an unset key. debugMode keeps the value read here until
        // this method or changeDebugMode runs again.
        debugMode = com.youdao.dict.common.utils.PreferenceUtil.getBoolean("in_debug_mode", false);
    }

    /**
     * The about page changed the preference: debugMode follows it.
     */
    public static void changeDebugMode() {
        // Re-reading the preference is the whole update. No other state in this class depends on
        // debugMode.
        loadDebugMode();
    }

    /**
     * Download element
     */
    public static final String DOWNLOAD_ELEMENT = "info/url";
    public static final String VERSION_ELEMENT = "info/version";

    public static final String GET_FILE_URL = "http://dict.vendor.example/files/get?version=";
    public static final String CHECK_FILE_URL = "http://0.0.0.0";
    public static boolean needSelectAll = true;
    /** index check interval in milliseconds */
    public static int INDEX_CHECK_INTERVAL = 86400000;
    public static String DOMOB_AD_KEY = "";
    public static String INMOBI_AD_KEY = "";

    public static final String YOUDAO_TEAM_URL = "http://dg.vendor.example";

    /**
     * public article for global phonetic game
     */
    public static final String GLOBAL_PHONETIC_GAME_URL = "http://shared.static-vendor.example/dict/market/pronounce_game/1.04/index.html";

    public static final String DICT_NOTE_PREFS_NAME = "DictNotesListPRE";
    /**
     * notebook used. Track preUser.
     */
    public static final String DICT_NOTE_S_PRE_USER = "preUser";
    /**
     * notebook used. Remember login info.
     */
    public static final String DICT_NOTE_B_REMEBER_INFOR = "RememberInfo";
    /**
     * notebook used to synchronize userId
     */
    public static final String DICT_NOTE_S_USER_ID = "UserId";
    /**
     * notebook used to synchronize password
     */
    public static final String DICT_NOTE_S_PASSWORD = "Password";
    /**
     * notebook used to synchronize status
     */
    public static final String DICT_NOTE_I_SYNC_STATUS = "synState";
    /**
     * notebook sort mode
     */
    public static final String DICT_NOTE_I_SORT_MODE = "PsortMode";
    public static final String DICT_NOTE_I_CONTENT_MODE = "PcontentMode";
    public static final String DICT_NOTE_SHOW_SECTION_SEPARATOR = "PshowSectionSeparator";
    public static final String DICT_NOTE_B_HAS_NOTIFY_SYNC = "NotifyToSync";
    /**
     * state:check latest version
     */
    public static final String DICT_S_LATEST_VER = "lateset_version";
    public static final int GOTO_DISCLAIMER_ACTIVITY = 10;

    /**
     * Computed from FileUtils' external storage directory on each call, with a trailing slash so
     * callers can append names. ROOT_DIR captures this once at class load, while the folder
     * helpers below call it again every time.
     */
    public static String rootDir() {
        return FileUtils.getUserExternalStorageDirectory().getPath() + "/Youdao/Dict/";
    }

    /**
     * Each folder helper appends one subfolder name with its own trailing slash to rootDir(); none
     * of them creates the folder.
     */
    public static String tessdataDir() {
        return rootDir() + "tessdata/";
    }

    public static String ocrImgPath() {
        return rootDir() + "ocr/";
    }

    /**
     * The folder of downloaded images, which the daily clean-up walks.
     */
    public static File imageCacheDir() {
        // Only wraps the path in a File. The folder is not created here.
        return new File(rootDir() + "imageCache/");
    }

    public static String sdcardRootDir() {
        return rootDir() + "downloadTemp/";
    }

    /**
     * Uses DICT_QUERY_FORMAT as the static block chose it. The format ends in "q=", so
     * buildQueryUrl appends the encoded query directly.
     */
    public static URL buildDictQueryUrl(String requestQuery, String commonMessage) throws MalformedURLException,
            UnsupportedEncodingException {
        return buildQueryUrl(DICT_QUERY_FORMAT, requestQuery, commonMessage);
    }

    public static String buildSyncNoteUrl() {

        StringBuilder urlBuilder = new StringBuilder();
        // The key-from and IMEI values from Env.agent() are appended without URL encoding,
        // followed by a fixed requestNum of 2000.
        urlBuilder.append(DICT_NOTE_SYNC_SERVER).append("?").append("appVer=").append(Env.agent().keyFrom())
                .append("&id=").append(Env.agent().imei()).append("&requestNum=2000");

        return urlBuilder.toString();
    }

    public static URL buildWikiQueryUrl(String requestQuery, String commonMessage) throws MalformedURLException,
            UnsupportedEncodingException {
        // Same assembly as the dictionary query, on the wiki format that ends in "q=".
        return buildQueryUrl(WIKI_QUERY_FORMAT, requestQuery, commonMessage);
    }

    public static URL buildTranQueryUrl(String requestQuery, String commonMessage) throws MalformedURLException,
            UnsupportedEncodingException {
        // The translate format ends in "i=", so the encoded text becomes the value of that
        // parameter.
        return buildQueryUrl(TRAN_QUERY_FORMAT, requestQuery, commonMessage);
    }

    public static String buildSoftwareUpdateUrl(String commonMessage, boolean fromNotifyBar,
            boolean isNotificationHomeCall) {
        String clickType;
        // fromNotifyBar is checked first. When both flags are true the click type is
        // "&opType=user", and only when both are false is it "&opType=auto".
        if (fromNotifyBar) {
            clickType = "&opType=user";
        } else if (isNotificationHomeCall) {
            clickType = "&opType=bankend";
        } else {
            clickType = "&opType=auto";
        }
        // The capacity is the exact sum of the three parts. commonMessage must not be null,
        // because length() is called on it.
        StringBuilder builder = new StringBuilder(CHECK_SOFTWARE_UPDATE_FORMAT.length() + commonMessage.length()
                + clickType.length());

        builder.append(CHECK_SOFTWARE_UPDATE_FORMAT).append(commonMessage).append(clickType);
        return builder.toString();
    }

    public static String buildIndexUpdateUrl(String lastCheck, String commonMessage) {

        // lastCheck goes directly after the format, with no separator, then commonMessage. Neither
        // argument may be null, because length() is called on both.
        StringBuilder builder = new StringBuilder(CHECK_INDEX_UPDATE_FORMAT.length() + lastCheck.length()
                + commonMessage.length());

        builder.append(CHECK_INDEX_UPDATE_FORMAT).append(lastCheck).append(commonMessage);
        return builder.toString();
    }

    public static int getApplicationIcon() {
        return R.drawable.icon;
    }

    public static WebSettings.TextSize getTextSize(Context context) {
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager windowMangager = (WindowManager) context.getSystemService("window");
        Display display = windowMangager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        // The shorter side of the display is used, so the default does not change with rotation. A
        // 480x800 screen gives 480, which yields LARGER; a 320x480 screen gives 320, which yields
        // NORMAL.
        int showingWebViewWidth = screenHeight > screenWidth ? screenWidth : screenHeight;
        String defaultTextSize = showingWebViewWidth < 400 ? "NORMAL" : "LARGER";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored choice under FONT_SIZE_KEY wins over the screen-based default.
        String result = preferences.getString(DictSetting.FONT_SIZE_KEY, defaultTextSize);
        // The stored string must be the exact name of a WebSettings.TextSize constant; valueOf
        // throws IllegalArgumentException for any other value.
        return WebSettings.TextSize.valueOf(result);
    }

    private static URL buildQueryUrl(String urlBase, String requestQuery, String commonMessage)
            throws MalformedURLException, UnsupportedEncodingException {
        URL queryUrl;

        // check requestQuery is null for web dict
        if (requestQuery == null) {
            // With a null query the result is the bare base URL and commonMessage is ignored. A
            // malformed base throws MalformedURLException.
            queryUrl = new URL(urlBase);

            return queryUrl;
        }

        // URLEncoder applies form encoding with UTF-8, so "hello world" becomes "hello+world" and
        // non-ASCII characters become %XX byte sequences.
        String encodedQueryStr = URLEncoder.encode(requestQuery, "utf-8");
        // A null commonMessage becomes "", which does not start with "&". The URL then ends in a
        // bare "&" after the query.
        String token = commonMessage == null ? "" : commonMessage;
        StringBuilder buffer = new StringBuilder(urlBase.length() + encodedQueryStr.length() + "&".length()
                + token.length());
        buffer.append(urlBase).append(encodedQueryStr);
        // A token of "keyfrom=x" gets a separator, giving base + "hello+world&keyfrom=x". A token
        // of "&keyfrom=x" is appended as it is, giving the same result.
        if (!token.startsWith("&")) {
            buffer.append("&");
        }
        buffer.append(token);

        queryUrl = new URL(buffer.toString());
        return queryUrl;
    }

    public static String buildLoginUrl(String username, String password) throws MalformedURLException {
        // If either credential is null or empty, the returned string is the format alone, ending
        // in "username=" with no value.
        String newUrl = DICT_NOTE_LOGIN_SERVER_FORMAT;
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            StringBuilder builder = new StringBuilder(DICT_NOTE_LOGIN_SERVER_FORMAT.length() + username.length()
                    + "&".length() + "password=".length());
            // The username and password are each form-encoded, so characters such as "&" or "="
            // inside them cannot break the parameter structure.
            builder.append(DICT_NOTE_LOGIN_SERVER_FORMAT).append(encodeQueryValue(username)).append("&")
                    .append("password=").append(encodeQueryValue(password));
            // Fixed parameters are appended after the password on every built login URL.
            builder.append("&type=1&product=search");
            newUrl = builder.toString();
        }

        return newUrl;
    }

    private static String encodeQueryValue(String value) {
        try {
            // UTF-8 is a charset every Java platform must support. The checked exception is
            // rethrown unchecked, so callers do not have to declare it.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
