/*
 * Shows a chat room in one of two modes chosen by isLive: live chat with an input bar and
 * pull-to-refresh of earlier messages from the chat SDK, or recorded messages of a past lesson
 * paged over HTTP. Incoming messages, status notices, mute changes and send results reach the
 * fragment through callbacks registered on the YDChatRoomManager singleton in onCreateView. Each
 * of these updates MessageAdapter and may scroll to the end. Both history paths share isLoading
 * and loadId with a timeout timer, which ends a load that has not finished within TIME_OUT.
 */
package com.youdao.ydchatroom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.youdao.commoninfo.Env;
import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.adapter.MessageAdapter;
import com.youdao.ydchatroom.consts.ChatroomHttpConsts;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydchatroom.model.Message;
import com.youdao.ydchatroom.model.RecordMessageItem;
import com.youdao.ydchatroom.view.PullToRefreshLayout;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvolley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室内容聊天
 */
public class ChatFragment extends Fragment {

    private RecyclerView rvMessage;
    private Button btnSend;
    private MessageAdapter adapter;
    private LinearLayoutManager mgr;

    private EditText etInput;
    private LinearLayout layoutInput;

    /**
     * Read in initView, so it must be set before the view is created to change the layout, the
     * refresh gesture or the history source.
     */
    private boolean isLive;
    private String roomId;
    private String courseId;
    private String lessonId;
    /**
     * Receives an empty message with what 1 when the input gains focus and 0 when it loses it.
     */
    private Handler handler;
    private RelativeLayout rlProgressChatRoom;

    public static final String TAG = "ChatFragment";
    public static final String CONNECT_CHAT_ROOM = "正在连接聊天室...";
    public static final String CONNECT_CHAT_ROOM_FAILED = "连接聊天室失败";
    public static final String CONNECT_CHAT_ROOM_SUCC = "连接聊天室成功";
    public static final int HIDE_INFO = 0x01;

    /**
     * onInfo compares notice text with these strings to set enterSucc to false; the error string
     * is also shown when the record request fails.
     */
    private static final String ENTER_ROOM_ERROR_STRING = "进入聊天室失败";
    private static final String CONNECTION_ERROR_STRING = "连接聊天室失败";

    /**
     * Page size for both the SDK history pull and the recorded-message request.
     */
    private final int HISTORY_MESSAGE_COUNT = 50;
    private final int TIME_OUT = 15000;
    /**
     * Starts at creation time and moves to the time of the last message of each SDK page, which is
     * passed as the anchor of the next pull.
     */
    private long historyMessageTime = Calendar.getInstance().getTimeInMillis();

    private PullToRefreshLayout mRefreshLayout;

    private final String POSITION = "position";

    /**
     * Offset of the next recorded page; for example it goes from 0 to 50 after a page of 50
     * messages.
     */
    private int start = 0;

    /**
     * Blocks overlapping history loads; it is cleared by a result handler or by the timeout.
     */
    private boolean isLoading = false;

    /**
     * Counts history loads, so a timer only acts on the load that started it.
     */
    private int loadId = 0;

    private boolean showProgress = true;

    /**
     * Once false, the send button shows a toast instead of sending, and nothing here sets it back
     * to true.
     */
    private boolean enterSucc = true;

    /**
     * No arguments Bundle is set, so these values live only in fields and are not restored if the
     * system recreates the fragment.
     */
    public static ChatFragment newInstance(boolean isLive, String roomId, String courseId, String lessonId, Handler handler) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.isLive = isLive;
        chatFragment.roomId = roomId;
        chatFragment.courseId = courseId;
        chatFragment.lessonId = lessonId;
        chatFragment.handler = handler;
        return chatFragment;
    }


    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdk_chat, container, false);
        rvMessage = view.findViewById(R.id.rv_message);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        rlProgressChatRoom = view.findViewById(R.id.rl_progress_bar_chat_room);
        layoutInput = view.findViewById(R.id.ll_input);
        etInput = view.findViewById(R.id.et_input);
        btnSend = view.findViewById(R.id.btn_send);
        initView();
        initMsgObserver();
        return view;
    }

    /**
     * When the view does not exist yet, the request is stored in showProgress for initView to
     * apply.
     */
    public void hideProgress() {
        if (rlProgressChatRoom != null) {
            rlProgressChatRoom.setVisibility(View.GONE);
        } else {
            showProgress = false;
        }
    }

    private void initView() {
        /**
         * hideProgress 可能在视图创建之前被调用，此时在这里隐藏进度条
         */
        if (!showProgress) {
            rlProgressChatRoom.setVisibility(View.GONE);
        }

        mgr = new LinearLayoutManager(getContext());
        rvMessage.setLayoutManager(mgr);
        adapter = new MessageAdapter(getContext());
        rvMessage.setAdapter(adapter);

        // Live mode loads older messages on a pull-down refresh; recorded mode loads the next page
        // on load-more.
        if (isLive) {
            mRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!isLoading) {
                        loadMoreHistoryMessage();
                    }
                }
            });
        } else {
            mRefreshLayout.setOnLoadMoreListener(new PullToRefreshLayout.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isLoading) {
                        loadMoreHistoryMessage();
                    }
                }
            });
        }


        if (isLive) {
            layoutInput.setVisibility(View.VISIBLE);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enterSucc) {
                        String message = etInput.getText().toString();
                        // Empty input is ignored, and the box is cleared only after the text has
                        // been handed to sendMessage.
                        if (!TextUtils.isEmpty(message)) {
                            sendMessage(message);
                            etInput.setText("");
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.enter_chat_room_error, Toast.LENGTH_LONG).show();
                    }
                }
            });

            etInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button is enabled only while the input holds text; before the first
                    // edit its state comes from the layout.
                    if (TextUtils.isEmpty(etInput.getText().toString())) {
                        btnSend.setBackgroundResource(R.drawable.btn_send_normal);
                        btnSend.setEnabled(false);
                    } else {
                        btnSend.setBackgroundResource(R.drawable.btn_send_active);
                        btnSend.setEnabled(true);
                    }
                }
            });

            etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (handler != null) {
                        handler.sendEmptyMessage(hasFocus ? 1 : 0);
                    }
                }
            });
        } else {
            layoutInput.setVisibility(View.GONE);
        }
    }


    private void initMsgObserver() {
        initCommonMsgObserver();
    }

    /**
     * 注册聊天相关消息监测
     */
    private void initCommonMsgObserver() {
        YDChatRoomManager.getInstance().setOnReceiveCommonMsg(new YDChatRoomManager.OnReceiveCommonMsg() {
            @Override
            public void onEvent(List<ChatRoomMessage> messages) {
                if (messages != null && messages.size() > 0) {
                    onReceiveNewMessages(messages);
                }
            }

            @Override
            public void onInfo(String info) {
                if (adapter != null) {
                    // A matching error notice marks entry as failed, and every notice is then
                    // appended as a type 1 row.
                    if (!TextUtils.isEmpty(info) && (info.equals(CONNECTION_ERROR_STRING) || info.equals(ENTER_ROOM_ERROR_STRING))) {
                        enterSucc = false;
                    }
                    Message message = new Message(null, info, true);
                    message.setType(1);
                    adapter.addSingleData(message);
                    int last = adapter.getItemCount() - 1;
                    scrollToPosition(last);
                }
            }

            @Override
            public void onMute(boolean isMute) {
                // Mute disables the input box but does not change the send button.
                etInput.setEnabled(!isMute);
            }
        });
        YDChatRoomManager.getInstance().setOnSentMsg(new YDChatRoomManager.OnSentMsg() {
            @Override
            public void onEvent(ChatRoomMessage message) {
                // Only successful sends that carry the stored position refresh their row, and the
                // row is refreshed at that saved index.
                if (message.getStatus() == MsgStatusEnum.success) {
                    if (message.getLocalExtension() != null) {
                        int position = (int) message.getLocalExtension().get(POSITION);
                        if (adapter != null) {
                            adapter.refreshData(position);
                        }
                    }
                }
            }
        });
    }

    private void sendMessage(String content) {
        if (adapter != null) {
            // The message is shown locally even when roomId is null, but only sent to the manager
            // when roomId is set.
            ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, content);
            adapter.addSingleChatMessage(message);
            int last = adapter.getItemCount() - 1;
            scrollToPosition(last);
            if (roomId != null) {
                Map<String, Object> paras = new HashMap<>();
                // Saves the index of the new local row, so the send callback can refresh it; with
                // 4 items after the add, the index is 3.
                paras.put(POSITION, last);
                message.setLocalExtension(paras);
                YDChatRoomManager.getInstance().sendMessage(message);
            }
        }
    }

    private void onReceiveNewMessages(List<ChatRoomMessage> messages) {
        if (adapter != null) {
            // The adapter receives isLive together with the messages and decides how to add them.
            adapter.addChatMessages(isLive, messages);
            int last = adapter.getItemCount() - 1;
            scrollToPosition(last);
        }
    }

    /**
     * 拉去历史消息
     */
    private void loadMoreHistoryMessage() {
        isLoading = true;
        // Captures this load's number for its timer; the loadId comment above covers why.
        final int currentLoad = ++loadId;
        if (isLive) {
            pullMessageHistory();
        } else {
            pullRecordMessages(null);
        }
        // The timer fires after 15000 ms on a background thread and posts to the UI thread.
        // Example: load 1 finishes at 5 s and load 2 starts at 10 s. At 15 s load 1's timer sees
        // isLoading true, but currentLoad 1 differs from loadId 2, so load 2 is left running.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (isLoading) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoading && currentLoad == loadId) {
                                    Snackbar.make(mRefreshLayout, "Time out", Snackbar.LENGTH_SHORT).show();
                                    mRefreshLayout.setRefreshing(false);
                                    isLoading = false;
                                }
                            }
                        });
                    }
                }
            }
        }, TIME_OUT);
    }

    private void pullMessageHistory() {
        YDChatRoomManager.getInstance().pullMessageHistory(historyMessageTime, HISTORY_MESSAGE_COUNT, new RequestCallbackWrapper<List<ChatRoomMessage>>() {
            @Override
            public void onResult(int code, List<ChatRoomMessage> messages, Throwable e) {
                Log.d(TAG, "pull history message: " + code);
                // A result arriving after the timeout has already cleared isLoading is dropped
                // without updating the list.
                if (isLoading) {
                    if (code == 200 && messages != null && messages.size() > 0) {
                        historyMessageTime = messages.get(messages.size() - 1).getTime();
                        if (adapter != null) {
                            adapter.addHistoryChatMessages(messages);
                        }
                    }
                    mRefreshLayout.setRefreshing(false);
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Public so callers can use it for entry; listener is told of success or error before the
     * fragment checks whether it is still attached.
     */
    public void pullRecordMessages(final YDChatRoomManager.OnEnterChatRoomListener listener) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // Formats courseId, lessonId, the start offset, page size 50 and "true" or
                // "false", then appends the common-info string.
                String url = String.format(ChatroomHttpConsts.RECORD_MESSAGES, courseId, lessonId, start, HISTORY_MESSAGE_COUNT, String.valueOf(isLive)) + Env.agent().getCommonInfo();
                return url;
            }

            @Override
            public String getTag() {
                // The tag lets removeRequest cancel pending requests of this kind.
                return ChatFragment.TAG;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = YDChatRoomManager.getInstance().getCookieHeader();
                return header;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "record messages: " + result);
                if (listener != null) {
                    listener.onSuccess();
                }

                // Stops after notifying the listener if the fragment is detached or its activity
                // is finishing, so the views are not touched.
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("value")) {
                        JSONArray array = object.getJSONArray("value");
                        List<RecordMessageItem> messageList = YJson.getList(array.toString(), RecordMessageItem[].class);
                        if (messageList != null) {
                            if (adapter != null) {
                                adapter.addRecordMessages(messageList);
                                // The offset advances only when the page was actually added to an
                                // adapter.
                                start += messageList.size();
                            }
                        }
                    }
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null) {
                    listener.onError();
                }
                if (adapter != null) {
                    Message message = new Message(null, ENTER_ROOM_ERROR_STRING, true);
                    message.setType(0x01);
                    adapter.addSingleData(message);
                    int last = adapter.getItemCount() - 1;
                    scrollToPosition(last);
                    enterSucc = false;
                }
            }
        });
    }

    /**
     * Scrolls only when the target lies past the last visible row; with row 10 last visible,
     * target 12 scrolls and target 8 does not.
     */
    private void scrollToPosition(int position) {
        if (mgr != null) {
            if (mgr.findLastVisibleItemPosition() < position) {
                mgr.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (etInput != null) {
            // If the input had focus, losing it here fires the focus listener, which sends 0 to
            // the handler.
            etInput.clearFocus();
        }
    }

    public void removeRequest() {
        // Cancels every pending request tagged with TAG, which here means record-message requests.
        VolleyManager.getInstance().cancelAll(TAG);
    }
}
