/*
 * Caches vocabulary books, their word lists, per-word flags and per-book update times in a local
 * SQLite database reached through one shared VocabularyDataManager. A book row in Vocabulary is
 * keyed by name, and three link tables (Vocabulary_create, Vocabulary_favor, Vocabulary_recent)
 * tie book names to a userid with a timestamp. Vocabulary_user holds creator profiles and
 * Vocabulary_data holds the words of each book. Writes upsert rows by trying an update first and
 * inserting when no row matched, and each batch runs in one transaction. Clearing link rows is
 * followed by cascade deletes that remove books no link table still names, then users no remaining
 * book has as creator, and optionally words of books that no longer exist.
 */
package com.youdao.vocabulary.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.vocabulary.model.ViewWords;
import com.youdao.vocabulary.model.VocabFlagData;
import com.youdao.vocabulary.model.VocabUpdatetime;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.model.VocabularyData;

import java.util.ArrayList;
import java.util.List;

public class VocabularyDataManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    private volatile static VocabularyDataManager instance;
    /**
     * Every method gets its database from this helper, created once with the application context.
     */
    private VocabularyDataHelper helper;

    private VocabularyDataManager(Context c) {
        // The singleton outlives any caller, so only the application context is kept, not the
        // Context passed in.
        helper = new VocabularyDataHelper(c.getApplicationContext());
    }

    /**
     * Returns the distinct tableA.columnA values that have a match in tableB; for
     * ("Vocabulary","name","Vocabulary_recent","name") it gives "SELECT DISTINCT Vocabulary.name
     * FROM Vocabulary INNER JOIN Vocabulary_recent ON Vocabulary.name = Vocabulary_recent.name",
     * used as a NOT IN subquery by genDelSql.
     */
    private static String genSelectSql(String tableA, String columnA, String tableB, String columnB) {
        String sqlStr = "SELECT DISTINCT %s.%s FROM %s INNER JOIN %s ON %s.%s = %s.%s";
        return String.format(sqlStr, tableA, columnA, tableA, tableB, tableA, columnA, tableB, columnB);
    }

    /**
     * 生成删除table中数据的sql.
     *
     * @param fromA   delete from
     * @param columnA where fromA.columnA
     * @param equals  in(*)
     * @param noEqual not in(*)
     * @return sql
     */
    private static String genDelSql(String fromA, String columnA, List<String> equals, List<String> noEqual) {
        // Each string in equals and noEqual is spliced verbatim inside the parentheses, so it must
        // already be a subquery or a literal value list. With equals [e1, e2] and noEqual [n1] the
        // result is "DELETE FROM T WHERE ( T.c IN ( e1 ) OR T.c IN ( e2 ) ) AND T.c NOT IN ( n1
        // )".
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append(fromA);
        // When Utils.isEmptyList reports both lists empty, no WHERE is added and the statement
        // deletes every row of fromA.
        if (!Utils.isEmptyList(equals) || !Utils.isEmptyList(noEqual)) {
            builder.append(" WHERE ");
            if (!Utils.isEmptyList(equals)) {
                builder.append("( ");
                for (int i = 0; i < equals.size(); i++) {
                    String equalStr = equals.get(i);
                    builder.append(fromA).append(".").append(columnA).append(" IN ( ").append(equalStr).append(" )");
                    // The closing parenthesis goes after the last IN term, so the OR group is
                    // bracketed before the NOT IN terms are ANDed on.
                    if (i == equals.size() - 1) {
                        builder.append(" ) ");
                        if (Utils.isEmptyList(noEqual)) {
                            break;
                        } else {
                            builder.append(" AND ");
                        }
                    } else {
                        builder.append(" OR ");
                    }
                }

            }
            // Checked only for null, so an empty noEqual list adds no terms here; the AND before
            // it is added only when isEmptyList says noEqual has items.
            if (noEqual != null) {
                for (int i = 0; i < noEqual.size(); i++) {
                    String noEqualStr = noEqual.get(i);
                    builder.append(fromA).append(".").append(columnA).append(" NOT IN ( ").append(noEqualStr).append(" )");
                    if (i < noEqual.size() - 1) {
                        builder.append(" AND ");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Double-checked locking: the outer null test avoids taking the class lock once the instance
     * exists, and the inner test stops two threads that both saw null from each building one.
     */
    public static VocabularyDataManager getInstance(Context c) {
        if (instance == null) {
            synchronized (VocabularyDataManager.class) {
                if (instance == null) {
                    instance = new VocabularyDataManager(c);
                }
            }
        }
        return instance;
    }

    /**
     * 更新词本表.
     *
     * @param vocabList   词本对象.
     * @param tableName   Vocabulary_create/Vocabulary_favor/Vocabulary_recent
     * @param isRecommend 是否为推荐词本，仅在tableName=Vocabulary_recent时使用
     * @param userid      用户id
     * @return 是否操作成功
     */
    public synchronized boolean updateVocabList(@NonNull List<Vocabulary> vocabList,
                                                @NonNull String tableName,
                                                int isRecommend,
                                                @NonNull String userid) {
        // Rejects table names outside the three link tables and unknown recommend values,
        // returning false before any write.
        if (!checkParam(tableName, isRecommend)) {
            return false;
        }

        // All rows of the batch go into one transaction, so either every book in vocabList is
        // stored or, on any exception, none is.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues userValues = new ContentValues();
            ContentValues vocabValues = new ContentValues();
            ContentValues userVocabValues = new ContentValues();

            // Three upserts for each book, in order: its creator profile into Vocabulary_user, the
            // book into Vocabulary, then the link row in tableName.
            for (Vocabulary vocabulary : vocabList) {
                Vocabulary.User user = vocabulary.getUser();
                // A book without a user object still gets its book and link rows; only the profile
                // upsert is skipped.
                if (user != null) {
                    userValues.put("userid", user.getUserid());
                    userValues.put("avatar", user.getAvatar());
                    userValues.put("nickname", user.getNickname());
                    // Update by userid first; a count of 0 means no such user yet, so the same
                    // values are inserted, and insertOrThrow makes a failed insert abort the whole
                    // batch.
                    int rowAffect = db.update("Vocabulary_user",
                            userValues,
                            "userid =? ",
                            new String[]{user.getUserid()});
                    if (rowAffect == 0) {
                        db.insertOrThrow("Vocabulary_user", null, userValues);
                    }
                    // The ContentValues objects are reused across iterations, so clearing them
                    // keeps one book's columns from leaking into the next book's row.
                    userValues.clear();
                }

                vocabValues.put("name", vocabulary.getName());
                vocabValues.put("collect", vocabulary.getCollect());
                vocabValues.put("creator", vocabulary.getCreator());
                vocabValues.put("description", vocabulary.getDescription());
                vocabValues.put("edittime", vocabulary.getEdittime());
                vocabValues.put("hasCollect", vocabulary.isHasCollect() ? 1 : 0);
                vocabValues.put("lang", vocabulary.getLang());
                vocabValues.put("num", vocabulary.getNum());
                vocabValues.put("title", vocabulary.getTitle());
                vocabValues.put("trans_lang", vocabulary.getTrans_lang());
                vocabValues.put("viewer", vocabulary.getViewer());
                vocabValues.put("public", vocabulary.getVisibility());
                vocabValues.put("mark", vocabulary.getMark());
                // Book rows are keyed by name alone, so a second book with the same name
                // overwrites the first one's columns.
                int rowAffect = db.update("Vocabulary",
                        vocabValues,
                        "name =? ",
                        new String[]{vocabulary.getName()});
                if (rowAffect == 0) {
                    db.insertOrThrow("Vocabulary", null, vocabValues);
                }
                vocabValues.clear();


                // The link row carries the caller's userid, not the book's creator, so the same
                // book can be linked to several users.
                userVocabValues.put("name", vocabulary.getName());
                userVocabValues.put("timestamp", vocabulary.getTimestamp());
                userVocabValues.put("userid", userid);
                // Only Vocabulary_recent is given the is_recommend column; for the other tables
                // the isRecommend argument is ignored.
                if ("Vocabulary_recent".equals(tableName)) {
                    userVocabValues.put("is_recommend", isRecommend);
                }
                // Link rows are matched on the pair name and userid, giving at most one link per
                // book per user when only this method writes them.
                rowAffect = db.update(tableName,
                        userVocabValues,
                        "name =? AND userid =?",
                        new String[]{vocabulary.getName(), userid});
                if (rowAffect == 0) {
                    db.insertOrThrow(tableName, null, userVocabValues);
                }
                userVocabValues.clear();
            }
            // Reached only if every upsert succeeded; the finally block then commits on
            // endTransaction.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            YLog.e(this, e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both tests must pass: tableName must be one of the three link tables and isRecommend one of
     * the three VocabConstant values. getVocabList splices both into raw SQL, so this check limits
     * what can reach that text.
     */
    private boolean checkParam(@NonNull String tableName, int isRecommend) {
        if (!("Vocabulary_create".equals(tableName) || "Vocabulary_favor".equals(tableName)
                || "Vocabulary_recent".equals(tableName))
                || !(isRecommend == VocabConstant.IS_RECOMMEND ||
                isRecommend == VocabConstant.NOT_RECOMMEND ||
                isRecommend == VocabConstant.NOT_APPLICABLE)) {
            YLog.e(this, "error parameter, please check");
            return false;
        }
        return true;
    }

    /**
     * A null list passes, and so does an empty one, since the loop does not run.
     */
    private boolean checkParam(List<String> tableNames) {
        if (tableNames != null) {
            for (String tableName : tableNames) {
                if (!("Vocabulary_create".equals(tableName) || "Vocabulary_favor".equals(tableName)
                        || "Vocabulary_recent".equals(tableName))) {
                    YLog.e(this, "error parameter, please check");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 清空词本表.
     *
     * @param tableNames 要清空的词本表
     */
    public synchronized void clearVocabList(@NonNull List<String> tableNames, boolean clearData, String userid) {
        // For every listed table, deletes all link rows when userid is empty or only that user's
        // link rows otherwise, then runs the cascade clean-up in the same transaction.
        if (!checkParam(tableNames)) {
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Link rows must be removed before the orphan query below, which decides what to
            // delete from the link rows that are left.
            for (String tableName : tableNames) {
                if (TextUtils.isEmpty(userid)) {
                    db.delete(tableName,
                            null, // no where clause, delete all
                            null);
                } else {
                    db.delete(tableName, "userid =?", new String[]{userid});
                }
            }
            // One NOT IN subquery per link table; a book survives if any of the three still names
            // it.
            List<String> noEqualList = new ArrayList<>();
            String[] otherTable = {"Vocabulary_recent", "Vocabulary_create", "Vocabulary_favor"};
            for (String tableName : otherTable) {
                String sqlStr = genSelectSql("Vocabulary",
                        "name",
                        tableName,
                        "name");
                noEqualList.add(sqlStr);
            }

            // The result is "DELETE FROM Vocabulary WHERE Vocabulary.name NOT IN ( … recent … )
            // AND Vocabulary.name NOT IN ( … create … ) AND Vocabulary.name NOT IN ( … favor … )",
            // removing books no user links to any more.
            String sql = genDelSql("Vocabulary", "name", null, noEqualList);
            db.execSQL(sql);

            // Runs after the book delete because it keeps only users that a remaining book lists
            // as creator.
            deleteUserWhileDeleteVocab(db);

            // Word rows are removed only when asked; otherwise Vocabulary_data may keep words of
            // books just deleted.
            if (clearData) {
                deleteDataWhileDeleteVocab(db);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one book's link rows through clearVocab, then runs the same cascade, but deletes the
     * book row itself only if it is now orphaned.
     */
    public synchronized void clearVocabList(List<String> tableNames, boolean clearData, String userid, @NonNull String vocabName) {
        if (!checkParam(tableNames)) {
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // clearVocab begins its own transaction on the database it obtains from helper and
            // catches its own errors, so a failure inside it is only logged and this method goes
            // on to the cascade.
            clearVocab(vocabName, tableNames, userid);

            List<String> noEqualList = new ArrayList<>();
            String[] otherTable = {"Vocabulary_recent", "Vocabulary_create", "Vocabulary_favor"};
            for (String tableName : otherTable) {
                String sqlStr = genSelectSql("Vocabulary",
                        "name",
                        tableName,
                        "name");
                noEqualList.add(sqlStr);
            }

            String sql = genDelSql("Vocabulary", "name", null, noEqualList);
            // genDelSql with a non-empty noEqual list always emits a WHERE, so this AND is valid
            // and limits the orphan delete to vocabName, bound as an argument.
            sql = sql + " AND Vocabulary.name = ?";
            db.execSQL(sql, new Object[]{vocabName});

            // The user and word clean-ups are not limited to vocabName; they drop every
            // unreferenced user and, if asked, every word row of a missing book.
            deleteUserWhileDeleteVocab(db);

            if (clearData) {
                deleteDataWhileDeleteVocab(db);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * With an empty or null table list the book is removed from all three link tables; otherwise
     * only from the listed ones.
     */
    private void clearVocab(@NonNull String vocabName, List<String> tableNames, String userid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty userid removes the book's link rows for every user.
            if (Utils.isEmptyList(tableNames)) {
                if (TextUtils.isEmpty(userid)) {
                    db.delete("Vocabulary_create", "name = ?", new String[]{vocabName});
                    db.delete("Vocabulary_favor", "name = ?", new String[]{vocabName});
                    db.delete("Vocabulary_recent", "name = ?", new String[]{vocabName});
                } else {
                    db.delete("Vocabulary_create",
                            "name = ? AND userid = ?",
                            new String[]{vocabName, userid});
                    db.delete("Vocabulary_favor",
                            "name = ? AND userid = ?",
                            new String[]{vocabName, userid});
                    db.delete("Vocabulary_recent",
                            "name = ? AND userid = ?",
                            new String[]{vocabName, userid});
                    // Flag rows are removed only here, with no table list and a userid given; the
                    // other branches leave Vocabulary_flag untouched.
                    db.delete("Vocabulary_flag",
                            "dictname = ? AND userid = ?",
                            new String[]{vocabName, userid});
                }
            } else {
                // Per listed table the filter matches the one in clearVocabList: name only when
                // userid is empty, name and userid otherwise.
                for (String tableName : tableNames) {
                    if (TextUtils.isEmpty(userid)) {
                        db.delete(tableName,
                                "name = ?",
                                new String[]{vocabName});
                    } else {
                        db.delete(tableName,
                                "name = ? AND userid = ?",
                                new String[]{vocabName, userid});
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs on the caller's database inside the caller's transaction and deletes every
     * Vocabulary_user row whose userid is not the creator of any remaining book.
     */
    private void deleteUserWhileDeleteVocab(SQLiteDatabase db) {
        List<String> noEqualList = new ArrayList<>();
        String sqlStr = String.format("SELECT DISTINCT %s FROM %s",
                "creator", "Vocabulary");
        noEqualList.add(sqlStr);
        String sql = genDelSql("Vocabulary_user",
                "userid", null, noEqualList);
        db.execSQL(sql);
    }

    /**
     * Deletes every Vocabulary_data row whose dict_name matches no remaining book name, so it must
     * run after the book rows are pruned.
     */
    private void deleteDataWhileDeleteVocab(SQLiteDatabase db) {
        List<String> noEqualList = new ArrayList<>();
        String sqlStr = String.format("SELECT %s FROM %s",
                "name", "Vocabulary");
        noEqualList.add(sqlStr);
        String sql = genDelSql("Vocabulary_data",
                "dict_name", null, noEqualList);
        db.execSQL(sql);
    }

    /**
     * Returns null for a rejected parameter or a failed query and an empty list when no row
     * matches. Each row joins a book with its link row, so the timestamp comes from the link
     * table.
     */
    public synchronized ArrayList<Vocabulary> getVocabList(@NonNull String tableName, int isRecommend, String userid) {
        if (!checkParam(tableName, isRecommend)) {
            return null;
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            // SELECT * returns columns of both tables; the two name columns are equal by the join,
            // so it does not matter which one getColumnIndex picks.
            String sql = "SELECT * FROM %s a INNER JOIN %s b ON a.%s = b.%s";
            sql = String.format(sql,
                    "Vocabulary", tableName,
                    "name", "name");
            // Adds the recommend filter only for the recent table and only when a concrete value
            // is asked for; checkParam has already limited isRecommend to the three constants.
            if ("Vocabulary_recent".equals(tableName) && isRecommend != VocabConstant.NOT_APPLICABLE) {
                sql = sql + " WHERE b.is_recommend = " + isRecommend;
            }
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(userid)) {
                // When no WHERE was added this AND extends the ON clause instead; for an inner
                // join that filters the same rows, so both forms select links of this user.
                sql = sql + " AND b.userid = ?";
                selectionArgs = new String[]{userid};
            }
            cursor = db.rawQuery(sql, selectionArgs);
            ArrayList<Vocabulary> vocabList = new ArrayList<>();
            // extractVocabFromCursor runs one more query per row on the same database to attach
            // the creator's profile.
            while (cursor.moveToNext()) {
                Vocabulary vocab = new Vocabulary();
                extractVocabFromCursor(db, cursor, vocab);
                vocabList.add(vocab);
            }
            // Marking a read-only transaction successful lets endTransaction finish it without a
            // rollback.
            db.setTransactionSuccessful();
            return vocabList;
        } catch (Exception e) {
            YLog.e(this, e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * 更新单词本数据.
     *
     * @param vocabDataList 单词数据.
     * @param dictname      词本名称
     * @return 操作是否成功
     */
    public synchronized boolean updateVocabData(@NonNull List<VocabularyData> vocabDataList,
                                                @NonNull String dictname) {
        // Upserts each word of one book by the pair dict_name and word in a single transaction;
        // one failure rolls back the whole list and returns false.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();

            for (VocabularyData vocabularyData : vocabDataList) {
                // dictname is taken from the argument for every row, not from each VocabularyData
                // element.
                contentValues.put("definition", vocabularyData.definition);
                contentValues.put("dict_name", dictname);
                contentValues.put("edittime", vocabularyData.edittime);
                // The boolean valid flag is read back in getVocabData as the integer compared with
                // 1.
                contentValues.put("valid", vocabularyData.valid);
                contentValues.put("word", vocabularyData.word);

                int rowAffect = db.update("Vocabulary_data",
                        contentValues,
                        "dict_name =? "
                                + " AND word =? ",
                        new String[]{dictname, vocabularyData.word});

                // No row matched, so this word is new for the book; insertOrThrow turns an insert
                // failure into an exception and a rollback.
                if (rowAffect == 0) {
                    db.insertOrThrow("Vocabulary_data", null, contentValues);
                }
                // Cleared so that columns do not carry over between words when the same
                // ContentValues is reused.
                contentValues.clear();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 清理Vocabulary_data中该词本的数据.
     *
     * @param dictname 词本名称.
     */
    public synchronized void clearVocabData(@NonNull String dictname) {
        // A single delete with no transaction or catch, so a database error reaches the caller.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Vocabulary_data",
                "dict_name = ?",
                new String[]{dictname});
    }

    /**
     * 加载单词数据.
     *
     * @param dictName 词本名称.
     * @return 该词本包含的所有单词.
     */
    public synchronized ViewWords getVocabData(@NonNull String dictName) {
        // Always returns a ViewWords object; on a query error it may lack data, since setData runs
        // only after the word loop finishes.
        ViewWords viewWords = new ViewWords();
        List<VocabularyData> vocabDataList = new ArrayList<VocabularyData>();
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();

        Cursor cursor = null;
        Cursor vocabCursor = null;
        try {
            cursor = db.query("Vocabulary_data",
                    null,
                    "dict_name = ?",
                    new String[]{dictName},
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                VocabularyData vocabularyData = new VocabularyData();
                vocabularyData.definition = cursor.getString(cursor.getColumnIndex("definition"));
                vocabularyData.dictname = cursor.getString(cursor.getColumnIndex("dict_name"));
                // valid is stored as an integer, so 1 maps to true and anything else to false.
                vocabularyData.valid = cursor.getInt(cursor.getColumnIndex("valid")) == 1;
                vocabularyData.edittime = cursor.getLong(cursor.getColumnIndex("edittime"));
                vocabularyData.word = cursor.getString(cursor.getColumnIndex("word"));
                vocabDataList.add(vocabularyData);
            }
            viewWords.setData(vocabDataList);
            // Looks up the book by name for the header; timestamp is written only to the link
            // tables by updateVocabList, so this cursor may lack it, which extractVocabFromCursor
            // tolerates.
            vocabCursor = db.query("Vocabulary",
                    null,
                    "name =? ",
                    new String[]{dictName},
                    null,
                    null,
                    null);
            // An empty Vocabulary is set even when no book row matches, leaving its fields at
            // their defaults.
            Vocabulary vocab = new Vocabulary();
            if (vocabCursor.moveToFirst()) {
                extractVocabFromCursor(db, vocabCursor, vocab);
            }
            viewWords.setVocabulary(vocab);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (vocabCursor != null && !vocabCursor.isClosed()) {
                vocabCursor.close();
            }
            db.endTransaction();
        }
        return viewWords;
    }

    /**
     * 获取VocabularyFlag表中数据.
     *
     * @param dictName 词本名称.
     * @param userId   用户id.
     */
    public synchronized List<VocabFlagData> getVocabFlagData(@NonNull String dictName, String userId) {
        // Returns an empty list when nothing matches or the query fails; errors are logged, not
        // thrown.
        List<VocabFlagData> vocabFlagDatas = new ArrayList<VocabFlagData>();
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query("Vocabulary_flag",
                    null,
                    "userid =? "
                            + " AND dictname =? ",
                    new String[]{userId, dictName},
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                VocabFlagData flagData = new VocabFlagData();
                // The dictname of each result is copied from the argument, not read from the row.
                flagData.setDictname(dictName);
                flagData.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                flagData.setFlagtime(cursor.getLong(cursor.getColumnIndex("flagtime")));
                flagData.setWord(cursor.getString(cursor.getColumnIndex("word")));
                vocabFlagDatas.add(flagData);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
        return vocabFlagDatas;
    }

    /**
     * 获取VocabularyFlag表中数据.
     *
     * @param dictName 词本名称.
     * @param userId   用户id.
     */
    public synchronized List<VocabFlagData> getVocabFlagData(@NonNull String dictName, String userId, String word) {
        // Like the two-argument version, with an extra match on word, so the result holds at most
        // the rows stored for that word.
        List<VocabFlagData> vocabFlagDatas = new ArrayList<VocabFlagData>();
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query("Vocabulary_flag",
                    null,
                    "userid =? "
                            + " AND dictname =? "
                            + " AND word =? ",
                    new String[]{userId, dictName, word},
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                VocabFlagData flagData = new VocabFlagData();
                flagData.setDictname(dictName);
                flagData.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                flagData.setFlagtime(cursor.getLong(cursor.getColumnIndex("flagtime")));
                flagData.setWord(cursor.getString(cursor.getColumnIndex("word")));
                vocabFlagDatas.add(flagData);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
        return vocabFlagDatas;
    }

    /**
     * 更新VocabularyFlag表数据.
     *
     * @param vocabFlagDatas vocabFlag参数
     * @param dictName       词本名称
     * @param userId         用户id
     * @return 是否成功
     */
    public synchronized boolean updateVocabFlagData(@NonNull List<VocabFlagData> vocabFlagDatas, @NonNull String dictName, @NonNull String userId) {
        // Upserts flags keyed by userid, dictname and word in one transaction; any failure rolls
        // back all flags of this call and returns false.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();

            for (VocabFlagData flagData : vocabFlagDatas) {
                contentValues.put("word", flagData.getWord());
                contentValues.put("flag", flagData.getFlag());
                contentValues.put("flagtime", flagData.getFlagtime());
                contentValues.put("dictname", dictName);
                contentValues.put("userid", userId);

                // An update count of 0 means no flag row exists yet for this user, book and word,
                // so the row is inserted.
                int rowAffect = db.update("Vocabulary_flag",
                        contentValues,
                        "userid =? "
                                + " AND dictname =? "
                                + " AND word =? ",
                        new String[]{userId, dictName, flagData.getWord()});

                if (rowAffect == 0) {
                    db.insertOrThrow("Vocabulary_flag", null, contentValues);
                }
                contentValues.clear();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 清理VocabularyFlag表中该词本的数据.
     *
     * @param dictName 词本名称.
     */
    public synchronized void clearVocabFlagData(@NonNull String dictName) {
        // Removes the book's flags for every user, with no transaction and no catch.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Vocabulary_flag",
                "dictname = ?",
                new String[]{dictName});
    }

    /**
     * 从cursor中提取Vocabulary对象.
     *
     * @param vocabCursor 数据指针.
     * @param vocab       填充结果的词本对象.
     */
    private void extractVocabFromCursor(SQLiteDatabase db, Cursor vocabCursor, Vocabulary vocab) {
        // Required columns are read by name; getColumnIndex returns -1 for a missing one and
        // reading at -1 fails, so the cursor must include all of them except timestamp.
        vocab.setName(vocabCursor.getString(vocabCursor.getColumnIndex("name")));
        // timestamp is optional: it is present in getVocabList's join with a link table, and -1
        // here means it is absent and the field is left unset.
        int timestampIndex = vocabCursor.getColumnIndex("timestamp");
        if (timestampIndex != -1) {
            vocab.setTimestamp(vocabCursor.getLong(timestampIndex));
        }
        vocab.setCollect(vocabCursor.getInt(vocabCursor.getColumnIndex("collect")));
        vocab.setCreator(vocabCursor.getString(vocabCursor.getColumnIndex("creator")));
        vocab.setDescription(vocabCursor.getString(vocabCursor.getColumnIndex("description")));
        vocab.setEdittime(vocabCursor.getLong(vocabCursor.getColumnIndex("edittime")));
        vocab.setHasCollect(vocabCursor.getInt(vocabCursor.getColumnIndex("hasCollect")) == 1);
        vocab.setLang(vocabCursor.getString(vocabCursor.getColumnIndex("lang")));
        vocab.setNum(vocabCursor.getInt(vocabCursor.getColumnIndex("num")));
        vocab.setTitle(vocabCursor.getString(vocabCursor.getColumnIndex("title")));
        vocab.setTrans_lang(vocabCursor.getString(vocabCursor.getColumnIndex("trans_lang")));
        vocab.setViewer(vocabCursor.getInt(vocabCursor.getColumnIndex("viewer")));
        vocab.setVisibility(vocabCursor.getString(vocabCursor.getColumnIndex("public")));
        vocab.setMark(vocabCursor.getInt(vocabCursor.getColumnIndex("mark")));

        // 查询Vocabulary_user，获取用户。
        String userid = vocab.getCreator();
        // The creator id is used as the key into Vocabulary_user, the same link
        // deleteUserWhileDeleteVocab keeps alive; an empty creator leaves the user field as it
        // was.
        if (!TextUtils.isEmpty(userid)) {
            Cursor cursorTmp = db.query("Vocabulary_user",
                    null,
                    "userid = ?",
                    new String[]{userid},
                    null,
                    null,
                    null);

            if (cursorTmp.moveToFirst()) {
                Vocabulary.User user = new Vocabulary.User();
                user.setAvatar(cursorTmp.getString(cursorTmp.getColumnIndex("avatar")));
                user.setNickname(cursorTmp.getString(cursorTmp.getColumnIndex("nickname")));
                user.setUserid(cursorTmp.getString(cursorTmp.getColumnIndex("userid")));
                vocab.setUser(user);
            } else {
                // An explicit null marks that the creator has no stored profile.
                vocab.setUser(null);
            }
            // Closed here because this cursor is opened per book and is not tracked by the
            // callers' finally blocks.
            cursorTmp.close();
        }
    }

    /**
     * 清理所有词本数据(慎用)
     */
    public synchronized void clearAllVocabData() {
        // Empties all eight vocabulary tables in one transaction, so a failure leaves every one of
        // them unchanged.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("Vocabulary_user", null, null);
            db.delete("Vocabulary", null, null);
            db.delete("Vocabulary_data", null, null);
            db.delete("Vocabulary_recent", null, null);
            db.delete("Vocabulary_favor", null, null);
            db.delete("Vocabulary_create", null, null);
            db.delete("Vocabulary_flag", null, null);
            // Update times go as well, so no book keeps an update time after its data is wiped.
            db.delete("VOCAB_UPDATETIME", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps one UPDATETIME row per dictname and userid pair: update first, then insert if no row
     * matched; returns false on any error.
     */
    public synchronized boolean updateVocabUpdatetime(@NonNull VocabUpdatetime vocabUpdatetime) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("UPDATETIME", vocabUpdatetime.getUpdatetime());
            contentValues.put("userid", vocabUpdatetime.getUserid());
            contentValues.put("dictname", vocabUpdatetime.getDictname());

            int rowAffect = db.update("VOCAB_UPDATETIME",
                    contentValues,
                    "dictname =? "
                            + " AND userid =? ",
                    new String[]{vocabUpdatetime.getDictname(), vocabUpdatetime.getUserid()});

            if (rowAffect == 0) {
                db.insertOrThrow("VOCAB_UPDATETIME", null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            YLog.e(this, e.toString());
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Removes every update time of one user, with no transaction and no catch.
     */
    public synchronized void clearVocabUpdatetime(@NonNull String userid) {
        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete("VOCAB_UPDATETIME",
                "userid = ?",
                new String[]{userid});
    }

    /**
     * Runs without a transaction; the finally block closes the cursor even when the value is
     * returned from inside the try.
     */
    public synchronized long getVocabUpdatetime(@NonNull String dictname, @NonNull String userid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("VOCAB_UPDATETIME",
                    null,
                    "dictname =? "
                            + " AND userid =? ",
                    new String[]{dictname, userid},
                    null,
                    null,
                    null);

            // The loop returns on its first row, so it acts as a single "if a row exists" check.
            while (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("UPDATETIME"));
            }
        } catch (Exception e) {
            YLog.e(this, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Both "no stored time" and a failed query give 0.
        return 0;
    }

}
