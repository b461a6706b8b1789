/*
 * Wraps an AskList that Gson reads from the response's "data" key.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class AskListResult {
    @SerializedName("data")
    private AskList mData;

    public AskList getData() {
        return mData;
    }

    public void setData(AskList data) {
        this.mData = data;
    }
}
