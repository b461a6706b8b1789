package com.netease.atm.sdk.meta;

import org.json.JSONObject;

/**
 * How many messages came since the game center was last opened, with the icon and time of the
 * newest.
 */
public class GameMessageCount {
    private int count;
    private String icon;
    private Long time;

    public static GameMessageCount createMessageFromJson(JSONObject jObject) {
        if (jObject == null) {
            return null;
        }
        GameMessageCount message = new GameMessageCount();
        message.count = jObject.optInt("count");
        message.icon = jObject.optString("icon");
        message.time = jObject.optLong("time");
        return message;
    }

    public int getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

    public Long getTime() {
        return time;
    }
}
