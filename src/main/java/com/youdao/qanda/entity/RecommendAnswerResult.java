/*
 * Serializable wrapper for a page of recommended answers that Gson reads from the "data" key into
 * an AnswerList.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendAnswerResult implements Serializable {
    @SerializedName("data")
    private AnswerList mData;

    /**
     * @return The data
     */
    public AnswerList getData() {
        return mData;
    }

    /**
     * @param data The data
     */
    public void setData(AnswerList data) {
        this.mData = data;
    }
}
