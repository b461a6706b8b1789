package com.youdao.mdict.models;

/**
 * A column (style) of the info line as the server describes it: who writes it, what it costs and
 * whether the user follows it, bought it and takes its pushes.
 */
public class InfolineStyle {
    public String style;
    public String userId;
    public String author;
    public boolean subscribe;
    private String type;
    private String intro;
    private String nickname;
    private String image;
    private String url;
    private boolean push;
    private boolean purchase;
    private boolean charging;
    private boolean soldOut;
    private long price;
    private long time;
    private long visitNum;
    private int subscriberCnt;

    public String getStyle() {
        return style;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public String getType() {
        return type;
    }

    public String getIntro() {
        return intro;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isPurchase() {
        return purchase;
    }

    public void setPurchase(boolean purchase) {
        this.purchase = purchase;
    }

    public boolean isChargingColumn() {
        return charging;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public long getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    public long getVisitNum() {
        return visitNum;
    }

    public int getSubscriberCnt() {
        return subscriberCnt;
    }

    public void setSubscriberCnt(int subscriberCnt) {
        this.subscriberCnt = subscriberCnt;
    }
}
