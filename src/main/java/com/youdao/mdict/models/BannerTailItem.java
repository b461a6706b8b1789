/*
 * Mutable holder pairing a banner's tail URL with its tail text. The no-argument constructor
 * leaves both null, to be filled through the setters.
 */
package com.youdao.mdict.models;

public class BannerTailItem {

    private String tailUrl;

    private String tailText;

    public  BannerTailItem(){
    }

    public BannerTailItem(String tailUrl, String tailText){
        this.tailUrl = tailUrl;
        this.tailText = tailText;
    }

    public String getTailUrl() {
        return tailUrl;
    }

    public void setTailUrl(String tailUrl) {
        this.tailUrl = tailUrl;
    }

    public String getTailText() {
        return tailText;
    }

    public void setTailText(String tailText) {
        this.tailText = tailText;
    }
}
