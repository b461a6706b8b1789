/*
 * Fetches the splash-ad list for this device and posts the raw response body as the obj of a
 * message built with TYPE_GET_AD_LIST. The handler in AdPicManager.updateAdPic then parses that
 * body and queues the picture downloads.
 */
package com.youdao.dict.adpic;

import android.content.Context;
import android.os.Message;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.env.Env;
import com.youdao.tasks.YTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadAdPicTask extends YTask {
    public static final int TYPE_GET_AD_LIST = 100;

    private Context mContext = null;

    public DownloadAdPicTask(int id, Context context) {
        super(id);
        mContext = context;
    }

    /**
     * Fills the parameter format with key-from, IMEI and the screen width and height, then appends
     * the common info string.
     */
    private String formUrl() {
        String url = DictSetting.SLPASH_AD_URL;
        url += String.format(DictSetting.SLPASH_AD_PARAM_FORMAT, Env.agent().keyFrom(), Env.agent().imei(), DeviceUtils.screenWidth(), DeviceUtils.screenHeight());
        url += Env.agent().getCommonInfo();
        return url;
    }

    @Override
    public void run() {
        HttpClientUtils.HttpApnSetting apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
        HttpGet requestGet = new HttpGet(formUrl());
        // Any failure while connecting or reading is swallowed and no message is sent, so
        // lastAdPicRefresh stays unchanged and a later updateAdPic retries.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            apnSetting.setApn(httpClient);
            HttpResponse resp = httpClient.execute(requestGet);
            String result = EntityUtils.toString(resp.getEntity());
            Message msg = createMsg(TYPE_GET_AD_LIST);
            msg.obj = result;
            sentMsg(msg);
        } catch (Exception e) {
        }
    }
}
