/*
 * Holds one page of asked questions, with its end index and a flag for further pages.
 */
package com.youdao.qanda.entity;

import java.util.List;

public class AskList {
    int endIndex;
    boolean hasMore;
    List<Question> asks;

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Exposes the asks field under a getter named for questions.
     */
    public List<Question> getQuestions() {
        return asks;
    }
}
