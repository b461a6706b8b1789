package com.youdao.mdict.models;

import java.io.Serializable;

/**
 * A question the user asked: its id, title and how many follow and answered it.
 */
public class WendaAskInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private int follow;
    private int answer;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getFollow() {
        return follow;
    }

    public int getAnswer() {
        return answer;
    }
}
