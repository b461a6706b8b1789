/*
 * Loads one page of a user's vocabulary list from the server and reports it to a listener,
 * together with whether the load was a pull-down or a pull-up refresh. The constructor builds the
 * request URL once from a base URL, the user id and an end timestamp. doInBackground executes the
 * request and parses the JSON into VocabQuery, and it stores any exception instead of throwing it.
 * onPostExecute forwards the result and the exception together, and onCancelled cancels the
 * underlying network task.
 */
package com.youdao.vocabulary.tasks;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.vocabulary.model.VocabQuery;

public class VocabQueryTask extends UserTask<Void, Void, VocabQuery> {

    private NetworkTasks.GetStringTask mNetTask = null;
    private VocabQueryTaskListener mListener = null;
    /**
     * End timestamp sent as endTimestamp; 0 marks a first load and maps to PULL_DOWN, and any
     * other value maps to PULL_UP.
     */
    private long mTimestamp = 0;

    private Exception exception;

    public VocabQueryTask(VocabQueryTaskListener listener, int type,
            String userId, long lastTimestamp) {
        this.mListener = listener;
        // This must be assigned before getUrl runs, because getUrl reads mTimestamp to fill the
        // endTimestamp parameter.
        this.mTimestamp = lastTimestamp;

        String url = getBaseUrl(type);
        this.mNetTask = new NetworkTasks.GetStringTask(getUrl(url, userId));
    }

    public VocabQueryTask(VocabQueryTaskListener listener, String url,
            String userId) {
        this.mListener = listener;
        // Zero here makes every query built by this constructor report PULL_DOWN.
        this.mTimestamp = 0;

        this.mNetTask = new NetworkTasks.GetStringTask(getUrl(url, userId));
    }

    // 1: recent, 2: created, 3: collected
    private String getBaseUrl(int type) {
        // Maps list type 1, 2 or 3 to its query endpoint; any other value returns null.
        String res = null;
        switch (type) {
        case 1:
            res = "http://dict.youdao.com/wordbook/vocab?method=getre";
            break;
        case 2:
            res = "http://dict.youdao.com/wordbook/vocab?method=getcr";
            break;
        case 3:
            res = "http://dict.youdao.com/wordbook/vocab?method=getco";
            break;
        }
        return res;
    }

    private String getUrl(String baseUrl, String userId) {
        YDUrl.Builder urlBuilder = new YDUrl.Builder();
        urlBuilder.setUrl(baseUrl);

        urlBuilder.addParam("userId", userId).addParam("endTimestamp",
                String.valueOf(mTimestamp));
        YDUrl url = urlBuilder.build();
        return url.toUrlString(true);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    public VocabQuery doInBackground(Void... params) {
        VocabQuery resutl = null;
        try {
            String json = mNetTask.execute();
            // An empty reply leaves the result null with no exception, so the listener receives
            // null for both.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                resutl = gson.fromJson(json, VocabQuery.class);
            }
        } catch (Exception e) {
            exception = e;
        }
        return resutl;
    }

    @Override
    public void onPostExecute(VocabQuery param) {
        super.onPostExecute(param);
        if (mListener != null) {
            mListener.onVocabListQueryFinish(param, getRefreshType(), exception);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (mNetTask != null) {
            mNetTask.cancel();
        }
    }

    private RefreshType getRefreshType() {
        // For example, a lastTimestamp of 0 gives PULL_DOWN, and any earlier page's timestamp
        // gives PULL_UP.
        return 0 == mTimestamp ? RefreshType.PULL_DOWN : RefreshType.PULL_UP;
    }

    public interface VocabQueryTaskListener {

        void onPreExecute();

        void onVocabListQueryFinish(VocabQuery result, RefreshType refreshType,
                Exception exception);
    }

    public enum RefreshType {
        PULL_DOWN, PULL_UP
    }
}
