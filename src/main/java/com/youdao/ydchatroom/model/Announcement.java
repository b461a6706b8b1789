package com.youdao.ydchatroom.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An announcement of the chat room: its text and when it was sent, shown as hour and minute.
 */
public class Announcement {
    private String content;
    private long time;

    public Announcement(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
