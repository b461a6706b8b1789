/*
 * Loads a wordbook's words in the background through LoadWordsTask and hands them to the
 * card-study UI, while keeping each book's card order in preferences. onLoadWords sets the tag
 * first, because every preference key is a fixed prefix plus that tag. When the load completes,
 * checkKeepLastPos decides whether the data matches the last session, and then showCardFragment is
 * called. Shuffled orders are stored as index lists per book and per word type. createRandomWords
 * writes them, getLocalRandomWords reads them back, and updateOnlyRemRandomIndex renumbers them
 * when one word leaves the rem set.
 */
package com.youdao.wordbook.action;

import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.wordbook.model.CardOptions;
import com.youdao.wordbook.model.CardWordModel;
import com.youdao.wordbook.model.RandomIndexModel;
import com.youdao.wordbook.ui.ICardStudyUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardAction {
    private ICardStudyUI cardUI;
    
    /**
     * Set by onLoadWords and read by getKey at call time, so a later load for another book changes
     * the keys used by any task still pending.
     */
    private String tag = ""; // 每个词书都有自己保存的顺序;

    public CardAction(ICardStudyUI cardUI) {
        this.cardUI = cardUI;
    }

    /**
     * 统一入口，进行初始化并加载数据库数据
     * 
     * @param tag
     */
    public void onLoadWords(String tag, String desc, int type) {
        initTag(tag);
        // type selects the query: 0 loads all words and 1 loads only the rem words; any other
        // value makes the task deliver null.
        LoadWordsTask task = new LoadWordsTask(type);
        // params[0] is the tag and params[1] the desc, both passed unchanged to the
        // WordbookDataStore query.
        task.execute(new String[] {
                tag, desc
        });
    }

    /**
     * 每个词书都有自己保存的地方，需要区分开
     * 
     * @param tag
     */
    private void initTag(String tag) {
        this.tag = tag;
    }

    /**
     * 判断当前从数据库拉取的数据是否为同一份，包括有可能随机的情况.
     * 
     * @return
     */
    private boolean checkKeepLastPos() {
        boolean hasRecord = false;
        String dbTag = PreferenceUtil.getString("_key_wordbook_db_time_tag", "");
        String cardTag = PreferenceUtil.getString(getKey("_key_card_tag"), "");
        String currTag = String.valueOf(System.currentTimeMillis());
        // On the first run for this book, or with no global marker, both keys get the current time
        // and false is returned, so the UI starts fresh.
        if (TextUtils.isEmpty(dbTag) || TextUtils.isEmpty(cardTag)) {
            // key 未保存
            PreferenceUtil.putString(getKey("_key_card_tag"), currTag);
            PreferenceUtil.putString("_key_wordbook_db_time_tag", currTag);
        } else {
            // Equal markers mean the data matches what this book last showed, so the saved
            // position may be kept. Otherwise the book's marker is set to the global one and false
            // is returned; a later call with an unchanged global marker then returns true.
            if (dbTag.equals(cardTag)) {
                hasRecord = true; // 是否保持原有位置
            } else {
                PreferenceUtil.putString(getKey("_key_card_tag"), dbTag);
            }
        }
        return hasRecord;
    }

    /**
     * 获取本地保存的随机排序的顺序
     * 
     * @param words 词书中单词
     * @param type 所有单词/不太懂单词
     * @return 排序后的单词
     */
    public List<CardWordModel> getLocalRandomWords(List<CardWordModel> words, int type) {
        String key = null;
        // type 0 selects the all-words order and any other value the rem-words order; getKey then
        // appends the book tag to the chosen prefix.
        if (type == 0)
            key = "_key_all_words_random_index";
        else
            key = "_key_rem_words_random_index";
        String currIndex = PreferenceUtil.getString(getKey(key), "");
        List<CardWordModel> newWords = null;

        // Returns null when nothing is saved or the saved list is "[]", so callers must treat null
        // as meaning no saved order.
        if (!TextUtils.isEmpty(currIndex) && !"[]".equals(currIndex)) {
            newWords = new ArrayList<CardWordModel>(words.size());
            RandomIndexModel seqModel = new RandomIndexModel(currIndex);
            List<Integer> indexs = seqModel.getIndexArray();
            // A saved order whose length differs from the current word count is treated as stale
            // and gives null.
            if (indexs == null || indexs.size() != words.size()) {
                // 异常情况
                return null;
            }
            int pos;
            // Each saved entry names a source index: words [a, b, c] with saved order [2, 0, 1]
            // give [c, a, b]; any entry of 3 or more returns null.
            for (int i = 0; i < indexs.size(); i++) {
                pos = indexs.get(i);
                if (pos >= words.size())
                    return null;
                CardWordModel word = words.get(pos);
                newWords.add(word);
            }
        }

        return newWords;
    }

    /**
     * 随机生成顺序
     * 
     * @param words 新拉取的单词
     * @param type 所有单词/不太懂单词
     * @return 随机生成的顺序
     */
    public List<CardWordModel> createRandomWords(List<CardWordModel> words, int type) {
        List<CardWordModel> newArray = words;
        // Lists that are null or hold at most one word are returned as they are, and no order is
        // saved.
        if (words != null && words.size() > 1) {
            newArray = new ArrayList<CardWordModel>();
            List<Integer> index = new ArrayList<Integer>();

            for (int i = 0; i < words.size(); i++) {
                index.add(i);
            }
            // The shuffled index list is saved rather than the words, so getLocalRandomWords can
            // rebuild the same order from a later load. For example, index [2, 0, 1] yields [w2,
            // w0, w1].
            Collections.shuffle(index);

            for (int i = 0; i < index.size(); i++) {
                int pos = index.get(i);
                CardWordModel word = words.get(pos);
                newArray.add(word);
            }
            saveRandomIndexToLocal(index, type);
        }
        return newArray;
    }

    /**
     * 本地保存随机生成的顺序
     * 
     * @param index
     * @param type
     */
    public void saveRandomIndexToLocal(List<Integer> index, int type) {
        // A null or empty order is never written, so any previously saved order stays in place.
        if (index == null || index.size() == 0)
            return;
        String newKey = null;
        if (type == 0) {
            newKey = "_key_all_words_random_index";
        } else {
            newKey = "_key_rem_words_random_index";
        }
        newKey = getKey(newKey);
        RandomIndexModel indexObj = new RandomIndexModel(index);
        String rst = indexObj.toJSONArrayString();
        PreferenceUtil.putString(newKey, rst);
    }

    /**
     * 标记不太懂的时候，如果 按照不随机的方式
     * 
     * @param pos 当前的position
     * @param word 单词
     */
    public void updateOnlyRemRandomIndex(int pos, String word) {
        // Only the rem-words order is touched, and nothing happens when no order is saved for this
        // book.
        String key = "_key_rem_words_random_index";
        String currIndex = PreferenceUtil.getString(getKey(key), "");
        if(!TextUtils.isEmpty(currIndex)){
            RandomIndexModel sModel = new RandomIndexModel(currIndex);
            List<Integer> lArray = sModel.getIndexArray();
            int value = pos;
            // In unshuffled mode, pos is the word's source index, so the entry holding that value
            // is removed (nothing is removed if it is absent). In shuffled mode, pos is the
            // display position, so the entry at pos is removed and its value becomes the index
            // that disappears.
            if(!CardOptions.getInstance().isRandom(1)){
                for (int i = 0; i < lArray.size(); i++) {
                    if(lArray.get(i) == pos) {
                        lArray.remove(i);
                        break;
                    }
                }
            }else {
                value = lArray.get(pos).intValue();
                lArray.remove(pos);
            }
            // Entries above the removed index shift down by one, so the list again covers 0 to
            // n-2. Shuffled, [2, 0, 3, 1] with pos 1 drops value 0 and becomes [1, 2, 0];
            // unshuffled, pos 2 turns [2, 0, 3, 1] into [0, 2, 1].
            for (int i = 0; i < lArray.size(); i++) {
                if (lArray.get(i) > value) {
                    lArray.set(i, lArray.get(i) - 1);
                }
            }
            PreferenceUtil.putString(getKey(key), sModel.toJSONArrayString());
        }
        
    }

    /**
     * 为每个词书生成key
     * 
     * @param type
     * @return
     */
    private String getKey(String type) {
        // Plain concatenation: prefix "_key_card_tag" with tag "book1" gives "_key_card_tagbook1".
        return type + tag;
    }

    /**
     * 不太懂单词数量
     * 
     * @param tag
     * @return
     */
    public int getRemCntByTag(String tag) {
        // Uses the tag argument rather than the tag field, so it can count any book.
        return WordbookDataStore.getInstance().getRemCount(tag);
    }

    /**
     * 从数据库获取单词
     * 
     */
    private class LoadWordsTask extends UserTask<String, Void, List<CardWordModel>> {
        /**
         * Fixed at construction, and passed on to showCardFragment so the UI knows which query
         * produced the list.
         */
        private int loadMode = 0; // 0:all words ,1: some words
        
        public LoadWordsTask(int mode) {
            loadMode = mode;
        }

        @Override
        public List<CardWordModel> doInBackground(String... params) {
            List<CardWordModel> words = null;
            Cursor cur = null;
            
            if (loadMode == 0) {
                cur = WordbookDataStore.getInstance().getWordByTag(
                        new String[] {
                                "notes.word", "rem_status"
                        }, params[0], params[1]);
            } else if (loadMode == 1) {
                cur = WordbookDataStore.getInstance().getInRemWordByTag(
                        new String[] {
                                "notes.word", "rem_status"
                        }, params[0], params[1]);
            }
            // A null cursor, which includes the case of an unknown loadMode, yields null rather
            // than an empty list.
            if (cur == null) {
                return null;
            } else {
                words = new ArrayList<CardWordModel>();
                if (cur.moveToFirst()) {
                    do {
                        String word = cur.getString(cur.getColumnIndex("word"));
                        int remStatus = cur.getInt(cur
                                .getColumnIndex("rem_status"));
                        // Rows with an empty word are skipped, so the list can be shorter than the
                        // cursor's row count.
                        if (!TextUtils.isEmpty(word)) {
                            CardWordModel wModel = new CardWordModel(word, remStatus);
                            words.add(wModel);
                        }
                    } while (cur.moveToNext());
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
            return words;
        }

        @Override
        public void onPostExecute(List<CardWordModel> result) {
            super.onPostExecute(result);
            // The keep-position check runs only after the load finishes. showCardFragment receives
            // the result unchanged, even when it is null.
            boolean keepLast = checkKeepLastPos();
            cardUI.showCardFragment(result, loadMode, keepLast);
        }
    }
}
