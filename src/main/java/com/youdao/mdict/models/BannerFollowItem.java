package com.youdao.mdict.models;

/**
 * A banner of a column that can be followed: the column's style and whether the user follows it.
 */
public class BannerFollowItem extends BannerNormalItem {
    private String style;
    private boolean subscribe;

    public String getStyle() {
        return style;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
