package com.youdao.mdict.models;

/**
 * One banner of a gallery row: its texts, image and the URL it opens.
 */
public class BannerNormalItem {
    private String title;
    private String intro;
    private String image;
    private String url;
    private String urlText;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlText() {
        return urlText;
    }

    public String getType() {
        return type;
    }
}
