// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.NIMClient, not served by any registry). There is no IM
// server here: the client never logs in (status UNLOGIN), and every request fails with ResponseCode.RES_ENONET,
// delivered on the main thread through the callback the caller sets.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.util.ArrayList;
import java.util.List;

public class NIMClient {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Services SERVICES = new Services();

    public static void init(Context context, LoginInfo info, SDKOptions options) {
    }

    public static StatusCode getStatus() {
        return StatusCode.UNLOGIN;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) SERVICES;
    }

    /** A request the server never answers: the callback gets RES_ENONET. */
    static class FailedFuture<T> implements AbortableFuture<T> {
        private boolean aborted;

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (!aborted) {
                        callback.onFailed(ResponseCode.RES_ENONET);
                    }
                }
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }

    static class Services implements AuthService, ChatRoomService, ChatRoomServiceObserver, MsgService {
        private final List<Observer<ChatRoomMessage>> msgStatusObservers = new ArrayList<Observer<ChatRoomMessage>>();
        private MsgAttachmentParser parser;

        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            return new FailedFuture<LoginInfo>();
        }

        @Override
        public void logout() {
        }

        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
            return new FailedFuture<EnterChatRoomResultData>();
        }

        @Override
        public int getEnterErrorCode(String roomId) {
            return ResponseCode.RES_ENONET;
        }

        @Override
        public void exitChatRoom(String roomId) {
        }

        @Override
        public AbortableFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
            return new FailedFuture<ChatRoomInfo>();
        }

        /** The message cannot be sent: its status becomes fail and the status observers hear of it. */
        @Override
        public AbortableFuture<Void> sendMessage(final ChatRoomMessage message, boolean resend) {
            message.setStatus(MsgStatusEnum.fail);
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<ChatRoomMessage> observer : new ArrayList<Observer<ChatRoomMessage>>(msgStatusObservers)) {
                        observer.onEvent(message);
                    }
                }
            });
            return new FailedFuture<Void>();
        }

        @Override
        public AbortableFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int limit) {
            return new FailedFuture<List<ChatRoomMessage>>();
        }

        /** No message ever arrives here. */
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        }

        @Override
        public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
            if (register) {
                msgStatusObservers.add(observer);
            } else {
                msgStatusObservers.remove(observer);
            }
        }

        /** Never entered, so never kicked out. */
        @Override
        public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        }

        /** Never online, so the status never changes. */
        @Override
        public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            this.parser = parser;
        }
    }
}
