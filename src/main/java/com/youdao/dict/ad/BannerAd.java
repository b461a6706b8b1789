/*
 * Holds a banner configuration and its list of ads, filled through setters. The three timing
 * setters take whole seconds as strings and parse them with Integer.parseInt, which throws on null
 * or non-numeric text. Their getters return milliseconds, never less than the matching MIN_
 * constant, and other fields are returned as stored.
 */
package com.youdao.dict.ad;

import com.youdao.common.Utils;

import java.util.List;

public class BannerAd {
    private String bannerType; // 广告类型：1普通广告,2，需要联网点击刷新的广告   3.X秒刷新广告,4.X多久消失，5.是否允许二级浏览
    private int refreshTimeFast; //广告刷新时间  --快刷
    private int refreshTimeSlow; //广告刷新时间  --慢刷
    private int reappearTime ; //广告隐藏后出现的间隔时间
    private String mimeWidth;
    private String mimeHeight;
    private String memberId;
    private String allowActivity; //（是否允许二级浏览，0不可以，1可以）
    private List<AdsBean> ads;
    /**
     * Lower bounds in milliseconds: 30 seconds, 30 minutes and 5 minutes.
     */
    public static final int MIN_REAPPEAR_INTERVAL = 30 * 1000;
    public static final int MIN_RefreshTimeSlow_INTERVAL = 30 * 60 * 1000;
    public static final int MIN_RefreshTimeFast_INTERVAL = 5 * 60 * 1000;

    {
        // Zero seconds makes each timing getter return its minimum until its setter is called.
        refreshTimeFast =0;
        refreshTimeSlow = 0;
        reappearTime = 0;

    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public int getRefreshTimeFast() {
        // Example: 120 seconds gives 120000 ms, below 300000, so 300000 is returned, while 600
        // gives 600000. Above 2147483 seconds the int product overflows, and a negative result
        // also falls back to the minimum.
        if(refreshTimeFast*1000 >= MIN_RefreshTimeFast_INTERVAL) {
            return refreshTimeFast*1000;
        }
        return MIN_RefreshTimeFast_INTERVAL;
    }

    public void setRefreshTimeFast(String refreshTimeFast) {
        // A NumberFormatException from a missing or non-numeric value reaches the caller, and the
        // previous value is kept.
        this.refreshTimeFast = Integer.parseInt(refreshTimeFast);
    }

    public int getRefreshTimeSlow() {
        // Same clamp with a 30 minute floor: 900 seconds gives 1800000 and 3600 gives 3600000.
        if(refreshTimeSlow*1000 >= MIN_RefreshTimeSlow_INTERVAL) {
            return refreshTimeSlow*1000;
        }
        return MIN_RefreshTimeSlow_INTERVAL;
    }

    public void setRefreshTimeSlow(String refreshTimeSlow) {
        this.refreshTimeSlow = Integer.parseInt(refreshTimeSlow);
    }

    public int getReappearTime() {
        // Same clamp with a 30 second floor: 10 seconds gives 30000 and 45 gives 45000.
        if(reappearTime*1000 >= MIN_REAPPEAR_INTERVAL) {
            return reappearTime*1000;
        }
        return MIN_REAPPEAR_INTERVAL;
    }

    public void setReappearTime(String reappearTime) {
        this.reappearTime = Integer.parseInt(reappearTime);
    }

    public String getMimeWidth() {
        return mimeWidth;
    }

    public void setMimeWidth(String mimeWidth) {
        this.mimeWidth = mimeWidth;
    }

    public String getMimeHeight() {
        return mimeHeight;
    }

    public void setMimeHeight(String mimeHeight) {
        this.mimeHeight = mimeHeight;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getAllowActivity() {
        return allowActivity;
    }

    public void setAllowActivity(String allowActivity) {
        this.allowActivity = allowActivity;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    public int getAdsSize() {
        // Returns 0 whenever Utils.isEmptyList reports the list empty, instead of calling size().
        return Utils.isEmptyList(ads) ? 0 : ads.size();
    }

    public void setAds(List<AdsBean> ads) {
        this.ads = ads;
    }

    /**
     * One ad of the banner, with every value, including endTime, kept as the string given and
     * never parsed.
     */
    public static class AdsBean {
        private String advId;
        private String endTime;
        private String advType; //1 图片， 2 html, 3 customer
        private String mimeSrc; // 3 url  不用
        private String link;   //广告链接
        private String entity; // mimesrc
        private String closeLink; // for log
        private List<String> monitorImprUrls;
        private List<String> monitorClickUrls;

        public String getAdvId() {
            return advId;
        }

        public void setAdvId(String advId) {
            this.advId = advId;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getAdvType() {
            return advType;
        }

        public void setAdvType(String advType) {
            this.advType = advType;
        }

        public String getMimeSrc() {
            return mimeSrc;
        }

        public void setMimeSrc(String mimeSrc) {
            this.mimeSrc = mimeSrc;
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

        public String getCloseLink() {
            return closeLink;
        }

        public void setCloseLink(String closeLink) {
            this.closeLink = closeLink;
        }

        public List<String> getMonitorImprUrls() {
            return monitorImprUrls;
        }

        public void setMonitorImprUrls(List<String> monitorImprUrls) {
            this.monitorImprUrls = monitorImprUrls;
        }

        public List<String> getMonitorClickUrls() {
            return monitorClickUrls;
        }

        public void setMonitorClickUrls(List<String> monitorClickUrls) {
            this.monitorClickUrls = monitorClickUrls;
        }
    }
}
