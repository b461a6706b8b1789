package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class NoticeResult {
    @SerializedName("data")
    private Notice mData;

    public Notice getData() {
        return mData;
    }
}
