/*
 * Keeps server JSON responses in memory, keyed by picture id, and hands them to a
 * PictureDataListener. requestPictureData answers from the map when it can. Otherwise it adds a
 * showmethod=native query parameter and fetches the URL on a UserTask, sending the user's cookie
 * header. getResult stores a non-empty response and passes it to the listener. Each call replaces
 * the single dataListener field, so a result from an earlier request that is still running goes to
 * whichever listener was set last.
 */
package com.youdao.dict.model;

import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;

import java.util.HashMap;

/**
 * 每日一图的缓存模型类
 * 按图片ID缓存后台返回的数据
 */
public class DailyPictureCache {

    /**
     * Created on the first getInstance call and reused after that, so the cache lasts as long as
     * the process.
     */
    private static DailyPictureCache instance;
    
    private HashMap<String, String> dataMap = null;
    private PictureDataListener dataListener = null;

    public static DailyPictureCache getInstance() {
        if (instance == null) instance = new DailyPictureCache();
        return instance;
    }

    /*
     * 根据图片唯一ID获取响应数据
     * 结果通过onDataRecieved(jsonData, infoId)或onFailed(error)返回
     * jsonData 为后台返回的数据
     */
    public void requestPictureData(String infoId, String url, PictureDataListener listener) {
        // A null listener makes the call do nothing; any other listener becomes the shared one
        // that getResult reports to.
        if (listener == null) return;
        else dataListener = listener;
        
        if (infoId == null || infoId.length() == 0) {
            dataListener.onFailed("无法下载数据");
            return;
        }
 
        // The map is created on the first request that has a non-empty id.
        if (dataMap == null) dataMap = new HashMap<String, String>();
        
        // A cached id is answered at once, before the URL is checked, so a cache hit works even
        // with a null url.
        if (dataMap.containsKey(infoId)) {
            dataListener.onDataRecieved(dataMap.get(infoId), infoId);
            return;
        }
        
        if (url == null || url.length() == 0) {
            dataListener.onFailed("无法下载数据");
            return;
        }

        // Example: "pic?id=1" becomes "pic?id=1&showmethod=native", while "pic" becomes
        // "pic?showmethod=native".
        String realUrl = null;
        if (url.contains("?")) {
            realUrl = url + "&showmethod=native";
        } else {
            realUrl = url + "?showmethod=native";
        }

        new UserTask<String, Void, String>() {
            private String infoId = null;
            @Override
            public String doInBackground(String... params) {
                String result = null;
                try {
                    // The id is captured inside the task so onPostExecute can pair the response
                    // with the id it was fetched for.
                    if (params[0] != null) infoId = params[0];
                    // Any exception is swallowed and leaves result null, which getResult reports
                    // as a failure.
                    if (params[1] != null) result = DictHttpClient.getString(params[1], User
                            .getInstance().getCookieHeader(), null);
                } catch (final Exception e) {
                }
                return result;
            }

            @Override
            public void onPostExecute(String result) {
                getResult(infoId, result);
            }
        }.execute(infoId, realUrl);
    }

    private void getResult(String infoId, String jsonData) {
        // Null or empty responses are not cached, so a later request for the same id tries the
        // network again.
        if (jsonData == null || jsonData.length() == 0) {
            dataListener.onFailed("无法下载数据");
            return;
        }

        dataMap.put(infoId, jsonData);

        dataListener.onDataRecieved(jsonData, infoId);
    }

    public static interface PictureDataListener {
        public void onDataRecieved(String result, String infoId);
        public void onFailed(String error);
    }

}
