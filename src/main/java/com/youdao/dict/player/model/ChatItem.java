package com.youdao.dict.player.model;

import java.io.Serializable;

/**
 * One message of a live room's chat, as the server sends it (Gson fills the fields by name) and
 * as the room shows it. type says what the message is ("chat" for text, others for room events);
 * two items with the same id are the same message.
 */
public class ChatItem implements Serializable {
    private String id;
    private String senderAvatar;
    private String senderId;
    private String senderNickName;
    private int senderRole;
    private String type;
    private String value;

    public ChatItem() {
    }

    public ChatItem(String id, String senderAvatar, String senderId, String senderNickName,
                    int senderRole, String type, String value) {
        this.id = id;
        this.senderAvatar = senderAvatar;
        this.senderId = senderId;
        this.senderNickName = senderNickName;
        this.senderRole = senderRole;
        this.type = type;
        this.value = value;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatItem)) {
            return false;
        }
        ChatItem other = (ChatItem) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
