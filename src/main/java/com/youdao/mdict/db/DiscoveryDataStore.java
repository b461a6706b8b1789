/*
 * Singleton cache of discovery entries keyed by type name, each built from a JSON object. At
 * construction it loads the last saved JSON from preferences. refreshData fetches fresh JSON on a
 * background task, passes it to update, and then reports success or failure to the listener.
 * update compares old and new entries to decide whether to set the tip flag, saves the raw JSON,
 * and swaps in the new map. While mIgnoreTip is set, showTip writes nothing and isShowTip returns
 * false.
 */
package com.youdao.mdict.db;

import android.text.TextUtils;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.models.CommunityVersion;
import com.youdao.mdict.models.DiscoveryData;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryDataStore {
    public final static String TYPE_FORUM = "forum";
    public final static String TYPE_WENDA = "wenda";
    public final static String TYPE_XUETANG = "course";
    public final static String TYPE_LIBRARY = "bisheng";
    public final static String TYPE_KOUYU= "bigbang";
    public final static String TYPE_ACTIVITY = "activity";
    public final static String TYPE_VOCABULARY = "vocabulary";
    public final static String TYPE_CREDIT = "credit";
    public final static String TYPE_WORDBOOK = "wordbook";

    /**
     * Double-checked creation; volatile ensures a thread that sees a non-null instance also sees
     * it fully constructed.
     */
    private volatile static DiscoveryDataStore mInstance;
    private HashMap<String, DiscoveryData> mData;
    private boolean mIgnoreTip;

    public static DiscoveryDataStore getInstance() {
        if (mInstance == null) {
            synchronized (DiscoveryDataStore.class) {
                if (mInstance == null)
                    mInstance = new DiscoveryDataStore();
            }
        }

        return mInstance;
    }

    private DiscoveryDataStore() {
        init();
    }

    private void init() {
        String oldData = PreferenceUtil.getString("discovery_data", null);
        HashMap<String, DiscoveryData> oldDataMap = parseData(oldData);
        mData = oldDataMap;
    }

    /**
     * Returns an empty map for null input or a top-level parse error. A key whose value is not an
     * object is skipped on its own, so one bad entry does not drop the rest.
     */
    public HashMap<String, DiscoveryData> parseData(String data) {

        HashMap<String, DiscoveryData> result = new HashMap<String, DiscoveryData>();
        if (data != null) {
            try {
                JSONObject jsonData = new JSONObject(data);
                Iterator<String> name = jsonData.keys();
                while (name.hasNext()) {
                    String s = name.next();
                    try {
                        result.put(s, new DiscoveryData(s, jsonData.getJSONObject(s)));
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Shows the tip at most once per call, at the first new entry that is missing from the old
     * map, or whose count is positive with a changed count id, or whose text is non-empty with a
     * changed text id. For example, old forum count id "a" and new forum count 3 with id "b" shows
     * the tip.
     */
    private void checkMainTip(HashMap<String, DiscoveryData> oldData, HashMap<String, DiscoveryData> newData) {
        for (DiscoveryData newItem : newData.values()) {
            DiscoveryData oldItem = oldData.get(newItem.getName());
            if (oldItem == null) {
                showTip();
                break;
            } else {
                if (newItem.getCount() > 0 && !newItem.getCountId().equals(oldItem.getCountId())) {
                    showTip();
                    break;
                } else if (!TextUtils.isEmpty(newItem.getText()) && !newItem.getTextId().equals(oldItem.getTextId())) {
                    showTip();
                    break;
                }
            }

        }
    }

    public void refreshData(RefreshDataListener listener) {
        new UserTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void[] params) {

                String s = null;
                try {
                    s = new NetworkTasks.GetStringTask(
                            "http://dict.example/message/faxian?apiversion=2.0&app=forum,wordbook,bisheng,course,bigbang,activity,vocabulary,credit,wenda").execute();
                    // update runs here on the worker thread, so the map is already swapped when
                    // onPostExecute calls the listener.
                    DiscoveryDataStore.this.update(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the fetch or in update becomes a null result, which
                    // onPostExecute reports as onFailed.
                    s = null;
                }

                return s;
            }

            @Override
            public void onPostExecute(String result) {
                if (listener != null) {
                    if (result != null)
                        listener.onSuccess();
                    else
                        listener.onFailed();
                }
            }
        }.execute();
    }

    public void checkTip(CommunityVersion version) {
        if (version != null && version.isNewMessage())
            showTip();
    }

    private void showTip() {
        if (!mIgnoreTip)
            PreferenceUtil.putBoolean("tips.1", true);
    }

    public void hideTip() {
        PreferenceUtil.putBoolean("tips.1", false);
    }

    public boolean isShowTip() {
        // Setting mIgnoreTip hides the tip without clearing the stored flag, so the tip reappears
        // once ignoring is turned off.
        return !mIgnoreTip && PreferenceUtil.getBoolean("tips.1", false);
    }

    public void update(String data) {
        if (data != null) {
            HashMap<String, DiscoveryData> newData = parseData(data);
            checkMainTip(mData, newData);
            PreferenceUtil.putString("discovery_data", data);
            mData = newData;
        }
    }

    public void setIgnoreTip(boolean ignoreTip) {
        this.mIgnoreTip = ignoreTip;
    }

    public DiscoveryData getItem(String type) {
        return mData.get(type);
    }

    public interface RefreshDataListener {
        void onSuccess();

        void onFailed();
    }
}
