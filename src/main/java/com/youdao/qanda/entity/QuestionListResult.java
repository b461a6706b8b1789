/*
 * Wraps a QuestionList that Gson reads from the "data" key, with plain get and set accessors.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class QuestionListResult {
    @SerializedName("data")
    private QuestionList mData;

    /**
     * @return The data
     */
    public QuestionList getData() {
        return mData;
    }

    /**
     * @param data The data
     */
    public void setData(QuestionList data) {
        this.mData = data;
    }
}
