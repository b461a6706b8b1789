package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The further users who can be invited to answer a question, in "data".
 */
public class MoreInviteeResult {
    @SerializedName("error")
    private int mError;
    @SerializedName("data")
    private List<User> mData;

    public int getError() {
        return mError;
    }

    public List<User> getData() {
        return mData;
    }
}
