package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to asking a question, and the asked question's review state: "data" holds the question
 * with its status, tags and the users recommended to answer it.
 */
public class AskQuestionInfoResult {
    @SerializedName("error")
    private int mError;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("data")
    private AskQuestionInfo mData;

    public int getError() {
        return mError;
    }

    public String getMsg() {
        return mMsg;
    }

    public AskQuestionInfo getData() {
        return mData;
    }

    public static class AskQuestionInfo {
        @SerializedName("id")
        private String mId;
        @SerializedName("title")
        private String mTitle;
        @SerializedName("content")
        private String mContent;
        @SerializedName("status")
        private int mStatus;
        @SerializedName("tags")
        private List<String> mTags;
        @SerializedName("recommUser")
        private List<User> mRecommUser;

        public String getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getContent() {
            return mContent;
        }

        public int getStatus() {
            return mStatus;
        }

        public List<String> getTags() {
            return mTags;
        }

        public List<User> getRecommUser() {
            return mRecommUser;
        }
    }
}
