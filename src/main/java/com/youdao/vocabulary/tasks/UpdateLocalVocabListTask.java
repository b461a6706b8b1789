/*
 * Writes fetched word lists into local storage for a user, on a background thread. The main lists
 * go into the table for the data type as non-recommended rows. Any recommended lists always go
 * into the recent table as recommended rows, whatever the type. Each list is written only when
 * Utils.isEmptyList reports it non-empty. Nothing is written if the activity has been collected,
 * and the task returns no result.
 */
package com.youdao.vocabulary.tasks;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.youdao.common.Utils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.vocabulary.datacenter.VocabConstant;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.model.Vocabulary;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpdateLocalVocabListTask extends UserTask<Void, Void, Void> {

    private WeakReference<Activity> reference;
    private int dataType;
    private List<Vocabulary> vocabularies;
    private List<Vocabulary> recommend;
    private String userId;

    public UpdateLocalVocabListTask(@NonNull Activity activity,
                                    int dataType,
                                    String userId,
                                    List<Vocabulary> vocabularies,
                                    List<Vocabulary> recommend) {
        reference = new WeakReference<>(activity);
        this.dataType = dataType;
        this.vocabularies = vocabularies;
        this.recommend = recommend;
        this.userId = userId;
    }

    @Override
    public Void doInBackground(Void... params) {
        Activity activity = reference.get();
        if (activity != null) {
            String tableName = "";
            // 1: recent, 2: create, 3: favor
            switch (dataType) {
                case 1:
                    tableName = "Vocabulary_recent";
                    break;
                case 2:
                    tableName = "Vocabulary_create";
                    break;
                case 3:
                    tableName = "Vocabulary_favor";
                    break;
                // An unknown type leaves tableName empty, and the main lists are still passed with
                // that empty name.
                default:
                    break;
            }
            if (!Utils.isEmptyList(vocabularies)) {
                VocabularyDataManager.getInstance(activity).updateVocabList(vocabularies,
                        tableName,
                        VocabConstant.NOT_RECOMMEND,
                        userId);
            }
            // The table is fixed to recent, whatever dataType is. LoadLocalVocabListTask reads
            // recommended rows only from this table, for type 1.
            if (!Utils.isEmptyList(recommend)) {
                VocabularyDataManager.getInstance(activity).updateVocabList(recommend,
                        "Vocabulary_recent",
                        VocabConstant.IS_RECOMMEND,
                        userId);
            }
        }
        return null;
    }
}
