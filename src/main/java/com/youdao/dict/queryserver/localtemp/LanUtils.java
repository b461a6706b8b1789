/*
 * A singleton that detects Tibetan or Chinese characters with regular expressions, plus a static
 * helper that applies a typeface on older API levels.
 */
package com.youdao.dict.queryserver.localtemp;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanUtils {
    private static LanUtils LanUtils = new LanUtils();

    private LanUtils() {

    }

    public static LanUtils getInstance() {
        return LanUtils;
    }

    /**
     * Covers the Tibetan Unicode block U+0F00 to U+0FFF.
     */
    private Pattern PATTERN_TIBETAN = Pattern.compile("([\\u0f00-\\u0fff]+)");
    /**
     * Covers the common CJK ideograph range U+4E00 to U+9FA5.
     */
    private Pattern PATTERN_CN = Pattern.compile("([\\u4e00-\\u9fa5]+)");

    public boolean hasChinese(String sent) {
        Matcher m = PATTERN_CN.matcher(sent);
        // find() succeeds on the first matching character anywhere, so "abc中" counts as Chinese.
        return m.find();
    }

    public boolean hasTIBETAN(String sent) {
        Matcher m = PATTERN_TIBETAN.matcher(sent);
        return m.find();
    }

    /**
     * 为藏文设置字体，仅在 API 23 以下生效
     */
    public static void setTypFaceForTibetApiCompat(TextView tv, Typeface typeface) {
        if (tv != null) {
            // A null typeface leaves the view's current font unchanged.
            if (typeface != null && Build.VERSION.SDK_INT < 23) {
                tv.setTypeface(typeface);
            }
        }

    }
}
