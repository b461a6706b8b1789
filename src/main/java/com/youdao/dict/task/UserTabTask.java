/*
 * Fetches a user's personal-center tab data from DictSetting.USER_TAB_FEED, adding "target" when
 * an id is given. A response whose "error" is 0 becomes a PersonalCenterUser for onSuccess.
 * Otherwise the server's "msg" or a caught exception is kept in fields and passed to onFail.
 */
package com.youdao.dict.task;

import android.text.TextUtils;

import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.PersonalCenterUser;

import org.json.JSONObject;

public class UserTabTask extends UserTask<Void, Void, PersonalCenterUser> {

    public interface ResultCallback {
        public void onSuccess(PersonalCenterUser user);

        public void onFail(String msg, Exception exception);

        public void onCancel();
    }

    private String mUserId;
    private ResultCallback mCallback;
    private Exception mException;
    private String mMsg;

    public UserTabTask(String id, ResultCallback callback) {
        mUserId = id;
        mCallback = callback;
    }

    @Override
    public PersonalCenterUser doInBackground(Void... params) {
        final String url = getUrl();
        NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
        try {
            final String json = task.execute();
            if (!TextUtils.isEmpty(json)) {
                final JSONObject object = new JSONObject(json);
                // org.json's optInt returns 0 for a missing key, so a response with no "error"
                // field is treated as success.
                final int error = object.optInt("error");
                if (error == 0) {
                    PersonalCenterUser user = PersonalCenterUser.newInstanceFromTabData(object);
                    return user;
                }
                // Set only for a non-zero error. An empty response sets neither field, so onFail
                // then gets (null, null).
                mMsg = object.optString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error, or a failure in newInstanceFromTabData, lands here and leaves mMsg
            // null.
            mException = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(PersonalCenterUser resultData) {
        if (resultData != null) {
            mCallback.onSuccess(resultData);
        } else {
            mCallback.onFail(mMsg, mException);
        }
    }

    private String getUrl() {
        final YDUrl.Builder builder = new YDUrl.Builder(DictSetting.USER_TAB_FEED);
        // With a null id, no "target" is sent.
        if (mUserId != null) {
            builder.addParam("target", mUserId);
        }
        final YDUrl url = builder.build();
        return url.toUrlString(true);
    }
}
