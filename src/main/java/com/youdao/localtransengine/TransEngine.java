/*
 * Wraps a native offline translation library, loaded once in the static block, behind a lazily
 * created singleton. init loads one language direction from a data path and sets a preference flag
 * around the native call. If that call never returns, the next init finds the flag still set,
 * reports statistics, deletes that direction's data and returns -1. When the library failed to
 * load, init, has_EN_CN_package and trans return -2, false and an empty string without calling
 * native code. isEnSent and isCnSent are pure string checks.
 */
package com.youdao.localtransengine;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransEngine {

    private static final String TAG = "TransEngine";
    private static final int OUTPUT_LIMIT = 1000;
    private final String TRANCE_KEY = "load_native_trans_fail";

    /**
     * Matches a run of characters from the basic CJK ideograph range; one match anywhere is enough
     * for isCnSent.
     */
    private Pattern PATTERN_CN = Pattern.compile("([\\u4e00-\\u9fa5]+)"); // 是否包含中文

    private static TransEngine instance = null;

    public static String filePath() {
        // 文件放在sd卡上
        return FileUtils.getUserExternalStorageDirectory().getAbsolutePath() + "/Youdao/Dict/offlinetrans/";
    }

    private static String[] EN_CN_TRANS_ARRAY = new String[]{"e2c", "c2e"};
    private static String[] LOCAL_TRANS_ARRAY = new String[]{
            "e2c", "c2e", "c2j", "c2k", "c2f", "c2r", "c2s", "j2c", "k2c", "f2c", "r2c", "s2c"
    };

    private static Map<String, String> LANG_MAP = new HashMap<String, String>();
    private static boolean isAutoDetect = false;

    private static boolean isLoadSucceed = true;

    static {
        try {
            System.loadLibrary("localTransEngine");
            YLog.d(TAG, "loadLibrary");
        }
        catch (UnsatisfiedLinkError e) {
            // The failure is recorded rather than rethrown, so the class still loads. init,
            // has_EN_CN_package and trans check isLoadSucceed before any native call.
            isLoadSucceed = false;
        }
    }

    public static synchronized TransEngine instance() {
        if (instance == null) {
            instance = new TransEngine();
        }
        return instance;
    }

    // 是否开启离线引擎
    private boolean mEngineOpened = false;
    public boolean opened() {
    	return mEngineOpened;
    }

    public void close() {
        TransEngine.instance().destroy();
        mEngineOpened = false;
    }

    /**
     * 开启离线引擎
     * 上次初始化未正常结束时，删除该语言的离线数据并返回-1
     */
    public int init(String dataPath, String lang) {
        if (!isLoadSucceed) {
            return -2;
        }

        YLog.d(TAG, "localTransEngine data path: " + dataPath + " lang:" + lang);

        // The flag can only be true here if an earlier native init set it and never reached the
        // reset below. It is cleared first, so the cleanup runs once and the next call tries the
        // native init again.
        if (PreferenceUtil.getBoolean(TRANCE_KEY, false)) {
            PreferenceUtil.putBoolean(TRANCE_KEY, false);
            logInitFailed(dataPath, lang);

            File file = new File(dataPath + lang);
            FileUtils.delete(file);
            return -1;
        }

        // Setting the flag before the native call and clearing it after marks the call as in
        // progress. A crash inside it leaves the flag set for the next init.
        PreferenceUtil.putBoolean(TRANCE_KEY, true);
        int re = TransEngine.instance().init(lang.getBytes(), dataPath.getBytes(), OUTPUT_LIMIT);
        PreferenceUtil.putBoolean(TRANCE_KEY, false);
        return re;
    }

    /**
     * Builds a diagnostic from the state of dataPath + lang. For a readable directory it also
     * joins the entry names with commas, so entries a and b give "a,b". Both strings go to Stats
     * under TRANCE_KEY.
     */
    private void logInitFailed(String dataPath, String lang) {
        String log = "\"" + dataPath + lang + "\"";
        StringBuilder filesName = new StringBuilder();
        if (dataPath != null && lang != null) {
            File file = new File(dataPath + lang);
            if (file.exists()) {
                if (!file.canRead()) {
                    log += " file exists, but can't be read";
                } else {
                    log += " file exists and can be read";
                    if (file.isDirectory()) {
                        String[] names = file.list();
                        if (names != null) {
                            for (int i = 0; i < names.length; i++) {
                                filesName.append(names[i]);
                                if (i != names.length - 1) {
                                    filesName.append(",");
                                }
                            }
                        }
                    }
                }
            } else {
                log += " file not exits";
            }
        } else {
            log += " params contains null";
        }

        Stats.doOtherStatistics(TRANCE_KEY, filesName.toString(), null, log);
    }

    private native int init(byte[] langDirection, byte[] dataPath, int outputLimit);

    private native int destroy();

    private native int checkData(byte[] lang, byte[] path);

    /**
     * 翻译一个句子
     * @return  outSent长度，-1代表outSent长度不够
     */
    private native int translatorPara(byte[] sentence, byte[] outSent);

    /**
     * 是否存在e2c和c2e离线包
     */
    public boolean has_EN_CN_package() {
        if (!isLoadSucceed) {
            return false;
        }

        for (String lang : EN_CN_TRANS_ARRAY) {
            // Each direction is initialized in turn, stopping at the first non-zero result.
            // Through init's crash check this can delete data, and on success the engine is left
            // loaded with c2e.
            if (init(filePath(), lang) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获得已经装载的离线包
     * @return null代表没有sd卡, 空列表代表没有离线包
     */
    private List<String> getInstalledOfflinePackages() {

        // Only subdirectories of filePath() count as installed packages.
        List<String> packages = new ArrayList<>();

        boolean sdExist = FileUtils.getUserExternalStorageDirectory().exists();
        if (!sdExist) {
            return null;
        }

        File file = new File(filePath());
        if (!file.exists()) {
            return packages;
        }

        File[] files = file.listFiles();
        for (File tmp : files) {
            if (tmp.isDirectory()) {
                packages.add(tmp.getName());
            }
        }

        return packages;
    }

    public boolean isEnSent(String sentence) {
        int len = 0;
        int charNum = 0;

        for (int i = 0; i < sentence.length(); i++) {
            char c = sentence.charAt(i);

            // 跳过非字母
            if (!Character.isLetter(c)) {
                continue;
            }
            len ++;

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                charNum++;
            }
        }

        // More than half of the letters must be ASCII. "abc中" has 3 of 4 and passes, while "ab中文"
        // has 2 of 4 and fails. A string with no letters gives 0 > 0 and fails.
        return charNum > len/2;
    }

    public boolean isCnSent(String sentence) {
        Matcher matcher = PATTERN_CN.matcher(sentence);
        return matcher.find();
    }

    /**
     * 翻译一个句子
     */
    public String trans(String sentence) {
        if (!isLoadSucceed) {
            return "";
        }

        // The native call gets a buffer of OUTPUT_LIMIT bytes. A result of -1 means the
        // translation did not fit, and a localized tip is returned in its place.
        byte[] re = new byte[OUTPUT_LIMIT];
        int len = TransEngine.instance().translatorPara(sentence.getBytes(), re);

        if (len == -1) {
            return Env.context().getResources().getString(R.string.offline_trans_length_limit_tip);
        }

        // Only the first len bytes are decoded, using the same default charset that getBytes used
        // for the input.
        String result = new String(re, 0, len);
        YLog.d(TAG, "trans '" + sentence + "' to '" + result + "'");

        return result;
    }
}
