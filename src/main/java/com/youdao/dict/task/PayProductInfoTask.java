/*
 * Fetches pay product details for an optional style in the background and reports them to a
 * ResultCallback. The response is a JSON envelope whose code and msg are kept, and only when code
 * is 200 is its data string parsed with Gson into a PayProductInfo. A null result, from any
 * failure path, is reported as onFail with those fields.
 */
package com.youdao.dict.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.PayProductInfo;

import org.json.JSONObject;

public class PayProductInfoTask extends UserTask<Void, Void, PayProductInfo> {
    private ResultCallback mCallback;
    private String mMsg = "Known Error";
    /**
     * Stays -1 when the request or JSON envelope fails before a code is read.
     */
    private int mCode = -1;
    private Exception mException;
    private String mStyle;

    public PayProductInfoTask(String style, ResultCallback callback) {
        mStyle = style;
        mCallback = callback;
    }

    @Override
    public PayProductInfo doInBackground(Void... params) {
        String url = getUrl();
        NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
        try {
            String str = task.execute();
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            JSONObject json = new JSONObject(str);
            // optInt gives 0 when code is absent, so a body without it is treated as a failure.
            mCode = json.optInt("code");
            mMsg = json.optString("msg");
            if (mCode == 200) {
                String data = json.optString("data");
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                Gson gson = new Gson();
                try {
                    return gson.fromJson(data, PayProductInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }
        // Non-200 codes, empty data and Gson parse errors all return null here.
        return null;
    }

    @Override
    public void onCancelled() {
        mCallback.onCancel();
    }

    @Override
    public void onPostExecute(PayProductInfo result) {
        if (result != null) {
            mCallback.onSuccess(result);
        } else {
            mCallback.onFail(mCode, mMsg, mException);
        }
    }

    private String getUrl() {
        YDUrl.Builder builder = new YDUrl.Builder(DictSetting.PAY_PRODUCT_INFO);
        if (mStyle != null) {
            // The style is added as already encoded, and left off entirely when null.
            builder.addEncodedParam("style", mStyle);
        }
        return builder.build().toUrlString(true);
    }

    public interface ResultCallback {
        void onSuccess(PayProductInfo item);

        void onFail(int code, String msg, Exception e);

        void onCancel();
    }
}
