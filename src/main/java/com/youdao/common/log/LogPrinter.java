package com.youdao.common.log;

import android.util.Log;

/**
 * 说明<br>
 * 输出日志到控制台 (logcat)<br>
 */
public class LogPrinter implements Printer {

    @Override
    public int println(int priority, String tag, String msg) {
        return Log.println(priority, tag, msg);
    }
}
