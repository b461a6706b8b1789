/*
 * Extends the base word entry with the fields the server sends for a word in a list: the
 * dictionary name, the edit time and a validity flag. It also adds a mark flag that starts at -1.
 * ViewWords sets that flag to 1 for words the user has marked.
 */
package com.youdao.vocabulary.model;

import com.google.gson.annotations.SerializedName;

/**
 * 单词实体
 */
public class VocabularyData extends VocabularyBaseData {

    @SerializedName("dictname")
    public String dictname;// server端返回的字段

    @SerializedName("edittime")
    public long edittime;// 词条的编辑时间,long

    @SerializedName("valid")
    public boolean valid;

    /**
     * -1 means no mark has been applied. Only ViewWords.getFlagViewWords changes it here, and it
     * sets only the value 1.
     */
    private int flag = -1;

    public String getDictname() {
        return dictname;
    }

    public void setDictname(String dictname) {
        this.dictname = dictname;
    }

    public long getEdittime() {
        return edittime;
    }

    public void setEdittime(long edittime) {
        this.edittime = edittime;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
