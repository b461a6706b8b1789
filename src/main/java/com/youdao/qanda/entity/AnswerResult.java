/*
 * Wraps an AnswerQuestion and a user, which Gson fills from the "data" and "user" keys; the
 * accessors only read and replace the two references.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class AnswerResult {
    @SerializedName("data")
    private AnswerQuestion mData;

    /**
     * @return The data
     */
    public AnswerQuestion getData() {
        return mData;
    }

    /**
     * @param data The data
     */
    public void setData(AnswerQuestion data) {
        this.mData = data;
    }


    public void setUser(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * The field is mapped by its annotation, so the "user" key fills it even though it is declared
     * last.
     */
    @SerializedName("user")
    private User mUser;
}
