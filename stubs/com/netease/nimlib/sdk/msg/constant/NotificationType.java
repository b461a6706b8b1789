// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant.NotificationType, not served by any registry).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    ChatRoomMemberMuteAdd, ChatRoomMemberMuteRemove
}
