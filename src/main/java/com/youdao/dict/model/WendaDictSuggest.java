/*
 * Suggestion subtype for wenda results whose setters return this, so title, url and score can be
 * set in one chained expression.
 */
package com.youdao.dict.model;

public class WendaDictSuggest extends LocalDictSuggest {
    /**
     * These private fields hide the public title, url and score inherited from LocalDictSuggest;
     * the getters and setters here touch only these, so code reading the fields through a
     * LocalDictSuggest reference sees the inherited values.
     */
    private String title;
    private String url;
    private float score;

    public WendaDictSuggest() {
    }

    public WendaDictSuggest(String word, String definition) {
        super(word, definition);
    }


    public String getTitle() {
        return title;
    }

    public WendaDictSuggest setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public WendaDictSuggest setUrl(String url) {
        this.url = url;
        return this;
    }

    public float getScore() {
        return score;
    }

    public WendaDictSuggest setScore(float score) {
        this.score = score;
        return this;
    }
}
