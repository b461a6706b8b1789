/*
 * Describes the bilingual example-sentence block of a dictionary result as a Gson-mapped object.
 * The outer model holds a list of sentence pairs, a count and a "more" string, and each nested
 * SentencePair carries one sentence with its translation, speech fields, a url and a source. The
 * @SerializedName values map the hyphenated JSON keys onto camel-case fields, and @Expose marks
 * each field for a Gson built to include only exposed fields. No method does more than read or
 * write one field.
 */
package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DictSentsBlngModel {
	@Expose
	@SerializedName("sentence-pair")
    private List<SentencePair> sentencePair = new ArrayList<SentencePair>();
	@Expose
	@SerializedName("sentence-count")
    private int sentenceCount;
	@Expose
	@SerializedName("more")
    private String more;

    public List<SentencePair> getSentencePair() {
        return sentencePair;
    }
   

    public void setSentencePair(List<SentencePair> sentencePair) {
        this.sentencePair = sentencePair;
    }

   

    public int getSentenceCount() {
        return sentenceCount;
    }

    public void setSentenceCount(int sentenceCount) {
        this.sentenceCount = sentenceCount;
    }


    public String getMore() {
        return more;
    }


    public void setMore(String more) {
        this.more = more;
    }

    
    /**
     * Static so Gson can build it without an outer instance; every field is a String, speechSize
     * included, and a field stays null when its key is absent.
     */
    public static class SentencePair {
    	@Expose
		@SerializedName("sentence")
        private String sentence;
    	@Expose
		@SerializedName("sentence-translation")
        private String sentenceTranslation;
    	@Expose
		@SerializedName("sentence-eng")
        private String sentenceEng;
    	@Expose
		@SerializedName("sentence-speech")
        private String sentenceSpeech;
    	@Expose
		@SerializedName("sentence-translation-speech")
        private String sentenceTranslationSpeech;
    	@Expose
		@SerializedName("speech-size")
        private String speechSize;
    	@Expose
		@SerializedName("url")
        private String url;
    	@Expose
		@SerializedName("source")
        private String source;

        public String getSentence() {
            return sentence;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

        public String getSentenceEng() {
            return sentenceEng;
        }

        public void setSentenceEng(String sentenceEng) {
            this.sentenceEng = sentenceEng;
        }

        public String getSentenceSpeech() {
            return sentenceSpeech;
        }

        public void setSentenceSpeech(String sentenceSpeech) {
            this.sentenceSpeech = sentenceSpeech;
        }

        public String getSentenceTranslation() {
            return sentenceTranslation;
        }

        public void setSentenceTranslation(String sentenceTranslation) {
            this.sentenceTranslation = sentenceTranslation;
        }

        public String getSentenceTranslationSpeech() {
            return sentenceTranslationSpeech;
        }

        public void setSentenceTranslationSpeech(String sentenceTranslationSpeech) {
            this.sentenceTranslationSpeech = sentenceTranslationSpeech;
        }

        public String getSpeechSize() {
            return speechSize;
        }

        public void setSpeechSize(String speechSize) {
            this.speechSize = speechSize;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
