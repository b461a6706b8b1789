/*
 * Holds a server reply with a code, a message, the vocabulary info (read by Gson from the "info"
 * key) and a list of word entries. It can also copy a user's locally stored word marks onto those
 * entries. getFlagViewWords reads the mark records for one dictionary and user through
 * VocabularyDataManager and matches them to entries by word text. It then returns this same
 * object, so the call can be chained.
 */
package com.youdao.vocabulary.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;

import java.util.List;

public class ViewWords {

    private int code;
    private String msg;
    @SerializedName("info")
    private Vocabulary vocabulary;
    List<VocabularyData> data;

    public ViewWords() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<VocabularyData> getData() {
        return data;
    }

    public void setData(List<VocabularyData> list) {
        this.data = list;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    public Vocabulary getVocabulary() {
        return vocabulary;
    }

    public void setVocabulary(Vocabulary vocabulary) {
        this.vocabulary = vocabulary;
    }

    /**
     * Nothing changes when the data list is null or empty or the userId is empty. Only a mark
     * record with flag 1 changes an entry. A record with any other flag leaves the entry's
     * existing flag as it is, so this method never clears a mark. Every record is compared with
     * every entry: 3 records and 50 words give 150 comparisons. Duplicate words in the data are
     * all marked.
     */
    public ViewWords getFlagViewWords(Context context, String dictName, String userId) {
        if (getData() != null && getData().size() != 0 && !TextUtils.isEmpty(userId)) {
            List<VocabFlagData> flagList = VocabularyDataManager.getInstance(context).getVocabFlagData(dictName, userId);
            int flagListSize = flagList.size();
            int dataSize = getData().size();
            List<VocabularyData> dataList = getData();
            for (int i = 0; i < flagListSize; ++i) {
                for (int j = 0; j < dataSize; ++j) {
                    if (TextUtils.equals(flagList.get(i).getWord(), dataList.get(j).word)) {
                        if (flagList.get(i).getFlag() == 1) {
                            getData().get(j).setFlag(1);
                        }
                    }
                }
            }
        }

        return this;
    }
}
