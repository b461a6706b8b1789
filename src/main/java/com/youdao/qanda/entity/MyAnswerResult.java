/*
 * Serializable wrapper that Gson fills with a page of the user's answers from "data" and with the
 * user from "user".
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyAnswerResult implements Serializable {
    @SerializedName("data")
    private MyAnswerList mData;

    public void setUser(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    @SerializedName("user")
    private User mUser;

    public MyAnswerList getData() { return this.mData; }

    public void setData(MyAnswerList data) { this.mData = data; }
}
