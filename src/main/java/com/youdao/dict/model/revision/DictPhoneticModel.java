package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The phonetics of a word and the voice parameters to pronounce them: general, UK and US.
 */
public class DictPhoneticModel {
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("speech")
    private String speech;
    @Expose
    @SerializedName("ukphone")
    private String ukphone;
    @Expose
    @SerializedName("ukspeech")
    private String ukspeech;
    @Expose
    @SerializedName("usphone")
    private String usphone;
    @Expose
    @SerializedName("usspeech")
    private String usspeech;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public String getUkphone() {
        return ukphone;
    }

    public void setUkphone(String ukphone) {
        this.ukphone = ukphone;
    }

    public String getUkspeech() {
        return ukspeech;
    }

    public void setUkspeech(String ukspeech) {
        this.ukspeech = ukspeech;
    }

    public String getUsphone() {
        return usphone;
    }

    public void setUsphone(String usphone) {
        this.usphone = usphone;
    }

    public String getUsspeech() {
        return usspeech;
    }

    public void setUsspeech(String usspeech) {
        this.usspeech = usspeech;
    }
}
