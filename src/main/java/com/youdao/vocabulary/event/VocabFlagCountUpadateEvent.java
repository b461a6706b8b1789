package com.youdao.vocabulary.event;

/**
 * 标记单词个数更新
 */

public class VocabFlagCountUpadateEvent {
    private final int count;

    public VocabFlagCountUpadateEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
