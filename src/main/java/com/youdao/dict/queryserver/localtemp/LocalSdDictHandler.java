/*
 * Adapts the native Tibetan–Chinese parser to the LocalSdQueryServer interface. Both query methods
 * pick a lookup direction from the input, fetch up to MAX_SUGGEST_NUMBER results through
 * LocalSdDictParser.lookUp with a null path (so the parser resolves its default), then filter
 * them. Any exception, a null result or an empty filtered list becomes null.
 */
package com.youdao.dict.queryserver.localtemp;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.DictSetting;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.queryserver.local.SYDDictResult;
import com.youdao.dict.queryserver.localtemp.server.LocalSdQueryServer;

import java.util.ArrayList;

public class LocalSdDictHandler implements LocalSdQueryServer {

    private Context context;

    public LocalSdDictHandler(Context context) {
        this.context = context;
    }

    /**
     * Any Chinese character selects CHN2TIBET; every other input, Latin text included, is treated
     * as Tibetan, so "abc" maps to TIBET2CHN.
     */
    int getLanguage(final String input) {
        final boolean isChinese = LanUtils.getInstance().hasChinese(input);
        return isChinese ? EDictType.CHN2TIBET : EDictType.TIBET2CHN;
    }

    @Override
    public LocalDictSuggest[] querySuggest(String word, boolean isExactMatch) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }

        try {
            ArrayList<SYDDictResult> definitions = LocalSdDictParser.lookUp(Env.context(), null, word,
                    DictSetting.MAX_SUGGEST_NUMBER, getLanguage(word));
            if (definitions != null) {
                ArrayList<LocalDictSuggest> itemList = new ArrayList<>();
                LocalDictSuggest item;
                for (SYDDictResult definition : definitions) {
                    // Non-exact mode keeps every result; exact mode keeps only results equal to
                    // the input ignoring case.
                    if (!isExactMatch) {
                        item = new LocalDictSuggest(definition.getStrWord(), definition.getStrInterp());
                        itemList.add(item);
                    } else if (word.toLowerCase().equals(definition.getStrWord().toLowerCase())) {
                        item = new LocalDictSuggest(definition.getStrWord(), definition.getStrInterp());
                        itemList.add(item);
                    }
                }
                if (itemList.size() != 0) {
                    // The list is non-empty here, so toArray returns an array sized exactly to it.
                    return itemList.toArray(new LocalDictSuggest[1]);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public SYDDictResult queryWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        SYDDictResult multiCaseEntity = null;
        try {
            ArrayList<SYDDictResult> definitions = LocalSdDictParser.lookUp(Env.context(), null, word,
                    DictSetting.MAX_SUGGEST_NUMBER, getLanguage(word));
            if (definitions != null) {
                for (SYDDictResult definition : definitions) {
                    // A case-sensitive match returns at once; otherwise the last case-insensitive
                    // match wins, so for "Apple" against ["apple", "APPLE"] the result is "APPLE".
                    if (word.equals(definition.getStrWord())) {
                        return definition;
                    } else if (word.toLowerCase().equals(definition.getStrWord().toLowerCase())) {
                        multiCaseEntity = definition;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return multiCaseEntity;
    }
}
