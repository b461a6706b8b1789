/*
 * Gson-bound post record with its author in the nested UserEntity, mapped field by field from the
 * annotated JSON keys. Besides text fields it carries numeric values such as likeNum, subscrNum,
 * weight, recommendPos, topicid and channel, plus the endIndex and hasMore pair. Strings with an
 * empty-string initializer, including tag, keep it when their key is missing. channelName, intro
 * and gender stay null in that case.
 */
package com.youdao.dict.model.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Post Community Entity
 *
 */
public class PostCommunityEntity {

    @SerializedName("isDeleted")
    public int isDeleted;

    @SerializedName("likeNum")
    public int likeNum;

    @SerializedName("id")
    public int id;

    @SerializedName("channel")
    public int channel;

    @SerializedName("updatetime")
    public long updatetime;

    @SerializedName("liked")
    public boolean liked;

    @SerializedName("user")
    public UserEntity user;

    @SerializedName("answer")
    public int answer;

    @SerializedName("createtime")
    public long createtime;

    @SerializedName("title")
    public String title = "";

    @SerializedName("userid")
    public String userid = "";

    @SerializedName("isSubscr")
    public boolean isSubscr;

    @SerializedName("subscrNum")
    public int subscrNum;

    @SerializedName("content")
    public String content = "";

    /**
     * Defaults to an empty string here. In QuestionEntity the same field has no initializer and
     * stays null when absent.
     */
    @SerializedName("tag")
    public String tag = "";

    @SerializedName("weight")
    public int weight;

    @SerializedName("topicid")
    public int topicid;

    @SerializedName("recommendPos")
    public int recommendPos;

    @SerializedName("channelName")
    public String channelName;

    @SerializedName("endIndex")
    public int endIndex;

    @SerializedName("hasMore")
    public boolean hasMore;

    /**
     * A distinct nested class that cannot be swapped with the UserEntity classes of the other
     * entities.
     */
    public static class UserEntity {

        @SerializedName("level")
        public int level;

        @SerializedName("intro")
        public String intro;

        @SerializedName("avatar")
        public String avatar = "";

        @SerializedName("gender")
        public String gender;

        @SerializedName("fo")
        public boolean fo;

        @SerializedName("nickname")
        public String nickname = "";

        @SerializedName("foMe")
        public boolean foMe;

        @SerializedName("userid")
        public String userid = "";
    }
}
