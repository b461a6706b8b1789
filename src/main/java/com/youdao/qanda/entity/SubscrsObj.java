package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One followed question of a "subscrs" list, with its author.
 */
public class SubscrsObj {
    @SerializedName("postId")
    private String mPostId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subscrNum")
    private int mSubscrNum;
    @SerializedName("answer")
    private int mAnswer;
    @SerializedName("user")
    private User mUser;

    public String getPostId() {
        return mPostId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getSubscrNum() {
        return mSubscrNum;
    }

    public int getAnswer() {
        return mAnswer;
    }

    public User getUser() {
        return mUser;
    }
}
