package com.youdao.dict.model.revision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The English-English dictionary: {"word":{"trs":[{"pos","tr":[{"tran","examples":[],"similar-words":[]}]}]}}.
 */
public class DictEEModel {
    private Word word;

    public Word getWord() {
        return word;
    }

    public static class Word {
        private List<Tr> trs = new ArrayList<Tr>();

        public List<Tr> getTrs() {
            return trs;
        }
    }

    public static class Tr {
        private String pos;
        private List<Tr_> tr = new ArrayList<Tr_>();

        public String getPos() {
            return pos;
        }

        public List<Tr_> getTr() {
            return tr;
        }
    }

    public static class Tr_ {
        private String tran;
        private List<String> examples = new ArrayList<String>();
        @SerializedName("similar-words")
        private List<String> similarWords = new ArrayList<String>();

        public String getTran() {
            return tran;
        }

        public List<String> getExamples() {
            return examples;
        }

        public List<String> getSimilarWords() {
            return similarWords;
        }
    }
}
