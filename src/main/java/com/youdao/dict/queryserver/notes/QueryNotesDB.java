/*
 * Serves note and wordbook queries over two stores: DictNotesProvider holds a word's detail and
 * phonetic, and WordbookDataStore holds wordbook entries and tags. inNotes answers from the
 * in-memory wordSet, which it rebuilds from WordbookDataStore whenever the static isSetExpired
 * flag is true and then clears the flag. The constructor sets that flag, so the next inNotes call,
 * on whichever instance, reloads. Between reloads, addNote and deleteNote add and remove words in
 * the set so it follows their own writes.
 */
package com.youdao.dict.queryserver.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.queryserver.NotesQueryServer;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.model.WordbookSortedList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryNotesDB implements NotesQueryServer {
    private Context mContext;
    /**
     * Cache of words seen in notes, used only by inNotes and kept in step by addNote and
     * deleteNote.
     */
    HashSet<String> wordSet;
    /**
     * Static, so it is shared by all instances; the first inNotes call after it is set pays for
     * the reload.
     */
    public static boolean isSetExpired = false;

    public QueryNotesDB(Context context) {
        this.mContext = context;
        context.getSharedPreferences("DictNotesListPRE", Context.MODE_PRIVATE);
        wordSet = new HashSet<String>();
        isSetExpired = true;
    }

    @Override
    public YDLocalDictEntity queryWord(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Collapses extra whitespace so the lookup matches how addNote stores words.
        input = Util.deleteRedundantSpace(input);
        YDLocalDictEntity entity = null;
        Cursor cursor = DictNotesProvider.getInstance().query(DictNotes.DictNotesColumns.CONTENT_URI, null,
                "word=?", new String[]{input}, null);

        try {
            entity = new YDLocalDictEntity();
            // With no matching row, or a null cursor, the read below throws and the catch returns
            // an entity holding only the input word.
            cursor.moveToFirst();
            entity = queryWordFromNotesDB(cursor);
        } catch (Exception e) {
            entity = new YDLocalDictEntity();
            entity.word = input;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    public YDLocalDictEntity queryWordFromNotesDB(Cursor cursor) {
        // Fewer than three columns means the phonetic, detail and word columns cannot all be
        // present.
        if (cursor == null || cursor.getColumnCount() < 3) {
            return null;
        }
        String phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
        String message = cursor.getString(cursor.getColumnIndex("detail"));
        String query = cursor.getString(cursor.getColumnIndex("word"));
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = query;
        entity.phonetic = phonetic;
        if (message != null) {
            // The detail is split on " | ", so "n. apple | n. fruit" becomes two translations.
            String split[] = message.split(" \\u007C ");
            for (int i = 0; i < split.length; i++) {
                entity.translations.add(split[i]);
            }
        }
        return entity;
    }

    //add this word to review plan ornot
    private boolean addToReviewPlan() {
        return PreferenceSetting.getInstance().getBoolean("note_auto_add_to_rem_plan");
    }

    @Override
    public void addNote(String word, String definition, String phonetics, String tag) {

        // This overload writes through WordbookDataStore and always adds the word to the cache,
        // without a success check.
        WordbookDataStore.getInstance().addWord(word, definition, phonetics, tag, addToReviewPlan());

        // wordbook
        wordSet.add(word);
    }

    @Override
    public boolean addNote(String input, String message, String com) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // delete the Redundant space
        input = Util.deleteRedundantSpace(input);
        ContentValues values = new ContentValues();
        values.put("word", input);
        values.put("detail", message == null ? "" : message);
        values.put("phonetic", com == null ? "" : com);

        // Every row written here is marked with isdeleted 2.
        int is_deleted = 2;
        values.put("isdeleted", is_deleted);
        if (addToReviewPlan()) {
            int remStatus = 0;
            // remStatus becomes 1 and the daily counter is increased only while the daily limit is
            // not reached; otherwise the word joins the plan with status 0.
            if (DictApplication.getInstance().isUnderDaliyLimit()) {
                remStatus = 1;
                DictApplication.getInstance().increaseAddNewNoteCount();
            }
            //set the rem_sync_status
            values.put("rem_sync_status", 1);
            values.put("rem_status", remStatus);
            values.put("rem_time", String.valueOf(System.currentTimeMillis()));
        }

        // Any row for the same word is deleted before the insert, so saving a word twice keeps one
        // row.
        long row = DictNotesProvider.getInstance().deleteAndInsert(DictNotes.DictNotesColumns.CONTENT_URI,
                values, "word=? ", new String[]{input});
        // wordbook
        if (row > 0) {
            wordSet.add(input);
        }

        return row <= 0 ? false : true;

    }

    @Override
    public boolean deleteNote(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        // wordbook
        WordbookDataStore.getInstance().deleteWord(word);
        wordSet.remove(word);

        return true;
    }

    @Override
    public boolean inNotes(String word) {
        boolean result = false;
        if (!TextUtils.isEmpty(word)) {
            // A reload clears the cache first, so words removed from the store since the last
            // reload drop out.
            if (isSetExpired) {
                wordSet.clear();
                Cursor c = WordbookDataStore.getInstance().getWordByTag(new String[]{"notes.word"},
                        null, null);
                // Column 0 is the only requested column, "notes.word".
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String tmp = c.getString(0);
                    wordSet.add(tmp);
                }
                c.close();
                isSetExpired = false;
            }
            word = Util.deleteRedundantSpace(word);
            result = wordSet.contains(word);
        }

        return result;
    }

    @Override
    public List<Wordbook> queryWordbook(boolean needsort, boolean needPhrase) {
        List<Wordbook> wordbookList = new ArrayList<Wordbook>();

        Cursor c = WordbookDataStore.getInstance().getWordBookList(); // 查找所有单词本
        try {
            // 尚未写入数据库的新单词本以 0 个单词列出
            JSONObject markSyncedBooks = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
            if (c.moveToFirst()) {
                do {
                    // The cursor gives the count in column 0 and the tag in column 1.
                    String tag = c.getString(1);
                    int count = c.getInt(0);
                    if (markSyncedBooks.has(tag)) {
                        markSyncedBooks.remove(tag);
                    }
                    wordbookList.add(new Wordbook(tag, count));
                } while (c.moveToNext());
            }
            // For example, with stored keys "a" and "b" and only "a" in the database with 5 words,
            // the list becomes a(5), b(0), then the blank-tag entry.
            JSONArray shouldRmSyncedBooks = markSyncedBooks.names();
            if (shouldRmSyncedBooks != null) {
                for (int i = 0; i < shouldRmSyncedBooks.length(); i++) {
                    wordbookList.add(new Wordbook(shouldRmSyncedBooks.getString(i), 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // Words with an empty tag are counted separately and always appended as a "" wordbook,
        // even when the count is 0.
        c = WordbookDataStore.getInstance().getWordByTag(new String[]{"_id"}, "", null);
        try {
            int blankTagCount = c.getCount();
            wordbookList.add(new Wordbook("", blankTagCount));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // Sorting runs after all entries are added, so the blank-tag and zero-count books take
        // part in it.
        if (needsort) {
            wordbookList = WordbookSortedList.getInstance().arrangeDataByUserSorted(wordbookList);
        }
        return wordbookList;
    }
}
