/*
 * Keeps the list of entrance entities in memory, in a preferences cache and in a bundled asset,
 * and refreshes it from the network. refreshData first hands the listener data from memory, or
 * from the cache or asset read inside a UserTask, then may start a QueryDataTask. That task parses
 * the response with parseData, which also writes non-empty JSON to the cache, and replaces mData
 * only with a non-empty result. getCategory looks entries up in mData, or reads the cache directly
 * when mData is still null.
 */
package com.youdao.dict.db;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.EntranceEntity;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowEntranceDataStore {
    private static FlowEntranceDataStore sInstance;
    private FlowEntranceDataStore() {};
    private QueryDataTask mQueryTask = null;

    /**
     * Null until a cache read or a non-empty network result fills it; once set, refreshData
     * answers the listener straight from it.
     */
    private ArrayList<EntranceEntity> mData;

    public static FlowEntranceDataStore getInstance() {
        if (sInstance == null) {
            sInstance = new FlowEntranceDataStore();
        }
        return sInstance;
    }

    /**
     * 刷新热门分类数据（先读内存或本地缓存，再按需从网络更新）
     * 
     * @param listener
     *            刷新监听器
     * @param isJustCache true：只检索本地缓存，不发起网络请求
     */
    public void refreshData(final RefreshDataListener listener, boolean isJustCache) {

        if (mData == null) {
            new UserTask<Void, Void, ArrayList<EntranceEntity>>() {

                @Override
                public ArrayList<EntranceEntity> doInBackground(Void... params) {
                    return getDataFromCache();
                }

                @Override
                public void onPostExecute(ArrayList<EntranceEntity> data) {
                    // Checked again because a network result may have filled mData while the cache
                    // was being read, and that newer list must not be overwritten.
                    if (mData == null) {
                        mData = data;
                    }
                    if (listener != null) {
                        listener.onFinished(mData);
                    }
                }
            }.execute();
        } else if (listener != null) { // 数据已经缓存到内存
            // The listener gets the current data before any network request starts, and it is not
            // called again when that request finishes.
            listener.onFinished(mData);
        }

        if (!isJustCache){

            // 网络查询URL
            YDUrl.Builder builder = new YDUrl.Builder(DictSetting.SW_HOT_COLUMNS);
            // Debug builds ask for preview content and set noCache; other builds ask for published
            // content.
            if (DictSetting.debugMode) {
                builder.addParam("mode", "preview");
                builder.addParam("noCache", "true");
            } else {
                builder.addParam("mode", "publish");
            }

            String url = builder.build().toUrlString(true);
            // Only one query runs at a time: the previous one is cancelled before the new one is
            // stored.
            if (mQueryTask != null) {
                mQueryTask.cancel(true);
                mQueryTask = null;
            }
            mQueryTask = new QueryDataTask(url);
            mQueryTask.execute();

        }
    }

    /**
     * 根据id获取分类
     */
    public EntranceEntity getCategory(int id) {
        // With no data in memory, this reads the cache or asset on the calling thread and does not
        // keep the result in mData; the first entity with a matching id wins, and null means no
        // match.
        List<EntranceEntity> data = mData != null ? mData
                : getDataFromCache();
        if (data != null) {
            for (EntranceEntity category : data) {
                if (category.getId() == id) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Task for query the entrances.
     */
    private class QueryDataTask extends UserTask<String, Void, ArrayList<EntranceEntity>> {
        NetworkTasks.GetStringTask netTask = null;

        public QueryDataTask(String url) {
            netTask = new NetworkTasks.GetStringTask();
            netTask.setUrl(url);
        }

        @Override
        public ArrayList<EntranceEntity> doInBackground(String... params) {
            // A failed request leaves this empty, so parseData returns null and mData keeps its
            // old value.
            String resultString = "";
            try {
                resultString = netTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            ArrayList<EntranceEntity> result = parseData(resultString, true);

            return result;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            netTask.cancel();
            // The reference is cleared only if it is still this task, so cancelling an old task
            // never clears the newer one that replaced it.
            if (mQueryTask == this) {
                mQueryTask = null;
            }
        }

        @Override
        public void onPostExecute(ArrayList<EntranceEntity> result) {
            // An empty or failed result keeps the old list. The new list only reaches callers
            // through a later refreshData or getCategory call.
            if (result != null && result.size() > 0) {
                mData = result; // 更新缓存
            }
            mQueryTask = null;
        }

    }

    public interface RefreshDataListener {
        void onFinished(ArrayList<EntranceEntity> data);
    }

    /**
     * 将Json字符串转换成Java对象
     * 
     * @param data
     *            数据源字符串
     * @param saveData
     *            是否保存到缓存
     */
    private ArrayList<EntranceEntity> parseData(String data, boolean saveData) {
        // The TypeToken captures the generic list type, which Gson needs to build EntranceEntity
        // elements.
        Type type = new TypeToken<ArrayList<EntranceEntity>>() {
        }.getType();
        if (!TextUtils.isEmpty(data)) {
            try {
                ArrayList<EntranceEntity> result = new Gson().fromJson(data,
                        type);
                // Only a non-empty list is saved, so a response such as "[]" never overwrites good
                // cached JSON.
                if (saveData && result != null && result.size() > 0) {
                    saveToCache(data);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存热门分类数据到缓存（SP）
     * 
     * @param jsonData
     *            热门分类数据
     */
    private void saveToCache(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            // Uses the same key that getDataFromCache reads.
            PreferenceUtil.putString("hot_category_data_v3", jsonData);
        }
    }

    /**
     * 从SP中获取热门分类数据
     */
    private ArrayList<EntranceEntity> getDataFromCache() {
        String data = PreferenceUtil.getString("hot_category_data_v3", "");

        //若缓存中无数据，使用本地json文件数据
        if (TextUtils.isEmpty(data)){
            InputStream is = null;
            try {
                is = DictApplication.getInstance().getAssets().open("youdao_home/entrance.json");
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                data = new String(buffer);
            } catch (Exception e) {
                Log.e("FlowEntrance", e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.e("FlowEntrance", e.toString());
                    }
                }
            }
        }

        // Passing false keeps asset data out of the cache, so the asset is read again on each
        // cache miss until a network result is saved.
        return parseData(data, false);
    }

}
