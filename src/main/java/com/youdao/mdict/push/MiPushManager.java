/*
 * Implements the push operations on the Xiaomi push client and reports the issued registration id
 * to the app's push server. Once the client reports its id, register posts it to the server and,
 * on success, subscribes the returned group topic and binds the logged-in account. A failed report
 * is kept in the static unRegisterRegId, and onMainActivityRestart retries it or, if none is
 * pending, resends unsubscriptions and unbinds that PushUtil recorded as failed.
 */
package com.youdao.mdict.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.lib.http.RequestParams;
import com.youdao.mdict.push.util.BasePushManager;
import com.youdao.mdict.push.util.PushUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class MiPushManager extends BasePushManager {

    private static final String APP_ID = "YOUR_MI_APP_ID";
    private static final String APP_KEY = "YOUR_MI_APP_KEY";

    /**
     * Registration id whose server report last failed, or null once a report succeeds; static, so
     * shared by every instance and read by onMainActivityRestart to decide whether a retry is due.
     */
    private static String unRegisterRegId = null;

    private static int registerCount = 3;

    public MiPushManager(Context context) {
        super(context);
    }

    @Override
    public void registerPush() {
        // Nothing is registered while push is turned off; the accept window is reapplied on each
        // registration so it follows the saved night preference.
        if (PushUtil.isPushOn()) {
            MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
            enablePushNight(PushService.PushTime.getInstance(mContext).pushNight());
        }
    }


    @Override
    public void unbindAccount(String account) {
        MiPushClient.unsetUserAccount(mContext, account, null);
    }

    @Override
    public void unregisterPush() {
        String regId = MiPushClient.getRegId(mContext);
        if (!TextUtils.isEmpty(regId)) {
            MiPushClient.unregisterPush(mContext);
        }
    }

    /**
     * @param newlogin 是否为新登录，原则上不使用
     */
    @Override
    public void checkBindAccount(@Deprecated boolean newlogin) {
        // The argument is ignored; binding depends only on login state, and a logged-out user
        // leaves any existing binding untouched.
        if (User.getInstance().isLogin()) {
            MiPushClient.setUserAccount(mContext, User.getInstance().getUserid(), null);
        }
    }

    /*
     * 当应用活跃后。有三次未完成操作需要完成：
     * 注册服务，反解绑账号，反订阅topic。
     */
    @Override
    public void onMainActivityRestart() {

        // Only one kind of pending work is handled per call: a pending server registration takes
        // priority, and recorded unsubscriptions and unbinds wait for a later restart.
        if (!TextUtils.isEmpty(unRegisterRegId)) {
            // The server report does network I/O, so it runs off the calling thread.
            new UserTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... params) {
                    register(mContext, unRegisterRegId);
                    return null;
                }
            }.execute();
        } else {
            Set<String> topics = PushUtil.getMiUnsubcribeSet();
            if (topics != null && topics.size() > 0) {
                for (String topic : topics) {
                    MiPushClient.unsubscribe(mContext, topic, null);
                }
            }
            String unbindAccount = PushUtil.getUnbindAccount();
            if (!TextUtils.isEmpty(unbindAccount)) {
                unbindAccount(unbindAccount);
            }
        }
    }

    @Override
    public void enablePushNight(boolean isNight) {
        // Night allowed means messages are accepted from 00:00 to 23:59; otherwise only from 08:00
        // to 22:00.
        if (isNight) {
            MiPushClient.setAcceptTime(mContext, 0, 0, 23, 59, null);
        } else {
            MiPushClient.setAcceptTime(mContext, 8, 0, 22, 0, null);
        }
    }

    /**
     * Every failure path (no network, null response, unparsable JSON or success false) leaves
     * success false and stores regId for a retry. For example a response
     * {"success":true,"group":5} subscribes "group:5", rebinds the account and clears the pending
     * id.
     */
    static void register(Context context, String regId) {
        context = context.getApplicationContext();
        boolean success = false;
        if (NetworkUtils.isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            params.add("token", Env.agent().imei());
            params.add("keyfrom", Env.agent().keyFrom());
            params.add("miPush", "true");
            params.add("miRegId", regId);
            params.add("push", PushUtil.isPushOn() ? "on" : "off");
            Map<String, String> headers = null;
            if (User.getInstance().isLogin()) {
                headers = User.getInstance().getCookieHeader();
            }
            String result = DictHttpClient.postString("http://push-server.example/register",
                    headers, params);
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    success = object.optBoolean("success", false);
                    if (success) {
                        if (object.has("group")) {
                            // A group value that is not an integer falls back to -1, which still
                            // subscribes "group:-1".
                            int group = object.optInt("group", -1);
                            subscribeGroup(context, group);
                        }
                        PushManager.getInstance().checkBindAccount(false);
                    } else {
                        YLog.w("MiPushManager", String.format("can't register push service for:%s", result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Remember the failed registration so it can be retried later
        if (!success) {
            unRegisterRegId = regId;
        } else {
            unRegisterRegId = null;
        }
    }


    /**
     * If several topics start with "group:", the last one listed is taken as the old topic.
     * Example: current "group:2" with aiGroup 5 subscribes "group:5" and then unsubscribes
     * "group:2"; aiGroup 2 changes nothing.
     */
    private static void subscribeGroup(Context context, int aiGroup) {
        String newTopic = String.format("group:%d", aiGroup);

        List<String> topics = MiPushClient.getAllTopic(context);
        String oldTopic = null;
        if (topics != null && topics.size() > 0) {
            for (String topic : topics) {
                if (topic.startsWith("group:")) {
                    oldTopic = topic;
                }
            }
        }

        if (!TextUtils.equals(newTopic, oldTopic)) {
            MiPushClient.subscribe(context, newTopic, null);

            if (oldTopic != null) {
                MiPushClient.unsubscribe(context, oldTopic, null);
            }
        }
    }

    /**
     * Same replace-by-prefix scheme as subscribeGroup, applied to the app version, so an upgraded
     * install moves from its old "version:" topic to the current one; with no old topic it only
     * subscribes.
     */
    public static void subcribeVersion(Context context) {
        List<String> topics = MiPushClient.getAllTopic(context);
        String newTopic = String.format("version:%s", Env.agent().version());

        String oldTopic = null;
        if (topics != null && topics.size() > 0) {
            for (String topic : topics) {
                if (topic.startsWith("version:")) {
                    oldTopic = topic;
                }
            }
        }

        if (!TextUtils.equals(newTopic, oldTopic)) {
            MiPushClient.subscribe(context.getApplicationContext(), newTopic, null);
            if (!TextUtils.isEmpty(oldTopic)) {
                MiPushClient.unsubscribe(context.getApplicationContext(), oldTopic, null);
            }
        }
    }
}
