/*
 * Fetches the view data for one vocabulary by its id, parses the JSON reply into ViewWords with
 * Gson and passes it to a listener. doInBackground does the request and the parsing, and it stores
 * any exception in a field instead of throwing it. onPostExecute then reads that field to choose
 * between onFailure and onSuccess, so it depends on doInBackground having run first. A null or
 * blank reply yields a null result, which is reported through onSuccess.
 */
package com.youdao.vocabulary.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.vocabulary.model.ViewWords;

import java.lang.reflect.Type;

public class ViewVocabularyTask extends UserTask<Void, Void, ViewWords> {

    private String mId = null;

    private ViewVocabularyTaskListener mListener = null;
    private Context mContext = null;

    /**
     * Set by doInBackground when the request, parsing or flagging fails; when it is non-null,
     * onPostExecute reports failure and drops the result.
     */
    private Exception mException = null;

    public ViewVocabularyTask(Context context, String id) {
        mContext = context;
        mId = id;
    }

    public void setOnViewVocabularyTaskListener(
            ViewVocabularyTaskListener listener) {
        mListener = listener;
    }

    @Override
    public ViewWords doInBackground(Void... params) {
        NetworkTasks.VocabularyViewTask task = new NetworkTasks.VocabularyViewTask(
                mId);

        ViewWords result = null;
        try {
            String json = task.execute();
            if (json != null && !TextUtils.isEmpty(json.trim())) {
                Type type = new TypeToken<ViewWords>() {
                }.getType();

                Gson gson = new Gson();
                ViewWords tempResult = gson.fromJson(json, type);
                if (tempResult != null) {
                    // The parsed words go through getFlagViewWords with the context, the
                    // vocabulary id and the current user's id, and that call's return value, not
                    // the raw parse, becomes the result.
                    result = tempResult.getFlagViewWords(mContext, mId, User
                            .getInstance().getUserid());
                }
            }
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    @Override
    public void onPostExecute(ViewWords result) {
        if (mListener != null) {
            if (mException != null) {
                mListener.onFailure(mException);
            } else {
                mListener.onSuccess(result);
            }
        }
    }

    public interface ViewVocabularyTaskListener {
        void onSuccess(ViewWords result);
        void onFailure(Exception e);
    }


}
