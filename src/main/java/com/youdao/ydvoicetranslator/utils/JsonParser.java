package com.youdao.ydvoicetranslator.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * The text of one piece of an iFlytek dictation result: the first candidate word of each
     * word slot, {"ws":[{"cw":[{"w":"..."}]}]}.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // a broken piece adds nothing
        }
        return text.toString();
    }

    /**
     * The translation of a translation response, {"translation":["..."]}, or "" when it has none.
     */
    public static String parseTranslation(String json) {
        try {
            JSONArray translation = new JSONObject(json).getJSONArray("translation");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < translation.length(); i++) {
                text.append(translation.getString(i));
            }
            return text.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
