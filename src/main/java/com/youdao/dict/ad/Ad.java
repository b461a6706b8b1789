/*
 * Holds one ad's fields, filled by the constructor and later setters. It derives a few values from
 * them: monitor URL lists parsed from stored JSON array text, a local picture file named by the
 * MD5 form of mineSrc, and a small JSON log object. Media checks compare mimeType, either this
 * ad's own or that of the linked videoAd. The constructor sets neither mimeType nor videoAd, so
 * isGif, isMp4 and isH5Ad stay false until setMimeType or setVideoAd is called.
 */
package com.youdao.dict.ad;

import android.text.TextUtils;

import com.youdao.common.Utils;
import com.youdao.dict.common.utils.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad 实体类
 */
public class Ad {

    private String advId;
    private String beginTime;
    private String endTime;
    private String mineSrc;
    private String link;
    private String entity;
    private String advType;
    /**
     * JSON array text, not a list, parsed again on each getter call.
     */
    private String monitorClickUrls;
    private String monitorImprUrls;
    private int shown;
    private String title;
    private String desc;
    private String landingUrl;
    private int weight;
    private String modTime;
    private String monitorUrl;
    private String monitorClickUrl;
    /**
     * The constructor always overwrites this -1 initializer.
     */
    private int videoAdId = -1;
    private float showInterval;
    private int limit;
    /**
     * Linked ad whose own mimeType decides isMp4 and isH5Ad; it is null until setVideoAd is
     * called.
     */
    private Ad videoAd;

    private int id;
    /**
     * Not a constructor argument, so this is null until setMimeType.
     */
    private String mimeType;

    /**
     * Takes every field except mimeType and videoAd, which are set afterwards.
     */
    public Ad(int id, String advId, String beginTime, String endTime, String mineSrc,
            String link, String entity, String advType, String monitorClickUrls, String monitorImprUrls,
            int shown, String title, String desc, String landingUrl, int weight, String modTime,
            String monitorUrl, String monitorClickUrl, int videoAdId,
            float showInterval, int limit) {
        this.id = id;
        this.advId = advId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.mineSrc = mineSrc;
        this.link = link;
        this.entity = entity;
        this.advType = advType;
        this.monitorClickUrls = monitorClickUrls;
        this.monitorImprUrls = monitorImprUrls;
        setShown(shown);
        this.title = title;
        this.desc = desc;
        this.landingUrl = landingUrl;
        this.weight = weight;
        this.modTime = modTime;
        this.monitorUrl = monitorUrl;
        this.monitorClickUrl = monitorClickUrl;
        this.showInterval = showInterval;
        this.limit = limit;
        this.videoAdId = videoAdId;
    }

    public void setVideoAd(Ad videoAd) {
        this.videoAd = videoAd;
    }

    public Ad getVideoAd() {
        return videoAd;
    }

    public int getLimit() {
        return limit;
    }

    public float getShowInterval() {
        return showInterval;
    }

    public int getVideoAdId() {
        return videoAdId;
    }

    public String getModTime() {
        return modTime;
    }

    public int getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isGif() {
        // TextUtils.equals tolerates null and matches case-sensitively, so "GIF" or a null
        // mimeType gives false.
        return TextUtils.equals("gif", mimeType);
    }

    public boolean isMp4() {
        // This checks the linked video ad's type, not this ad's own mimeType.
        if (videoAd != null) {
            return TextUtils.equals("mp4", videoAd.mimeType);
        }
        return false;
    }

    public boolean isH5Ad() {
        if (videoAd != null) {
            return TextUtils.equals("zip", videoAd.mimeType);
        }
        return false;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMonitorClickUrl() {
        return monitorClickUrl;
    }

    public String getMonitorUrl() {
        return monitorUrl;
    }

    public void setMonitorUrl(String monitorUrl) {
        this.monitorUrl = monitorUrl;
    }

    /**
     * 获取广告展示时需要通知的URl列表
     */
    public ArrayList<String> getMonitorImprUrls() {
        // This returns null, not an empty list, when the text is null or empty, so callers must
        // check for null.
        if (!TextUtils.isEmpty(monitorImprUrls)) {
            return Utils.jsonArrayToList(monitorImprUrls);
        }
        return null;
    }

    public ArrayList<String> getMonitorClickUrls() {
        if (!TextUtils.isEmpty(monitorClickUrls)) {
            return Utils.jsonArrayToList(monitorClickUrls);
        }
        return null;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMineSrc() {
        return mineSrc;
    }

    public void setMineSrc(String mineSrc) {
        this.mineSrc = mineSrc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    /**
     * 得到ad图片文件
     */
    public File getSplashFile() {
        // The name is the MD5 form of mineSrc, so equal sources share one file under AD_PIC_PATH.
        // Building the File neither creates nor checks it.
        return new File(AdDataStore.AD_PIC_PATH, Util.convertStringToMD5Format(mineSrc));
    }

    /**
     * The same file as getSplashFile: the MD5 form of mineSrc under AdPic.
     */
    public File getBitMap() {
        return getSplashFile();
    }

    public String getAdvType() {
        return advType;
    }

    public void setAdvType(String advType) {
        this.advType = advType;
    }

    public JSONObject getJSONLog() {
        JSONObject json = null;

        try {
            // With org.json, a null value removes its key, so null fields are left out. beginTime
            // is logged under the key "startTime".
            json = new JSONObject().put("advType", getAdvType()).put("entity", getEntity())
                    .put("advId", getAdvId())
                    .put("startTime", getBeginTime());
        } catch (JSONException e) {
            // On a JSONException the method returns null instead of a partial object.
            e.printStackTrace();
        }

        return json;
    }

    public int getShown() {
        return shown;
    }

    public void setShown(int shown) {
        this.shown = shown;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getWeight() {
        // Weight has no setter and is fixed at construction.
        return weight;
    }
}
