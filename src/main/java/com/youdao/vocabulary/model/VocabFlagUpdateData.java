package com.youdao.vocabulary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 标记同步结果: the server's update time, a message ("success" when the flags of this book came) and
 * the flags of this book's words and of other words.
 */
public class VocabFlagUpdateData {

    @SerializedName("time")
    private long time;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private FlagData data;

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public FlagData getData() {
        return data;
    }

    public static class FlagData {
        @SerializedName("flagDatas")
        private List<VocabFlagData> flagDatas;

        @SerializedName("flagOther")
        private List<VocabFlagData> flagOther;

        public List<VocabFlagData> getFlagDatas() {
            return flagDatas;
        }

        public List<VocabFlagData> getFlagOther() {
            return flagOther;
        }
    }
}
