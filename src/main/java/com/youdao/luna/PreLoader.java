/*
 * Base preloader where subclasses supply loadData, and the loaded string is stored in the shared
 * YDDataCache under its id, tagged with the DueTimer from getDueTimer. preLoadData starts a
 * LoadTask that calls the callback's begin hook, loads and caches, then calls finish;
 * getPreLoadData later reads the cached string back by the same id.
 */
package com.youdao.luna;

import com.youdao.dict.common.utils.UserTask;
import android.util.Log;

import com.youdao.luna.cache.CacheEntry;
import com.youdao.luna.cache.DueTimer;
import com.youdao.luna.cache.YDDataCache;

import java.io.IOException;

public abstract class PreLoader implements IPreLoader {

    static final String TAG = "PreLoader";

    protected abstract String loadData(String id);

    /**
     * Subclasses override this to set how long loaded data stays cached; by default entries are
     * tagged NEVER.
     */
    protected DueTimer getDueTimer() {
        return DueTimer.NEVER;
    }

    @Override
    public void preLoadData(String id, LoadCallBack callBack) {
        new LoadTask(callBack, id).execute();
    }

    @Override
    public String getPreLoadData(String id) {
        // Returns null both when nothing is cached for the id and when the cache read fails with
        // IOException.
        try {
            CacheEntry cache = YDDataCache.getInstance().getCache(id);
            if (cache != null) {
                return cache.getData();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    private class LoadTask extends UserTask<Void, Void, Void> {

        private String id;
        private LoadCallBack callBack;

        public LoadTask(LoadCallBack callBack, String id) {
            this.callBack = callBack;
            this.id = id;
        }

        @Override
        public void onPreExecute() {
            if (callBack != null) {
                callBack.beginPreLoad();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                String data = loadData(id);
                // A null result from loadData is not cached, and no error callback is made for it.
                if (data != null) {
                    CacheEntry entry = new CacheEntry(data);
                    entry.setDueTimer(getDueTimer());
                    YDDataCache.getInstance().putCache(id, entry);
                }
            } catch (Exception e) {
                if (callBack != null) {
                    callBack.preLoadError(e);
                }
                Log.e(TAG, e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (callBack != null) {
                callBack.finishPreLoad();
            }
        }
    }
}
