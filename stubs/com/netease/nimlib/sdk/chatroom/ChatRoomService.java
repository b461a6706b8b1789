// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.chatroom.ChatRoomService, not served by any registry).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.List;

public interface ChatRoomService {
    AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data);

    int getEnterErrorCode(String roomId);

    void exitChatRoom(String roomId);

    AbortableFuture<ChatRoomInfo> fetchRoomInfo(String roomId);

    AbortableFuture<Void> sendMessage(ChatRoomMessage message, boolean resend);

    AbortableFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int limit);
}
