package com.youdao.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Now, in ms since 1970.
     */
    public static long getNowTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The time in ms as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getSimpleDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }
}
