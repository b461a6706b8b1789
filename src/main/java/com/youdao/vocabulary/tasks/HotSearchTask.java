/*
 * Fetches a list of hot search names from the server in the background and passes them to a
 * listener. The reply's "code" must be 0, and each entry in its "data" array supplies a "first"
 * string. onPostExecute reports failure only when an exception was recorded. Otherwise it reports
 * success, with a list that may be empty or null.
 */
package com.youdao.vocabulary.tasks;

import android.text.TextUtils;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.utils.UserTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSearchTask extends UserTask<Void, Void, List<String>> {

    private HotSearchTaskListener mListener;
    NetworkTasks.GetStringTask mNetTask;
    private Exception mException;

    public HotSearchTask(HotSearchTaskListener listener) {
        mListener = listener;
        mNetTask = new NetworkTasks.GetStringTask("http://vocab.example/wordbook/vocab?method=hot");
    }

    @Override
    public List<String> doInBackground(Void... params) {
        List<String> result = new ArrayList<>();
        try {
            String response = mNetTask.execute();
            // An empty reply sends null to onHotSearchSuccess. A nonzero code sends an empty list
            // instead.
            if (TextUtils.isEmpty(response)) {
                result = null;
            } else {
                JSONObject jsonObject = new JSONObject(response);
                if (0 != jsonObject.optInt("code")) {
                    return result;
                }
                JSONArray json = jsonObject.optJSONArray("data");
                // If "data" is missing, optJSONArray gives null and the loop throws, so the
                // listener gets onHotSearchFailure. If an entry has no "first" key, getString
                // throws, which also ends in failure. Blank names are skipped: entries with
                // "first" values "a" and "" give the list ["a"].
                for (int i = 0; i < json.length(); i++) {
                    String name = json.getJSONObject(i).getString("first");
                    if (!TextUtils.isEmpty(name)) {
                        result.add(name);
                    }
                }
            }
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    @Override
    public void onPostExecute(List<String> tabs) {
        if (mListener == null) {
            return;
        }
        if (mException != null) {
            mListener.onHotSearchFailure(mException);
        } else {
            mListener.onHotSearchSuccess(tabs);
        }
    }

    @Override
    public void onCancelled() {
        // Aborts the request in progress and releases it before the base cancellation runs.
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask = null;
        }
        super.onCancelled();
    }


    public interface HotSearchTaskListener {
        public void onHotSearchSuccess(List<String> hotSearchList);

        public void onHotSearchFailure(Exception e);
    }
}
