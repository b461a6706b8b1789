/*
 * Loads one page of the user's purchased items in the background and reports it to a
 * ResultCallback on completion or cancellation. doInBackground fetches the URL built by getUrl and
 * parses the body as a JSON array with Gson. A time of -1 marks a refresh, which every callback
 * receives as its first argument.
 */
package com.youdao.dict.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.MyPurchasedItem;
import com.youdao.dict.model.PurchaseItemType;

import java.util.ArrayList;

public class MyPurchasedTask extends UserTask<Void, Void, ArrayList<MyPurchasedItem>> {
    /**
     * Page size sent as the size parameter.
     */
    public static final int SIZE = 10;

    private PurchaseItemType mItemType;
    private ResultCallback mCallback;
    private long mTime;
    private Exception mException;
    private String mMsg = "Known Error";

    public MyPurchasedTask(PurchaseItemType itemType, long time, ResultCallback callback) {
        mCallback = callback;
        mItemType = itemType;
        mTime = time;
    }

    public MyPurchasedTask(PurchaseItemType itemType, ResultCallback callback) {
        this(itemType, -1, callback);
    }

    @Override
    public ArrayList<MyPurchasedItem> doInBackground(Void... params) {
        String url = getUrl();
        NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
        try {
            String str = task.execute();
            // An empty body yields null, so onPostExecute reports onFail with no exception.
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str)) {
                return null;
            }
            Gson gson = new Gson();
            try {
                return gson.fromJson(str, new TypeToken<ArrayList<MyPurchasedItem>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Malformed JSON is not a failure: it falls through to an empty list, which reaches
            // onSuccess.
            return new ArrayList<MyPurchasedItem>();
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }
        // Only a failed request lands here; mException then goes to onFail along with the fixed
        // message.
        return null;
    }

    @Override
    public void onCancelled() {
        mCallback.onCancel(isReferesh());
    }

    @Override
    public void onPostExecute(ArrayList<MyPurchasedItem> result) {
        if (result != null) {
            mCallback.onSuccess(isReferesh(), result);
        } else {
            mCallback.onFail(isReferesh(), mMsg, mException);
        }
    }

    /**
     * Paging parameters are added only when an item type is set; time is left out on a refresh, so
     * the server then gets itemType and size=10 alone.
     */
    private String getUrl() {
        YDUrl.Builder builder = new YDUrl.Builder(DictSetting.COLUMN_PURCHASE_LIST);
        if (mItemType != null) {
            builder.addParam("itemType", mItemType.getValue());
            if (mTime != -1) {
                builder.addParam("time", mTime + "");
            }
            builder.addParam("size", SIZE + "");
        }

        return builder.build().toUrlString(true);
    }

    public boolean isReferesh() {
        return mTime == -1;
    }

    public interface ResultCallback {
        void onSuccess(boolean isreferesh, ArrayList<MyPurchasedItem> items);

        void onFail(boolean isReferesh, String msg, Exception e);

        void onCancel(boolean isReferesh);
    }
}
