package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

// 推送下载新版本
public class PushUpversion extends PushMessageFactory.PushMessage {
    public static final int TYPE_CODE = 268435461;
    private String alert;
    private String title;
    private String url;
    private String abtest;
    private String infoId;

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        alert = msgContent.optString("alert");
        title = msgContent.optString("title");
        url = msgContent.optString("url");
        abtest = msgContent.optString("abtest");
        infoId = msgContent.optString("infoId");
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        // An empty title falls back to R.string.push_update.
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.push_update) : title;
        notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
    	Intent intent;
    	if(TextUtils.isEmpty(url)){
	        intent = new Intent(ctx, MainActivity.class);
    	}
    	else{
	     	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yddict://web?url=" + URLEncoder.encode(url)));
	     	intent.putExtra("push_type", "push_update");
    	}
        if(!TextUtils.isEmpty(abtest)){
            intent.putExtra("abtest", abtest);
        }
        if(!TextUtils.isEmpty(infoId)){
            intent.putExtra("infoId", infoId);
        }
        intent.putExtra(PUSH_FROM, pushFrom);
		return intent;
    }
}
