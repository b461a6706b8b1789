/*
 * Loads the wordbook list off the main thread for a listener: onPreLoadWordbookList runs before
 * the background work and onPostLoadWordbookList after it. The background step puts an
 * all-wordbooks entry with a null tag and the summed count at index 0, then moves the default
 * wordbook, which has the empty tag, to index 1.
 */
package com.youdao.wordbook.task;

import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.queryserver.QueryServerManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.model.Wordbook;

import java.util.List;

public class LoadWordbookListTask extends UserTask<Void, Void, List<Wordbook>> {

    private WordbookListLoadListener listener;

    public LoadWordbookListTask(WordbookListLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        listener.onPreLoadWordbookList();
    }

    @Override
    public List<Wordbook> doInBackground(Void... params) {
        List<Wordbook> result = QueryServerManager.getNotesQueryServer()
                .queryWordbook(true, false);
        // The summary row's count is the sum over all wordbooks; counts 10, 0 and 5 give 15.
        int count = 0;
        for (Wordbook wordBook : result) {
            count += wordBook.count;
        }
        result.add(0, new Wordbook(null, count));

        // Move the default wordbook (empty tag) right after the "all" entry.
        int size = result.size();
        // Skipped when the list has only the summary row and one wordbook, or when the default is
        // already at index 1. [all, A, "", B] becomes [all, "", A, B]; the loop returns right
        // after the move, so the removal never shifts an index still to be read.
        if (size > 2 && !"".equals(result.get(1).tag)) {
            for (int i = 2; i < size; i++) {
                Wordbook wordbook = result.get(i);
                if ("".equals(wordbook.tag)) {
                    result.remove(i);
                    result.add(1, wordbook);
                    return result;
                }
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(List<Wordbook> wordBooks) {
        if (listener != null) {
            listener.onPostLoadWordbookList(wordBooks);
            // The recorded size includes the summary row.
            Stats.doWordbookCountStatistics("wordbook_count", wordBooks.size());
        }

    }
}
