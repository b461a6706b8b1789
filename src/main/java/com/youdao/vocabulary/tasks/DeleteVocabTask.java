/*
 * Deletes a named word list on the server and, if that works, removes the dictionary's rows from
 * all three local tables. The request is built once, in the constructor. onPreExecute disables the
 * activity's delete button. doInBackground sends the POST and clears local data only when the
 * server replies ok. onPostExecute tells the activity the task has ended, then either reports
 * success or shows a failure toast and enables the button again. Cancelling aborts the network
 * request and drops it.
 */
package com.youdao.vocabulary.tasks;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.Items;
import com.youdao.dict.widget.DictToast;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.ui.VocabularyListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeleteVocabTask extends UserTask<Void, Void, Boolean> {

    private NetworkTasks.PostTask mNetTask = null;
    private WeakReference<VocabularyListActivity> mReference;
    private String mDictName;
    private Exception mException = null;

    public DeleteVocabTask(VocabularyListActivity activity, String dictname) {
        mReference = new WeakReference<>(activity);
        mDictName = dictname;
        // The form body is built here from mDictName, so each task can delete only the dictionary
        // it was created with.
        initNetTask();
    }

    private void initNetTask() {

        RequestBody reqBody = new FormEncodingBuilder().add("dictname", mDictName).build();

        mNetTask = new NetworkTasks.PostTask("http://vocab.example/wordbook/vocab?method=delete", reqBody);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (null != mNetTask) {
            mNetTask.cancel();
            mNetTask = null;
        }
    }

    @Override
    public void onPreExecute() {
        VocabularyListActivity activity = mReference.get();
        if (activity != null) {
            activity.setDeleteVocabularyButtonClickable(false);
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        VocabularyListActivity activity = mReference.get();
        boolean isSuccess = false;
        // If the activity was collected or the dictname is empty, no request is sent and the
        // result is false.
        if (activity != null && !TextUtils.isEmpty(mDictName)) {
            try {
                String response = mNetTask.execute();
                if (!TextUtils.isEmpty(response)) {
                    // A malformed reply makes Gson throw. The exception is caught below and
                    // recorded, which makes onPostExecute take the failure branch.
                    Items.Result result = new Gson().fromJson(response, Items.Result.class);
                    if (result.isOk()) {
                        List<String> tables = new ArrayList<>();
                        tables.add("Vocabulary_favor");
                        tables.add("Vocabulary_recent");
                        tables.add("Vocabulary_create");
                        // Local rows are removed only after the server confirms, so a failed
                        // delete leaves the local lists as they were. The dictname is passed and
                        // userId is left null.
                        VocabularyDataManager.getInstance(activity).clearVocabList(tables, true, null, mDictName);
                        isSuccess = true;
                    }
                }
            } catch (Exception e) {
                mException = e;
            }
        }
        return isSuccess;
    }


    @Override
    public void onPostExecute(Boolean success) {
        VocabularyListActivity activity = mReference.get();
        if (activity == null) {
            return;
        }
        // Called before the result is checked, so it runs on both the success and the failure
        // path.
        activity.setDeleteTaskNull();

        // Success needs both a true result and no recorded exception. An empty reply or a reply
        // that is not ok gives false without an exception, and still shows the failure toast.
        if (mException == null && success) {
            // 删除成功
            activity.doAfterDeleteSuccess();
        } else {
            // 删除失败
            DictToast.show(activity, activity.getString(R.string.VocabDeleteFailTips));
            activity.setDeleteVocabularyButtonClickable(true);
        }
    }
}
