/*
 * Lazily created shared history of looked-up words, named "querywords", that also offers a
 * pick-from-list dialog and back and forward movement. mPosition indexes mHistorys, where 0 is the
 * newest entry. addQueryToHistory resets it to 0, movePrevious raises it toward older entries, and
 * moveNext lowers it. The dialog lists the words in mHistorys order and hands the picked word to
 * the caller's callback, or clears the history from its neutral button.
 */
package com.youdao.dict.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;

public class QueryWordsHistory extends BaseHistory {

    public static interface HistoryPickCallback {
        void pickHistory(String word);
    }

    private static QueryWordsHistory instance;

    public QueryWordsHistory(String historyName) {
        super(historyName, WordHistory.class);
    }

    public static QueryWordsHistory getInstance() {
        if (instance == null)
            instance = new QueryWordsHistory("querywords");
        return instance;
    }

    public void showHistoryDialog(Context context,
            final HistoryPickCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.word_history)
                .setItems(getWordList(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getItem bounds-checks the index, so an index outside mHistorys yields
                        // null and the callback is skipped.
                        WordHistory wh = getItem(which);
                        if (wh != null) {
                            callback.pickHistory(wh.word);
                        }
                    }
                })
                .setNeutralButton(R.string.clear_history, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearHistory(true);
                        // The clear is recorded as a dict_history_clear event with the label
                        // "list".
                        Stats.doEventStatistics("dict", "dict_history_clear",
                                "list");
                    }
                }).show();
    }

    /**
     * Each element is cast to WordHistory, so every entry in mHistorys must be one. The array
     * order matches the indices getItem uses, which the dialog relies on.
     */
    public CharSequence[] getWordList() {
        ArrayList<String> words = new ArrayList<String>();
        for (HistoryElement e : mHistorys) {
            WordHistory wh = (WordHistory) e;
            words.add(wh.word);
        }

        return words.toArray(new CharSequence[0]);
    }

    private WordHistory getItem(int index) {
        return (index >= 0 && index < mHistorys.size()) ? (WordHistory) mHistorys
                .get(index) : null;
    }

    /**
     * A new query goes to the front (newest first) and becomes the current place for moving back
     * and forth; the current entry again is not added twice.
     */
    public void addQueryToHistory(String query) {
        WordHistory item = new WordHistory(query, "", DictApplication.getInstance().getLanguageId());
        if (!isEqualWithCurrent(item)) {
            addHistory(item);
            mPosition = 0;
        }
    }

    public boolean enableMovePrevious() {
        // With 3 entries, moving back is allowed at positions 0 and 1 (reaching 2, the oldest),
        // and moving forward at 1 and 2; any position below 0 or past the end disables both.
        return mPosition >= 0 && mPosition < mHistorys.size() - 1;
    }

    public boolean enableMoveNext() {
        return mPosition > 0 && mPosition < mHistorys.size();
    }

    /** The word one older than the current place, which becomes current; null when none. */
    public String movePrevious() {
        if (!enableMovePrevious()) {
            return null;
        }
        // The increment comes before the read: from position 0 with 3 entries, this returns the
        // word at index 1 and leaves mPosition at 1.
        mPosition++;
        return ((WordHistory) mHistorys.get(mPosition)).word;
    }

    /** The word one newer than the current place, which becomes current; null when none. */
    public String moveNext() {
        if (!enableMoveNext()) {
            return null;
        }
        // From position 2, this returns the word at index 1 and leaves mPosition at 1.
        mPosition--;
        return ((WordHistory) mHistorys.get(mPosition)).word;
    }
}
