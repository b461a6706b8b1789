package com.youdao.ydchatroom.model;

/**
 * The name and avatar the user shows in the chat room.
 */
public class YDChatRoomUserInfo {
    private String nick;
    private String avatar;

    public YDChatRoomUserInfo(String nick, String avatar) {
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
