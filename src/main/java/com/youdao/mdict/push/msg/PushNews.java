package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PushNews extends PushMessageFactory.PushMessage {
    /**
     * Same value as PushArticle.TYPE_CODE, so the two types share one notification slot.
     */
    public static final int TYPE_CODE = 268435457;
    private String alert;
    private String title;
    private String url;

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        alert = msgContent.optString("alert");
        title = msgContent.optString("title");
        url = msgContent.optString("url");
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.index_article) : title;
        notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent;
        if(TextUtils.isEmpty(url)){
            intent = new Intent(ctx, MainActivity.class);
        }else{
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dict://article?url=" + URLEncoder.encode(url)));
            intent.putExtra("trans_js", true);
            intent.putExtra("push_type", "push_article");
        }
        intent.putExtra(PUSH_FROM, pushFrom);
        return intent;
    }
}
