package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.updator.YNoteBundleHelper;
import com.youdao.note.statistics.BindStats;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PushUpdate extends PushMessageFactory.PushMessage {
    public static final int TYPE_CODE = 268435460;
    private String alert;
    private String title;
    private String url;
    private static final String YNOTE_INSTALL_TYPE = "ynote_install_from_dict";

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        alert = msgContent.optString("alert");
        title = msgContent.optString("title");
        url = msgContent.optString("url");
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.youdao_dict) : title;
        notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    /**
     * True only for a non-empty url whose type parameter equals YNOTE_INSTALL_TYPE, e.g.
     * "page?type=ynote_install_from_dict&pushid=7". getQueryParameter throws for opaque uris such
     * as "mailto:x", and the catch turns that into false.
     */
    private boolean isYNoteInstallPush(String url) {
        try{
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String type = uri.getQueryParameter("type");
                if (YNOTE_INSTALL_TYPE.equals(type)) {
                    return true;
                }
            }
        } catch (Exception e){}
        return false;
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent = new Intent();

        if(isYNoteInstallPush(url)){
            Uri uri = Uri.parse(url);
            String pushid, version=null;
            // If reading the parameters throws, pushid becomes "-1" and version stays null.
            try{
                pushid = uri.getQueryParameter("pushid");
                version = uri.getQueryParameter("version");
            } catch (Exception e) {
                pushid = "-1";
            }

            // When the package is already installed, the intent opens MainActivity with only the
            // push_from extra.
            if (!PackageUtil.isInstalled(ctx, YNoteBundleHelper.YNOTE_PACKAGE_NAME)) {
                intent.setClass(ctx, MainActivity.class);
                intent.putExtra("push_type", "ynote_install");
                intent.putExtra("url", url);
                intent.putExtra("pushid", pushid);
                intent.putExtra("version", version);
                // Runs on every getIntent call that reaches this branch, including each doPush.
                BindStats.actionInstallYnoteShow("push", false);
            } else {
                intent.setClass(ctx, MainActivity.class);
            }
        } else {
            if(TextUtils.isEmpty(url)){
                intent.setClass(ctx, MainActivity.class);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("yddict://web?url=" + URLEncoder.encode(url)));
                intent.putExtra("push_type", "push_recommendation");
            }
        }
        // Every branch, including the one for an installed package, carries push_from.
        intent.putExtra(PUSH_FROM, pushFrom);
        return intent;
    }

}
