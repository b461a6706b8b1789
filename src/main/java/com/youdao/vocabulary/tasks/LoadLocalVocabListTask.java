/*
 * Loads a user's locally stored word lists of one type: recent (1), created (2) or favourites (3).
 * For recent lists, the ordinary lists come first and the recommended ones are added after them.
 * The listener gets the combined list together with the number of recommended lists, so it can
 * tell where they start. The activity is held weakly. If it has been collected, the listener gets
 * null and a count of 0.
 */
package com.youdao.vocabulary.tasks;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.youdao.dict.common.utils.UserTask;
import com.youdao.vocabulary.datacenter.VocabConstant;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.model.Vocabulary;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadLocalVocabListTask extends UserTask<Void, Void, List<Vocabulary>> {

    private WeakReference<Activity> reference;
    private int dataType;
    private OnLoadLocalVocabListListener listener;
    private String userId;
    /**
     * Stays 0 for every type except 1.
     */
    private int recommendSize = 0;

    public interface OnLoadLocalVocabListListener {
        void OnLoadLocalVocabList(List<Vocabulary> result, int recommendSize);
    }

    public LoadLocalVocabListTask(@NonNull Activity activity,
                                  int dataType,
                                  String userId,
                                  OnLoadLocalVocabListListener listener) {
        reference = new WeakReference<>(activity);
        this.dataType = dataType;
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public List<Vocabulary> doInBackground(Void... params) {
        Activity activity = reference.get();
        List<Vocabulary> local = null;
        if (activity == null) {
            return local;
        }
        // An unknown type leaves the name empty, and the query below still runs with it.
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
            default:
                break;
        }
        if (dataType != 1) {
            local = VocabularyDataManager.getInstance(activity).getVocabList(tableName,
                    VocabConstant.NOT_APPLICABLE,
                    userId);
        } else {
            List<Vocabulary> recommend = VocabularyDataManager.getInstance(activity).getVocabList(tableName,
                    VocabConstant.IS_RECOMMEND,
                    userId);
            // Example: 4 ordinary and 2 recommended lists give a combined list of 6. The
            // recommended lists sit at indices 4 and 5, and recommendSize is 2.
            recommendSize = recommend.size();
            local = VocabularyDataManager.getInstance(activity).getVocabList(tableName,
                    VocabConstant.NOT_RECOMMEND,
                    userId);
            local.addAll(recommend);
        }
        return local;
    }

    @Override
    public void onPostExecute(List<Vocabulary> vocabularies) {
        if (listener != null) {
            listener.OnLoadLocalVocabList(vocabularies, recommendSize);
        }
    }
}
