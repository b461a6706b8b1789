package com.youdao.mdict.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unread message counters plus tip flags. toString writes the same keys the JSON constructor
 * reads, so a tag survives a round trip through a string.
 */
public class MessageTag {

    private long time;

    private int count = 0;

    private boolean showFragmentTip = true;

    private boolean showItemTip = true;

    private String lastCountMsgId;

    private Type mType;


    public MessageTag(JSONObject jsonObject) {

        count = jsonObject.optInt("count");

        lastCountMsgId = jsonObject.optString("last_count_msgId", null);

        time = jsonObject.optLong("time");

        // Tips start visible only when there is something to count; a stored true is overridden by
        // a zero count.
        setShowFragmentTip(jsonObject.optBoolean("show_fragment_tip", true)
                && count > 0);

        setShowItemTip(jsonObject.optBoolean("show_item_tip", true)
                && count > 0);

        // Without a type object, all four per-type counters start at zero.
        JSONObject typeJSON = jsonObject.optJSONObject("type");

        if (typeJSON != null) {
            mType = new Type(typeJSON.optInt("answer"),
                    typeJSON.optInt("like"),
                    typeJSON.optInt("msg"),
                    typeJSON.optInt("reply"));
        } else {
            mType = new Type();
        }

    }

    public MessageTag(String data) throws JSONException {
        this(new JSONObject(data));
    }

    /**
     * 处理一条推送消息，msgtype 形如 "**@forum" 或 "**@sw"；
     * 只处理 id 比当前 time 新的消息，计数有变化时返回 true
     */
    public boolean appendPush(JSONObject json) {

        String msgType = json.optString("msgtype", null);

        long id = json.optLong("id", 0);

        boolean isEnabled = false;

        // Pushes without a type, or with an id not newer than time, are ignored. time is not
        // advanced here, so the same push counts again until setTime moves past its id.
        if (msgType == null || id <= time) {
            return isEnabled;
        }

        if (TextUtils.equals(msgType, "reply@forum")
                || TextUtils.equals(msgType, "reply@sw")) {

            mType.reply++;
            isEnabled = true;

        } else if (TextUtils.equals(msgType, "answer@forum")) {

            mType.answer++;
            isEnabled = true;

        } else if (TextUtils.equals(msgType, "like@forum")
                || TextUtils.equals(msgType, "like@sw")) {

            mType.like++;
            isEnabled = true;

        } else if (TextUtils.equals(msgType, "msg@forum")
                || TextUtils.equals(msgType, "msg@sw")) {

            mType.answer++;
            isEnabled = true;

        }


        // Unknown types change nothing. Each accepted push adds one to the total and shows both
        // tips again.
        if (isEnabled) {
            count++;
            showItemTip = true;
            showFragmentTip = true;
        }

        return isEnabled;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public String getLastCountMsgId() {
        return lastCountMsgId;
    }

    public long getTime() {
        return time;
    }

    public boolean isShowFragmentTip() {
        return showFragmentTip;
    }

    public void setShowFragmentTip(boolean showFragmentTip) {
        this.showFragmentTip = showFragmentTip;
    }

    public boolean isShowItemTip() {
        return showItemTip;
    }

    public void setShowItemTip(boolean showItemTip) {
        this.showItemTip = showItemTip;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Inner rather than static, so the hide methods can subtract from the enclosing total.
     */
    public class Type {

        private int answer;

        private int like;

        private int msg;

        private int reply;


        Type() {

        }

        Type(int answer, int like, int msg, int reply) {
            this.answer = answer;
            this.like = like;
            this.msg = msg;
            this.reply = reply;
        }

        public int getAnswer() {
            return answer;
        }

        public int getLike() {
            return like;
        }

        public int getMsg() {
            return msg;
        }

        public int getReply() {
            return reply;
        }

        public boolean isShowAnswerAndReplyTip() {
            return (answer + reply) > 0;
        }

        public void hideAnswerAndReplyTip() {
            // For example, count 5 with answer 2 and reply 1 leaves count 2.
            count -= (reply + answer);
            answer = 0;
            reply = 0;
        }

        public boolean isShowLikeTip() {
            return like > 0;
        }

        public void hideLikeTip() {
            count -= like;
            like = 0;
        }

        public boolean isShowMsgTip() {
            return msg > 0;
        }

        public void hideMsgTip() {
            count -= msg;
            msg = 0;
        }

    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("count", count);
            // A null id drops the key, and the constructor reads a missing key back as null.
            jsonObject.put("last_count_msgId", lastCountMsgId);
            jsonObject.put("time", time);
            jsonObject.put("show_fragment_tip", showFragmentTip);
            jsonObject.put("show_item_tip", showItemTip);

            JSONObject typeJson = new JSONObject();

            typeJson.put("answer", mType.getAnswer());
            typeJson.put("like", mType.getLike());
            typeJson.put("msg", mType.getMsg());
            typeJson.put("reply", mType.getReply());

            jsonObject.put("type", typeJson);

        } catch (JSONException ignored) {

        }

        return jsonObject.toString();
    }
}
