/*
 * Keeps the recommended post list for the Q&A home page as the raw JSON array in preferences and
 * rebuilds it into SubTitle items on every read. Each element's title and id become an item whose
 * url points at the post detail page in the local resource directory. refreshData fetches the
 * array on a background task and saves the response before parsing it. It then passes the parsed
 * list to onSuccess, or calls onFailed.
 */
package com.youdao.mdict.db;

import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.mdict.widgets.DiscoveryCommunityView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答首页 推荐的帖子列表
 */
public class PostRecommendDataStore {

    // 最终数据是 <文章Title>-><每条对应url>
    public static List<DiscoveryCommunityView.SubTitle> getData(){
        // The list is parsed from preferences on every call; nothing is cached in memory.
        String dataString = PreferenceUtil.getString("community_post_recommend_data", null);
        return parseData(dataString);
    }

    private static List<DiscoveryCommunityView.SubTitle> parseData(String data) {
        List<DiscoveryCommunityView.SubTitle> result = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for(int i = 0 ; i < jsonArray.length(); i++){
                    try {
                        // An element missing title or id is logged and skipped while the rest
                        // still parse. Elements with an empty id, or whose item fails isValid, are
                        // dropped without logging.
                        JSONObject o = jsonArray.getJSONObject(i);
                        String title = o.getString("title");
                        String id = o.getString("id");
                        if(!TextUtils.isEmpty(id)) {
                            String url = String.format("file://%s/wenda/post_detail.html?id=%s", ResourceManager.getInstance().getResourceDir(), id);
                            DiscoveryCommunityView.SubTitle item = new DiscoveryCommunityView.SubTitle(title,url);
                            if (item.isValid()) {
                                result.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        YLog.e("PostRecommendDataStore", "", e);
                    }
                }
            } catch (JSONException e) {
                YLog.e("PostRecommendDataStore", "", e);
            }
        }
        return result;
    }


    public static void refreshData(RefreshDataListener listener) {
        new UserTask<String, Void, List<DiscoveryCommunityView.SubTitle>>() {

            @Override
            public List<DiscoveryCommunityView.SubTitle> doInBackground(String[] params) {
                List<DiscoveryCommunityView.SubTitle> result = null;
                try {
                    String url = new YDUrl.Builder(DictSetting.COMMUNITY_RECOMMEND_URL) .build().toUrlString(true);
                    String response = new NetworkTasks.GetStringTask(url).execute();
                    // The response is stored before parsing, so even a response that yields no
                    // items replaces the saved data. A malformed array still returns an empty,
                    // non-null list, which the listener receives as success.
                    PreferenceUtil.putString("community_post_recommend_data", response);
                    result = PostRecommendDataStore.parseData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only an exception while building the URL, fetching or saving leaves result
                    // null, which leads to onFailed.
                    YLog.e("DiscoveryDataStore", "error occurred while updating data", e);
                }

                return result;
            }

            @Override
            public void onPostExecute(List<DiscoveryCommunityView.SubTitle> result) {
                if (listener != null) {
                    if (result != null)
                        listener.onSuccess(result);
                    else
                        listener.onFailed();
                }
            }
        }.execute();
    }


    public interface RefreshDataListener {
        void onSuccess(List<DiscoveryCommunityView.SubTitle> newData);

        void onFailed();
    }
}
