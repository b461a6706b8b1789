package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The notice shown above the recommended answers: a message that opens a url. An id of -1 means
 * no notice.
 */
public class Notice {
    @SerializedName("id")
    private long mId = -1L;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("url")
    private String mUrl;

    public long getId() {
        return mId;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getUrl() {
        return mUrl;
    }
}
