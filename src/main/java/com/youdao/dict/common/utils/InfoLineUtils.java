package com.youdao.dict.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.youdao.dict.R;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.activities.InfoDetailActivity;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.UriIntent;
import com.youdao.mdict.opener.UriOpener;

import org.json.JSONObject;

public class InfoLineUtils {
    public static final String ARTICLE_URL_PREFIX = "http://xue.app.example/zx/m";
    public static final String PICTURE_STYLE_STR = "picture";
    public static final String DAILY_STYLE_STR = "daily";
    public static final String DAILY_ADV_STYLE_STR = "adv_daily";

    public static boolean openInfoLine(Context ct, InfolineElement data) {
        UriIntent intent = new UriIntent("yddict://infoline");
        intent.setData(data);
        // Returns whatever UriOpener reports for the intent.
        return UriOpener.open(ct, intent);
    }

    public static boolean openInfoLine(Context ct, JSONObject data) {
        // A null object returns false without opening anything.
        if (data == null)
            return false;
        Gson gson = new Gson();
        // The JSON text is mapped onto InfolineElement fields by Gson.
        InfolineElement element = gson.fromJson(data.toString(),
                InfolineElement.class);
        return openInfoLine(ct, element);
    }

    public static boolean openInfolineUrl(Context ct, String url) {
        // A null URL fails this test and falls through to the web activity branch.
        if (url != null && url.startsWith(ARTICLE_URL_PREFIX)) {
            Intent it = new Intent(ct, InfoDetailActivity.class);
            it.putExtra("is_from_push", false);
            it.putExtra("url", url);
            ct.startActivity(it);
            ((Activity) ct).overridePendingTransition(R.anim.slide_from_right,
                    R.anim.slide_to_left);
        } else {
            Intent intent = new Intent(ct, YDWebActivity.class);
            intent.putExtra("url", url);
            ct.startActivity(intent);
        }

        // Both statistics events are logged for either branch, with the URL as a parameter.
        Stats.doEventNewStatistics("index", "index_detail", null, "related",
                url, null);
        Stats.doOnlineEventNewStatistics("index", "online_index_detail", null,
                "related", url, null);
        // Always true once an activity has been started.
        return true;

    }

    public static boolean openInfolineUrlByBaike(Context ct, String url) {
        if (url != null && url.startsWith(ARTICLE_URL_PREFIX)) {
            Intent it = new Intent(ct, InfoDetailActivity.class);
            it.putExtra("is_from_push", false);
            it.putExtra("url", url);
            // This extra is the only one that differs from openInfolineUrl's article branch.
            it.putExtra("is_from_baike", true);
            ct.startActivity(it);
            ((Activity) ct).overridePendingTransition(R.anim.slide_from_right,
                    R.anim.slide_to_left);
        }
        // Returns true even when the URL is not an article URL and nothing was opened; no
        // statistics are recorded here.
        return true;

    }
}
