package com.youdao.ydliveplayer.model;

/**
 * A teacher's tag page as the course server describes it (read from JSON): its id, kind, title
 * and image, and the user's subscription to it (status 1 subscribed, 0 not).
 */
public class TagInfo {
    private String id;
    private String tagType;
    private String title;
    private String img;
    private int status;

    public String getId() {
        return id;
    }

    public String getTagType() {
        return tagType;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSubscribed() {
        return status != 0;
    }

    public void reverseSubscription() {
        status = isSubscribed() ? 0 : 1;
    }
}
