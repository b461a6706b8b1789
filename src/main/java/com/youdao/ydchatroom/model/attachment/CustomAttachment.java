package com.youdao.ydchatroom.model.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The payload of a custom message of the chat room: JSON, kept as it came.
 */
public class CustomAttachment implements MsgAttachment {
    private final String value;

    public CustomAttachment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
