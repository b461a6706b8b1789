package com.youdao.dict.queryserver.local;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.DictSetting;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.LocalQueryServer;

import java.util.ArrayList;

/**
 * The built-in local dictionary, read through LocalDictParser.
 */
public class LocalDictHandler implements LocalQueryServer {
    private Context context;

    public LocalDictHandler(Context context) {
        this.context = context;
    }

    /**
     * The entry of word: one of the same case first, else one that differs only in case; null
     * when the dictionary has neither.
     */
    @Override
    public YDLocalDictEntity queryWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        word = word.trim();
        ArrayList<SYDDictResult> definitions = LocalDictParser.lookUpDict(word, DictSetting.MAX_SUGGEST_NUMBER);
        if (definitions == null) {
            return null;
        }
        SYDDictResult multiCaseEntity = null;
        for (SYDDictResult definition : definitions) {
            if (word.equals(definition.getStrWord())) {
                return YDLocalDictEntity.parseFromRaw(definition);
            } else if (multiCaseEntity == null && word.equalsIgnoreCase(definition.getStrWord())) {
                multiCaseEntity = definition;
            }
        }
        return YDLocalDictEntity.parseFromRaw(multiCaseEntity);
    }

    /**
     * Words starting with word, or with isExactMatch only those equal to it when case is ignored;
     * null when there are none.
     */
    @Override
    public LocalDictSuggest[] querySuggest(String word, boolean isExactMatch) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        ArrayList<SYDDictResult> definitions = LocalDictParser.lookUpDict(word, DictSetting.MAX_SUGGEST_NUMBER);
        if (definitions == null) {
            return null;
        }
        ArrayList<LocalDictSuggest> itemList = new ArrayList<LocalDictSuggest>();
        for (SYDDictResult definition : definitions) {
            if (!isExactMatch || word.trim().equalsIgnoreCase(definition.getStrWord())) {
                itemList.add(new LocalDictSuggest(definition.getStrWord(), definition.getStrInterp()));
            }
        }
        return itemList.isEmpty() ? null : itemList.toArray(new LocalDictSuggest[itemList.size()]);
    }
}
