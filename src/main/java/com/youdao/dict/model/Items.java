/*
 * Groups the plain response shapes that Gson-style parsing fills from server replies, with one
 * nested class per reply type. Replies signal success in different ways: some by code or error
 * equal to 0, others by issucc equal to 1, and UserCount by code equal to 1, so each isOk encodes
 * its own rule. Classes without isOk leave that check to the caller.
 */
package com.youdao.dict.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.youdao.dict.player.model.ChatItem;
import com.youdao.dict.player.model.ValidateInfo;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.models.InfolineStyle;

import java.util.ArrayList;
import java.util.List;

public class Items {

    /**
     * Generic reply whose payload stays an unparsed JsonObject for the caller to map further.
     */
    public static class Result {
        public int code;
        public String msg;
        public JsonObject data;

        public boolean isOk() {
            return code == 0;
        }
    }

    /**
     * Success here is error == 0. data holds the followed users as the qanda User type.
     */
    public static class FocusUserResult {
        public int error;
        public String msg;
        public List<com.youdao.qanda.entity.User> data;


        public boolean isOk() {
            return error == 0;
        }
    }

    public static class AddVocabResult {
        public int code;
        public String type;
        public String data;
        public String msg;

    }

    /**
     * error has package access, so outside this package only its isOk result and toString are
     * visible.
     */
    public static class ProfileResult {
        int error;

        @Override
        public String toString() {
            return "ProfileResult{" +
                    "error=" + error +
                    '}';
        }

        public boolean isOk() {
            return error == 0;
        }
    }

    /**
     * Success is issucc == 1. reason and value are plain strings taken from the reply.
     */
    public static class LiveMessageItem {
        public int issucc;
        public String reason;
        public String value;

        public boolean isOk() {
            return issucc == 1;
        }
    }

    public static class VideoInfo {
        public int issucc;
        public ValidateInfo value;
    }

    public static class ChatRecentInfo {
        public int issucc;
        public List<ChatItem> value;
    }

    /**
     * issucc == 1 marks success. The count itself sits one level down, in value.n.
     */
    public static class OnlineNum {
        public int issucc;

        public N value;

        public boolean isOk() {
            return issucc == 1;
        }

        public static class N {
            public int n;
        }
    }


    public static class TalentInfo {
        public int error;
        @SerializedName("values")
        public Info values;

        public boolean isOk() {
            return error == 0;
        }

        public static class Info {
            @SerializedName("option_avatar")
            public String avatarUrl;
        }
    }

    public static class FollowResult {
        public int error;
        public String success;

        public boolean isOk() {
            return error == 0;
        }
    }

    /**
     * Declared without static, so creating one needs an enclosing Items instance.
     */
    public class Fo {
        public boolean fo;
    }


    /**
     * issucc == 1 marks success. value carries the course and lesson ids together with sign and t.
     */
    public static class AckResult {
        public int issucc;

        public Value value;

        public boolean isOk() {
            return issucc == 1;
        }

        public static class Value {
            public String courseId;
            public String lessonId;
            public String sign;
            public int t;
        }

    }

    /**
     * expire_time is mapped to expireTime. success is a plain flag, with no isOk helper.
     */
    public static class PushSignInfo {
        public String userId;

        @SerializedName("expire_time")
        public String expireTime;
        public String nonce;
        public String signature;

        public boolean success;
    }

    public static class OnlineUsersResult {
        public int issucc;
        public List<OnlineUser> value;

        public boolean isOk() {
            return issucc == 1;
        }

        public static class OnlineUser {
            public String nickName;
            public String userId;
        }

    }

    public static class AnchorInfo {
        public User user;
        public int following;
        public int follower;
        public int post;
        public int reply;

        public static class User {
            public String avatar;
            public boolean fo;
            public String nickname;
            public boolean userid;
        }
    }

    /**
     * Unlike the code-based replies above, success here is code == 1, and the count is in
     * msg.user_count.
     */
    public static class UserCount {
        public int code;
        public Count msg;

        public boolean isOk() {
            return code == 1;
        }

        public static class Count {
            public int user_count;
        }

    }

    public static class PictureSetItem {
        public int like;
        public int dislike;
        public List<Images> images;

        public static class Images {
            public String image;
            public String description;
        }
    }

    /**
     * Unlike the public-field replies, cards and style are private and are reached through getters
     * and setters.
     */
    public static class ColumnResult {
        private List<InfolineElement> cards;
        private InfolineStyle style;

        public List<InfolineElement> getCards() {
            return cards;
        }

        public void setCards(List<InfolineElement> cards) {
            this.cards = cards;
        }

        public InfolineStyle getStyle() {
            return style;
        }

        public void setStyle(InfolineStyle style) {
            this.style = style;
        }
    }

    public static class ColumnInfo {
        private String nickname;
        private String userId;
        private ArrayList<InfolineStyle> styles;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public ArrayList<InfolineStyle> getStyles() {
            return styles;
        }

        public void setStyles(ArrayList<InfolineStyle> styles) {
            this.styles = styles;
        }
    }

    /**
     * code and msg come alongside the ColumnInfo payload. No isOk is defined, so callers check
     * code themselves.
     */
    public static class ColumnInfoResult {
        public int code;
        public String msg;
        public ColumnInfo data;

    }

    public static class FollowColumnsResult {
        public int code;
        public String msg;
        public ArrayList<InfolineStyle> data;

    }
}
