/*
 * Wraps a reply page and the requesting user, which Gson fills from the "data" and "user" keys
 * through SerializedName rather than from the field names.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class AnswerReplyResult {
    @SerializedName("data")
    private AnswerReply mData;

    /**
     *@return The data
     */
    public AnswerReply getData() {
        return mData;
    }

    /**
     *@param data The data
     */
    public void setData(AnswerReply data) {
        this.mData = data;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * The declaration comes after its accessors, which does not matter here because Gson maps
     * fields by annotated name.
     */
    @SerializedName("user")
    private User mUser;
}
