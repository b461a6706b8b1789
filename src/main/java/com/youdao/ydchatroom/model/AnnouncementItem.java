package com.youdao.ydchatroom.model;

/**
 * An announcement of the history the server lists (read from JSON).
 */
public class AnnouncementItem {
    private String value;
    private long sendTime;

    public String getValue() {
        return value;
    }

    public long getSendTime() {
        return sendTime;
    }
}
