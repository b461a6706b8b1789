package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recommended tags for a new question, in "data".
 */
public class RecommTagsResult {
    @SerializedName("data")
    private List<String> mData;

    public List<String> getData() {
        return mData;
    }
}
