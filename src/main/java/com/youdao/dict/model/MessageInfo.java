package com.youdao.dict.model;

import java.io.Serializable;

/**
 * One message of the message center, as the server sends it: its type ("group_new" for a group
 * message), its time in ms as a string, its HTML content and the page it opens.
 */
public class MessageInfo implements Serializable {
    private String type;
    private String time;
    private String content;
    private String url;

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
