/*
 * Hooks into the SDK's attachment parsing, wrapping each JSON attachment string whole in a
 * CustomAttachment without any checks here.
 */
package com.youdao.ydchatroom.parser;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.youdao.ydchatroom.model.attachment.CustomAttachment;

public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        return new CustomAttachment(json);
    }
}
