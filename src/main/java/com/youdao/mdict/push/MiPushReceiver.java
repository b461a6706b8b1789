/*
 * Receives Xiaomi push callbacks and turns them into app behaviour. Message content is parsed by
 * PushMessageFactory, and ids recorded in PushUtil stop a message that arrives both as
 * pass-through and as notification from being handled twice. Command results record failed
 * unsubscriptions and unbinds for MiPushManager to retry, and a successful client registration
 * triggers alias, account binding, version topic and server registration.
 */
package com.youdao.mdict.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.youdao.common.DictTimeUtil;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.push.util.PushUtil;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    private final String TAG = "MiPushReceiver";
    @Override
    public void onReceivePassThroughMessage(Context ct, MiPushMessage message) {
        DictTimeUtil.clearStartTimeCalculate();
        String content = message.getContent();

        if(content != null) {
            try {
                PushMessageFactory.PushMessage msg = PushMessageFactory.create(content);
                if (msg != null) {
                    String id = msg.getId();
                    // The id is recorded before doPush, so a later arrival of the same message
                    // through either callback counts as a duplicate.
                    if (!PushUtil.isNotified(id)) {
                        PushUtil.addNotifiedIds(id);
                        msg.doPush(ct, PushMessageFactory.PushMessage.FROM_XIAOMI);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }

        }
        Log.d(TAG, "onReceivePassThroughMessage:" + content);
    }

    @Override
    public void onNotificationMessageClicked(Context ct, MiPushMessage message) {
        String content = message.getContent();
        if(content != null) {
            try {
                PushMessageFactory.PushMessage msg = PushMessageFactory.create(content);
                Intent intent = msg.getIntent(ct, PushMessageFactory.PushMessage.FROM_XIAOMI);
                // The flag is required because the activity is started from a receiver context
                // rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ct.startActivity(intent);
            } catch(Exception e) {
                Log.w(TAG, e);
            }
        }
        Log.d(TAG, "onNotificationMessageClicked:" + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context ct, MiPushMessage message) {
        String content = message.getContent();
        Log.d(TAG, "onNotificationMessageArrived:" + message.toString());
        if(TextUtils.isEmpty(content)) {
            return;
        }
        try {
            PushMessageFactory.PushMessage msg = PushMessageFactory.create(content);
            // A notification whose id was already handled is removed from the tray by its notify
            // id; a new id is recorded instead.
            if (PushUtil.isNotified(msg.getId())) {
                MiPushClient.clearNotification(ct, message.getNotifyId());
            } else {
                PushUtil.addNotifiedIds(msg.getId());
            }

            // Arrival statistics go out only for messages classified as notification messages, and
            // are sent for duplicates too.
            if (PushMessageFactory.PushMessage.isNotificationMsg(msg)) {
                Stats.doPushStatistics(ct, "push_arrived", null, message.getMessageId(),
                        PushMessageFactory.PushMessage.FROM_XIAOMI);
                Stats.force();
            }
        }catch(Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    public void onCommandResult(Context ct, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();

        // Missing or short argument lists yield null instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // A result code of 0 counts as success and clears the pending topic; any other code stores
        // it so MiPushManager.onMainActivityRestart resends the unsubscribe.
        if ("unsubscibe-topic".equals(command)) {
            String topic = cmdArg1;
            if(message.getResultCode() == 0L) {
                PushUtil.removeMiUnsubcribeTopic(topic);
            } else {
                PushUtil.addMiUnsubcribeTopic(topic);
            }
        } else if("unset-account".equals(command)) {
            // Likewise a successful unset clears the pending unbind, while a failure stores the
            // first argument as the account to retry.
            if(message.getResultCode() == 0L) {
                PushUtil.setUnbindAccount(null);
            } else {
                PushUtil.setUnbindAccount(cmdArg1);
            }
        }

        Log.d(TAG, "onCommandResult:" + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context ct, MiPushCommandMessage message) {
        ct = ct.getApplicationContext();
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String regId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only a successful "register" continues: the alias is set from Env.agent().imei(), the
        // account is bound, the version topic refreshed and the registration id reported to the
        // server.
        if("register".equals(command)){
            if (message.getResultCode() == 0L){
                MiPushClient.setAlias(ct, Env.agent().imei(), null);
                PushManager.getInstance().checkBindAccount(false);
                MiPushManager.subcribeVersion(ct);
                MiPushManager.register(ct, regId);
            }
        }
        Log.d(TAG, "onReceiveRegisterResult:" + message.toString());
    }
}
