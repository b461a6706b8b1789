/*
 * Singleton that runs a chat-room session on the NIM SDK. init initializes the SDK, passing any
 * saved credentials, and builds the observers. enterChatRoom logs in, either from saved
 * credentials or from a freshly fetched IM token, then enters the room given to setRoomId and
 * registers the observers; leaveChatRoom exits the room and unregisters them. Incoming batches are
 * split into common and announcement lists, and mute notifications aimed at the current user are
 * handled, before results go to listeners set through the setters. Room id, account info, mute
 * flag and connection counter all live in the one shared instance, so init and setRoomId must come
 * first.
 */
package com.youdao.ydchatroom.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.youdao.commoninfo.Env;
import com.youdao.commoninfo.info.base.YDBaseAccountInfo;
import com.youdao.commoninfo.interfaces.LogInterface;
import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.consts.ChatroomConsts;
import com.youdao.ydchatroom.consts.ChatroomHttpConsts;
import com.youdao.ydchatroom.model.IMToken;
import com.youdao.ydchatroom.model.YDChatRoomUserInfo;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvolley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YDChatRoomManager {
    private static YDChatRoomManager ydChatRoomManager = null;
    private static String TAG = "YDChatRoomManager";
    private Context mContext;

    /**
     * Set statically through setAccountInfo. It supplies cookies for the token request, the nick
     * and avatar on entry, and the fallback user id for mute matching.
     */
    private YDBaseAccountInfo accountInfo;
    /**
     * Holds the token from the last successful getIMToken response. isCurrentUser prefers its user
     * id over the account's.
     */
    private static IMToken imTOKEN;
    private YDChatRoomUserInfo userInfo;
    /**
     * The room used by enter, leave, room info, history and the member-in message. While it is
     * null, enterRoom, leaveChatRoom, getChatRoomInfo and pullMessageHistory do nothing.
     */
    private String roomId;
    /**
     * Changed only by mute add and remove notifications that target the current user, and then
     * passed to onMute.
     */
    private boolean isMuted;
    /**
     * Future of the pending enter request. onEnterDone clears it once entry succeeds.
     */
    private AbortableFuture<EnterChatRoomResultData> enterRequest;
    private static LogInterface mLogInterface;

    /**
     * Goes up by one on each enter outcome: success, failure or exception. It is sent as "count"
     * in every logged connection event and is never reset.
     */
    private int connectionCount = 0;

    // 获取聊天消息回调接口
    private Observer<List<ChatRoomMessage>> incomingChatRoomMsg;

    // 发送消息状态回调接口
    private Observer<ChatRoomMessage> sentChatRoomMsg;

    // 被踢回调接口
    private Observer<ChatRoomKickOutEvent> kickOutObserver;

    // 连接监控状态
    private Observer<ChatRoomStatusChangeData> onlineStatus;

    private OnReceiveCommonMsg onReceiveCommonMsg;
    private OnReceiveAnnouncement onReceiveAnnouncement;
    private OnSentMsg onSentMsg;
    private OnKickOutChatRoom onKickOutChatRoom;

    /**
     * onEvent gets text messages and custom messages of type 1, 10 or 30, or with no type. onInfo
     * gets user-facing status strings, and onMute gets the new mute state.
     */
    public interface OnReceiveCommonMsg {
        void onEvent(List<ChatRoomMessage> message);
        void onInfo(String info);
        void onMute(boolean isMute);
    }

    public void setOnReceiveCommonMsg(OnReceiveCommonMsg listener) {
        this.onReceiveCommonMsg = listener;
    }

    /**
     * Receives only custom messages of type 10. These are also delivered to OnReceiveCommonMsg.
     */
    public interface OnReceiveAnnouncement {
        void onEvent(List<ChatRoomMessage> message);
    }

    public void setOnReceiveAnnouncement(OnReceiveAnnouncement listener) {
        this.onReceiveAnnouncement = listener;
    }

    /**
     * Called for every status change of a sent message, as reported by the SDK's message status
     * observer.
     */
    public interface OnSentMsg {
        void onEvent(ChatRoomMessage message);
    }

    public void setOnSentMsg(OnSentMsg listener) {
        this.onSentMsg = listener;
    }

    public interface OnKickOutChatRoom {
        void onEvent();
    }

    public void setOnKickOutChatRoom(OnKickOutChatRoom listener) {
        this.onKickOutChatRoom = listener;
    }

    /**
     * Replaces the default status observer. initObserver overwrites this field, so call it after
     * init, and before registerChatRoom(true) if the replacement is to be the observer that gets
     * registered.
     */
    public void setOnlineStatus(Observer<ChatRoomStatusChangeData> onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Lazily creates the single instance. The method is synchronized, so concurrent first calls
     * still build only one.
     */
    public static synchronized YDChatRoomManager getInstance() {
        if (ydChatRoomManager == null) {
            ydChatRoomManager = new YDChatRoomManager();
        }

        return ydChatRoomManager;
    }

    /**
     * Takes the application context so the long-lived singleton holds no Activity. mLogInterface
     * is set only after the SDK and the observers are initialized.
     */
    public static void init(Context context, LogInterface logInterface, boolean isDebug) {
        Context application = context.getApplicationContext();
        ChatroomConsts.DEBUG = isDebug;
        getInstance().initNIM(application);
        mLogInterface = logInterface;
    }

    public static void setAccountInfo(YDBaseAccountInfo info) {
        getInstance().accountInfo = info;
    }

    public static YDBaseAccountInfo getAccountInfo() {
        return getInstance().accountInfo;
    }

    /**
     * Never returns null. With no account info, or when the account has no cookie map, it returns
     * an empty map, so the token request then goes out without cookies.
     */
    public Map<String, String> getCookieHeader() {
        Map<String, String> cookie = null;
        if (accountInfo != null) {
            cookie = accountInfo.getCookieHeader();
        }

        if (cookie == null) {
            cookie = new HashMap<String, String>();
        }

        return cookie;
    }

    /**
     * NIMAccountPreferences must be initialized before NIMClient.init, because loginInfo() reads
     * the saved credentials to hand them to the SDK.
     */
    private void initNIM(Context context) {
        this.mContext = context;
        NIMAccountPreferences.init(context);
        NIMClient.init(context, loginInfo(), options());
        initObserver();
    }

    /**
     * The observer instances are created once here and reused. registerChatRoom must pass these
     * same objects to register and later unregister them.
     */
    private void initObserver() {
        incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
            @Override
            public void onEvent(List<ChatRoomMessage> messages) {
                // A null or empty batch is ignored and produces no listener calls.
                if (messages != null && !messages.isEmpty()) {
                    Log.d(TAG, "new messages: " + messages.size());
                    filterMessages(messages);
                }
            }
        };

        sentChatRoomMsg = new Observer<ChatRoomMessage>() {
            @Override
            public void onEvent(ChatRoomMessage message) {
                Log.d(TAG, "message status change: " + message.getContent());
                if (onSentMsg != null) {
                    onSentMsg.onEvent(message);
                }
            }
        };

        kickOutObserver = new Observer<ChatRoomKickOutEvent>() {
            @Override
            public void onEvent(ChatRoomKickOutEvent chatRoomKickOutEvent) {
                Log.e(TAG, "on kick out");
                if (onKickOutChatRoom != null) {
                    onKickOutChatRoom.onEvent();
                }
            }
        };

        // On UNLOGIN this observer only logs the SDK's enter error code for the current room. It
        // attempts no re-login and does not re-enter the room.
        onlineStatus = new Observer<ChatRoomStatusChangeData>() {
            @Override
            public void onEvent(ChatRoomStatusChangeData chatRoomStatusChangeData) {
                if (chatRoomStatusChangeData.status == StatusCode.UNLOGIN) {
                    int res = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId);
                    Log.e(TAG, "onlineStatus change: " + res);
                }
            }
        };
    }

    /**
     * Sorts one batch and calls each listener at most once. Example: a text message, a custom type
     * 10, a custom message with no type and a mute notification. common gets 3 messages,
     * announcement gets 1, and the notification is handled at once and placed in neither list.
     * Custom messages of any other type, such as 20, are dropped.
     */
    private void filterMessages(List<ChatRoomMessage> messages) {
        List<ChatRoomMessage> common = new ArrayList<>();
        List<ChatRoomMessage> announcement = new ArrayList<>();
        for (ChatRoomMessage m : messages) {
            if (m.getMsgType() == MsgTypeEnum.text) {
                common.add(m);
            } else if (m.getMsgType() == MsgTypeEnum.custom) {
                // A custom message with no remote extension map, or with a non-Integer "type",
                // throws here. The empty catch then drops that message without notice.
                try {
                    Integer type = (Integer) m.getRemoteExtension().get("type");
                    // A missing "type" counts as 1, so such a message is treated as a common
                    // message.
                    switch (type == null ? 1 : type) {
                        case 1://普通消息
                            common.add(m);
                            break;

                        case 10:    // 公告
                            announcement.add(m);
                            common.add(m);
                            break;

                        // Type 30 is the member-in message that notifyMemberIn sends after a
                        // successful entry.
                        case 30:
                            common.add(m);
                            break;
                    }
                } catch (Exception e) {
                }
            } else if (m.getMsgType() == MsgTypeEnum.notification) {
                // Notifications are used only to update mute state. They are never passed to
                // listeners as messages.
                handleNotification(m);
            }
        }

        // Each list is delivered only when it is non-empty and its listener is set.
        if (onReceiveCommonMsg != null && common.size() > 0) {
            onReceiveCommonMsg.onEvent(common);
        }

        if (onReceiveAnnouncement != null && announcement.size() > 0) {
            onReceiveAnnouncement.onEvent(announcement);
        }
    }

    private void handleNotification(ChatRoomMessage msg) {
        // The exact class comparison rejects subclasses of ChatRoomNotificationAttachment. Only
        // member mute add and mute remove notifications are acted on.
        if (msg.getAttachment() != null && msg.getAttachment().getClass() == ChatRoomNotificationAttachment.class) {
            ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) msg.getAttachment();
            if (attachment.getType() == NotificationType.ChatRoomMemberMuteAdd) {
                for (String id : attachment.getTargets()) {
                    // Only a mute aimed at the current user counts, matched by IMToken user id.
                    // imTOKEN is only set by getIMToken. After a login from saved credentials it
                    // stays null, and the signed-in account's user id is matched instead.
                    if (isCurrentUser(id)) {
                        // onInfo and then onMute are called once for each matching target. The
                        // same id listed twice causes two pairs of calls.
                        isMuted = true;
                        if (onReceiveCommonMsg != null) {
                            onReceiveCommonMsg.onInfo(mContext.getResources().getString(R.string.mute_add));
                            onReceiveCommonMsg.onMute(isMuted);
                        }
                    }
                }
            } else if (attachment.getType() == NotificationType.ChatRoomMemberMuteRemove) {
                for (String id : attachment.getTargets()) {
                    if (isCurrentUser(id)) {
                        isMuted = false;
                        if (onReceiveCommonMsg != null) {
                            onReceiveCommonMsg.onInfo(mContext.getResources().getString(R.string.mute_remove));
                            onReceiveCommonMsg.onMute(isMuted);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty id never matches. Example: with imTOKEN null and the account's user id "u1", target
     * "u1" gives true. When neither source has a user id, self is null and nothing matches.
     */
    private boolean isCurrentUser(String id) {
        String self = imTOKEN != null ? imTOKEN.getUserId() : (accountInfo != null ? accountInfo.getUserId() : null);
        return !TextUtils.isEmpty(id) && id.equals(self);
    }

    public void setRoomId(String id) {
        this.roomId = id;
    }

    public void setUserInfo(YDChatRoomUserInfo info) {
        this.userInfo = info;
    }

    public YDChatRoomUserInfo getUserInfo() {
        return userInfo;
    }

    //云信的初始化信息
    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        return options;
    }

    /**
     * Makes a request to the IM token URL with the common info appended, sending the account
     * cookies. On success it parses "value" into an IMToken, stores it and logs in. Only a network
     * error passes a VolleyError to the listener. A missing "value", a JSON error or a failed
     * login all report onError(null).
     */
    public void getIMToken(final OnGetIMTokenListener listener) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return ChatroomHttpConsts.IM_TOKEN + Env.agent().getCommonInfo();
            }

            @Override
            public Map<String, String> getHeaders() {
                return getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.has("value")) {
                        imTOKEN = YJson.getObj(jsonObject.getJSONObject("value"), IMToken.class);
                        // Saving must come before doLogin, because doLogin reads the credentials
                        // back from preferences through loginInfo rather than using this object.
                        NIMAccountPreferences.saveIMToken(imTOKEN);
                        doLogin(new OnLoginListener() {
                            @Override
                            public void onSuccess() {
                                if (listener != null) {
                                    listener.onSuccess(imTOKEN);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (listener != null) {
                                    // The login error string is dropped here, and callers only
                                    // learn that the attempt failed.
                                    listener.onError(null);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onError(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(null);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.e(TAG, volleyError.toString());
                if (listener != null) {
                    listener.onError(volleyError);
                }
            }
        });
    }

    //如果已经存在用户登录信息，返回LoginInfo，否则返回null即可
    private LoginInfo loginInfo() {
        String account = NIMAccountPreferences.getUserAccount();
        String token = NIMAccountPreferences.getUserToken();

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    /**
     * Calls the SDK logout only in the LOGINED state. Other states are left as they are.
     */
    public void logout() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(AuthService.class).logout();
        }
    }

    public void doLogin() {
        doLogin(null);
    }

    /**
     * With no stored credentials it fails at once. Every failure path, including SDK failure codes
     * and exceptions, reports the same enter-chat-room error string.
     */
    public void doLogin(final OnLoginListener onLoginListener) {
        LoginInfo info = loginInfo();
        if (info == null) {
            if (onLoginListener != null) {
                onLoginListener.onError(mContext.getResources().getString(R.string.enter_chat_room_error));
            }
            return;
        }


        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.d(TAG, "login success");
                        if (onLoginListener != null) {
                            onLoginListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d(TAG, "login failed");
                        if (onLoginListener != null) {
                            onLoginListener.onError(mContext.getResources().getString(R.string.enter_chat_room_error));
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.d(TAG, "onException");
                        if (onLoginListener != null) {
                            onLoginListener.onError(mContext.getResources().getString(R.string.enter_chat_room_error));
                        }
                    }
                };

        // 执行登录
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(info);
        // The callback is attached after the login call returns, and its result arrives
        // asynchronously.
        loginRequest.setCallback(callback);
    }

    /**
     * Passing true registers all four observers and false unregisters them. The SDK matches them
     * by these instances.
     */
    public void registerChatRoom(boolean reg) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, reg);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(sentChatRoomMsg, reg);
        NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, reg);
        // 具体状态码含义请参考 ChatRoomStatusChangeData 类的定义
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, reg);
    }

    /**
     * Chooses one of three paths: enter directly when already logged in, log in from saved
     * credentials, or fetch a new token, which also logs in. listener.onSuccess means only that
     * the enter request was issued, because entry is asynchronous. It is reported even when roomId
     * is null and nothing is sent.
     */
    public void enterChatRoom(final OnEnterChatRoomListener listener) {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            if (loginInfo() != null) {
                getInstance().doLogin(new OnLoginListener() {
                    @Override
                    public void onSuccess() {
                        enterRoom();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String str) {
                        // The login error string is shown to the user through onInfo before the
                        // caller's listener hears of the failure.
                        if (onReceiveCommonMsg != null) {
                            onReceiveCommonMsg.onInfo(str);
                        }
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
            } else {
                getIMToken(new OnGetIMTokenListener() {
                    @Override
                    public void onSuccess(IMToken token) {
                        enterRoom();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (onReceiveCommonMsg != null) {
                            onReceiveCommonMsg.onInfo(mContext.getResources().getString(R.string.enter_chat_room_error));
                        }
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
            }
        } else {
            enterRoom();
            if (listener != null) {
                listener.onSuccess();
            }
        }

        // Runs immediately, before any asynchronous login finishes, so the observers are in place
        // before entry completes.
        registerChatRoom(true);
    }

    private void enterRoom() {
        Log.d(TAG, "roomId: " + roomId);
        if (roomId != null) {
            if (onReceiveCommonMsg != null) {
                onReceiveCommonMsg.onInfo("正在连接聊天室...");
            }
            EnterChatRoomData data = new EnterChatRoomData(roomId);

            // Nick and avatar come from the account only when both are non-null. Otherwise
            // setUserInfo must have been called first, since userInfo is dereferenced here.
            if (accountInfo != null && accountInfo.getNickName() != null && accountInfo.getUserImageUrl() != null) {
                data.setNick(accountInfo.getNickName());
                data.setAvatar(accountInfo.getUserImageUrl());
            } else {
                data.setNick(userInfo.getNick());
                data.setAvatar(userInfo.getAvatar());
            }

            // The same map, holding role 0, is sent both as the member extension and as the
            // notification extension.
            Map<String, Object> extents = new HashMap<String, Object>();
            extents.put("role", 0);

            data.setExtension(extents);
            data.setNotifyExtension(extents);

            enterRequest = NIMClient.getService(ChatRoomService.class).enterChatRoom(data);
            enterRequest.setCallback(new RequestCallback<EnterChatRoomResultData>() {
                @Override
                public void onSuccess(EnterChatRoomResultData result) {
                    Log.d(TAG, "enter chatRoom success");
                    // After entry the room info is fetched, but only logged, and a type 30
                    // member-in message is sent to the room.
                    onEnterDone();
                    notifyMemberIn();

                    // Example: a failed attempt followed by a successful one logs
                    // ChatConnectFailed with count 1, then ChatConnected with count 2.
                    connectionCount++;

                    if (onReceiveCommonMsg != null) {
                        onReceiveCommonMsg.onInfo("连接聊天室成功");
                    }

                    if (mLogInterface != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("count", String.valueOf(connectionCount));
                        map.put("type", "chatroom");
                        mLogInterface.logWithActionName(mContext, "ChatConnected", map);
                    }
                }

                @Override
                public void onFailed(int code) {
                    Log.d(TAG, "enter chatRoom failed");

                    connectionCount++;

                    if (onReceiveCommonMsg != null) {
                        onReceiveCommonMsg.onInfo(mContext.getResources().getString(R.string.connect_chat_room_failed));
                    }

                    if (mLogInterface != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("count", String.valueOf(connectionCount));
                        map.put("type", "chatroom");
                        mLogInterface.logWithActionName(mContext, "ChatConnectFailed", map);
                    }
                }

                // Unlike onFailed, an exception produces no onInfo message for the user. It is
                // only logged and counted.
                @Override
                public void onException(Throwable exception) {
                    Log.d(TAG, "enter chatRoom exception" + exception.getMessage());

                    connectionCount++;

                    if (mLogInterface != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", exception.getMessage());
                        map.put("count", String.valueOf(connectionCount));
                        map.put("type", "chatroom");
                        mLogInterface.logWithActionName(mContext, "ChatConnectException", map);
                    }
                }
            });
        }
    }

    /**
     * Exits the room and unregisters the observers, but stays logged in to NIM. With no roomId the
     * observers stay registered.
     */
    public void leaveChatRoom() {
        if (roomId != null) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
            registerChatRoom(false);
        }
    }

    private void onEnterDone() {
        enterRequest = null;
        getChatRoomInfo();
    }

    private void getChatRoomInfo() {
        if (roomId != null) {
            // The fetched room info is only logged. Nothing is stored or passed on.
            NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallbackWrapper<ChatRoomInfo>() {
                @Override
                public void onResult(int code, ChatRoomInfo result, Throwable exception) {
                    Log.d(TAG, "get chatRoom info: " + code);
                }
            });
        }
    }

    /**
     * Results are not returned. Status changes come back through the sentChatRoomMsg observer to
     * OnSentMsg.
     */
    public void sendMessage(ChatRoomMessage message) {
        NIMClient.getService(ChatRoomService.class)
                .sendMessage(message, true);
    }

    private void notifyMemberIn() {
        // Sent with no attachment. Receivers tell it apart only by the "type" 30 set in its remote
        // extension.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        Map<String, Object> map = new HashMap<>();
        map.put("type", 30);
        message.setRemoteExtension(map);
        sendMessage(message);
    }

    /**
     * With no roomId the request is never made, and the given callback is never invoked.
     */
    public void pullMessageHistory(long time, int limit, RequestCallbackWrapper requestCallbackWrapper) {
        if (roomId != null) {
            NIMClient.getService(ChatRoomService.class).pullMessageHistory(roomId, time, limit).setCallback(requestCallbackWrapper);
        }
    }

    /**
     * onSuccess fires once the enter request has been issued, before the room actually confirms
     * entry.
     */
    public interface OnEnterChatRoomListener {
        void onSuccess();

        void onError();
    }

    public interface OnLoginListener {
        void onSuccess();

        void onError(String str);
    }

    public interface OnGetIMTokenListener {
        void onSuccess(IMToken token);

        void onError(VolleyError volleyError);
    }

    /**
     * Returns null until init has run.
     */
    public static LogInterface getmLogInterface() {
        return mLogInterface;
    }
}
