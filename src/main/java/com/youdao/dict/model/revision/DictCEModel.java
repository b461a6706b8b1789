package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Chinese-English part of a result: the word and its translations, each with the voice
 * parameter to pronounce an English translation.
 */
public class DictCEModel {
    @Expose
    @SerializedName("source")
    private Source source;
    @Expose
    @SerializedName("word")
    private Word word;

    public void setSource(Source source) {
        this.source = source;
    }

    public Word getWord() {
        return word;
    }

    public void setWord(Word word) {
        this.word = word;
    }

    public static class Source {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("url")
        private String url;

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Word extends DictPhoneticModel {
        @Expose
        @SerializedName("return-phrase")
        private String returnPhrase;
        @Expose
        @SerializedName("trs")
        private List<Tr> trs = new ArrayList<>();

        public void setReturnPhrase(String returnPhrase) {
            this.returnPhrase = returnPhrase;
        }

        public List<Tr> getTrs() {
            return trs;
        }

        public void setTrs(List<Tr> trs) {
            this.trs = trs;
        }
    }

    public static class Tr {
        @Expose
        @SerializedName("text")
        private String text;
        @Expose
        @SerializedName("voice")
        private String voice;
        @Expose
        @SerializedName("tran")
        private String tran;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public String getTran() {
            return tran;
        }
    }
}
