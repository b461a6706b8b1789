/*
 * Converts a chat payload into a ChatItem with Gson. On doPush it sends that item as a local
 * broadcast instead of posting a notification, and isNotificationMsg returns false for this type.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.youdao.dict.player.model.ChatItem;

import org.json.JSONObject;

public class PushChatMessage extends PushMessageFactory.PushMessage {
    /**
     * Starts as an empty ChatItem so that getMessageItem is non-null when setData receives null.
     */
    private ChatItem mMessageItem = new ChatItem();
    private static Gson sGson = new Gson();

    public PushChatMessage() {
    }

    @Override
    public void setData(JSONObject msgContent) {
        // super.setData is not called here, so id stays null for chat messages.
        if (msgContent != null) {
            mMessageItem = sGson.fromJson(msgContent.toString(), ChatItem.class);
        }
    }

    public ChatItem getMessageItem() {
        return mMessageItem;
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        Intent messageIntent = new Intent("broadcast_chat_message_come");
        messageIntent.putExtra("extra_chat_message", mMessageItem );
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(messageIntent);
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent = new Intent();

        return intent;
    }
}
