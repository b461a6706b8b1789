/*
 * Gives the pay library its app id, product string and network access. GET and POST both rebuild
 * the URL through YDUrl.Builder and run a NetworkTasks call that returns the response string; any
 * exception is logged with the URL and turned into a null result instead of being thrown.
 */
package com.youdao.dict.env;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.luna.ydpaylib.PayAdapter;

public class DictPayAdapter implements PayAdapter {
    @Override
    public String getWXAppID() {
        return "YOUR_WX_APP_ID";
    }

    @Override
    public String getDataByNet(String url) {
        YDUrl.Builder ydUrlBuilder = new YDUrl.Builder(url);
        String yDUrl = ydUrlBuilder.build().toUrlString(true);
        NetworkTasks.GetStringTask getTask = new NetworkTasks.GetStringTask(yDUrl);
        try {
            return getTask.execute();
        } catch (Exception e) {
            YLog.w("YDPayManager", String.format("YDPayManager# get # url: %s, #error: %s", yDUrl, e.toString()));
            return null;
        }
    }

    @Override
    public String postDataByNet(String url, @Nullable String postResultKey, @Nullable String postResult) {
        YDUrl.Builder ydUrlBuilder = new YDUrl.Builder(url);
        String yDUrl = ydUrlBuilder.build().toUrlString(true);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // The form carries a field only when both key and value are non-empty; otherwise an empty
        // form body is posted.
        if (!TextUtils.isEmpty(postResultKey) && !TextUtils.isEmpty(postResult)) {
            formEncodingBuilder.add(postResultKey, postResult);
        }
        NetworkTasks.PostTask postTask = new NetworkTasks.PostTask(yDUrl, formEncodingBuilder.build());
        try {
            return postTask.execute();
        } catch (Exception e) {
            YLog.w("YDPayManager", String.format("YDPayManager# post #url: %s, #error: %s", yDUrl, e.toString()));
            return null;
        }
    }

    @Override
    public String getProduct() {
        return "sw";
    }
}
