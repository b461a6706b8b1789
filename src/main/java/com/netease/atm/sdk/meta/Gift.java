/*
 * Holds one gift of a game and parses it from server JSON. getGiftList reads the "giftList" array
 * and builds one Gift per element through getDataFromJson. Elements that fail to parse are logged,
 * posted to the feedback log and skipped, so the returned list holds only the gifts that parsed.
 * The STATUS_* constants are the values availableStatus carries. The fold flag is UI state only
 * and is stored inverted behind isFolded and setFolded.
 */
package com.netease.atm.sdk.meta;

import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;
import com.netease.atm.sdk.util.SDKLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift {
    public static final int STATUS_NOTAKEN = 0;//未领取
    public static final int STATUS_TAKEN = 1;//已领取
    public static final int STATUS_NOCOUNT = 2;//礼品数量为0
    public static final int STATUS_OUT_DATE = 3;//礼品过期

    private int giftId;
    private String name;//礼品名称
    private String picture;//图片url
    private String description;//礼品描述
    private String detail;//礼品详情
    private String takenCode; //是否领取到领了哪一个//0表示未领，其他表示领的是哪一个

    private long startTime;
    private long endTime;
    private int availableStatus;//领取状态：0：未领取，1：已领取，2：兑换码已发完,3:过期
    private int leftCount;//0：表示领光了

    /**
     * Defaults to false, so a freshly built gift reports isFolded() as true.
     */
    private boolean isUnFolded;//是否需要展开

    public Gift() {
        super();
    }

    public Gift(int giftId, String name, String picture, long startTime, long endTime, String description,
                String detail, String takenCode, int availableStatus, int leftCount) {
        super();
        this.giftId = giftId;
        this.name = name;
        this.picture = picture;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.detail = detail;
        this.takenCode = takenCode;
        this.availableStatus = availableStatus;
        this.leftCount = leftCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTakenCode() {
        return takenCode;
    }

    public void setTakenCode(String takenCode) {
        this.takenCode = takenCode;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    public void setAvailableStatus(int availableStatus) {
        this.availableStatus = availableStatus;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Inverts the stored unfolded flag, so setFolded(true) followed by isFolded() returns true.
     */
    public boolean isFolded() {
        return !isUnFolded;
    }

    public void setFolded(boolean isFolded) {
        this.isUnFolded = !isFolded;
    }


    /**
     * giftId, startTime, endTime, availableStatus and leftCount are read with getInt or getLong
     * and throw JSONException when missing or not numeric. The text fields use optString and do
     * not throw. Fields are assigned in order, so a failure partway leaves the earlier ones set. A
     * null argument leaves the object untouched.
     */
    public void getDataFromJson(JSONObject jObject) throws JSONException {
        if (jObject != null) {
            this.giftId = jObject.getInt("giftId");
            this.name = jObject.optString("name");
            this.picture = jObject.optString("picture");
            this.startTime = jObject.getLong("startTime");
            this.endTime = jObject.getLong("endTime");
            this.description = jObject.optString("description");
            this.detail = jObject.optString("detail");
            this.takenCode = jObject.optString("takenCode");
            this.availableStatus = jObject.getInt("availableStatus");
            this.leftCount = jObject.getInt("leftCount");
        }
    }

    public static List<Gift> getGiftList(JSONObject jObject) {
        List<Gift> giftList = new ArrayList<Gift>();
        // A missing or non-array "giftList" gives an empty list rather than an error. jObject
        // itself must be non-null.
        JSONArray jArray = jObject.optJSONArray("giftList");
        if (jArray != null) {
            for (int n = 0; n < jArray.length(); n++) {
                // Declared outside the try so the catch block can attach the raw element to the
                // error report.
                JSONObject item = null;
                try {
                    item = jArray.getJSONObject(n);
                    Gift gift = new Gift();
                    gift.getDataFromJson(item);
                    giftList.add(gift);
                } catch (JSONException e) {
                    SDKLogger.e(Gift.class, "getGiftList parse json error", e);
                    // item is still null when getJSONObject itself failed, for example when the
                    // element is not an object; an empty string is posted in that case.
                    SDKFeedBackUtils.getInstance().postErrorHttpLog(Gift.class, "getGiftList parse json error", item != null ? item.toString() : "", e);
                }
            }
        }
        return giftList;
    }
}
