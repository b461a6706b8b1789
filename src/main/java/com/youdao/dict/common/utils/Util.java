/*
 * Collects static helpers for a dictionary app: text classification (Chinese, English,
 * punctuation), decoding of compact phonetic strings into YDLocalDictEntity fields, MD5 and
 * AES/CBC hex encoding, display-density and screen-size queries, file, date and intent helpers.
 * The main parsing chain starts at parseDefinition, which splits a raw entry into items and offers
 * each one first to parseEnglishPhonetic and then to parseChinesePhonetic before treating it as a
 * translation or synonym. parseEnglishPhonetic maps codes through formatPhonetic2, while
 * parseChinesePhonetic only strips separators. The display helpers share the lazily cached
 * deviceDM and dpiStr statics, and several helpers reach the app through
 * DictApplication.getInstance(), so that instance must exist first. Many methods catch their own
 * exceptions and return null, "", false or the input instead of throwing.
 */
package com.youdao.dict.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.StatFs;
import android.speech.RecognizerIntent;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.share.LoadTask;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    /**
     * Declared as Object because it is only passed as the log tag to YLog.e in checkMainHost.
     */
    private final static Object TAG = "Util";
    /**
     * Delimits phonetic text inside an entry, as in "[0]/kAt/", and is searched for after
     * formatPhonetic2 has run.
     */
    private static final char PHONETIC_SEPARATOR = '/';
    /**
     * An item consisting only of this character switches parseDefinition so that every later item
     * is stored as a synonym.
     */
    private static final char SYNONYM_TOKEN = '*';
    /**
     * In Java source this is the two characters backslash and 'n', not a newline, and indexOf
     * matches it literally, so definitions must use that escaped sequence between items.
     */
    private static final String ITEM_SEPARATOR = "\\n";
    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "utf-8";
    /**
     * Header name compared case-insensitively in isGZipStream.
     */
    private static final String GZIP_STREAM_TOKEN = "Content-Encoding";
    
    /**
     * Lazily filled by getDeviceDpi or getDisplayMetrics, whichever runs first, and kept for the
     * life of the process.
     */
    private static DisplayMetrics deviceDM=null;

    /**
     * Compiled once and reused by isEnglishWordWidthoutSpace, unlike the patterns compiled on
     * every call elsewhere in this class.
     */
    private static Pattern sEngWordPattern = Pattern
            .compile("[a-zA-Z]+");

    /**
     * 快速获得应用资源，不依赖Context
     */
    public static String getString(int resId) {
        // Throws NullPointerException if the application instance has not been created yet.
        return DictApplication.getInstance().getString(resId);
    }

    /**
     * 快速获得应用资源，不依赖Context
     */
    public static String getString(@StringRes int resId, Object... formatArgs) {
        return DictApplication.getInstance().getString(resId, formatArgs);
    }

    public static Resources getApplicationResources() {
        return DictApplication.getInstance().getResources();
    }

    public static boolean isGZipStream(HttpResponse response) {
        boolean isGZip = false;
        
        // The header name match ignores case, but the value must be exactly "gzip", so "GZIP" or a
        // value listing several encodings returns false.
        Header[] headers = response.getAllHeaders();
        for (int i = 0; i < headers.length; i++) {
            if (headers[i].getName().equalsIgnoreCase(GZIP_STREAM_TOKEN)
                    && headers[i].getValue().equals("gzip")) {
                isGZip = true;
                break;
            }
        }
        return isGZip;
    }

    /**
     * 判断是否包含中文
     */
    public static boolean hasChineseCharacter(String txt) {
        // Matches the range U+4E00 to U+9FA5 only, so extension blocks and Chinese punctuation do
        // not count; the pattern is recompiled on every call.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(txt);
        return m.find();
    }

    /**
     * Uses isChineseChar, so Chinese punctuation and full-width forms count as Chinese; an empty
     * string returns true because the loop never runs.
     */
    public static boolean isAllChinese(String str) {
        boolean result = true;
        char[] chs = str.toCharArray();
        for (char c : chs) {
            if (!isChineseChar(c)) {
                result = false;
            }
        }
        return result;
    }

    /* 判断是否为中文字符 */
    public static boolean isChineseChar(char c) {
        // GENERAL_PUNCTUATION and the full-width block count here, so "，" or "…" pass as Chinese;
        // CJK_COMPATIBILITY_FORMS does not, unlike isChinesePunctuation.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    // 判断一个字符串是否为单词或句子
    public static boolean isWordsOrSentence(String str) {
        // Null, empty or whitespace-only input is rejected before the character scan.
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        char[] chs = str.toCharArray();
        boolean isNotAllPunctuation = false;
        for (char c : chs) {
            // Digits and spaces count as English punctuation, so "123 !" leaves
            // isNotAllPunctuation false and the method returns false.
            if (!isChinesePunctuation(c) && !isEnglishPunctuation(c)) {
                isNotAllPunctuation = true;
                break;
            }
        }
        // 如果不全是标点符号，进一步判断
        if (isNotAllPunctuation) {
            // 如果是一个连接就不处理
            if (str.trim().split("\\s+").length == 1
                    && URLUtil.isValidUrl(str.trim())) {
                return false;
            }
            // Whitespace is removed before the emoji check so that emoji separated by spaces are
            // still seen as emoji only.
            if (EmojiFilter.isAllEmoji(str.replaceAll("\\s", ""))) {
                return false;
            }
            return true;
        } else {
            return false;  // 全是标点符号不处理
        }
    }

    /**
     * 判断是否是单词
     */
    public static boolean isWord(String str) {
        // Because containPunctuation treats digits and spaces as punctuation, "abc1" is not a
        // word; a null argument throws NullPointerException.
        return str.split("\\s+").length == 1 && !containPunctuation(str);
    }

    /**
     * 判断字符串是否包含标点符号
     */
    public static boolean containPunctuation(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        char[] chs = str.toCharArray();
        for (char c : chs) {
            if (isChinesePunctuation(c) || isEnglishPunctuation(c)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChinesePunctuation(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) {
            return true;
        }
        return false;
    }

    // 非英文字母的ASCII字符(含数字、空白和控制字符)都视为英文标点
    private static boolean isEnglishPunctuation(char c) {
        // Covers every char below 'A' (controls, space, digits, symbols) and the ASCII ranges
        // between and after the letter blocks up to '~'; DEL and anything above 0x7F return false.
        return c < 'A' || (c > 'Z' && c < 'a') || (c > 'z' && c <= '~');
    }
    
    // 获得文件的MD5签名
    public static String getFileMD5(String filePath) {  
        String str = null;  
        if (filePath == null) {  
            return str;  
        }  
        File file = new File(filePath);  
        if (!file.isFile()) {  
            return str;  
        }  
       
        byte[] buffer = new byte[1024];  
        MessageDigest digest;
        FileInputStream in;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
        } catch (Exception e) {
            return str;
        }
        int len;
        try {
            // Reads in 1024-byte chunks so large files are hashed without loading them whole into
            // memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {  
               digest.update(buffer, 0, len);  
            }  
            in.close();  
        } catch (Exception e) {  
            return str;  
        }  
        // 加0
        str = new BigInteger(1, digest.digest()).toString(16);  
        // BigInteger drops leading zero nibbles, so a digest starting with byte 0x0a prints as 31
        // hex chars and gets one '0' prepended here.
        while(str.length() < 32) { 
            str = "0" + str; 
        }
        return str;  
    }  

    // 设置webview原始尺寸
    public static String setWebviewScale(String html) {
        // Low density (below 1.0) swaps device-dpi for medium-dpi; otherwise the viewport's
        // scaling settings are replaced by device-dpi with user scaling turned off.
        if (isLowDpi()) {
            return html.replace("target-densitydpi=device-dpi",
                    "target-densitydpi=medium-dpi");
        } else {
            return html
                    .replace(
                            "initial-scale=1.0, maximum-scale=4.0, user-scalable=yes",
                            "target-densitydpi=device-dpi,user-scalable=false");
        }
    }

    // 字符串转为MD5格式
    public static String convertStringToMD5Format(String value) {
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            digest.update(value.getBytes());
            byte messageDigest[] = digest.digest();

            // MD5结果转为十六进制字符串
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints as
                // "ff"; %02x keeps the leading zero for small values.
                hexString.append(String.format("%02x", 0xFF
                        & messageDigest[i]));
            }
            value = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // If MD5 is unavailable the input string is returned unchanged rather than a hash.
        return value;
    }

    /**
     * 将音标转换为显示字符，不以'['开头时加上方括号
     */
    public static String formatPhonetic(String phonetic) {
        // charAt(0) throws on an empty string, so callers must pass at least one character.
        StringBuffer formatPhonetic = new StringBuffer(formatPhonetic2(phonetic));
        
        // Brackets are added only when the raw input did not already start with '['; for example
        // "kAt" becomes "[kæt]".
        if (phonetic.charAt(0) != '[') formatPhonetic.insert(0, '[');
        if (phonetic.charAt(0) != '[') formatPhonetic.append(']');
        return formatPhonetic.toString();
    }

    /**
     * Maps single-letter codes to IPA symbols one char at a time and copies every other char as
     * is; for example "FIp" becomes "ʃIp", because 'F' maps to 'ʃ' and 'I' has no mapping.
     */
    public static String formatPhonetic2(String phonetic) {
        StringBuffer formatPhonetic = new StringBuffer(phonetic.length());
        for (int i = 0; i < phonetic.length(); i++) {
            switch (phonetic.charAt(i)) {
            case 65:
                formatPhonetic.append('æ');
                break;
            case 66:
                formatPhonetic.append('ɑ');
                break;
            case 69:
                formatPhonetic.append('ə');
                break;
            case 70:
                formatPhonetic.append('ʃ');
                break;
            case 71:
                formatPhonetic.append('ʒ');
                break;
            case 74:
                formatPhonetic.append('ʊ');
                break;
            case 78:
                formatPhonetic.append('ŋ');
                break;
            case 79:
                formatPhonetic.append('ɔ');
                break;
            case 82:
                formatPhonetic.append('ʌ');
                break;
            case 84:
                formatPhonetic.append('ð');
                break;
            case 88:
                formatPhonetic.append('є');
                break;
            case 89:
                formatPhonetic.append('ə');
                break;
            case 90:
                formatPhonetic.append('θ');
                break;

            // 0x261 is the IPA script g, normalised to ASCII 'g'.
            case 0x261:
                formatPhonetic.append('g');
                break;
            // Input '.' becomes ',' and input '`' becomes an apostrophe, used as stress marks.
            case 46:
                formatPhonetic.append(',');
                break;
            case 96:
                formatPhonetic.append('\'');
                break;
            default:
                formatPhonetic.append(phonetic.charAt(i));
            }
        }
        return formatPhonetic.toString();
    }

    /**
     * return "" when input error
     * @param phonetic
     * @return
     */
    public static String parseNewPhonetic(String phonetic) {
        // Uses a fresh entity whose word is unset; the two-argument overload ignores the word
        // anyway.
        YDLocalDictEntity entity = new YDLocalDictEntity();
        if (parseNewPhonetic(phonetic, entity)) {
            // phonetic is set only for type 0; for types 1 and 2 one regional field stays null,
            // which picks the single-label branches below.
            if (entity.phonetic != null){
                return entity.phonetic;
            }
            else { 
                if (entity.phoneticUS==null) {
                    return "英" + entity.phoneticUK;
                } else if (entity.phoneticUK == null) {
                    return "美" + entity.phoneticUS;
                } else {
                    // Type 3 fills both fields, giving the UK form labelled 英 followed by the US
                    // form labelled 美.
                    return "英" + entity.phoneticUK + "美" + entity.phoneticUS;
                }
            }
        } else {
            return "";
        }
    }
    
    public static String decodeQuery(CharSequence word) {
        try {
            // Malformed percent escapes make URLDecoder throw, and the raw text is returned
            // instead.
            return URLDecoder.decode(word.toString(), "utf-8");
        } catch (Exception e) {
            return word.toString();
        }
    }

    /**
     * 判断字符串是否全部由小于0x100的字符组成
     */
    public static boolean isEnglishQuery(String word) {
        if (word != null) {
            for (int i=0; i<word.length(); i++) {
                // 0x100 is the end of Latin-1, so accented letters such as 'é' still count as
                // English; null returns false and an empty string returns true.
                if (word.charAt(i) >= 0x100) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
    
    private static boolean parseChinesePhonetic(String phonetic,
            YDLocalDictEntity entity) {
        try {
            // Runs only when the entry's word is empty or starts with a char at or above 0x100, so
            // English headwords never take the Chinese path.
            if (entity.word == null || TextUtils.isEmpty(entity.word) || entity.word.trim().charAt(0) >= 0x100) {
                // Handles the "[0]/pinyin/" form; the text between the slashes is kept only if at
                // least "[0]/" and a closing '/' are present, yet "[0]" alone is still accepted as
                // a phonetic item.
                if (phonetic.length() >= 3 && phonetic.charAt(0) == '['
                        && phonetic.charAt(1) == '0'
                        && phonetic.charAt(2) == ']') {
                    if (phonetic.length() >= 5
                            && phonetic.charAt(3) == PHONETIC_SEPARATOR
                            && phonetic.charAt(phonetic.length() - 1) == PHONETIC_SEPARATOR) {
                        entity.phonetic = phonetic.substring(4,
                                phonetic.length() - 1);
                    }
                    // Both accepted forms set pronoucer to false.
                    entity.pronoucer = false;
                    return true;
                } else if (phonetic.length() >= 3
                        && phonetic.charAt(0) == PHONETIC_SEPARATOR
                        && phonetic.charAt(phonetic.length() - 1) == PHONETIC_SEPARATOR) {
                    entity.phonetic = phonetic.substring(1, phonetic.length() - 1);
                    entity.pronoucer = false;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean parseEnglishPhonetic(String phonetic,
            YDLocalDictEntity entity) {
        try {
            // Skipped when the word starts with a non-Latin-1 char, leaving such items for
            // parseChinesePhonetic.
            if (entity.word == null || TextUtils.isEmpty(entity.word) || entity.word.trim().charAt(0) < 0x100) {
                int template;
                // template is the length of the "[d]" or "[dd]" prefix; the next char is assumed
                // to be the opening '/', so text starts at template + 1.
                if (phonetic.length() >= 3 && phonetic.charAt(0) == '['
                        && phonetic.charAt(2) == ']') {
                    template = 3;
                    entity.phoneticType = phonetic.substring(1, 2);
                } else if (phonetic.length() >= 4 && phonetic.charAt(0) == '['
                        && phonetic.charAt(3) == ']') {
                    template = 4;
                    entity.phoneticType = phonetic.substring(1, 3);
                } else {
                    return false;
                }
    
                // Clears earlier phonetic fields so that a second phonetic item replaces the first
                // instead of mixing with it.
                entity.phonetic = null;
                entity.phoneticUK = null;
                entity.phoneticUS = null;
    
                char c3 = phonetic.charAt(1);
                // Only the first digit inside the brackets selects the type, even for the
                // four-char "[dd]" prefix; a non-digit throws and the item is rejected by the
                // catch.
                int phoneticType = Integer.parseInt(String.valueOf(c3));
                String p3 = "";
                int p3Length = -1;
                if (phonetic.length() > template + 1) {
                    // The local phonetic now holds the decoded text after the prefix, which the
                    // type 3 branch slices again below.
                    phonetic = formatPhonetic2(phonetic
                            .substring(template + 1));
                    // With no '/' after the text, p3 stays "" and p3Length stays -1.
                    int index = phonetic.indexOf(PHONETIC_SEPARATOR);
                    if (index != -1) {
                        p3 = phonetic.substring(0, index);
                        p3Length = index;
                    }
                }
    
                if (phoneticType == 0) {
                    entity.phonetic = p3;
                } else if (phoneticType == 1) {
                    entity.phoneticUK = p3;
                } else if (phoneticType == 2) {
                    entity.phoneticUS = p3;
                } else if (phoneticType == 3) {
                    // Trace for "[3]/hEl/hAl/": the decoded text is "həl/hæl/", index 3 gives UK
                    // "həl", p3Length becomes 4, and substring(4, 7) gives US "hæl" without the
                    // final '/'.
                    entity.phoneticUK = p3;
                    entity.phoneticUS = "";
                    if (p3Length != -1) {
                        p3Length++;
                        if (p3Length < phonetic.length() - 1) {
                            entity.phoneticUS = phonetic.substring(p3Length,
                                    phonetic.length() - 1);
                        }
                    }
                } else {
                    return false;
                }
    
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean parseNewPhonetic(String phonetic,
            YDLocalDictEntity entity) {
        try {
            // Reset first so fields from an earlier parse do not leak into this result.
            entity.phonetic = null;
            entity.phoneticUK = null;
            entity.phoneticUS = null;

            char c3 = phonetic.charAt(1);
            int phoneticType = Integer.parseInt(String.valueOf(c3));
            // Assumes a four-char "[d]/" prefix; shorter input throws and is reported as false by
            // the catch.
            String formatted = formatPhonetic2(phonetic.substring(4));
            int index = formatted.indexOf(PHONETIC_SEPARATOR);
            // If no '/' follows, index is -1 and substring throws, so input without a closing
            // separator returns false.
            String p3 = formatted.substring(0, index);
            if (phoneticType == 0) {
                // An empty phonetic becomes "" rather than "[]".
                entity.phonetic = p3.length() > 0 ? "[" + p3 + "]" : "";
            } else if (phoneticType == 1) {
                entity.phoneticUK = p3.length() > 0 ? "[" + p3 + "]" : "";
            } else if (phoneticType == 2) {
                entity.phoneticUS = p3.length() > 0 ? "[" + p3 + "]" : "";
            } else if (phoneticType == 3) {
                entity.phoneticUK = p3.length() > 0 ? "[" + p3 + "]" : "";
                // Steps past the separator; for "[3]/hEl/hAl/" the decoded text is "həl/hæl/",
                // index becomes 4, and since 4 != 7 US is "[hæl]".
                index++;
                if (index != formatted.length() - 1) {
                    entity.phoneticUS = "["
                            + formatted.substring(index, formatted.length() - 1) + "]";
                } else {
                    entity.phoneticUS = "";
                }
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getPhoneticWithBracket(String phonetic) {
        if (phonetic != null) {
            // Removes every bracket before wrapping, so "[[kæt]" and "kæt" both become "[kæt]".
            return "[" + phonetic.replace("[", "").replace("]", "") + "]";
        } else {
            return null;
        }
    }
    
    // 判断一个字符串是否包含英文字符
    public static boolean hasCharacter(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }       
        String regEx = "[a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(word);
        return m.find(); 
    }

    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density; 
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f); 
    }

    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */ 
    public static int px2dip(Context context, float pxValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (pxValue / scale + 0.5f); 
    }

    /** 
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) { 
        // Uses scaledDensity so that the user's font-size setting is included.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity; 
        return (int) (spValue * scale + 0.5f); 
    }
    
    /**
     * 得到简单翻译
     * @param ct
     * @param word
     * @return
     */
    public static String querySimpleTrans(Context ct, String word) {
        // The word is passed as the selection string of the provider query, with no selection
        // arguments.
        Cursor c = ct.getContentResolver().query(
                Uri.parse("content://com.youdao.provider.dict/words"), null,
                word, null, null);
        String result = "";
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            // Takes column index 1 of the first row; "" is returned when the cursor is null or
            // empty.
            result = c.getString(1);
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * 判断是否只由英文字母和空白组成
     */
    public static boolean isEnglishWord(String txt) {
        // matches() needs the whole string to fit, and the '+' makes an empty string return false.
        Pattern p = Pattern.compile("[a-zA-Z\\s]+");
        Matcher m = p.matcher(txt);
        return m.matches();
    }

    /**
     * 判断是否只由英文字母组成
     */
    public static boolean isEnglishWordWidthoutSpace(String txt) {
        Matcher m = sEngWordPattern.matcher(txt);
        return m.matches();
    }
    public static boolean isAlpha(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
    
    private static View inflateView(Context ct, int resource) {
        return ((LayoutInflater) ct
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                resource, null);
    }

    /**
     * Density below 1.0 means an ldpi screen, for example 0.75.
     */
    public static boolean isLowDpi() {
        Context ct = DictApplication.getInstance().getApplicationContext();
        float scale = ct.getResources().getDisplayMetrics().density;
        return scale < 1;
    }
    
    public final static String DEVICE_DPI_STR="device-dpi";
    public final static String HIGH_DPI_STR="high-dpi";
    public final static String MEDIUM_DPI_STR="medium-dpi";
    
    private static String dpiStr = "";
    /**
     * Result is cached in dpiStr, so after the first non-empty value later calls skip every check
     * and return it unchanged.
     */
    public static String getDeviceDpi() {
        if (DictApplication.getInstance() == null) {
            return dpiStr;
        }
        Context ct = DictApplication.getInstance().getApplicationContext();
        // Returns the cached value, or "" when no context or resources are available yet.
        if (!TextUtils.isEmpty(dpiStr) || ct == null || ct.getResources() == null) return dpiStr;
        if (deviceDM==null) deviceDM = ct.getResources().getDisplayMetrics();
        if (deviceDM==null) return dpiStr;
        float desityDpi = deviceDM.densityDpi;
        // densityDpi 240 or more maps to high-dpi, 121 to 239 to device-dpi (for example 160), and
        // 120 or less to medium-dpi.
        if (desityDpi >= 240) {
            dpiStr = HIGH_DPI_STR;
        } else if (desityDpi > 120) {
            dpiStr = DEVICE_DPI_STR;
        } else {
            dpiStr = MEDIUM_DPI_STR;
        }
        return dpiStr;
    }
    
    public static DisplayMetrics getDisplayMetrics() {
        if (deviceDM==null) {
            // Fills the shared deviceDM cache used by getDeviceDpi; it stays null if the
            // application context is null.
            Context ct = DictApplication.getInstance().getApplicationContext();
            if (ct!=null) deviceDM = ct.getResources().getDisplayMetrics();
        }
        return deviceDM;
    }

    public static boolean isLargeDpi() {
        // Also needs SdkVersionUtils.isNewerThanV13() to be true.
        return getDeviceDpi().equals(HIGH_DPI_STR) && SdkVersionUtils.isNewerThanV13();
    }
    
    /**
     * 是否存在SD卡
     * 
     * @return
     */
    public static boolean hasSDCard() {
        // Existence of the user's external storage directory is the test for an SD card.
        File file = FileUtils.getUserExternalStorageDirectory();
        return file.exists();
    }
    
    /**
     * SD卡剩余空间是否足够
     * 
     * @param fileSize
     *            (单位：KB)
     * @return
     */
    public static boolean SDSpaceEnough(int fileSize) {
        StatFs statFs = new StatFs(FileUtils.getUserExternalStorageDirectory()
                .getAbsolutePath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // blockSize is held as a long so the product is computed in long arithmetic: 1000 free
        // blocks of 4096 bytes give 4,096,000 bytes, which is 4000 KB.
        long availableSpareKB = (blocks * blockSize) / 1024;
        return (availableSpareKB >= fileSize);
    }

    /**
     * Zero or negative input returns null; a time in the future gives a negative diff that fails
     * every branch below and also returns null.
     */
    public static String convertMillisToHumanReadable(long mills) {
        if (mills<=0) return null;
        long now = System.currentTimeMillis();
        
        long diff = (now-mills) / 1000;
        
        // Picks the largest whole unit: 90000 seconds is 1 day, giving "1天前"; 5400 seconds is 1
        // hour, giving "1小时前".
        long days = diff / (60*60*24);
        if (days > 0) {
            return days + "天前";
        } else {
            long hours = diff /3600;
            if (hours > 0) {
                return hours + "小时前";
            } else {
                long minutes = diff/60;
                if (minutes > 0) {
                    return minutes + "分钟前";
                } else {
                    if (diff >=0) {
                        return diff + "秒钟前";
                    } else {
                        return null;
                    }
                }
            }
        }
    }
    
    /**
     * One shared yyyy-MM-dd parser used by compareDate.
     */
    final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    
    /**
     * 比较日期
     * @param date1 如果为空，则为最小
     * @param date2 如果为空，则为最小
     * @return
     */
    public static int compareDate(String date1, String date2) {
        // Null sorts before any date; two nulls compare equal.
        if (date1 == null && date2 == null) {
            return 0;
        }
        if (date1 == null) {
            return -1;
        }
        if (date2 == null) {
            return 1;
        }
                
        try {
            Date dateA = SDF.parse(date1);
            Date dateB = SDF.parse(date2);
            
            // Either date failing to parse makes the pair compare equal through the catch below.
            return dateA.compareTo(dateB);
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static void checkSignature(Context context) {
        boolean isSigned = false;
        try {
            // Any exception here leaves isSigned false, which ends the process below.
            Signature[] s = context.getPackageManager().getPackageInfo(context.getPackageName(), 
                                       PackageManager.GET_SIGNATURES).signatures;
            if (s == null || s.length == 0) isSigned = false;
            else {
                for (Signature n : s) {
                    // Each signature is reduced to the hex form of its String.hashCode; one match
                    // with either accepted value is enough.
                    String myHash = Integer.toHexString(n.toCharsString().hashCode());
                    if ("c4cc0464".equalsIgnoreCase(myHash)
                            || "a98827cd".equalsIgnoreCase(myHash)) {
                        // 两个允许的签名哈希
                        isSigned = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        if (!isSigned) {
            // Kills this app's own process when no accepted signature was found.
            Process.killProcess(Process.myPid());
        }
    }

    public static YDLocalDictEntity parseDefinition(String word, 
            String definition) {
        // Once the synonym token has been seen, every later plain item goes to synonyms instead of
        // translations.
        boolean isSynonym = false;
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        if (definition != null && definition.length() > 0) {
            while (definition.length() > 0) {
                // Trace for word "cat" and definition "[0]/kAt/" + separator + "n. 猫" + separator
                // + "*" + separator + "kitty": the first item sets phonetic "kæt", "n. 猫" becomes
                // a translation, "*" sets isSynonym, and "kitty" becomes a synonym.
                int pos = definition.indexOf(ITEM_SEPARATOR);
                if (pos == -1) {
                    pos = definition.length();
                }

                String current = definition.substring(0, pos);
                // English parsing is tried first; an item counts as text only if neither phonetic
                // parser accepts it.
                if (!parseEnglishPhonetic(current, entity)) {
                    if (!parseChinesePhonetic(current, entity)) {
                        if (current.length() == 1
                                && current.charAt(0) == SYNONYM_TOKEN) {
                            isSynonym = true;
                        } else if (isSynonym) {
                            entity.synonyms.add(current);
                        } else {
                            entity.translations.add(current);
                        }
                    }
                }

                // Skips the two-char separator only when one was found; for the last item pos
                // already equals the length and the loop ends with an empty definition.
                if (pos < definition.length())
                    pos += ITEM_SEPARATOR.length();
                definition = definition.substring(pos);
            }
        }

        return entity;
    }
    
    /**
     * Returns null on any failure, for example a key that is not 16, 24 or 32 bytes or an IV that
     * is not 16 bytes.
     */
    public static byte[] encrypt(byte[] bytes, byte[] key, byte[] iv) {
        byte[] pbytes;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec elementKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, elementKey, new IvParameterSpec(iv));
            // NoPadding needs whole 16-byte blocks, so input is zero-padded: 20 bytes become 32,
            // while 16 bytes are used as is.
            if ((bytes.length)%16 ==0) pbytes = bytes;
            else {
                pbytes = new byte[bytes.length+(16-(bytes.length)%16)];
                System.arraycopy(bytes, 0, pbytes, 0, bytes.length);
            }
            return cipher.doFinal(pbytes);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static byte[] decrypt(byte[] bytes, byte[] key, byte[] iv) {
        byte[] pbytes;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec elementKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, elementKey, new IvParameterSpec(iv));
            if ((bytes.length)%16 !=0) {
                pbytes = new byte[bytes.length+(16-(bytes.length)%16)];
                System.arraycopy(bytes, 0, pbytes, 0, bytes.length);
            }
            // The cipher gets the original bytes, so input whose length is not a multiple of 16
            // makes doFinal throw and the method return null.
            byte[] decrBuffer = cipher.doFinal(bytes);
            int blank = 0;
            // Trailing zero bytes are counted back from the end and removed, which undoes
            // encrypt's zero padding; a plaintext whose own last bytes are zero loses them too.
            for (int i=decrBuffer.length-1; i>=0; i--) {
                if (decrBuffer[i] == 0) blank++;
                else break;
            }
            byte[] decrBytes = new byte[decrBuffer.length-blank];
            System.arraycopy(decrBuffer, 0, decrBytes, 0, decrBytes.length);
            return decrBytes;
        } catch (Exception e) {
            return null;
        }
    }
    
    private static byte[] fromHex(String hexString) {
        // Odd-length input gets a leading '0', so "abc" is read as "0abc", giving bytes 0x0a and
        // 0xbc.
        if (hexString.length()%2 == 1) hexString = "0" + hexString;
        byte[] raw = new byte[hexString.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            int index = i * 2;
            // A non-hex pair throws NumberFormatException, which decrypt(String) turns into null.
            int v = Integer.parseInt(hexString.substring(index, index + 2), 16);
            raw[i] = (byte) v;
        }
        return raw;
    }
    
    /**
     * The default-charset bytes of these strings serve as the AES key and CBC IV for the string
     * overloads; both fields are public and writable, so changing them changes every later encrypt
     * and decrypt call.
     */
    public static String ENCRYPT_KEY = "YOUR_AES_KEY_16B";
    public static String ENCRYPT_IV="YOUR_AES_IV_16BY";    
    
    public static String encrypt(String msg) {
        try {
            // The message bytes use the platform default charset, and decrypt(String) must use the
            // same charset to restore the text.
            byte[] bytes = encrypt(msg.getBytes(), ENCRYPT_KEY.getBytes(), ENCRYPT_IV.getBytes());
            if (bytes!=null && bytes.length>0) {
                StringBuffer sb = new StringBuffer();
                for (int i=0; i<bytes.length; i++) {
                    // toHexString sign-extends negative bytes, so -100 gives "ffffff9c" and only
                    // the last two chars "9c" are kept; a value such as 5 gives "5" and is written
                    // as "05".
                    String x16 = Integer.toHexString((int)bytes[i]);
                    if (x16.length()<2) {
                        sb.append("0"+x16);
                    } else if (x16.length()>2) {
                        sb.append(x16.substring(x16.length()-2));
                    } else {
                        sb.append(x16);
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        // Also reached when encryption yields no bytes, for example for an empty message.
        return null;
    }
    
    public static String decrypt(String encrypted) {
        try {
            byte[] bytes = fromHex(encrypted);
            byte[] data=decrypt(bytes, ENCRYPT_KEY.getBytes(), ENCRYPT_IV.getBytes());
            // A null result from decrypt makes this constructor throw, which the catch turns into
            // null.
            String s = new String(data);
            return s;
        } catch (Exception e) {
            return null;
        }
    }
    
    public static JSONObject MergeJSON(JSONObject offline, JSONObject webResult) {
        // With no offline data the web result is returned as is, even when it is null.
        if (offline==null) return webResult;
        if (webResult==null) webResult = new JSONObject();
        Iterator<String> iterator = offline.keys();
        while (iterator.hasNext()) {
            String dictId = iterator.next();
            try {
                // Offline entries overwrite web entries with the same key, and webResult is
                // changed in place and returned.
                webResult.put(dictId, offline.opt(dictId));
            } catch (JSONException e) {
                continue;
            }
        }
        return webResult;
    }
    
    public static boolean isVoiceRecognizeAvaliable(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            // True when at least one activity can handle the speech recognition intent.
            if (activities.size() == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String deleteRedundantSpace(String word) {
        if (!TextUtils.isEmpty(word)) {
            StringBuffer buffer = new StringBuffer();
            // Splits on single spaces, so runs of spaces leave empty tokens that are skipped; "a
            // b " becomes "a b". Tabs and newlines are kept.
            String[] lists = word.split(" ");
            if (lists != null) {
                for (String str : lists) {
                    if (!TextUtils.isEmpty(str)) {
                        buffer.append(str.trim() + " ");
                    }
                }
                word = buffer.toString().trim();
            }
        }
        return word;
    }
    
    public static void viewUrl(Context context, String url) {
        try {
            // Any failure, such as no app for the URL, is swallowed and nothing is shown.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }
    
    public static LocalDictSuggest[] completeSuggestList(
            ArrayList<LocalDictSuggest> preSuggests, String word) {
        LocalDictSuggest[] result = null;
        
        if (preSuggests.size() == 0) {
            // With no suggestions the result comes from LocalDictSuggest.emptyArray(word), not
            // from the list.
            result = LocalDictSuggest.emptyArray(word);
        } else {
            // When the first suggestion matches the query only ignoring case, an exact-case match
            // further down is swapped to the front; for query "Apple", ["apple", "Apple"] becomes
            // ["Apple", "apple"].
            if (preSuggests.get(0).word.equalsIgnoreCase(word.toLowerCase())
                    && preSuggests.size() > 1) {
                for (int i = 1; i < preSuggests.size(); i++) {
                    // The loop does not stop at the first exact match, so with several exact
                    // matches the last one ends up at index 0.
                    if (preSuggests.get(i).word.equals(word)) {
                        LocalDictSuggest tmp = preSuggests.get(i);
                        preSuggests.set(i, preSuggests.get(0));
                        preSuggests.set(0, tmp);
                    }
                }
            }
            // The list has at least one element here, so the length-1 array is either used
            // directly or replaced by one of the right size.
            result = preSuggests.toArray(new LocalDictSuggest[1]);
        }
        return result;
    }
    
    public static void deleteSDCardFolderRecursively(File dir) {
        if(dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                // Children are removed first because File.delete fails on a non-empty directory;
                // delete results are ignored.
                for (int i = 0; children != null && i < children.length; i++) {
                    File file = new File(dir, children[i]);
                    deleteSDCardFolderRecursively(file);
                }
                dir.delete();// 删除所有文件后删除本文件夹
            } else if (dir.isFile()) {
                dir.delete(); //删除文件
            }
        }
    }
    
    /**
     * Positions 0 to 6 map to fixed tab tags; any other position gives "tab_none".
     */
    public static String tabPosition2tabTag(int position) {
        String tabString = "";
        switch (position) {
        case 0:
            tabString = "tab_dict";
            break;
        case 1:
            tabString = "tab_trans";
            break;
        case 2:
            tabString = "tab_course";
            break;
        case 3:
            tabString = "tab_explore";
            break;
        case 4:
            tabString = "tab_mine";
            break;
        case 5:
            tabString = "tab_dict_query";
            break;
        case 6:
            tabString = "tab_dict_infoline";
            break;
        default:
            tabString = "tab_none";
            break;
        }
        return tabString;
    }

    public static void collapseStatusBar(Context context) {
        try {
            // The status bar manager is reached by reflection because its class and methods are
            // not public API.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class
                    .forName("android.app.StatusBarManager");
            Method collapse;
            // API level 16 and below expose "collapse"; later versions expose "collapsePanels".
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
    
    public static void openExternalUrl(Context context, String url) {
        try {
            // WebUtils.parseIntent builds the intent; any exception, including no activity to
            // handle it, shows a toast with the link_error text followed by the URL.
            Intent i = WebUtils.parseIntent(url);
            context.startActivity(i);
        } catch (Exception e) {
                if (context != null) {
                    Toast.makeText(context,
                            Util.getString(R.string.link_error) + url,
                            Toast.LENGTH_SHORT).show();
                }
        }
    }
    
    public static void share(Activity context, String type, String imageUrl, String shareLink,
            String desc, String title) {
        // The three type strings map to share codes 1 to 3; any other string gives 0, and a null
        // type throws NullPointerException.
        int shareType = 0;
        if(type.equals("sina")) {
            shareType = 1;
        } else if(type.equals("weixin")) {
            shareType = 2;
        } else if(type.equals("yixin")) {
            shareType = 3;
        }
        // The image URL is the task's execute argument, while the other fields go to its
        // constructor.
        new LoadTask(context, shareType, title, desc, shareLink).execute(imageUrl);
    }

    public static String checkMainHost(Context context, String url) {
        try {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                // Locale.US keeps lowercasing stable under locales with unusual case rules.
                host = host.toLowerCase(Locale.US);
            }
            if (host != null && (isHostOf(host, "youdao.com") || isHostOf(host, "ydstatic.com"))) {
                // Appends a fragment holding the query string from YDUrl.Builder without its first
                // char, plus the current time in milliseconds and the network name.
                url += "#"+new YDUrl.Builder().build().toUrlString(true).substring(1)+"&load_start="+new Date().getTime()+"&nettype="+NetworkUtils.getNetName(context);
            }
        } catch (Exception e1) {
            // On any failure the URL is returned unchanged.
            YLog.e(TAG, "", e1);
        }
        return url;
    }

    private static boolean isHostOf(String host, String domain) {
        // A subdomain matches only through a dot, so "m." + domain matches but "x" + domain does
        // not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * 统一获取手机宽高的方式
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        int widthPixels = 0;
        // A null context falls back to the shared cached metrics from getDisplayMetrics.
        if (context == null) {
            DisplayMetrics displayMetrics = getDisplayMetrics();
            widthPixels = displayMetrics.widthPixels;
        } else {
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            widthPixels = display.widthPixels;
        }
        return widthPixels;
    }

    public static int getScreenHeight(Context context) {
        int heightPixels = 0;
        if (context == null) {
            DisplayMetrics displayMetrics = getDisplayMetrics();
            heightPixels = displayMetrics.heightPixels;
        } else {
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            heightPixels = display.heightPixels;
        }
        return heightPixels;
    }

    public static boolean isHorizontalMode(Context context) {
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        // A square screen counts as not horizontal.
        return w > h;
    }
}
