package com.youdao.dict.model.revision;

import android.util.Pair;

import org.json.JSONObject;

import java.util.List;

/**
 * One tab of the result page: the dictionary's id and name, and either its JSON part or, for the
 * summary tab, the (card type, card JSON) pairs of the detail list.
 */
public class DictTabModel {
    private String dictId;
    private String dictName;
    private JSONObject dictJsonObject;
    private List<Pair<Integer, JSONObject>> detailDict;

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public JSONObject getDictJsonObject() {
        return dictJsonObject;
    }

    public void setDictJsonObject(JSONObject dictJsonObject) {
        this.dictJsonObject = dictJsonObject;
    }

    public List<Pair<Integer, JSONObject>> getDetailDict() {
        return detailDict;
    }

    public void setDetailDict(List<Pair<Integer, JSONObject>> detailDict) {
        this.detailDict = detailDict;
    }
}
