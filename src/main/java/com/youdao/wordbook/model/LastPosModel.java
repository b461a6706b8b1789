package com.youdao.wordbook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card the user last stood on: its position and its word, kept as a JSON object string.
 */
public class LastPosModel {
    private static final String KEY_POS = "pos";
    private static final String KEY_WORD = "word";

    private int pos;
    private String word;

    public LastPosModel(int pos, String word) {
        this.pos = pos;
        this.word = word;
    }

    /**
     * Parses the string toJsonString wrote. Invalid JSON leaves position 0 and no word.
     */
    public LastPosModel(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            pos = jsonObject.optInt(KEY_POS);
            word = jsonObject.optString(KEY_WORD, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_POS, pos);
            jsonObject.put(KEY_WORD, word);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public int getPos() {
        return pos;
    }

    public String getWord() {
        return word;
    }
}
