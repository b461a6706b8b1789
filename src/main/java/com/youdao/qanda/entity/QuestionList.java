/*
 * Holds one page of questions, the index where it ends, and whether more follow.
 */
package com.youdao.qanda.entity;

import java.util.List;

public class QuestionList {
    int endIndex;
    boolean hasMore;
    List<Question> questions;

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
