// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushMessage, not served by any registry): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;
    private int notifyId;

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyId() {
        return notifyId;
    }

    @Override
    public String toString() {
        return "messageId=" + messageId + ", notifyId=" + notifyId + ", content=" + content;
    }
}
