/*
 * Models one chat line for display: sender name, avatar, text, time, whether it was sent, and a
 * role code. Constructors build it either from a chat-room SDK message or from plain strings, and
 * both paths clip the name to ten characters. The role getters treat a missing role as 0, and
 * getRoleStr maps the code to a Chinese label: student, teacher or assistant.
 */
package com.youdao.ydchatroom.model;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.youdao.ydchatroom.manager.YDChatRoomManager;

public class Message {
    public static final int COMMON_MESSAGE = 0;
    public static final int COMMON_INFO = 1;
    public static final int COMMON_ANNOUNCEMENT = 2;

    /**
     * These display codes belong to Message alone and are separate from the codes in
     * CustomMessageEnum.
     */
    private int type = COMMON_MESSAGE;
    private String name;
    private String avatar;
    private String content;
    private long time;
    private boolean sent = false;
    /**
     * Nullable; getRole, getRoleStr and showRole each treat null as 0.
     */
    private Integer role = UserRoleEnum.STUDENT;

    public Message() {

    }

    public Message(String name, String content) {
        this(name, content, false);
    }

    /**
     * Builds from the SDK message, then overwrites name and avatar with the current user's profile
     * when YDChatRoomManager has one. This also skips the ten-character clip, and sent stays
     * false.
     */
    public Message(ChatRoomMessage chatRoomMessage) {
        this(chatRoomMessage, false);
        if (YDChatRoomManager.getInstance().getUserInfo() != null) {
            this.name = YDChatRoomManager.getInstance().getUserInfo().getNick();
            this.avatar = YDChatRoomManager.getInstance().getUserInfo().getAvatar();
        }
    }

    /**
     * The name falls back from the extension's sender nick to getFromNick, whose exceptions are
     * ignored, then to the account id. An empty nick counts as missing at each step.
     */
    public Message(ChatRoomMessage message, boolean sent) {
        String nick = null;
        String avatar = null;
        if (message.getChatRoomMessageExtension() != null) {
            nick = message.getChatRoomMessageExtension().getSenderNick();
            avatar = message.getChatRoomMessageExtension().getSenderAvatar();
        }
        if (nick == null || nick.length() == 0) {
            try {
                nick = message.getFromNick();
            } catch (Exception e) {
            }
            if (nick == null || nick.length() == 0) {
                nick = message.getFromAccount();
            }
        }
        // Keeps the first ten characters, so a 12-character account such as "abcdefghijkl" becomes
        // "abcdefghij".
        if (nick.length() > 10) nick = nick.substring(0, 10);
        this.name = nick;
        this.avatar = avatar;
        this.content = message.getContent();
        this.sent = sent;
    }

    /**
     * A null or empty name becomes the literal "Null" before the same ten-character clip. Avatar
     * and time stay unset.
     */
    public Message(String name, String content, boolean sent) {
        if (name == null || name.length() == 0) {
            name = "Null";
        }
        this.name = name.length() > 10 ? name.substring(0, 10) : name;
        this.content = content;
        this.sent = sent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    /**
     * Returns 0 for a null role without storing it.
     */
    public int getRole() {
        return role != null ? role : 0;
    }

    /**
     * Unlike getRole, this writes 0 back into role when it was null. Code 3 and unknown codes fall
     * through to the student label.
     */
    public String getRoleStr() {
        String role_str = "";
        if (role == null) role = 0;
        switch (role) {
            case 0:
                role_str = "学生";
                break;

            case 1:
                role_str = "老师";
                break;

            case 2:
                role_str = "助教";
                break;

            default:
                role_str = "学生";
                break;

        }
        return role_str;
    }

    /**
     * True for any non-null, non-zero role, including 3 or unknown codes, even though getRoleStr
     * labels those as student.
     */
    public boolean showRole() {
        return role != null && role != 0;
    }
}
