/*
 * Holds one head advertisement for a dictionary result. The title, action URL and creative id are
 * fixed at construction, a native ad response can be attached later, and the text, call-to-action
 * and main-image fields are public and set directly by callers.
 */
package com.youdao.dict.dictresult.model;

import com.youdao.sdk.nativeads.NativeResponse;

public class HeadAdEntity {
    private String title;
    private String url;
    private String creativeId;

    /**
     * Defaults to COUSER_AD, the only type constant defined here.
     */
    public int type = COUSER_AD;

    private NativeResponse response;

    public static final int COUSER_AD = 1;


    public String text;
    public String ctaText;
    public String mainimage;

    public HeadAdEntity(String title, String url, String creativeId){
        this.title=title;
        this.url=url;
        this.creativeId = creativeId;

    }

    public String getActionUrl(){
        return  this.url;
    }

    public String getTitle(){
        return  this.title;
    }

    public void setNativeResponse(NativeResponse response){
        this.response=response;
    }

    public NativeResponse getResponse(){
        return  this.response;
    }

    public String getCreativeId(){
        return this.creativeId;
    }

}
