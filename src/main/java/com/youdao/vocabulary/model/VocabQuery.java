package com.youdao.vocabulary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 词本列表查询结果: the books of a page, the recommended ones, the ads among them and the user whose
 * books they are.
 */
public class VocabQuery {

    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private List<Vocabulary> data;

    @SerializedName("recommend")
    private List<Vocabulary> recommend;

    @SerializedName("adv")
    private List<VocabAdv> adv;

    @SerializedName("info")
    private Vocabulary.User info;

    public int getCode() {
        return code;
    }

    public List<Vocabulary> getData() {
        return data;
    }

    public List<Vocabulary> getRecommend() {
        return recommend;
    }

    public List<VocabAdv> getAdv() {
        return adv;
    }

    public Vocabulary.User getInfo() {
        return info;
    }
}
