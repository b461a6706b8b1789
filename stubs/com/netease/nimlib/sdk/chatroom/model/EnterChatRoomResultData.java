// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData, not served by any registry).
// With no IM server here, none is ever made.
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomResultData {
}
