/*
 * Background task that clears one locally stored word-list table for a user and then notifies a
 * listener. The data type chooses the table: 1 is recent, 2 is created, 3 is favourites. The
 * activity is held through a weak reference so the task does not keep it alive. If the activity is
 * gone, nothing is cleared, but the listener is still called.
 */
package com.youdao.vocabulary.tasks;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.youdao.dict.common.utils.UserTask;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClearLocalVocabListTask extends UserTask<Void, Void, Void> {

    private WeakReference<Activity> reference;
    private int dataType;
    private OnClearLocalVocabListListener listener;
    private String userId;

    public interface OnClearLocalVocabListListener {
        void onClearLocalVocabList();
    }

    public ClearLocalVocabListTask(@NonNull Activity activity,
                                   int dataType,
                                   String userId,
                                   OnClearLocalVocabListListener listener) {
        reference = new WeakReference<>(activity);
        this.dataType = dataType;
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public Void doInBackground(Void... params) {
        Activity activity = reference.get();
        if (activity != null) {
            List<String> tables = new ArrayList<>();
            // 1: recent, 2: create, 3: favor
            switch (dataType) {
                case 1:
                    tables.add("Vocabulary_recent");
                    break;
                case 2:
                    tables.add("Vocabulary_create");
                    break;
                case 3:
                    tables.add("Vocabulary_favor");
                    break;
                // An unknown type leaves the table list empty, and clearVocabList is still called
                // with that empty list.
                default:
                    break;
            }
            VocabularyDataManager.getInstance(activity).clearVocabList(tables, false, userId);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // The listener is held strongly and runs even when nothing was cleared because the
        // activity had been collected.
        if (null != listener) {
            listener.onClearLocalVocabList();
        }
    }
}
