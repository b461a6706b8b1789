/*
 * Fetches per-user configuration from the dictionary server, applies its A/B test and new-UI
 * values, and then starts the credit and ad A/B test fetches. The static entry points read the
 * logged-in user's id and name from preferences and pass them to a new task as its two parameters.
 * Completion is reported through the static listener, either at once when there is no network or
 * from onPostExecute.
 */
package com.youdao.dict.task;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.common.AbTest;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.ICheckServiceFinishedListener;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class ConfigTask extends UserTask<String, Void, Void> {

    private Context mContext;
    /**
     * Static, so a listener set through the two-argument entry point stays in place for later
     * calls that pass none.
     */
    public static ICheckServiceFinishedListener mListener;

    private static RequestQueue sQueue;

    /**
     * Synchronized lazy creation, so every task shares one Volley queue built on the application
     * context rather than the caller's context.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public ConfigTask(Context context) {
        mContext = context;
    }

    public static void abtestCookieConfig(Context ct, ICheckServiceFinishedListener listener) {
        mListener = listener;
        abtestCookieConfig(ct);
    }

    public static void abtestCookieConfig(Context ct) {
        if (NetworkUtils.isNetworkAvailable(ct)) {
            // Login info is stored as a JSON object; a missing entry or unparsable JSON leaves
            // both the id and the name null.
            String login_info = PreferenceUtil.getString("com.youdao.bisheng.user_info", null);
            String userId = null;
            String userName = null;
            if (login_info != null) {
                try {
                    JSONObject jsonObject = new JSONObject(login_info);
                    userId = jsonObject.optString("userid", null);
                    userName = jsonObject.optString("username", null);
                } catch (JSONException e) {
                }
            }
            ConfigTask task = new ConfigTask(ct);
            task.execute(userId, userName);
        } else {
            if (mListener != null) {
                mListener.checkTaskFinished();
            }
        }
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            String userId = params[0];
            String userName = params[1];
            // Nulls become empty strings because URLEncoder.encode cannot encode a null string.
            if (userId == null) {
                userId = "";
            }
            if (userName == null) {
                userName = "";
            }
            String configString = new NetworkTasks.GetStringTask(DictSetting.INDEX_MAIN_URL + "appapi/userconfig?" + Env.agent().
                    getCommonInfoWithoutAnd() + "&userid=" + URLEncoder.encode(userId, "UTF-8") + "&username=" + URLEncoder.encode(userName, "UTF-8")).execute();
            final JSONObject config = new JSONObject(configString);
            String abtest = config.optString("abtest");
            if (!TextUtils.isEmpty(abtest)) {
                Env.agent().updateAbtest(abtest);
            }

            try {
                // getBoolean throws when "newui" is missing or not a boolean, so the new-UI
                // setting changes only when the server sends one.
                boolean newUI = config.getBoolean("newui");
                Env.agent().updateNewUI(newUI);
            } catch (JSONException e) {
                //ignore
            }

            //dict ad
            RequestQueue queue = getQueue(mContext);
            AbTest.getInstance().requestAbTest();
            AbTest.getInstance().fetchAbTest(queue, AbTest.AbTestType.DICT_CREDIT);
            AbTest.getInstance().fetchAbTest(queue, AbTest.AbTestType.DICT_AD);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The listener is notified whether or not the fetch succeeded, because doInBackground
        // catches every exception.
        if (mListener != null) {
            mListener.checkTaskFinished();
        }
    }
}
