/*
 * Wraps a QuestionConcerned page and the user, which Gson fills from the "data" and "user" keys;
 * callers reach the subscriptions through getData.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class QuestionConcernedResult {
    @SerializedName("data")
    private QuestionConcerned mData;

    /**
     * @return The data
     */
    public QuestionConcerned getData() {
        return mData;
    }

    /**
     * @param data The data
     */
    public void setData(QuestionConcerned data) {
        this.mData = data;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    @SerializedName("user")
    private User mUser;
}
