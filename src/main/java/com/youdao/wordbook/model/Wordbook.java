/*
 * Holds one wordbook's tag, word count, remembered count and progress. The two-argument
 * constructor sets remCount and progress to -99 to mark them as unknown, as in the summary row
 * built by LoadWordbookListTask.
 */
package com.youdao.wordbook.model;

public class Wordbook {
    public String tag;
    public int count;
    public int remCount;
    public int progress;
    private static int INVALID = -99;

    public Wordbook(String tag, int count, int remCount, int progress) {
        this.tag = tag;
        this.count = count;
        this.remCount = remCount;
        this.progress = progress;
    }

    public Wordbook(String tag, int count) {
        this.tag = tag;
        this.count = count;
        this.remCount = this.progress = INVALID;
    }
}
