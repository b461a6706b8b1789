/*
 * Gson-mapped result of a translation lookup: the "input" text, its "tran" translation and a
 * "voice" string, each with a plain getter and setter; a key absent from the JSON leaves its field
 * null.
 */
package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DictTranslationModel {
	@Expose
	@SerializedName("tran")
    private String tran;
	@Expose
	@SerializedName("input")
    private String input;
	@Expose
	@SerializedName("voice")
    private String voice;

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getTran() {
        return tran;
    }

    public void setTran(String tran) {
        this.tran = tran;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

}
