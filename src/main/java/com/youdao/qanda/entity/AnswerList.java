/*
 * Holds one page of answers, the index where that page ends, and whether more answers follow; the
 * class is serializable, so a page can be passed as a whole.
 */
package com.youdao.qanda.entity;

import java.io.Serializable;
import java.util.List;

public class AnswerList implements Serializable {
    int endIndex;
    boolean hasMore;

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    List<Answer> answers;

    public List<Answer> getAnswers() {
        return answers;
    }
}
