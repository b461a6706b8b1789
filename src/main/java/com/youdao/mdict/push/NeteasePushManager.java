package com.youdao.mdict.push;

import android.content.Context;

import com.netease.pushservice.core.ServiceManager;
import com.youdao.mdict.push.util.BasePushManager;
import com.youdao.mdict.push.util.PushUtil;

/**
 * Push through the Netease push service: the service runs in its own component that ServiceManager
 * starts, and messages for this app's domain arrive at PushService with ACTION_PUSH_MESSAGE.
 */
public class NeteasePushManager extends BasePushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.youdao.dict.action.NETEASE_PUSH_MESSAGE";

    public NeteasePushManager(Context context) {
        super(context);
    }

    public static ServiceManager getPushManager(Context context) {
        return ServiceManager.getInstance();
    }

    public static String getDomain() {
        return PushUtil.NETEASE_HOST;
    }

    public static boolean isPushAction(String action) {
        return ACTION_PUSH_MESSAGE.equals(action);
    }

    @Override
    public void registerPush() {
        if (PushUtil.isPushOn()) {
            ServiceManager serviceManager = getPushManager(mContext);
            serviceManager.startService(mContext);
            serviceManager.register(mContext, getDomain());
        }
    }

    @Override
    public void unregisterPush() {
        getPushManager(mContext).unregister(mContext, getDomain());
    }

    public void bindAccount(String account, String nonce, String expireTime, String signature) {
        getPushManager(mContext).bindAccount(mContext, getDomain(), account, nonce, expireTime, signature);
    }

    @Override
    public void unbindAccount(String account) {
        getPushManager(mContext).unbindAccount(mContext, getDomain(), account);
    }

    /**
     * An account is bound only with a signature from the push server, which the message list
     * fetches for guests (bindAccount); nothing is bound here.
     */
    @Override
    public void checkBindAccount(@Deprecated boolean newlogin) {
    }

    @Override
    public void onMainActivityRestart() {
        if (PushUtil.isPushOn()) {
            getPushManager(mContext).startService(mContext);
        }
    }

    /** The night window is applied when a message arrives (PushService.PushTime). */
    @Override
    public void enablePushNight(boolean enable) {
    }
}
