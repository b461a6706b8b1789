/*
 * Reads the words saved under a tag in the local wordbook and packs them, with their details, into
 * a new word list named after the group. It then posts that list to the server to create it. The
 * listener gets onPreExecute before the work starts and onFinish afterwards, with the server
 * result and any exception. The cursor is read on the background thread, and once it has been
 * obtained it is closed whether reading and posting succeed or fail.
 */
package com.youdao.vocabulary.tasks;

import android.database.Cursor;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.model.Items;
import com.youdao.vocabulary.model.VocabCreateBean;
import com.youdao.vocabulary.model.VocabularyBaseData;

import java.util.ArrayList;

public class ImportVocabularyFromNoteTask extends UserTask<Void, Void, Items.AddVocabResult> {

    private ImportFromNoteTaskListener listener;

    private NetworkTasks.AddVocabularyTask netTask;

    private String groupName;

    private String tag;

    private Exception exception;

    public ImportVocabularyFromNoteTask(ImportFromNoteTaskListener listener, String tag, String groupName) {
        this.listener = listener;
        this.tag = tag;
        this.groupName = groupName;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public Items.AddVocabResult doInBackground(Void[] params) {
        Items.AddVocabResult result = null;
        // Asks for the columns "notes.word" and "detail", newest first. The columns are then read
        // back under the names "word" and "detail".
        Cursor c = WordbookDataStore.getInstance().getWordByTag(
                new String[]{"notes.word", "detail"},
                tag,
                "created DESC");

        ArrayList<VocabularyBaseData> items = new ArrayList<>();
        // A null cursor means no request is sent, so onFinish receives a null result and a null
        // exception.
        if (c != null) {
            try {
                final int WORD_INDEX = c.getColumnIndex("word");
                final int DETAIL_INDEX = c.getColumnIndex("detail");
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop does
                // not run. A list with no words is still posted.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String word = c.getString(WORD_INDEX);
                    String detail = c.getString(DETAIL_INDEX);
                    VocabularyBaseData vocabBase = new VocabularyBaseData(word, detail);
                    items.add(vocabBase);
                    c.moveToNext();
                }
                // Uses whichever user id the User singleton holds when the task runs.
                VocabCreateBean vocabCreate = new VocabCreateBean(User.getInstance().getUserid(), groupName);
                vocabCreate.setContent(items);
                result = postToServer(vocabCreate);

            } catch (Exception e) {
                // Catches failures from both reading and posting. The result stays null, and the
                // exception is passed to onFinish.
                this.exception = e;
                e.printStackTrace();
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(Items.AddVocabResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onFinish(result, exception);
        }
    }

    /**
     * Blocks the background thread until the server replies. Exceptions go up to doInBackground,
     * which records them.
     */
    private Items.AddVocabResult postToServer(VocabCreateBean vocabCreate) throws Exception {
        netTask = new NetworkTasks.AddVocabularyTask(vocabCreate);
        Items.AddVocabResult tResult = netTask.execute();
        return tResult;
    }

    public interface ImportFromNoteTaskListener {
        public void onPreExecute();

        public void onFinish(Items.AddVocabResult result, Exception e);
    }
}
