/*
 * Wraps a single Question and the user, which Gson fills from the "data" and "user" keys; both
 * accessors read or replace the stored reference.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class QuestionResult {
    @SerializedName("data")
    private Question mData;

    /**
     * @return The data
     */
    public Question getData() {
        return mData;
    }

    /**
     * @param data The data
     */
    public void setData(Question data) {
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
