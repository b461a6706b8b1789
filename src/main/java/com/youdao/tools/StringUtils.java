package com.youdao.tools;

import com.youdao.dict.common.utils.Util;

public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The MD5 digest of the string as 32 lower-case hex digits.
     */
    public static String convertToMD5Format(String str) {
        return Util.convertStringToMD5Format(str);
    }
}
