/*
 * Holds one page of the user's own answers, with the index where the page ends and whether more
 * answers follow.
 */
package com.youdao.qanda.entity;

import java.io.Serializable;
import java.util.List;

public class MyAnswerList implements Serializable {
    int endIndex;
    boolean hasMore;

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    List<MyAnswer> answers;

    public List<MyAnswer> getAnswers() {
        return answers;
    }
}
