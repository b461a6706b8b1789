/*
 * Models one suggestion row for a dictionary query: a word with its definition, plus flags and
 * link data for note, wiki and wenda results.
 */
package com.youdao.dict.model;

public class LocalDictSuggest {
    public String word;
    public String definition;
    public boolean isInNote;
    public boolean isWiki;
    public boolean isWenda;
    public String title;
    public String url;
    public float score;
    public String type;

    public LocalDictSuggest() {
    }

    public LocalDictSuggest(String word, String definition) {
        this.word = word;
        this.definition = definition;
    }

    //查询结果为零时使用
    public static LocalDictSuggest[] emptyArray(String text) {
        // Gives a one-element array echoing the query text with an empty definition, so a search
        // with no matches still has a row to show.
        return new LocalDictSuggest[]{new LocalDictSuggest(text, "")};
    }

    @Override
    public String toString() {
        return "LocalDictSuggest{" +
                "word='" + word + '\'' +
                ", definition='" + definition + '\'' +
                ", isInNote=" + isInNote +
                ", isWiki=" + isWiki +
                ", isWenda=" + isWenda +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", score=" + score +
                '}';
    }
}
