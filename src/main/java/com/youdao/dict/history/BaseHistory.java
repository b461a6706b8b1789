/*
 * Keeps history elements in memory, newest first, and mirrors them to storage through
 * HistoryOperator under mHistoryName. loadHistory rebuilds the list from stored JSON strings by
 * instantiating mHistoryClazz reflectively. addHistory and removeHistory change the list and then
 * call saveHistory, which serializes a snapshot on a background thread. mPosition is reset to -1
 * on load and clear, and isEqualWithCurrent reads it.
 */
package com.youdao.dict.history;

import com.youdao.dict.DictSetting;
import com.youdao.dict.model.HistoryElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BaseHistory {

    public static final int Message_History_Updated = 0;
    protected String mHistoryName;
    protected Class<?> mHistoryClazz;
    /**
     * The copy-on-write list lets saveHistory's worker iterate a snapshot while the caller thread
     * keeps adding or removing elements.
     */
    protected CopyOnWriteArrayList<HistoryElement> mHistorys;
    protected int mPosition;
    private int mMaxHistoryNumber = DictSetting.MAX_HISTORY_NUMBER;

    public BaseHistory(String name, Class<?> clazz) {
        mHistoryName = name;
        mHistoryClazz = clazz;
        mPosition = -1;
        mHistorys = new CopyOnWriteArrayList<HistoryElement>();
    }

    public void loadHistory() {
        try {
            mHistorys.clear();
            mPosition = -1;
            ArrayList<String> historys = HistoryOperator.getInstance()
                    .loadHistory(mHistoryName);
            if (!historys.isEmpty()) {
                ArrayList<HistoryElement> temp = new ArrayList<HistoryElement>(
                        historys.size());
                for (String str : historys) {
                    // mHistoryClazz must be a HistoryElement type with an accessible no-argument
                    // constructor. If newInstance throws InstantiationException or
                    // IllegalAccessException, the loop stops before addAll, so the list stays
                    // empty.
                    HistoryElement he = (HistoryElement) mHistoryClazz.newInstance();
                    he.setDataFromJSON(str);
                    temp.add(he);
                }
                // Collecting into temp first means a single addAll, so the copy-on-write array is
                // copied once rather than once per element.
                mHistorys.addAll(temp);
            }
        } catch (InstantiationException e) {
            // Nothing to do

        } catch (IllegalAccessException e) {
            // Nothing to do
        }
    }

    public void saveHistory() {
        // Each call creates its own single-thread executor, so every save runs on its own new
        // thread.
        ScheduledExecutorService executorService = Executors
                .newSingleThreadScheduledExecutor();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> historys = new ArrayList<String>();
                for (HistoryElement he : mHistorys) {
                    historys.add(he.toJSONString());
                }
                HistoryOperator.getInstance().saveHistory(mHistoryName,
                        historys);
            }
        });
        // Let the worker thread end once the submitted task has run
        executorService.shutdown();
    }

    public void clearHistory(boolean isNotify) {
        mHistorys.clear();
        mPosition = -1;
        // Storage is cleared directly through HistoryOperator instead of by saving an empty list.
        HistoryOperator.getInstance().clearHistory(mHistoryName);
    }

    public ArrayList<HistoryElement> cloneAllHistorys() {
        ArrayList<HistoryElement> clones = new ArrayList<HistoryElement>(
                mHistorys.size());
        for (HistoryElement item : mHistorys) {
            // Each element is copied with clone(), so the returned list is a separate ArrayList
            // that callers can reorder without touching mHistorys.
            clones.add(item.clone());
        }
        return clones;
    }

    public void removeHistory(HashSet<HistoryElement> items) {
        // removeAll matches entries by equals, so stored elements equal to any member of the set
        // are removed.
        mHistorys.removeAll(items);
        saveHistory();
    }

    public void removeHistory(HistoryElement he) {
        mHistorys.remove(he);
        saveHistory();
    }

    public void addHistory(HistoryElement item) {
        if (item != null) {
            // The first stored element equal to item is removed so the item moves to the front
            // instead of being duplicated. For example, [b, a, c] plus a becomes [a, b, c].
            for (HistoryElement historyElement : mHistorys) {
                if (historyElement.equals(item)) {
                    mHistorys.remove(historyElement);
                    break;
                }
            }
            mHistorys.add(0, item);
            saveHistory();
        }
    }

    protected boolean isEqualWithCurrent(HistoryElement item) {
        // Returns false when mPosition is -1, past the end, or the list is empty, so get never
        // receives an out-of-range index.
        if (mHistorys.isEmpty() || mPosition < 0
                || mPosition > mHistorys.size() - 1) {
            return false;
        }
        HistoryElement he = mHistorys.get(mPosition);
        if (he.equals(item)) {
            return true;
        }
        return false;
    }
}
