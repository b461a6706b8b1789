/*
 * Looks up words and suggestions in one of two offline dictionaries held by OfflineDictManager,
 * picking the dictionary from the input's first character. Both query methods return null for
 * empty input, and also return null when the chosen dictionary is not found by findIndexByID (the
 * manager reports -1).
 */
package com.youdao.dict.queryserver.localdeluxe;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.LocalQueryServer;
import com.youdao.dict.queryserver.offline.OfflineDictManager;

public class DeluxeDictServer implements LocalQueryServer {
    private Context context;

    public DeluxeDictServer(Context context) {
        this.context = context;
    }

    // Latin-range input goes to dictionary 13, everything else to dictionary 14
    private static int getQueryType(String word) {
        // The first character alone decides: "apple" starts with 'a' (97), so it goes to 13, and a
        // word starting with a CJK character (above 255) goes to 14.
        if (word.charAt(0) < 256) {
            return 13;
        } else {
            return 14;
        }
    }

    @Override
    public YDLocalDictEntity queryWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        final int type = getQueryType(word);
        YDLocalDictEntity item = null;
        // The manager is asked to query only after it reports the dictionary index, so a missing
        // dictionary yields null rather than a failed lookup.
        if (OfflineDictManager.getInstance().findIndexByID(type) != -1) {
            item = OfflineDictManager.getInstance().queryWord(word, type);
        }
        return item;
    }

    @Override
    public LocalDictSuggest[] querySuggest(String word, boolean isExactMatch) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        final int type = getQueryType(word);
        LocalDictSuggest[] items = null;
        if (OfflineDictManager.getInstance().findIndexByID(type) != -1) {
            items = OfflineDictManager.getInstance().querySuggest(word, type, isExactMatch);
        }
        return items;
    }
}
