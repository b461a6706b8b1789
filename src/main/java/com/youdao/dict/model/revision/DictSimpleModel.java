package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "simple" part of a result: the query and, for each word found, its phrase and phonetics.
 */
public class DictSimpleModel {
    @Expose
    @SerializedName("query")
    private String query;
    @Expose
    @SerializedName("word")
    private List<Word> word = new ArrayList<>();

    public void setQuery(String query) {
        this.query = query;
    }

    public List<Word> getWord() {
        return word;
    }

    public void setWord(List<Word> word) {
        this.word = word;
    }

    public static class Word extends DictPhoneticModel {
        @Expose
        @SerializedName("return-phrase")
        private String returnPhrase;

        public String getReturnPhrase() {
            return returnPhrase;
        }

        public void setReturnPhrase(String returnPhrase) {
            this.returnPhrase = returnPhrase;
        }
    }
}
