/*
 * Declares the push operations the app drives: registering with topic subscription, unregistering,
 * binding or unbinding an account, finishing pending work on restart, and allowing night delivery.
 */
package com.youdao.mdict.push;

public interface IPushManager {

    /**
     * 注册并订阅Topic
     */
    void registerPush();

    void unbindAccount(String account);

    /**
     * 注销
     */
    void unregisterPush();

    /**
     * 检查账号绑定
     * @param newlogin 是否为新登录，原则上不使用
     */
    void checkBindAccount(@Deprecated boolean newlogin);

    /**
     * 当应用活跃后。有三次未完成操作需要完成：
     * 注册服务，反解绑账号，反订阅topic。
     */
    void onMainActivityRestart();

    void enablePushNight(boolean enable);
}
