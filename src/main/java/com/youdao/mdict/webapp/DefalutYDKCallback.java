/*
 * Connects JS SDK requests from web pages to native screens. A login request opens the login
 * screen, and a share request opens the share screen with the link, title, description and image
 * URL the page sent. Image fetching wraps the given downloader, and ajax calls go to the given
 * request object; both are handed to the parent callback.
 */
package com.youdao.mdict.webapp;

import android.content.Context;
import android.content.Intent;

import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.share.DictHoloShareActivity;
import com.youdao.mdict.ydk.DictHandlerCallback;
import com.youdao.mdict.ydk.ajax.AjaxRequest;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ysdk.network.FetchImageImpl;

public class DefalutYDKCallback extends DictHandlerCallback {

    /**
     * Used to start both activities, so it must be able to launch activities.
     */
    private Context context;
    public DefalutYDKCallback(Context context, Downloader downloader, AjaxRequest ajaxRequest) {
        super(new FetchImageImpl(downloader), ajaxRequest);
        this.context = context;
    }

    @Override
    public void login(Message msg) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void share(Message msg, ShareInfo shareInfo) {
        DictHoloShareActivity.startActivity(context, shareInfo.getLink(),
                shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), null);
    }
}
