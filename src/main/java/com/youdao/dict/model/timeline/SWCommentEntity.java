/*
 * Gson-bound article comment whose counts sit in ActInfoEntity, author in AuthorEntity and
 * replied-to comment in ReplyToEntity. ReplyToEntity reuses AuthorEntity for its own author.
 * Unlike the other timeline entities, id and authorId here are strings and replyTo is an object
 * rather than an int.
 */
package com.youdao.dict.model.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Timeline Entity
 *
 */
public class SWCommentEntity {

    @SerializedName("item")
    public String item = "";

    @SerializedName("floor")
    public int floor;

    @SerializedName("authorId")
    public String authorId;

    @SerializedName("articleId")
    public String articleId;

    @SerializedName("title")
    public String title = "";

    @SerializedName("city")
    public String city;

    @SerializedName("time")
    public long time;

    /**
     * Null when the "actInfo" key is missing, so read the counts only after checking it.
     */
    @SerializedName("actInfo")
    public ActInfoEntity actInfo;

    @SerializedName("replyFloor")
    public int replyFloor;

    @SerializedName("author")
    public AuthorEntity author;

    /**
     * Null when the comment replies to nothing in the JSON. ReplyToEntity has no replyTo of its
     * own, so only the directly replied comment is kept.
     */
    @SerializedName("replyTo")
    public ReplyToEntity replyTo;

    @SerializedName("content")
    public String content = "";

    @SerializedName("id")
    public String id = "";

    public static class ActInfoEntity {

        @SerializedName("replyCount")
        public int replyCount;

        @SerializedName("likeCount")
        public int likeCount;

        @SerializedName("dislikeCount")
        public int dislikeCount;
    }

    public static class ReplyToEntity {

        @SerializedName("item")
        public String item;

        @SerializedName("floor")
        public int floor;

        @SerializedName("authorId")
        public String authorId;

        @SerializedName("city")
        public String city;

        @SerializedName("time")
        public long time;

        @SerializedName("replyFloor")
        public int replyFloor;

        @SerializedName("author")
        public AuthorEntity author;

        @SerializedName("content")
        public String content = "";

        @SerializedName("id")
        public String id;
    }

    /**
     * Both fields default to an empty string, so a missing name or avatar key still yields a
     * readable value.
     */
    public static class AuthorEntity {

        @SerializedName("avatar")
        public String avatar = "";

        @SerializedName("name")
        public String name = "";
    }
}
