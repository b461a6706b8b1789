package com.youdao.dict.model.revision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Phrases with the word: {"phrs":[{"headword","translation"}]}.
 */
public class DictPhrsModel {
    @SerializedName("phrs")
    private List<Phrase> phrases = new ArrayList<Phrase>();

    public List<Phrase> getPhrases() {
        return phrases;
    }

    public static class Phrase {
        private String headword;
        private String translation;

        public String getHeadword() {
            return headword;
        }

        public String getTranslation() {
            return translation;
        }
    }
}
