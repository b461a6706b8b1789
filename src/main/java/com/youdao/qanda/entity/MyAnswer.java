/*
 * Extends Answer with a title, a reply type and a root answer value, which Gson reads from the
 * "title", "replyType" and "rootAns" keys; the class declares getters but no setters.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyAnswer extends Answer implements Serializable {
    @SerializedName("title")
    private String mTitle;

    @SerializedName("replyType")
    private int mReplyType;

    @SerializedName("rootAns")
    private int mRootAns;

    public String getTitle() {
        return mTitle;
    }

    public int getReplyType() {
        return mReplyType;
    }

    public int getRootAns() {
        return mRootAns;
    }
}
