package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The English-Chinese part of a result: the word with its translations (part of speech and
 * text) and word forms, web translations, specialist senses and the exams the word is in.
 */
public class DictECModel {
    @Expose
    @SerializedName("source")
    private Source source;
    @Expose
    @SerializedName("word")
    private Word word;
    @Expose
    @SerializedName("webTrans")
    private List<String> webTrans = new ArrayList<>();
    @Expose
    @SerializedName("special")
    private List<Special> special = new ArrayList<>();
    @Expose
    @SerializedName("examTypes")
    private List<String> examTypes = new ArrayList<>();

    public void setSource(Source source) {
        this.source = source;
    }

    public Word getWord() {
        return word;
    }

    public void setWord(Word word) {
        this.word = word;
    }

    public List<String> getWebTrans() {
        return webTrans;
    }

    public List<Special> getSpecial() {
        return special;
    }

    public List<String> getExamTypes() {
        return examTypes;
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
        @Expose
        @SerializedName("wfs")
        private List<Wf> wfs = new ArrayList<>();

        public void setReturnPhrase(String returnPhrase) {
            this.returnPhrase = returnPhrase;
        }

        public List<Tr> getTrs() {
            return trs;
        }

        public void setTrs(List<Tr> trs) {
            this.trs = trs;
        }

        public List<Wf> getWfs() {
            return wfs;
        }

        public void setWfs(List<Wf> wfs) {
            this.wfs = wfs;
        }
    }

    public static class Tr {
        @Expose
        @SerializedName("pos")
        private String pos;
        @Expose
        @SerializedName("tran")
        private String tran;

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getTran() {
            return tran;
        }

        public void setTran(String tran) {
            this.tran = tran;
        }
    }

    /** One word form entry, holding the form itself. */
    public static class Wf {
        @Expose
        @SerializedName("wf")
        private Wf_ wf;

        public Wf_ getWf() {
            return wf;
        }

        public void setWf(Wf_ wf) {
            this.wf = wf;
        }
    }

    /** A word form: its name (e.g. 复数) and the form. */
    public static class Wf_ {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("value")
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /** A specialist sense: the translation and the field it belongs to. */
    public static class Special {
        @Expose
        @SerializedName("nat")
        private String nat;
        @Expose
        @SerializedName("major")
        private String major;

        public String getNat() {
            return nat;
        }

        public String getMajor() {
            return major;
        }
    }
}
