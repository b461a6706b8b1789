package com.youdao.ydvoicetranslator.model;

/**
 * A language of the voice translator: its name, its code for translation (bing) and its code for
 * recognition (nuance), and the side of the conversation it is shown on (item type 0 or 1).
 * toString gives the form the constructor of one string reads back.
 */
public class LanguageAbbrModel {
    private static final String SEPARATOR = "|";

    private String langName;
    private String bingAbbr;
    private String nuanceAbbr;
    private int itemType;

    public LanguageAbbrModel(String langName, String bingAbbr, String nuanceAbbr) {
        this.langName = langName;
        this.bingAbbr = bingAbbr;
        this.nuanceAbbr = nuanceAbbr;
    }

    /**
     * Reads the form toString wrote: name|bing|nuance|itemType.
     */
    public LanguageAbbrModel(String serialized) {
        String[] parts = serialized.split("\\" + SEPARATOR, -1);
        this.langName = parts[0];
        this.bingAbbr = parts.length > 1 ? parts[1] : "";
        this.nuanceAbbr = parts.length > 2 ? parts[2] : "";
        this.itemType = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
    }

    public String getLangName() {
        return langName;
    }

    public String getBingAbbr() {
        return bingAbbr;
    }

    public String getNuanceAbbr() {
        return nuanceAbbr;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public String toString() {
        return langName + SEPARATOR + bingAbbr + SEPARATOR + nuanceAbbr + SEPARATOR + itemType;
    }
}
