// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension, not served by
// any registry): the sender's data of a received message.
package com.netease.nimlib.sdk.chatroom.model;

import java.util.Map;

public class ChatRoomMessageExtension {
    private String senderNick;
    private String senderAvatar;
    private Map<String, Object> senderExtension;

    public String getSenderNick() {
        return senderNick;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public Map<String, Object> getSenderExtension() {
        return senderExtension;
    }
}
