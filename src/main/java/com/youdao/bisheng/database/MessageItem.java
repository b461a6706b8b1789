/*
 * Builds a read-only message from a JSON object by copying its fields. It also works out the
 * display time once, as year-month-day hour:minute in the device's default locale and time zone.
 */
package com.youdao.bisheng.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MessageItem {
    private String msg;
    private Long time;
    private String user;
    private String id;
    private String sender; //发送者
    private String timeStr = "";
    public MessageItem(JSONObject msgbox) {
        id = msgbox.optString("id");
        msg = msgbox.optString("msg");
        // optLong gives 0 when "time" is missing or not a number, and that formats as the start of
        // the epoch in local time. The value is read as milliseconds, while missing string fields
        // become "".
        time = msgbox.optLong("time");
        user = msgbox.optString("user");
        sender = msgbox.optString("sender");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        timeStr = sdf.format(new Date(time));
    }

    public String getMsg() {
        return msg;
    }

    public Long getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    public String getSender() {
        return sender;
    }

    public String getId() {
        return id;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
