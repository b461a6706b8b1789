/*
 * Times three user flows, opening the detail page, opening the reader and loading a web page, by
 * storing a start timestamp per label in a shared static map and, on the matching finish call,
 * removing it, computing the elapsed milliseconds and appending one line to the test log file.
 * Each start must come before its finish: a finish with no pending start writes nothing, and a
 * repeated start overwrites the earlier time. deleteTestLog removes the file, so the next
 * measurement starts a new one.
 */
package com.youdao.bisheng.service;

import com.youdao.bisheng.utils.FileUtils;
import com.youdao.common.log.YLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class TestLogService {
    private static Map<String, Long> clickTimeMap = new HashMap<String, Long>();
    private static final String LABEL_DETAIL = "detail";
    private static final String LABEL_READER = "reader";
    private static final String LABEL_WEB = "web";

    public static void deleteTestLog() {
        File file = new File(FileUtils.testLogFile());
        file.delete();
    }

    public static void clickDetail() {
        clickTimeMap.put(LABEL_DETAIL, System.currentTimeMillis());
    }

    public static void enterDetail(String bookName) {
        if (clickTimeMap.containsKey(LABEL_DETAIL)) {
            // Removing the entry makes each start count once, so a second enterDetail without a
            // new clickDetail logs nothing.
            long time = clickTimeMap.remove(LABEL_DETAIL);
            long durtion = System.currentTimeMillis() - time;
            tryToOutput(LABEL_DETAIL, bookName, durtion);
        }
    }

    public static void clickReader() {
        clickTimeMap.put(LABEL_READER, System.currentTimeMillis());
    }

    public static void enterReader(String bookName) {
        if (clickTimeMap.containsKey(LABEL_READER)) {
            long time = clickTimeMap.remove(LABEL_READER);
            long durtion = System.currentTimeMillis() - time;
            tryToOutput(LABEL_READER, bookName, durtion);
        }
    }

    public static void startLoadingWeb() {
        clickTimeMap.put(LABEL_WEB, System.currentTimeMillis());
    }

    public static void finishLoadingWeb(String url) {
        if (clickTimeMap.containsKey(LABEL_WEB)) {
            long time = clickTimeMap.remove(LABEL_WEB);
            long durtion = System.currentTimeMillis() - time;
            tryToOutput(LABEL_WEB, url, durtion);
        }
    }

    private static void tryToOutput(String label, String bookName, long time) {
        File file = new File(FileUtils.testLogFile());
        YLog.d("TestLogService", ">>>>" + label + " " + bookName + " "
                + time + " " + formatTime(time));

        BufferedWriter writer = null;
        try {
            // Opened in append mode so measurements pile up; any write error is swallowed, so
            // timing never throws into the caller.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, true)));
            writer.write(label + " " + bookName + " "
                    + formatTime(time) + "\n");
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String formatTime(long time) {
        StringBuilder sb = new StringBuilder();
        // E.g. 125034 ms gives minutes 2, seconds 5 and millis 34, printed "2:5.34"; parts are not
        // zero-padded, so 34 ms and 340 ms read .34 and .340.
        int m = (int) (time % 1000);
        int s = (int) ((time / 1000) % 60);
        int f = (int) (time / 60000);
        sb.append(f).append(":").append(s).append(".").append(m);
        return sb.toString();
    }
}
