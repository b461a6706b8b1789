package com.youdao.vocabulary.model;

import com.google.gson.annotations.SerializedName;

/**
 * 词本列表中的推广条目: a title and subtitle that open a url; higher weight is listed first.
 */
public class VocabAdv {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    @SerializedName("weight")
    private int weight;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getWeight() {
        return weight;
    }
}
