package com.youdao.dict.model.revision;

import java.util.ArrayList;
import java.util.List;

/**
 * Related words by part of speech: {"rels":[{"rel":{"pos","words":[{"word","tran"}]}}]}.
 */
public class DictRelWordModel {
    private List<Rel> rels = new ArrayList<Rel>();

    public List<Rel> getRels() {
        return rels;
    }

    public static class Rel {
        private Rel_ rel;

        public Rel_ getRel() {
            return rel;
        }
    }

    public static class Rel_ {
        private String pos;
        private List<Word> words = new ArrayList<Word>();

        public String getPos() {
            return pos;
        }

        public List<Word> getWords() {
            return words;
        }
    }

    public static class Word {
        private String word;
        private String tran;

        public String getWord() {
            return word;
        }

        public String getTran() {
            return tran;
        }
    }
}
