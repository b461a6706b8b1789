/*
 * Describes a new word list to create on the server for a user. It holds a title, a description
 * built from that title, fixed language, translation-language and visibility defaults, and the
 * word entries. The entries are supplied after construction through setContent, and getJSONData
 * turns them into a JSON array for the request.
 */
package com.youdao.vocabulary.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VocabCreateBean {
    private String userid;

    private String title;

    private String description;

    private String lang;

    private String trans_lang;

    private String visibility;

    private List<VocabularyBaseData> data;

    public VocabCreateBean(String userId, String title) {
        this.userid = userId;
        this.title = title;
        // The description is a fixed Chinese phrase followed by the title.
        this.description = "导入自单词本分组" + title;
        initDefault();
    }

    private void initDefault() {
        lang = "英语";
        trans_lang = "中文";
        visibility = "public";
    }

    public void setContent(List<VocabularyBaseData> list) {
        this.data = list;
    }

    public String getUserid() {
        return userid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * setContent must be called first, since data is set nowhere else. Each entry goes to its own
     * index through toJSONObject. If a conversion throws, the returned array holds only the
     * entries converted before it.
     */
    public JSONArray getJSONData() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < data.size(); i++) {
                array.put(i, data.get(i).toJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public String getLang() {
        return lang;
    }

    public String getTrans_lang() {
        return trans_lang;
    }

    public String getVisibility() {
        return visibility;
    }
}
