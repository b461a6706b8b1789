/*
 * Keeps up to 50 arrays of second-level index entries in memory, keyed by a position string, and
 * looks words up in them. addToCache stores an array and records its key in a first-in, first-out
 * history, which evicts the oldest key once there are more than 50. The lookups return
 * WORD_NOT_FOUND when the key is absent. The searches assume each array is sorted by word, in
 * lowercase order for the case-insensitive ones.
 */
package com.youdao.dict.queryserver.offline;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DictL2IndexCache {
    public static final int WORD_NOT_FOUND = -1;

    private static DictL2IndexCache instance = null;

    private HashMap<String, DictFileReader.Index2[]> map = null;
    private Queue<String> history = null;

    public DictL2IndexCache() {
        super();
        map = new HashMap<String, DictFileReader.Index2[]>();
        history = new LinkedList<String>();
    }

    /**
     * Lazily creates one shared instance on the first call; the constructor is public, so separate
     * instances can also exist.
     */
    public static DictL2IndexCache getInstance() {
        if (instance == null) {
            instance = new DictL2IndexCache();
        }
        return instance;
    }

    public boolean isInCache(String pos) {
        return map.get(pos) != null;
    }

    /**
     * Adding a key that is already present replaces its array and appends a second history entry.
     * The key is dropped when its oldest history entry is polled.
     */
    public void addToCache(String pos, DictFileReader.Index2 idx2[]) {
        map.put(pos, idx2);
        history.add(pos);
        if (history.size() > 50) {
            // remove first
            String key = history.poll();
            if (!TextUtils.isEmpty(key)) {
                // remove
                map.remove(key);
            }
        }
    }

    /**
     * With isMixCase the exact spelling must match. Otherwise the word is lowercased and compared
     * against the stored words as they are.
     */
    public int getDataOffset(String pos, String word, boolean isMixCase) {
        int offset = WORD_NOT_FOUND;

        if (isInCache(pos)) {
            int index = isMixCase ? doBinarySearchCaseSensitive(word, pos) :
                        doBinarySearch(word.toLowerCase(), pos);
            if (index != WORD_NOT_FOUND) {
                offset = getIndex(pos)[index].offset;
            }
        }

        return offset;
    }

    public int getBeginIndex(String pos, String word) {
        int index = WORD_NOT_FOUND;

        if (isInCache(pos)) {
            index = doBinarySearchToGetBeginIndex(word, pos);
            if (index == WORD_NOT_FOUND) {
                index = WORD_NOT_FOUND;
            }
        }

        return index;
    }

    public DictFileReader.Index2[] getIndex(String pos) {
        return map.get(pos);
    }

    /**
     * Lower-bound search: hi keeps any entry that is not below target, so lo ends at the first
     * such entry. Example with words a, b, c and target b: mid 1 sets hi to 1, mid 0 sets lo to 1,
     * and entry 1 matches.
     */
    private int doBinarySearch(String target, String pos) {
        int lo = 0;
        DictFileReader.Index2[] idx2 = getIndex(pos);
        int hi = idx2.length - 1;

        while (lo < hi) {
            int mid = (lo + hi) / 2;
            int comparedResult = idx2[mid].word.compareTo(target);
            if (comparedResult >= 0) {
                hi = mid;
            } else {
                // if idx2[mid] < target then search the mid + 1 to high
                lo = mid + 1;
            }
        }

        // find the matched result, lo == hi
        if (idx2[lo].word.compareTo(target) == 0) {
            return lo;
        }

        return WORD_NOT_FOUND;
    }

    /**
     * Finds the first entry whose lowercase word equals the lowercase input, then walks forward
     * through that run until it reaches the exact spelling. Example with Apple, apple and word
     * apple: begin is 0, Apple differs, and begin 1 matches.
     */
    private int doBinarySearchCaseSensitive(String word, String pos) {
        int index = WORD_NOT_FOUND;
        DictFileReader.Index2[] idx2 = getIndex(pos);
        String wordNoCase = word.toLowerCase();
        int begin = doBinarySearchToGetBeginIndex(wordNoCase, pos);
        if (begin < 0 || begin >= idx2.length) {
            return index;
        }
        while (begin < idx2.length && idx2[begin].word.toLowerCase().equals(wordNoCase)) {
            if (idx2[begin].word.equals(word)) {
                break;
            }
            begin++;
        }

        if (begin < idx2.length && idx2[begin].word.equals(word)) {
            index = begin;
        }

        return index;
    }

    // 二分查找
    private int doBinarySearchToGetBeginIndex(String target, String pos) {
        // Returns the first entry whose lowercase word is not below target, even when it is not
        // equal. For example, apple, banana with target b gives 1, and target z gives
        // WORD_NOT_FOUND.
        int lo = 0;
        DictFileReader.Index2[] idx2 = getIndex(pos);
        int hi = idx2.length - 1;

        while (lo < hi) {
            int mid = (lo + hi) / 2;
            int comparedResult = idx2[mid].word.toLowerCase().compareTo(target);
            if (comparedResult >= 0) {
                hi = mid;
            } else {
                // if idx2[mid] < target then search the mid + 1 to high
                lo = mid + 1;
            }
        }

        // find the matched result, lo == hi
        if (idx2[lo].word.toLowerCase().compareTo(target) < 0) {
            return WORD_NOT_FOUND;
        }

        return lo;
    }

}
