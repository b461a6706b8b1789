package com.youdao.ydchatroom.model;

/**
 * A message of a recorded lesson's chat as the server lists it (read from JSON): its kind (a
 * CustomMessageEnum type), text, sender and time.
 */
public class RecordMessageItem {
    private int type;
    private String value;
    private Integer senderRole;
    private String senderNickName;
    private long sendTime;

    public boolean isChatMessage() {
        return type == CustomMessageEnum.COMMON_MESSAGE;
    }

    public boolean isNotice() {
        return type == CustomMessageEnum.ANNOUNCEMENT;
    }

    public String getValue() {
        return value;
    }

    public Integer getSenderRole() {
        return senderRole;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public long getSendTime() {
        return sendTime;
    }
}
