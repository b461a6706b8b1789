package com.youdao.mdict.models;

/**
 * A column shown in the info line: the element plus the column's author, image, intro and whether
 * the user follows it and takes its pushes.
 */
public class InfolineColumnElement extends InfolineElement {
    private static final long serialVersionUID = 1L;

    public String author;
    public String image;
    public String intro;
    public boolean subscribe;
    public boolean push;

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
