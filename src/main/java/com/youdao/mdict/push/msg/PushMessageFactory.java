/*
 * Parses a push payload, picks the PushMessage subclass that will handle it, and lets that object
 * build and show its notification or event. createPushMessage checks msgtype first, then the url
 * through UrlUtils, then a type key. instance creates the chosen class reflectively and hands it
 * the JSON through setData. PushMessage is the shared base: it stores the id, defines the
 * push_from extra and its source values, and provides notifyMsg for the subclasses that notify.
 */
package com.youdao.mdict.push.msg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.mdict.tools.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageFactory {

    private static final String TAG = "PushMessage";

    /**
     * Malformed JSON is reported as a bare IllegalArgumentException, the same exception
     * create(JSONObject) throws when no handler is found.
     */
    public static PushMessage create(String msg) throws IllegalArgumentException {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return create(jsonObject);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Callers therefore get a non-null message or an exception, never null.
     */
    public static PushMessage create(JSONObject msg) throws IllegalArgumentException {
        PushMessage pushMsg = createPushMessage(msg);
        if (pushMsg == null) {
            throw new IllegalArgumentException();
        }
        return pushMsg;
    }

    /**
     * Requires a public no-argument constructor. Instantiation failures are printed and give null,
     * while exceptions thrown by setData propagate to createPushMessage, which also turns them
     * into null.
     */
    public static PushMessage instance(Class<? extends PushMessage> cls, JSONObject json) {
        try {
            PushMessage pushMessage = cls.newInstance();
            pushMessage.setData(json);
            return pushMessage;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks run in the order deep link, community, see-the-world, and the first UrlUtils match
     * wins. A url accepted by several checks therefore goes to the earliest one.
     */
    private static PushMessage getMsgByUrl(JSONObject msg){
        String url = msg.optString("url");
        if(!TextUtils.isEmpty(url) && UrlUtils.isDeepLink(url)){
            return instance(PushLink.class, msg);
        } else if(!TextUtils.isEmpty(url) && UrlUtils.isCommunityUrl(url)) {
                return instance(PushCommunity.class, msg);
        } else if(url != null && UrlUtils.isSeeTheWorld(url)) {
                return instance(PushArticle.class, msg);
        }
        return null;
    }

    private static PushMessage createPushMessage(JSONObject msg) {
        PushMessage pushMessage = null;
        try {
            // The null default makes a missing msgtype null rather than empty.
            String msgtype = msg.optString("msgtype", null);
            if(!TextUtils.isEmpty(msgtype)){
                YLog.d(TAG, "msgtype = " + msg);
                // Six msgtypes go to PushMessageCenter and the two like types go to the silent
                // variant. Any other msgtype falls through to the url and type checks.
                if("msg@ugc".equals(msgtype) || "reply@forum".equals(msgtype) || "answer@forum".equals(msgtype)
                        || "msg@forum".equals(msgtype) || "reply@sw".equals(msgtype) || "msg@sw".equals(msgtype)){
                    return instance(PushMessageCenter.class, msg);
                } else if("like@forum".equals(msgtype) || "like@sw".equals(msgtype)){
                    return instance(PushSilenceMessageCenter.class, msg);
                }
            }
            pushMessage = getMsgByUrl(msg);
            if(pushMessage != null){
                return pushMessage;
            }
            // A present msgtype is reused as the type. An unlisted one such as "foo@bar" with no
            // matching url fails every name below and becomes PushOther.
            String type = TextUtils.isEmpty(msgtype) ? msg.optString("type", null) : msgtype;
            if (TextUtils.isEmpty(type)) {
                // With neither msgtype nor type, only a nested value object yields a message: a
                // chat message built from that object alone. Without it the result is null and
                // create throws.
                JSONObject value = msg.optJSONObject("value");
                if(value != null){
                    pushMessage = instance(PushChatMessage.class, value);
                }
            } else if ("push_daily".equals(type)) {
                pushMessage = instance(PushDaily.class, msg);
            } else if ("push_news".equals(type)) {
                pushMessage = instance(PushNews.class, msg);
            } else if ("push_update".equals(type)) {
                pushMessage = instance(PushUpdate.class, msg);
            } else if ("push_upversion".equals(type)) {
                pushMessage = instance(PushUpversion.class, msg);
            } else {
                pushMessage = instance(PushOther.class, msg);
            }
        } catch (Exception e) {
            pushMessage = null;
        }
        return pushMessage;
    }

    public static abstract class PushMessage {
        /**
         * Key under which the subclasses store the pushFrom value in their intents.
         */
        public static String PUSH_FROM = "push_from";

        public static String FROM_XIAOMI = "xiaomi";
        public static String FROM_NETEASE = "netease";
        protected String id;

        /**
         * Subclasses call this before reading their own keys; PushChatMessage does not, so its id
         * stays null.
         */
        public void setData(JSONObject json) {
            id = json.optString("id");
        }

        public abstract void doPush(Context ctx, String pushFrom);

        public void doPush(Context ctx) {
            doPush(ctx, FROM_NETEASE);
        }

        public abstract Intent getIntent(Context ctx, String pushFrom);

        /**
         * 在状态栏通知
         */
        protected void notifyMsg(Context ctx, Intent intent, int requestCode, String ticker, String contentText, int intentType) {
            // The back stack holds MainActivity under the target, so leaving the target returns to
            // MainActivity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            stackBuilder.addNextIntent(new Intent(ctx, MainActivity.class));
            stackBuilder.addNextIntent(intent);
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
            // replaces its extras, so repeated pushes of one type share one PendingIntent carrying
            // the latest data.
            PendingIntent pi = stackBuilder.getPendingIntent(requestCode,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            // ticker doubles as the notification title; the small and large icons are fixed app
            // drawables.
            builder.setContentIntent(pi).setTicker(ticker).setContentTitle(ticker)
                    .setContentText(contentText)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo_push_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                            R.drawable.icon));
            NotificationManager notifManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // intentType is the notification id, so a new push of the same type replaces the one
            // still shown instead of stacking.
            notifManager.notify(intentType, builder.build());
        }

        public String getId() {
            return id;
        }

        /**
         * False for null and for the two kinds that never post a notification: silent
         * message-center pushes and chat messages.
         */
        public static boolean isNotificationMsg(PushMessage msg) {
            return msg != null && !(msg instanceof PushSilenceMessageCenter)
                    && !(msg instanceof PushChatMessage);

        }
    }
}
