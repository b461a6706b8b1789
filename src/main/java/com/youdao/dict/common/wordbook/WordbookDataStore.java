/*
 * Keeps the user's word notebook in a local SQLite database and in two preference entries. The
 * `notes` table holds one row per word, with its detail, spelling key, deletion flag and
 * review-plan fields, and `note_tag_relations` links words to group tags. Every SQL query goes
 * through the singleton's `WordbookDatabaseHelper`. The JSON preference "wordbook.new_tag" records
 * group names that may have no relation rows yet, and "wordbook.default" names a default group.
 * Most methods that change words call `checkDefault` or `processTag` afterwards so those
 * preferences stay in step with the tables.
 */
package com.youdao.dict.common.wordbook;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.CloseableUtil;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.review.NoteStatusChecker;
import com.youdao.wordbook.model.Wordbook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WordbookDataStore {
    public static final int REMAIN_TAG = 0x0000;
    public static final int REMOVE_TAG = 0x0001;

    /**
     * Preference key whose value is set to the current millisecond time by
     * `updateWordbookDbTimeTag` after `addWord`, `deleteWord`, `deleteWords` and `moveWords`
     * change the tables.
     */
    public static final String KEY_WORDBOOK_DB_TIME_TAG = "_key_wordbook_db_time_tag";

    private static final String TAG = "WordbookDataStore";

    private WordbookDatabaseHelper databaseHelper;
    private static WordbookDataStore instance;

    /**
     * Characters that `checkValidTag` refuses in a new group name, covering ASCII and full-width
     * punctuation and whitespace.
     */
    private static char[] marks = new char[]{' ', '\t', '\n', '~', '!', '@', '#', '$',
            '%', '^', '&', '*', '(', ')', '{', '}', '[', ']', ';', '\'', ':', '"',
            '<', '>', ',', '.', '?', '/', '|', '\\', '`', '-', '_', '=', '+', '～', '·', '！',
            '◎', '＃', '￥', '％', '…', '※',
            '×', '（', '）', '—', '＋', '－', '＝', '『', '』', '§',
            '【', '】', '÷', '；', '‘', '：', '“', '《', '》', '？',
            '，', '。', '、'};

    private WordbookDataStore(Context context) {
        databaseHelper = new WordbookDatabaseHelper(context);
    }

    /**
     * Lazily builds the single instance from the application context, so callers need no Context
     * of their own; `synchronized` keeps two threads from creating two helpers.
     */
    public static synchronized WordbookDataStore getInstance() {
        if (instance == null) {
            instance = new WordbookDataStore(DictApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the tag of `word` only when the word also has a row in `notes`; it returns null when
     * there is no such row, when the word is untagged, or when the query fails.
     */
    public String getTagByWord(String word) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String result = null;
        Cursor cursor = null;
        try {
            String queryWordbook = "SELECT tag FROM note_tag_relations WHERE "
                    + "word=? and word"
                    + " IN " + "(SELECT word FROM "
                    + "notes )";

            cursor = db.rawQuery(queryWordbook, new String[]{word});
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Exception e1) {
        } finally {
            CloseableUtil.closeSilently(cursor);
        }
        return result;
    }


    /**
     * Yields one row per tag, with the word count in column 0 and the tag in column 1, largest
     * group first; `doCheckOldTags` relies on that column order. It returns null if the query
     * fails, and the caller must close the cursor.
     */
    public Cursor getWordBookList() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT")
                    .append(String.format(" Count(%s.%s) AS count, ",
                            "note_tag_relations", "word"))
                    .append("note_tag_relations.tag")
                    .append(" FROM ")
                    .append("note_tag_relations")
                    .append(" GROUP BY ")
                    .append("note_tag_relations.tag")
                    .append(" ORDER BY count DESC ");

            String[] selectionArgs = {};

            cursor = db.rawQuery(sb.toString(), selectionArgs);
        } catch (Exception e) {
        }
        return cursor;
    }

    public Cursor getInRemWordByTag(String[] projection, String selectedTag, String orderBy) {
        return getWordByTag(projection, selectedTag, orderBy, true);
    }

    @Nullable
    public Cursor getWordByTag(String[] projection, String selectedTag, String orderBy) {
        return getWordByTag(projection, selectedTag, orderBy, false);
    }

    /**
     * Opens a cursor that selects only `_id` and returns its row count; any failure, including a
     * null cursor, yields 0.
     */
    public int getWordCountByTag(String tag, String orderBy, boolean rem) {
        Cursor in_cursor = null;
        int num = 0;
        try {
            in_cursor = getInstance().getWordByTag(new String[]{"_id"}, tag, orderBy, rem);
            num = in_cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in_cursor != null && !in_cursor.isClosed()) {
                in_cursor.close();
            }
        }
        return num;
    }

    /**
     * Builds one SELECT by hand. A null `selectedTag` matches all notes, an empty one matches
     * notes with no relation row, and any other value joins on that tag, bound as the only
     * argument. Words flagged `isdeleted` = 1 are always excluded. Example: projection
     * {"word","detail"} with tag "A" gives "SELECT notes.word, detail FROM notes,
     * note_tag_relations WHERE notes.word=note_tag_relations.word AND note_tag_relations.tag= ?
     * AND isdeleted<>1". The method returns null on failure.
     */
    public Cursor getWordByTag(String[] projection, String selectedTag,
                               String orderBy, boolean inRemPlan) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] args = null;

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            if (projection == null) {
                sb.append("* ");
            } else {
                // Only the elements before the last are checked for "word", because the join makes
                // a bare "word" column ambiguous; the last element is appended as given.
                for (int i = 0; i < projection.length - 1; i++) {
                    if (projection[i].equals("word")) { // word conflict, use notes.word to replace
                        sb.append("notes.word, ");
                    } else {
                        sb.append(projection[i] + ", ");
                    }
                }
                sb.append(projection[projection.length - 1] + " ");
            }

            if (selectedTag != null) {
                if (TextUtils.isEmpty(selectedTag)) {
                    sb.append("FROM ");
                    sb.append("notes");
                    sb.append(" WHERE ");
                    sb.append("word");
                    sb.append(" NOT IN ( SELECT word");
                    sb.append(" FROM note_tag_relations) ");
                } else {
                    sb.append("FROM ");
                    sb.append("notes, note_tag_relations ");
                    sb.append("WHERE notes.word=note_tag_relations.word ");
                    sb.append("AND note_tag_relations.tag= ? ");
                    args = new String[]{selectedTag};
                }
            } else {
                sb.append("FROM ").append("notes");
                sb.append(" WHERE ").append("notes")
                        .append(".").append("word")
                        .append(" ").append("is not null");
            }

            // Each of the three FROM branches ends in a WHERE clause, so this condition can always
            // be joined on with AND.
            sb.append(" AND isdeleted<>1 ");
            if (inRemPlan) {
                // Review-plan words have `rem_status` of 0 or more; -1 marks a word outside the
                // plan.
                sb.append(" AND rem_status > -1 ");
            }

            if (!TextUtils.isEmpty(orderBy)) {
                sb.append(" ORDER BY " + orderBy);
            }
            cursor = db.rawQuery(sb.toString(), args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns true only if the "firstTimeADD" preference exists, there are notes, and there are
     * neither relation rows nor pending new-group entries. For example, 5 notes, 0 relations and
     * "{}" give true, while one entry in new_tag gives false.
     */
    public boolean nothingButDefault() {
        if (!PreferenceUtil.contains("firstTimeADD")) {
            return false;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        int tagLength = 0;
        int wordLength = 0;
        try {
            tagLength = (int) DatabaseUtils.queryNumEntries(db, "note_tag_relations");
            wordLength = (int) DatabaseUtils.queryNumEntries(db, "notes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
            YLog.e("json_length", Integer.toString(new_tag.length()));
            tagLength += new_tag.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tagLength == 0 && wordLength != 0;
    }

    /**
     * Only words whose `rem_status` is -1 are changed, so words already in the plan keep their
     * status. A word gets status 1 and counts toward the daily allowance while `isUnderDaliyLimit`
     * holds, and status 0 after that.
     */
    public void addWordsToRemPlan(List<String> wordList) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            for (String word : wordList) {
                int status;
                if (DictApplication.getInstance().isUnderDaliyLimit()) {
                    status = 1;
                    DictApplication.getInstance().increaseAddNewNoteCount();
                } else {
                    status = 0;
                }
                values.put("rem_status", status);
                values.put("rem_time", String.valueOf(System.currentTimeMillis()));
                values.put("rem_sync_status", 1);
                db.update("notes", values,
                        "word=? AND rem_status = -1",
                        new String[]{word});
                // `values` is reused across words, so it is cleared after each update.
                values.clear();
            }


            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Takes each word out of the plan with `rem_status` -1 and sets `rem_sync_status` 2, whatever
     * its previous status was.
     */
    public void removeWordsFromRemPlan(List<String> wordList) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("rem_status", -1);
            values.put("rem_sync_status", 2);
            for (String word : wordList) {
                db.update("notes", values,
                        "word=?",
                        new String[]{word});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 删除默认值
     */
    public void checkDefault() {
        // The default group is kept if it is listed in new_tag or still has relation rows, and is
        // dropped from preferences otherwise.
        String result = PreferenceUtil.getString("wordbook.default", "");
        if (result != null && !result.equals("")) {
            try {
                JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                if (new_tag.has(result)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // The transaction only wraps a query and is never marked successful, so ending it
            // rolls back nothing.
            db.beginTransaction();
            int count = 0;
            Cursor cursor = null;
            try {
                String queryWordbook = "SELECT count(*) FROM "
                        + "note_tag_relations WHERE "
                        + "tag =?  ";
                cursor = db.rawQuery(queryWordbook, new String[]{result});
                ContentValues values = new ContentValues();
                values.put("tag", result);
                cursor.moveToFirst();
                if (cursor != null) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                db.endTransaction();
                CloseableUtil.closeSilently(cursor);
            }
            if (count == 0) {
                PreferenceUtil.remove("wordbook.default");
            }
        }
    }

    /**
     * A logged-in user's words are kept with `isdeleted` = 1, which `getWordByTag` filters out;
     * otherwise the rows are removed. In both cases the word's tag links are deleted. All words
     * share one transaction, so an exception discards the whole batch.
     */
    public void deleteWords(List<String> wordList) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        db.beginTransaction();

        try {
            YLog.e("begin transaction", "begin Transaction");
            if (User.getInstance().isLogin()) {
                ContentValues values = new ContentValues();
                values.put("isdeleted", 1);

                for (String word : wordList) {
                    db.update("notes", values,
                            "word=?", new String[]{word});
                    db.delete("note_tag_relations",
                            "word=?", new String[]{word});
                }
            } else {
                for (String word : wordList) {
                    db.delete("notes",
                            "word=?", new String[]{word});
                    db.delete("note_tag_relations",
                            "word=?", new String[]{word});
                }
            }
            YLog.e("endTransaction", "endTransaction");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Deleting words can leave the default group empty, so the default preference is checked
        // again before the change time is recorded.
        checkDefault();
        updateWordbookDbTimeTag();

    }

    /**
     * 将单词移动到某一分类
     */
    public void moveWords(List<String> wordList, String tagName) {
        // Every moved word gets `isdeleted` = 2, and any old tag link is replaced by one row for
        // `tagName`. When `tagName` is empty, each word is left without a tag.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        db.beginTransaction();
        YLog.e("toTag", "into tag");
        try {
            ContentValues values = new ContentValues();
            values.put("isdeleted", 2);

            for (String word : wordList) {
                db.update("notes", values,
                        "word=?", new String[]{word});
            }


            ContentValues values_relation = new ContentValues();

            for (String word : wordList) {
                // `values_relation` is not cleared between words; each pass overwrites "word", and
                // "tag" and "username" stay the same.
                values_relation.put("word", word);
                db.delete("note_tag_relations",
                        "word=?", new String[]{word});
                if (tagName != null && !"".endsWith(tagName)) {
                    values_relation.put("tag", tagName);
                    values_relation.put("username", "__DEFAULT__");
                    db.insert("note_tag_relations", null, values_relation);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        checkDefault();
        // The target group now holds words, so it is removed from the new-group list.
        processTag(tagName);
        updateWordbookDbTimeTag();
    }

    /**
     * 根据Tag返回待复习数量
     */
    public int getNeedToRemCount(String tagName) {
        // `rem_time` is stored as a millisecond string and parsed here. If any row fails, the
        // whole count comes back as 0.
        Cursor cursor = getInRemWordByTag(new String[]{"rem_status", "rem_time"}, tagName, null);
        YLog.d(TAG, "getNeedToRemCount: getInRemWordByTag of " + tagName + " = " + cursor.getCount());
        int result = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    int remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
                    long remTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("rem_time")));
                    if (NoteStatusChecker.isNeedReview(remStatus, remTime)) {
                        result++;
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts every plan word in the group, whether or not it is due for review.
     */
    public int getRemCount(String tagName) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = getInRemWordByTag(new String[]{"rem_status"}, tagName, null);
            result = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据Tag返回待复习列表
     */
    public List<String> getNeedToRemList(String tagName) {
        // Rows are added one by one as they are checked, so an exception partway through returns
        // the words collected up to that point.
        Cursor cursor = getInRemWordByTag(new String[]{"notes.word", "rem_status", "rem_time"}, tagName, null);
        YLog.d(TAG, "getNeedToRemList: getInRemWordByTag of " + tagName + " = " + cursor.getCount());
        List<String> result = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    int remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
                    long remTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("rem_time")));
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    if (NoteStatusChecker.isNeedReview(remStatus, remTime)) {
                        result.add(word);
                        YLog.d(TAG, "getNeedToRemList: add |" + word + "|");
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Averages `rem_status` over plan words. An empty tag restricts the average to untagged words,
     * and another non-null tag to that group's words, bound as the argument. It returns 0 when the
     * query or the read fails.
     */
    public double getProgress(String tag) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] args = null;

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append(String.format(" Avg(%s.%s) ",
                    "notes", "rem_status")).append(" FROM ")
                    .append("".equals(tag) ? "notes" : "notes,note_tag_relations")
                    .append(" WHERE ")
                    .append("notes.rem_status> -1 ");
            if ("".equals(tag)) {
                sb.append(" AND ").append("notes.word")
                        .append(" NOT IN ( SELECT ").append("word")
                        .append(" FROM ").append("note_tag_relations").append(") ");
            } else if (tag != null) {
                sb.append(" AND ").append("notes.word")
                        .append(" = ")
                        .append("note_tag_relations.word")
                        .append(" AND ").append("note_tag_relations.tag").append("=?");
                args = new String[]{tag};
            }

            cursor = db.rawQuery(sb.toString(), args);

            cursor.moveToFirst();
            return cursor.getDouble(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * @param word        查询的单词
     * @param description 此单词的详细信息
     */
    public void addWord(String word, String description, String phoneticRepr, String astag, boolean addToRemPlan) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // The word is normalized here before use, so the delete and insert below match rows by the
        // normalized key.
        word = Util.deleteRedundantSpace(word);

        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("detail", description == null ? "" : description);
        values.put("phonetic", phoneticRepr == null ? "" : phoneticRepr);
        values.put("isdeleted", 2);
        // The `spell` key is built from the word by `getSpell`, for example "Apple" becomes
        // "apple".
        values.put("spell", getSpell(word));
        values.put("created", System.currentTimeMillis());
        values.put("spell", getSpell(word));

        // This uses the same daily-limit rule as `addWordsToRemPlan`: status 1 and a higher count
        // while under the limit, otherwise 0.
        if (addToRemPlan) {
            int status;
            if (DictApplication.getInstance().isUnderDaliyLimit()) {
                status = 1;
                DictApplication.getInstance().increaseAddNewNoteCount();
            } else {
                status = 0;
            }

            values.put("rem_sync_status", 1);
            values.put("rem_status", status);
            values.put("rem_time", String.valueOf(System.currentTimeMillis()));
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting the row before inserting makes this an upsert, so re-adding a word replaces
            // its detail and plan fields. Old tag links for the word are not removed here.
            db.delete("notes", "word=?", new String[]{word});
            db.insert("notes", null, values);

            if (!TextUtils.isEmpty(astag)) {
                // The same ContentValues is cleared and reused for the relation row.
                values.clear();
                values.put("tag", astag);
                values.put("word", word);
                db.insert("note_tag_relations", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            db.endTransaction();
        }
        processTag(astag);
        updateWordbookDbTimeTag();
    }

    /**
     * 将该分组从新建分组中移除
     */

    public void processTag(String tag) {
        // Drops `tag` from new_tag once the group has a word; the preference is rewritten only if
        // the key was present.
        if (tag != null && tag != "") {
            try {
                JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                if (new_tag.has(tag)) {
                    new_tag.remove(tag);
                    PreferenceUtil.putString("wordbook.new_tag", new_tag.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes from `tags` every tag that already has relation rows and records the rest as new
     * groups. This changes the list passed in, and errors are ignored.
     */
    private void doCheckOldTags(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }

        Cursor cursor = null;
        try {
            cursor = getWordBookList();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tag = cursor.getString(1);
                if (tags.contains(tag)) {
                    tags.remove(tag);
                }
                cursor.moveToNext();
            }

            for (String tag : tags) {
                addNewWordbook(tag);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the non-empty tags of the given wordbooks into a new list, so `doCheckOldTags`
     * never changes the caller's data.
     */
    public void checkOldTags(List<Wordbook> wordbooks) {
        if (wordbooks == null || wordbooks.size() == 0) {
            return;
        }

        List<String> tags = new ArrayList<>();

        for (Wordbook wordbook : wordbooks) {
            if (!TextUtils.isEmpty(wordbook.tag)) {
                tags.add(wordbook.tag);
            }
        }

        doCheckOldTags(tags);
    }

    /**
     * 删除某个词
     */
    public void deleteWord(String word) {
        // The word's first tag is read inside the same transaction, before its links are deleted,
        // so that tag can still be recorded afterwards.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        String tag = null;
        Cursor cs = null;
        try {
            cs = db.query("note_tag_relations", new String[]{"tag"}, "word=?", new String[]{word}, null, null, null, null);
            cs.moveToFirst();
            if (cs != null && cs.getCount() > 0)
                tag = cs.getString(0);

            if (User.getInstance().isLogin()) {
                ContentValues values = new ContentValues();
                values.put("isdeleted", 1);
                db.update("notes", values,
                        "word=?", new String[]{word});
                db.delete(
                        "note_tag_relations",
                        "word=?",
                        new String[]{word});
            } else {
                db.delete("notes",
                        "word=?", new String[]{word});
                db.delete("note_tag_relations",
                        "word=?", new String[]{word});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            CloseableUtil.closeSilently(cs);
        }
		/*
		 * 将该词原来所在的分组记入新建分组
		 */
        try {

            // The tag may now have no words, so it is added to new_tag and the group stays visible
            // as an empty group.
            if (tag != null && !tag.equals("")) {
                JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                new_tag.put(tag, true);
                PreferenceUtil.putString("wordbook.new_tag", new_tag.toString());
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        updateWordbookDbTimeTag();
    }

    /**
     * 从数据库读取指点的字段的值
     */
    public List<String> getWord(String word, String[] params, boolean hasTag) {
        // Returns the values of `params` for the word in the same order, then one extra element:
        // the word's tag, or "" when `hasTag` is false or there is no tag. For example, {"detail"}
        // with a tagged word gives [detail, tag]. It returns null on any error, including a
        // missing word.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Only queries run inside this transaction, so ending it without marking success changes
        // nothing.
        db.beginTransaction();
        List<String> values = new ArrayList<>();
        Cursor cs = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("word", word);
            cs = db.query("notes", params, "word=?",
                    new String[]{word}, null, null, null, null);
            if (cs == null) {
                return null;
            } else {
                cs.moveToFirst();
                for (int i = 0; i < params.length; i++) {
                    values.add(cs.getString(i));
                }
            }
            if (hasTag) {
                YLog.e("tag_name", "1");
                cs.close();
                cs = db.query("note_tag_relations",
                        new String[]{"tag"},
                        "word=?", new String[]{word}, null,
                        null, null, null);
            }
            cs.moveToFirst();
            if(!hasTag || cs.getCount() == 0) {
                values.add("");
            }else {
                values.add(cs.getString(0));
            }
            YLog.e("tag_name", "4");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.endTransaction();
            CloseableUtil.closeSilently(cs);
        }
        return values;
    }

    /**
     * Marks `tag` as a group that exists without needing any relation rows.
     */
    public void addNewWordbook(String tag) {
        try {
            JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
            new_tag.put(tag, true);
            YLog.d(TAG, "addNewWordbook" + tag);
            PreferenceUtil.putString("wordbook.new_tag", new_tag.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pinyin table filled from an asset on the first CJK character and kept for later calls.
     */
    private String[] pinyin = null;

    /**
     * Maps each character to a sort key: CJK ideographs become their line from the pinyin asset,
     * lowercase letters and spaces stay, uppercase letters are lowered, and anything else becomes
     * "#". Example: "Ab1" gives "ab#".
     */
    private String getSpell(String str) {
        String rev = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch >= 0x4e00 && ch <= 0x9fa5) {
                if (pinyin == null) {
                    try {
                        AssetManager assetManager = DictApplication.getInstance().getAssets();
                        int cnt = 0;
                        // The array has one slot per code point from 0x4e00 to 0x9fa5, which is
                        // the range the index below covers.
                        pinyin = new String[20902];
                        InputStream inputstream = assetManager.open("unicode_to_hanyu_pinyin2.txt");
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputstream));
                        while ((line = br.readLine()) != null) {
                            pinyin[cnt++] = line;
                        }
                        inputstream.close();
                    } catch (IOException ignored) {
                    }
                }
                String r = pinyin[ch - 0x4e00];
                rev += r;
            } else if ((ch >= 'a' && ch <= 'z') || ch == ' ') {
                rev += ch;
            } else if (ch >= 'A' && ch <= 'Z') {
                rev += (char) (ch - 'A' + 'a');
            } else {
                rev += "#";
            }
        }
        return rev;
    }

    /**
     * 删除某一分组
     */
    public void removeWordbook(String tagtoRemove) {
        if (tagtoRemove != null && !"".endsWith(tagtoRemove)) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String sql = "UPDATE %s set %s=? WHERE %s IN (SELECT %s FROM %s WHERE %s=? )";
                sql = String.format(sql, "notes", "isdeleted",
                        "word", "word", "note_tag_relations",
                        "tag");

                db.execSQL(sql, new String[]{String.valueOf(2),
                        tagtoRemove});

                db.delete("note_tag_relations", "tag=?",
                        new String[]{tagtoRemove});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            try {
                JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                new_tag.remove(tagtoRemove);
                YLog.d(TAG, "removeNewWordbook" + tagtoRemove);
                PreferenceUtil.putString("wordbook.new_tag", new_tag.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改某一分组名(并且将新建的分组修复好)
     */
    public void renameWordbook(String from, String to) {
        if (from != null && !"".endsWith(from)) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {

                String sql = "UPDATE %s set %s=? WHERE %s IN (SELECT %s FROM %s WHERE %s=? )";
                sql = String.format(sql, "notes", "isdeleted",
                        "word", "word", "note_tag_relations",
                        "tag");
                db.execSQL(sql, new String[]{String.valueOf(2),
                        from});

                ContentValues values = new ContentValues();
                values.put("tag", to);
                db.update("note_tag_relations", values, "tag"
                        + "=?", new String[]{from});

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            String result = PreferenceUtil.getString("wordbook.default", "");
            if (result.equals(from)) {
                PreferenceUtil.putString("wordbook.default", to);
            }
            try {
                JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                // The flag for `to` is written first, then the preference is read back and `from`
                // is removed, so the saved result has `to` and no `from`.
                if (new_tag.has(from) && new_tag.getBoolean(from)) {
                    new_tag.put(to, true);
                    YLog.d(TAG, "put " + from);
                    PreferenceUtil.putString("wordbook.new_tag", new_tag.toString());
                    JSONObject temp = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                    temp.remove(from);
                    YLog.d(TAG, "remove " + from);
                    PreferenceUtil.putString("wordbook.new_tag", temp.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 编辑某个单词的中释和分组
     */
    public void editWord(String word, String translation, String tag) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values_wordbook = new ContentValues();
            values_wordbook.put("word", word);
            db.delete("note_tag_relations", "word=?",
                    new String[]{word});
            if (tag != null && !"".endsWith(tag)) {
                values_wordbook.put("tag", tag);
                values_wordbook.put("username", "__DEFAULT__");
                db.insert("note_tag_relations", null, values_wordbook);
            }


            ContentValues values_word = new ContentValues();
            values_word.put("detail", translation);
            values_word.put("isdeleted", 2);
            db.update("notes", values_word, "word"
                    + "=?", new String[]{word});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        checkDefault();
        processTag(tag);
    }

    /**
     * 判断指定名是否能够新建,
     * 如果能够新建返回true
     */
    public boolean checkValidTag(String tag, Context mContext) {
        if (tag == null || tag.equals("")) {
            Toast.makeText(mContext, "单词分组名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String s = WordbookHelper.checkTagName(tag);
            if (s != null) {
                Toast.makeText(mContext, "分组已存在", Toast.LENGTH_SHORT).show();
                return false;
            }
            for (char mark : marks) {
                if (tag.contains(mark + "")) {
                    Toast.makeText(mContext, "单词分类名不能包含特殊字符", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            int count = 0;
            Cursor cursor = null;
            try {
                String queryWordbook = "SELECT count(*) FROM "
                        + "note_tag_relations WHERE "
                        + "tag =?  ";
                cursor = db.rawQuery(queryWordbook, new String[]{tag});
                ContentValues values = new ContentValues();
                values.put("tag", tag);
                cursor.moveToFirst();
                if (cursor != null) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                db.endTransaction();
                CloseableUtil.closeSilently(cursor);
            }
			/*
			 * 新建但还没有单词的分组也算重名
			 */
            try {
                JSONObject new_tag = new JSONObject(PreferenceUtil.getString("wordbook.new_tag", "{}"));
                if (new_tag.has(tag)) {
                    // A name in new_tag counts as taken even when it has no relation rows.
                    count++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (count > 0) {
                Toast.makeText(mContext, "分类已存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the `score` column of the word's `practice` row, or -1 when the word is empty, has
     * no row, or the query fails.
     */
    public int getSpellScore(String word) {
        if (TextUtils.isEmpty(word)) {
            return -1;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        int score = -1;
        try {
            String queryWordbook = "SELECT * FROM "
                    + "practice WHERE "
                    + "word =?  ";
            cursor = db.rawQuery(queryWordbook, new String[]{word});

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("score");
                score = cursor.getInt(index);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return score;
    }

    /**
     * Replaces any earlier score for the word. This runs without a transaction, so a failed insert
     * can leave the word with no score row.
     */
    public void addSpellScore(String word, int score) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("word", word);
            values.put("score", score);
            db.delete("practice", "word=?", new String[]{word});
            db.insert("practice", null, values);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    private void updateWordbookDbTimeTag() {
        PreferenceUtil.putString(KEY_WORDBOOK_DB_TIME_TAG, String.valueOf(System.currentTimeMillis()));
    }
}
