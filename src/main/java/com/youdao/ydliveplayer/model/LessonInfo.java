package com.youdao.ydliveplayer.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A lesson as the course server describes it (read from JSON): its titles and when it starts and
 * ends.
 */
public class LessonInfo {
    private String title;
    private String subTitle;
    private long startTime;
    private long endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /** "MM-dd HH:mm-HH:mm" from start to end, or "" when the times are unknown. */
    public String getTimeStr() {
        if (startTime <= 0) {
            return "";
        }
        String start = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(startTime));
        if (endTime <= 0) {
            return start;
        }
        return start + "-" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(endTime));
    }
}
