/*
 * Base word entry made of a word and its definition. Gson maps it from the "word" and "definition"
 * keys, and it can be serialized with a fixed serialVersionUID. toJSONObject builds the same two
 * keys, and VocabCreateBean uses it when building request data.
 */
package com.youdao.vocabulary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词典集合基类
 */
public class VocabularyBaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("word")
    public String word;// 单词A,String

    @SerializedName("definition")
    public String definition;// 单词A的释义,String

    public VocabularyBaseData() {
    }

    public VocabularyBaseData(String word, String definition) {
        this.word = word;
        this.definition = definition;
    }

    /**
     * Declares JSONException instead of catching it, so the caller decides what to do.
     * VocabCreateBean catches it and stops adding entries.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("definition", definition);
        object.put("word", word);
        return object;
    }
}
