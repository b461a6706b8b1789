/*
 * The @SerializedName annotations tie each public field to a JSON key so Gson can fill an answer
 * record, with the "user" object filling the nested UserEntity. Strings given an empty-string
 * initializer keep it when their key is absent, so they can be read without a null check. Missing
 * numeric and boolean keys stay 0 or false. intro and gender have no initializer and stay null.
 */
package com.youdao.dict.model.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Answer Entity
 *
 */
public class AnswerEntity {

    @SerializedName("isDeleted")
    public int isDeleted;

    @SerializedName("id")
    public int id;

    @SerializedName("postId")
    public int postId;

    @SerializedName("title")
    public String title = "";

    @SerializedName("updatetime")
    public long updatetime;

    @SerializedName("liked")
    public boolean liked;

    /**
     * Typed as this file's own nested UserEntity. It is a separate class from the same-named
     * nested classes in the other timeline entities, so instances cannot be passed between them
     * even though the fields match.
     */
    @SerializedName("user")
    public UserEntity user;

    @SerializedName("answer")
    public int answer;

    @SerializedName("replyType")
    public int replyType;

    @SerializedName("createtime")
    public long createtime;

    @SerializedName("like")
    public int like;

    @SerializedName("userid")
    public String userid = "";

    @SerializedName("isSubscr")
    public boolean isSubscr;

    @SerializedName("content")
    public String content = "";

    @SerializedName("replyTo")
    public int replyTo;

    @SerializedName("floor")
    public int floor;

    @SerializedName("rootAns")
    public int rootAns;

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
