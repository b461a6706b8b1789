/*
 * Gson-bound comment record holding the comment's own fields, its author in UserEntity, and a
 * "replied" object with the comment being answered. Compared with the answer entity it adds type
 * and replied. Here userid has no initializer, so it is null when the key is missing and needs a
 * null check before string calls. Strings with an empty-string initializer keep it on a missing
 * key. Missing numbers and booleans default to 0 and false.
 */
package com.youdao.dict.model.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Community Comment Entity
 *
 */
public class CommunityCommentEntity {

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

    @SerializedName("user")
    public UserEntity user;

    @SerializedName("answer")
    public int answer;

    @SerializedName("replyType")
    public int replyType;

    @SerializedName("type")
    public String type;

    @SerializedName("createtime")
    public long createtime;

    @SerializedName("like")
    public int like;

    @SerializedName("userid")
    public String userid;

    @SerializedName("isSubscr")
    public boolean isSubscr;

    @SerializedName("content")
    public String content = "";

    @SerializedName("replyTo")
    public int replyTo;

    @SerializedName("floor")
    public int floor;

    /**
     * Stays null when the JSON has no "replied" key, so callers must check it before reading the
     * replied comment's content or user.
     */
    @SerializedName("replied")
    public RepliedEntity replied;

    @SerializedName("rootAns")
    public int rootAns;

    /**
     * Serves both the top-level user field and RepliedEntity.user, because the simple name
     * UserEntity inside RepliedEntity resolves to this sibling nested class.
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

    /**
     * Repeats the comment fields without title, type or a replied field of its own. Nesting
     * therefore stops after one level: only the directly replied comment is carried, not the rest
     * of a reply chain.
     */
    public static class RepliedEntity {

        @SerializedName("isDeleted")
        public int isDeleted;

        @SerializedName("id")
        public int id;

        @SerializedName("postId")
        public int postId;

        @SerializedName("updatetime")
        public long updatetime;

        @SerializedName("liked")
        public boolean liked;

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
    }
}
