package com.youdao.vocabulary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 词本实体: one vocabulary book as the server sends it (the "info" of ViewWords) and as the
 * Vocabulary table stores it, with its creator.
 */
public class Vocabulary implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String name;// 词本的唯一名称

    @SerializedName("title")
    public String title;// 词本标题

    @SerializedName("description")
    public String description;

    @SerializedName("creator")
    public String creator;// 创建者的userid

    @SerializedName("collect")
    public int collect;// 收藏数

    @SerializedName("hasCollect")
    public boolean hasCollect;// 当前用户是否已收藏

    @SerializedName("lang")
    public String lang;

    @SerializedName("trans_lang")
    public String trans_lang;

    @SerializedName("num")
    public int num;// 词条数

    @SerializedName("viewer")
    public int viewer;// 浏览数

    @SerializedName("edittime")
    public long edittime;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("public")
    public String visibility;// "public" 公开, 否则私有

    @SerializedName("mark")
    public int mark;// 1: 新加的数据集

    @SerializedName("user")
    public User user;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public boolean isHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTrans_lang() {
        return trans_lang;
    }

    public void setTrans_lang(String trans_lang) {
        this.trans_lang = trans_lang;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getViewer() {
        return viewer;
    }

    public void setViewer(int viewer) {
        this.viewer = viewer;
    }

    public long getEdittime() {
        return edittime;
    }

    public void setEdittime(long edittime) {
        this.edittime = edittime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * The visibility as the info screen shows it.
     */
    public String getVisibilityFlag() {
        return "public".equals(visibility) ? "公开" : "私有";
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 词本创建者 (table Vocabulary_user).
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("userid")
        public String userid;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("nickname")
        public String nickname;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
