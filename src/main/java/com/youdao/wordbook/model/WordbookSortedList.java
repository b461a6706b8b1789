/*
 * Keeps the user's order of wordbook tags as a JSON list in preferences under
 * "wordbook.tag_order", loaded once when the single instance is built. arrangeDataByUserSorted
 * sorts a fresh wordbook list by that order and saves the new order. addTag, deleteTag, renameTag
 * and drop change only the in-memory list; their changes reach preferences at the next
 * arrangeDataByUserSorted or clear call. The list is static, and getInstance takes no lock.
 */
package com.youdao.wordbook.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.common.utils.PreferenceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Maintains the user-defined sequence of wordlists in local.
 */
public class WordbookSortedList {
    private static List<String> tags = new LinkedList<String>();
    private static Gson gson = new GsonBuilder().create();
    private static WordbookSortedList wordbookSortedList = null;

    public static WordbookSortedList getInstance() {
        if (wordbookSortedList == null)
            wordbookSortedList = new WordbookSortedList();
        return wordbookSortedList;
    }

    private WordbookSortedList() {
        loadFromPreference();
    }

    private void loadFromPreference() {
        Type type = new TypeToken<LinkedList<String>>() {
        }.getType();
        // With nothing stored, the default "[]" yields an empty list.
        tags = gson.fromJson(PreferenceUtil.getString("wordbook.tag_order", "[]"), type);
    }

    private void saveToPreference() {
        PreferenceUtil.putString("wordbook.tag_order", gson.toJson(tags));
    }

    /**
     * For stored order [b, a] and books a, c, b, the result is b, a, c: known tags first in stored
     * order, then unknown ones in input order. Stored tags with no matching book drop out of the
     * saved order. Books with a null or empty tag stay in the result but are not saved.
     */
    public List<Wordbook> arrangeDataByUserSorted(List<Wordbook> wordbooks) {
        List<Wordbook> data = new ArrayList<Wordbook>();
        for (String tag : tags) {
            for (Wordbook wordbook : wordbooks)
                if (tag.equals(wordbook.tag)) {
                    data.add(wordbook);
                }
        }

        for (Wordbook wordbook : wordbooks)
            if (!tags.contains(wordbook.tag))
                data.add(wordbook);

        tags.clear();
        for (Wordbook wordbook: data) {
            if (!TextUtils.isEmpty(wordbook.tag))
                tags.add(wordbook.tag);
        }
        saveToPreference();
        return data;
    }

    public void clear() {
        tags.clear();
        saveToPreference();
    }

    public void addTag(String tag) {
        if (!tags.contains(tag))
            tags.add(tag);
    }

    public boolean deleteTag(String tag) {
        return tags.remove(tag);
    }

    /**
     * If destTag already exists, originTag is just removed and destTag keeps its place. Otherwise
     * destTag takes originTag's position, or goes last if originTag is absent.
     */
    public void renameTag(String originTag, String destTag) {
        if (tags.contains(destTag))
            tags.remove(originTag);
        else {
            int position = tags.indexOf(originTag);
            tags.remove(originTag);
            if (position < 0)
                tags.add(destTag);
            else
                tags.add(position, destTag);
        }
    }

    /**
     * Moves tag to index to. It removes by position when from is the tag's current index, and by
     * value otherwise. The index to applies to the list after removal, so it must lie between 0
     * and that smaller size, or add throws.
     */
    public void drop(int from, int to, String tag) {
        if (from == tags.indexOf(tag))
            tags.remove(from);
        else
            tags.remove(tag);
        tags.add(to, tag);
    }
}
