/*
 * Holds one stored push record: an id, its JSON payload, a timestamp, an integer type and a
 * status. Status is the only field that can change after construction. Records come from either
 * constructor or from create, which reads the keys msgId, message, timestamp, type and status.
 */
package com.youdao.mdict.push.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg {
    private String msgId;
    private JSONObject message;
    private long timestamp;
    /**
     * These initial values are the same fallbacks create passes when the type and status keys are
     * missing.
     */
    private int type = -1;
    private int status = 0;
    /**
     * If msg is not valid JSON the exception is swallowed and message is left null, so getMessage
     * and getMessageString both return null.
     */
    public PushMsg(String mid, String msg, long ts, int type, int status) {
        JSONObject msgObj = null;
        try {
            msgObj = new JSONObject(msg);
        } catch (JSONException e) {

        }

        msgId = mid;
        message = msgObj;
        timestamp = ts;
        this.type = type;
        this.status = status;
    }

    public PushMsg(String mid, JSONObject msg, long ts, int type, int status) {
        msgId = mid;
        message = msg;
        timestamp = ts;
        this.type = type;
        this.status = status;
    }

    /**
     * Malformed text throws JSONException to the caller; a parsed object goes through the other
     * create.
     */
    public static PushMsg create(String json) throws JSONException {
        JSONObject jObj = new JSONObject(json);
        return create(jObj);
    }

    /**
     * Missing keys give msgId "", message null, timestamp 0, type -1 and status 0. A message key
     * that holds a string rather than an object also gives null.
     */
    public static PushMsg create(JSONObject jObj) {
        return new PushMsg(
                jObj.optString("msgId"),
                jObj.optJSONObject("message"),
                jObj.optLong("timestamp"),
                jObj.optInt("type", -1),
                jObj.optInt("status", 0));
    }

    public String getMsgId() {
        return msgId;
    }

    public JSONObject getMessage() {
        return message;
    }

    public String getMessageString() {
        return message != null ? message.toString() : null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
