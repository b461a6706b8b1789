package com.netease.atm.sdk.meta;

import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the game center's message list, with the page it may open.
 */
public class GameMessage {
    private String title;
    private String detail;
    private String iconUrl;
    private String url;
    private String date;

    public void getDataFromJson(JSONObject jObject) throws JSONException {
        this.title = jObject.optString("title");
        this.detail = jObject.optString("detail");
        this.iconUrl = jObject.optString("iconUrl");
        this.url = jObject.optString("url");
        this.date = TimeUtil.getDateTimeString(jObject.getLong("createTime"), "yyyy-MM-dd");
    }

    public static List<GameMessage> createMessage(JSONObject jObject) {
        List<GameMessage> messageList = new ArrayList<GameMessage>();
        JSONArray jArray = jObject.optJSONArray("messageList");
        if (jArray != null) {
            for (int n = 0; n < jArray.length(); n++) {
                JSONObject item = null;
                try {
                    item = jArray.getJSONObject(n);
                    GameMessage message = new GameMessage();
                    message.getDataFromJson(item);
                    messageList.add(message);
                } catch (JSONException e) {
                    SDKLogger.e(GameMessage.class, "createMessage parse json error", e);
                    SDKFeedBackUtils.getInstance().postErrorHttpLog(GameMessage.class, "createMessage parse json error", item != null ? item.toString() : "", e);
                }
            }
        }
        return messageList;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The page the message opens, blank when it opens none. */
    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }
}
