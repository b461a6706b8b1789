/*
 * Shows a notification for deep-link pushes; tapping it opens RouterActivity with the pushed url
 * as the intent data. The factory tries this type first among its url checks, when
 * UrlUtils.isDeepLink accepts the url.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.deeplink.RouterActivity;
import com.youdao.dict.R;

import org.json.JSONObject;

public class PushLink extends PushMessageFactory.PushMessage {
    public static final int TYPE_CODE = 268435506;
    private String alert;
    private String url;
    private String title;

    @Override
    public void doPush(Context ctx, String pushType) {
        // An empty title falls back to the same index_article string that PushArticle uses.
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.index_article) : title;
        notifyMsg(ctx, getIntent(ctx, pushType), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    @Override
    public void setData(JSONObject json) {
        super.setData(json);
        alert = json.optString("alert");
        title = json.optString("title");
        url = json.optString("url");
    }

    @Override
    public Intent getIntent(Context ctx, String pushType) {
        // This intent carries isFromPush and title extras and does not set the push_from extra.
        Intent intent = new Intent(ctx, RouterActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("isFromPush", true);
        intent.putExtra("title", title);
        return intent;
    }
}
