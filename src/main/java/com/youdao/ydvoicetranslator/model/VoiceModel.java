/*
 * Mutable holder for one translation record: the source text, its translation, a
 * language-abbreviation model, a path to the translated voice audio, an id and a timestamp. Each
 * field has a plain getter and setter with no checks, so any field may still be null or zero until
 * a caller sets it.
 */
package com.youdao.ydvoicetranslator.model;

public class VoiceModel {

    private int id;
    /**
     * The unit of the timestamp is not fixed here; callers decide what it measures.
     */
    private long timestamp;

    private String sourceStr;
    private String translationStr;
    private LanguageAbbrModel abbrModel;
    private String translationVoicePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LanguageAbbrModel getAbbrModel() {
        return abbrModel;
    }

    public void setAbbrModel(LanguageAbbrModel abbrModel) {
        this.abbrModel = abbrModel;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }

    public String getTranslationStr() {
        return translationStr;
    }

    public void setTranslationStr(String translationStr) {
        this.translationStr = translationStr;
    }

    public String getTranslationVoicePath() {
        return translationVoicePath;
    }

    public void setTranslationVoicePath(String translationVoicePath) {
        this.translationVoicePath = translationVoicePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
