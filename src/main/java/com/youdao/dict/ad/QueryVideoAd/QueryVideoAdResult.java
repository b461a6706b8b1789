package com.youdao.dict.ad.QueryVideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword ads of the result page, read with Gson: each ad has its id, entity, title, the
 * picture (mimeSrc) or video (videoSrc) it shows and the link it opens.
 */
public class QueryVideoAdResult {
    private List<AdsBean> ads = new ArrayList<>();

    public List<AdsBean> getAds() {
        return ads;
    }

    public static class AdsBean {
        private String advId;
        private String entity;
        private String title;
        private String mimeSrc;
        private String videoSrc;
        private String link;

        public String getAdvId() {
            return advId;
        }

        public String getEntity() {
            return entity;
        }

        public String getTitle() {
            return title;
        }

        public String getMimeSrc() {
            return mimeSrc;
        }

        public String getVideoSrc() {
            return videoSrc;
        }

        public String getLink() {
            return link;
        }
    }
}
