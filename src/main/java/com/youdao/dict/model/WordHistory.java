/*
 * Represents one query-history entry: a word with its definition, language code and wiki or wenda
 * flags, saved as a JSON string by toJSONString and restored by setDataFromJSON(String). The
 * constructor tidies the spaces in the word. Equality compares word, language and isWiki, and
 * hashCode uses only word, so entries that differ only in definition, url or isWenda count as
 * duplicates. clone copies every field into a new instance.
 */
package com.youdao.dict.model;

import com.youdao.dict.common.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询历史记录项
 */
public class WordHistory extends HistoryElement{
    public String word;
    public String definition;
    public int language;
    public boolean isWiki;
    public boolean isWenda;
    public String url;

    public WordHistory() {
    }

    public WordHistory(String word, String definition, int language) {
        this.word = Util.deleteRedundantSpace(word); //去掉多余的empty字符
        this.definition = definition;
        this.language = language;
    }

    @Override
    public void setDataFromJSON(JSONObject json) {
    }


    public String toJSONString() {
        // JSONObject.put with a null value removes the key instead of storing it, so null fields
        // are left out of the output string.
        JSONObject json = new JSONObject();
        try {
            json.put("word", word);
            json.put("definition", definition);
            json.put("language", language);
            json.put("isWiki", isWiki);
            json.put("isWenda", isWenda);
            json.put("url", url);
        } catch (JSONException e) {
            // ignored
        }
        return json.toString();
    }

    public void setDataFromJSON(String s) {
        // If the string is not valid JSON, the constructor throws before any assignment and every
        // field keeps its old value; otherwise a missing key gives an empty string, 0 or false.
        try {
            JSONObject json = new JSONObject(s);
            word = json.optString("word");
            definition = json.optString("definition");
            language = json.optInt("language");
            isWiki = json.optBoolean("isWiki");
            isWenda = json.optBoolean("isWenda");
            url = json.optString("url");
        } catch (JSONException e) {
            // ignored
        }
    }

    //单词、language和isWiki相等就算相等了
    @Override
    public boolean equals(Object he) {
        // With a null word, an entry is not equal even to itself.
        if(he == null || !(he instanceof WordHistory) || word==null){ //定义里各种空
            return false;
        }
        WordHistory wh = (WordHistory)he;
        if(word.equals(wh.word) && this.language == wh.language && this.isWiki==wh.isWiki){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal entries always share the same word.
        return word != null ? word.hashCode() : 0;
    }

    @Override
    public HistoryElement clone() {
        WordHistory history = new WordHistory();
        history.word = word;
        history.definition = definition;
        history.language = language;
        history.isWiki = isWiki;
        history.isWenda = isWenda;
        history.url = url;
        return history;
    }
}
