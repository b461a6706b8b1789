/*
 * Declares the services a host application supplies to the question-and-answer module: HTTP
 * client, login and user, script-bridge handler, logging, URL handling, sharing, navigation,
 * fonts, tips, image viewing and a debug flag. Qanda implements it by forwarding to an injected
 * instance and falling back when none is set.
 */
package com.youdao.qanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.YDKManager;
import com.youdao.qanda.common.CommonRequestInfo;
import com.youdao.qanda.entity.User;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * QandaInterface接口,将接管QandaSDk与Qanda的交互操作
 */
public interface QandaInterface {
    /**
     * 获取当前的okhttpClient，该okhttpClient带有cookie信息
     */
    OkHttpClient getOkHttpClient();

    /**
     * 登录
     */
    void login(Object activity, LoginListener listener);

    /**
     * 判断是否登录
     */
    boolean isLogin();

    /**
     * 获取桥接的Handler
     */
    HandlerCallback getYdkHandler(Object activity, YDKManager ydkManager);

    /**
     * 获取User
     */
    User getUser();

    /**
     * 获取公共请求的参数
     */
    CommonRequestInfo getCommonRequestInfo();

    /**
     * Qanda uses QandaApplication's context instead when this returns null.
     */
    Context getApplicationContext();

    /**
     * 投递一个log
     */
    void sendLog(Map<String, ?> str);

    /**
     * @param view 当前的Webview
     * @param url  跳转的Url
     * @return 是否拦截该Url的加载
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);


    /**
     * 统一的打开链接
     *
     * @param context 上下文
     * @param url     要打开的链接
     * @return 是否已处理
     */
    boolean openUrl(Context context, String url);

    /**
     * 提供分享功能，无需返回参数
     */
    void share(Activity activity, String shareFrom, String shareUrl, String shareTitle, String shareDesc, String ShareBitmapUrl, String sharePlatform);

    /**
     * 跳转到个人中心
     */
    void gotoPersonalCenter(Context context, User user);


    /**
     * Qanda asks this only for names other than its five built-in ones, and treats null as the
     * default typeface.
     */
    Typeface getTypeface(String font);

    /**
     * Qanda passes its own x and y arguments straight into duration and position.
     */
    void showTips(View itemView, String msg, int duration, int position);

    void showImage(Context context, String url, ArrayList<String> images);

    boolean isDebug();


    void onShare(Intent intent, String url, String title, String success);

    /**
     * Qanda never calls onResult itself; only the host's login implementation can report the user.
     */
    public interface LoginListener {
        void onResult(User user);
    }
}
