package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The authoritative example sentences of a result: each sentence with its voice, source and link.
 */
public class DictSentsAuthModel {
    @Expose
    @SerializedName("sent")
    private List<Sent> sent = new ArrayList<Sent>();
    @Expose
    @SerializedName("sentence-count")
    private int sentenceCount;

    public List<Sent> getSent() {
        return sent;
    }

    public int getSentenceCount() {
        return sentenceCount;
    }

    public static class Sent {
        @Expose
        @SerializedName("foreign")
        private String foreign;
        @Expose
        @SerializedName("speech")
        private String speech;
        @Expose
        @SerializedName("source")
        private String source;
        @Expose
        @SerializedName("url")
        private String url;

        public String getForeign() {
            return foreign;
        }

        public String getSpeech() {
            return speech;
        }

        public String getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }
    }
}
