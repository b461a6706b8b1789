/*
 * Builds a daily-item notification that opens DailyInfoPagerActivity with a YDDict.YDDaily made
 * from the push JSON, plus optional abtest and infoId extras. setData must run first, since it
 * fills every field that getIntent reads.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.DailyInfoPagerActivity;

import org.json.JSONObject;

public class PushDaily extends PushMessageFactory.PushMessage {
    public static final int TYPE_CODE = 268435458;
    private String alert;
    private String title;
    private String abtest;
    private String infoId;
    private YDDict.YDDaily daily;

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        title = msgContent.optString("title");
        alert = msgContent.optString("alert");
        abtest = msgContent.optString("abtest");
        infoId = msgContent.optString("infoId");
        // Copies tran into summary and imgUrl into image on the caller's own JSONObject, before
        // YDDaily is built from that same object. A failed put is ignored and the object is still
        // used.
        try{
            msgContent.put("summary", msgContent.optString("tran"));
            msgContent.put("image", msgContent.optString("imgUrl"));
        } catch(Exception e){}
        daily = new YDDict.YDDaily(msgContent);
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.index_daily) : title;
        notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent=new Intent(ctx,DailyInfoPagerActivity.class);
        intent.putExtra("pushDaily", daily);
        // abtest and infoId are added only when non-empty, so an absent key leaves no extra rather
        // than an empty string.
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
