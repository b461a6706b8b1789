package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The example sentences from audio and video of a result: each sentence, its media type and the
 * snippets that play it.
 */
public class DictSentsMediaModel {
    @Expose
    @SerializedName("sent")
    private List<Sent> sent = new ArrayList<Sent>();
    @Expose
    @SerializedName("sentence-count")
    private int sentenceCount;

    public List<Sent> getSent() {
        return sent;
    }

    public void setSent(List<Sent> sent) {
        this.sent = sent;
    }

    public int getSentenceCount() {
        return sentenceCount;
    }

    public void setSentenceCount(int sentenceCount) {
        this.sentenceCount = sentenceCount;
    }

    public static class Sent {
        @Expose
        @SerializedName("eng")
        private String eng;
        @Expose
        @SerializedName("mediatype")
        private String mediatype;
        @Expose
        @SerializedName("snippets")
        private Snippets snippets;

        public String getEng() {
            return eng;
        }

        public String getMediatype() {
            return mediatype;
        }

        public Snippets getSnippets() {
            return snippets;
        }
    }

    public static class Snippets {
        @Expose
        @SerializedName("snippet")
        private List<Snippet> snippet = new ArrayList<Snippet>();

        public List<Snippet> getSnippet() {
            return snippet;
        }
    }

    /** One media clip: its name, where it is from and the address it streams from. */
    public static class Snippet {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("source")
        private String source;
        @Expose
        @SerializedName("streamUrl")
        private String streamUrl;

        public String getName() {
            return name;
        }

        public String getSource() {
            return source;
        }

        public String getStreamUrl() {
            return streamUrl;
        }
    }
}
