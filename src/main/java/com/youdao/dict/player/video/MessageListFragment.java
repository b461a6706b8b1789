/*
 * Runs the chat panel of a live lesson: it lists chat messages, sends the user's own, and shows
 * the anchor's header, a follow button and an online count. onCreate reads the arguments, signs
 * and validates the lesson, and starts the polling thread and push setup. onCreateView builds the
 * views, and onActivityCreated starts the first fetches. Most requests run in an inner UserTask
 * whose field is non-null only while it runs, which blocks a second start. A successful validation
 * pings the ack manager, fetches push signing data, starts the five-second poll and asks the host
 * to quit if the lesson is not live.
 */
package com.youdao.dict.player.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.pushservice.core.ServiceManager;
import com.youdao.common.SoftKeyboardStateHelper;
import com.youdao.common.Utils;
import com.youdao.tools.DateUtils;
import org.apache.commons.codec.digest.Md5Crypt;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.Items;
import com.youdao.dict.player.model.ChatItem;
import com.youdao.dict.player.model.ValidateInfo;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.push.NeteasePushManager;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.util.PushUtil;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类说明：视频直播的消息列表
 */
public class MessageListFragment extends Fragment implements OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Set in onActivityCreated by casting the host activity, so the host must implement this
     * interface or the cast throws ClassCastException. quit() is its only caller here.
     */
    private OnFragmentInteractionListener mOnFragmentInteractionListener;

    /**
     * Request code for LoginActivity. onActivityResult matches it to resume the follow flow once
     * the user has logged in.
     */
    public final static int REQUEST_LOGIN = 2;
    /**
     * Role value that isAnchor compares with ChatItem.getSenderRole(). Local copies of sent
     * messages use role 1, so they never count as the anchor.
     */
    public final static int SENDER_ANCHOR = 2;
    /**
     * Text that closes the room when the anchor sends it. A live chat message with this text from
     * the anchor triggers quit(), and history entries with it are dropped from the list.
     */
    public final static String SENDER_ANCHOR_QUIT = "#quit";// 主播退出直播间

    private static final String TAG = "MessageListFragment";
    private RecyclerView mRecyclerView;

    private EditText mMsgEditView;

    private MessageListAdapter mAdapter;

    private SmoothLinearLayoutManager mLayoutManager;
    /**
     * These defaults are overwritten in onCreate whenever an argument bundle exists. A missing key
     * then yields null from getString. Requests identify the room by courseId plus lessonId and
     * subLessonId joined with a dash.
     */
    private String mCourseId = "1011";
    private String mLessonId = "9";
    private String mSubLessonId = "7";
    /**
     * Top margin in pixels. It is applied in onViewCreated and again in portrait by
     * onConfigurationChanged.
     */
    private int mMarginTop = 0;
    /**
     * Created in onCreateView with the same room key as the tasks. It is pinged after a successful
     * validation and cancelled in onDestroy.
     */
    private AckManager mAckManager;

    private View mRootView;

    private TextView mOnlineViewText;
    private View mOnlineViewContainer;
    private View mSendView;

    /**
     * Non-null only while registered, so the register and unregister methods each act at most once
     * per view.
     */
    private ChatMessageReceiver chatMessageReceiver;

    /**
     * Cached anchor details. Once set, fetchAnchorInfo stops refetching, and while it is null
     * createAnchorDialog builds nothing and shows a toast instead.
     */
    private Items.AnchorInfo mAnchorInfo;
    private TextView mAnchorView;
    private TextView mChannelView;
    private View mHeaderView;
    private Button mFollowView;
    private ImageView mAnchorHeaderIcon;
    /**
     * Anchor's user id. It is used for the follow check, the follow request, the anchor fetch and
     * the home page link.
     */
    private String mTechUserId;
    private String mChannel;
    private String mNickName;
    /**
     * Written by CheckFollowTask and FollowTask. The anchor dialog reads it on every show and
     * every click to choose between following and opening the home page.
     */
    private boolean mFollowed = false;
    /**
     * Built on the first tap of the header icon and reused afterwards; closeDialog cancels it but
     * keeps the reference.
     */
    private Dialog mAnchorDialog = null;
    /**
     * APR1 hash produced by generateSign and sent with the validation request.
     */
    private String mCourseSign = "";

    /**
     * Set only by a successful validation. It supplies the guest user id used for push binding and
     * for recognising a guest's own messages.
     */
    private ValidateInfo mValidateInfo;

    /**
     * Each task field below is non-null only while its task runs. The start methods skip when it
     * is set, and every task resets its field in both onPostExecute and onCancelled, so the next
     * call can start again.
     */
    private ValidateCourseTask mValidateCourseTask = null;
    private SendMessageTask mMessageTask;
    private FetchRecentChatTask mFetchRecentChatTask = null;
    private FetchRecentMessageTask mFetchRecentMessageTask = null;
    private FetchOnlineNumTask mFetchOnlineNumTask = null;
    private FetchOnlineUsersTask mFetchOnlineUsersTask = null;

    private CheckFollowTask mCheckFollowInfoTask = null;
    private FollowTask mFollowTask = null;
    private FetchAnchorInfoTask mFetchAnchorInfoTask;
    private GetPushSignInfoTask mGetPushSignInfoTask = null;
    private NeteasePushManager mNeteasePushManager;
    /**
     * Registered on the activity in onCreate and unregistered in onDestroy.
     */
    private ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();

    /**
     * Runs on its own HandlerThread created in onCreate. Its looper is quit in onDestroy, which
     * ends the polling.
     */
    private FetchMessageHandler mFetchMessageHandler;

    public MessageListFragment() {

    }

    /**
     * All values go into the argument bundle so they survive recreation of the fragment. onCreate
     * reads them back under the same keys.
     */
    public static MessageListFragment newInstance(String userId, String nickName, String channel, String courseId, String lessonId, String subLessonId, int marginTop) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("nickName", nickName);
        args.putString("channel", channel);
        args.putString("courseId", courseId);
        args.putString("lessonId", lessonId);
        args.putString("subLessonId", subLessonId);
        args.putInt("marginTop", marginTop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTechUserId = bundle.getString("userId");
            mNickName = bundle.getString("nickName");
            mChannel = bundle.getString("channel");
            mCourseId = bundle.getString("courseId");
            mLessonId = bundle.getString("lessonId");
            mSubLessonId = bundle.getString("subLessonId");
            mMarginTop = bundle.getInt("marginTop");
        }
        // The sign must exist before validateCourse, because the validation request carries it.
        // Running both here means validation starts before any view exists.
        generateSign();
        validateCourse();

        // Each onCreate starts a new looper thread for the poll messages, and onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("FetchMessageHandler");
        handlerThread.start();
        mFetchMessageHandler = new FetchMessageHandler(handlerThread.getLooper());
        // The handler keeps its own copy of the room key, joined the same way as elsewhere; for
        // example, lesson 9 and sub-lesson 7 give 9-7.
        mFetchMessageHandler.setCourseIdAndLessonId(mCourseId, mLessonId + "-" + mSubLessonId);
        registerPushManager();
        registerConnectionChangeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the guest push account and unregisters push before the connectivity receiver is
        // removed.
        unbindAccount();
        unregisterConnectionChangeReceiver();
        mAckManager.cancel();
        // Quitting the looper drops any pending FETCH message, so the five-second poll stops
        // rescheduling.
        mFetchMessageHandler.getLooper().quit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // The cast assumes the container is a FrameLayout; any other parent type makes it
            // throw ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = mMarginTop;
            view.setLayoutParams(params);
            view.requestLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the configured margin. Landscape sets the margin to the full screen
        // height, pushing the panel below the visible area.
        if (Utils.isPortrait(getActivity())) {
            View view = getView();
            if (view != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = mMarginTop;
                view.setLayoutParams(params);
                view.requestLayout();
            }
        } else {
            View view = getView();
            if (view != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = getResources().getDisplayMetrics().heightPixels;
                view.setLayoutParams(params);
                view.requestLayout();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The view receives its layout params when it is added to the
        // container, and onViewCreated then edits those params.
        mRootView = inflater.inflate(R.layout.fragment_message_list, null);
        mMsgEditView = (EditText) mRootView.findViewById(R.id.msg_edit);
        mOnlineViewContainer = mRootView.findViewById(R.id.online_number_container);
        mOnlineViewText = (TextView) mRootView.findViewById(R.id.online_number);
        mSendView = mRootView.findViewById(R.id.send);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mAnchorView = (TextView) mRootView.findViewById(R.id.anchor);
        mChannelView = (TextView) mRootView.findViewById(R.id.channel);
        mHeaderView = mRootView.findViewById(R.id.talent_header);
        mFollowView = (Button) mRootView.findViewById(R.id.follow);
        mAnchorHeaderIcon = (ImageView) mRootView.findViewById(R.id.anchor_header_icon);

        mHeaderView.setOnClickListener(this);
        mFollowView.setOnClickListener(this);
        mAnchorHeaderIcon.setOnClickListener(this);

        // Uses the same courseId and lessonId-subLessonId key as the network tasks.
        mAckManager = new AckManager(mCourseId, mLessonId + "-" + mSubLessonId);
        // These setup calls rely on the views found above, so they must stay after the
        // findViewById lines.
        setupMsgEditView();
        setupSendView();
        setupRecyclerView();
        setupTalentInfo();
        // The chat receiver lives only as long as the view. onDestroyView unregisters it, so
        // broadcasts arriving without a list are not received.
        registerChatMessageReceiver();
        registerSoftInputListener();


        return mRootView;
    }

    private void registerSoftInputListener() {
        // Opening the keyboard always swaps the online count for the send button. Closing it
        // restores the count only when the box is empty, so a typed draft keeps its send button.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(mRootView);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                mOnlineViewContainer.setVisibility(View.GONE);
                mSendView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed() {

                String content = mMsgEditView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    mOnlineViewContainer.setVisibility(View.VISIBLE);
                    mSendView.setVisibility(View.GONE);
                }
            }
        });
    }


    private void setupTalentInfo() {
        // Shows the channel wrapped in hash marks; for example, "abc" becomes "#abc#". An empty or
        // null channel leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(mChannel)) {
            mChannelView.setText("#" + mChannel + "#");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is tied to this view, so it is removed here. The anchor dialog is cancelled
        // so it does not outlive the view.
        unregisterChatMessageReceiver();
        closeDialog();
    }

    private void setupRecyclerView() {
        if (getActivity() != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            mAdapter = new MessageListAdapter(getActivity());
            // When the adapter reports a full data change, the list follows the newest item only
            // if the user is already near the bottom. This observer reacts only to onChanged,
            // meaning notifyDataSetChanged, and not to range notifications.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    Activity activity = getActivity();
                    if (activity != null) {
                        int lastVisibleItemPositnio = layoutManager.findLastVisibleItemPosition();
                        int lastPosition = mAdapter.getItemCount() - 1;
                        // -1 means nothing is laid out yet, which also scrolls. Otherwise the last
                        // visible item must lie among the final five: with 20 items lastPosition
                        // is 19, so position 15 scrolls and position 14 does not.
                        if (lastVisibleItemPositnio == -1 || lastVisibleItemPositnio > (lastPosition - 5)) {
                            // An empty adapter gives lastPosition -1, and then no scroll is
                            // attempted.
                            if (lastPosition != -1) {
                                layoutManager.smoothScrollToPosition(mRecyclerView, null, lastPosition);
                            }
                        }
                    }
                }
            });

            mRecyclerView.setAdapter(mAdapter);
            mLayoutManager = new SmoothLinearLayoutManager(getActivity());
            // stackFromEnd lays items out from the bottom, so a short chat sits against the input
            // bar instead of the top.
            mLayoutManager.setStackFromEnd(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

    }

    private void setupSendView() {
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden even when nothing was sent, such as for empty text or a
                // send already in flight.
                sendMessage();
                hideSoftInputMethod(mMsgEditView);
            }
        });

    }

    private void setupMsgEditView() {
        mMsgEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the final text rather than the changed range, so typing, pasting and
                // clearing all decide visibility by the resulting length. This is the same swap
                // the keyboard listener performs.
                Editable editable = mMsgEditView.getText();
                int len = editable.length();
                if (len > 0) {
                    mOnlineViewContainer.setVisibility(View.GONE);
                    mSendView.setVisibility(View.VISIBLE);
                } else {
                    mOnlineViewContainer.setVisibility(View.VISIBLE);
                    mSendView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onFragmentInteraction(int what, Object... obj) {

    }

    /**
     * Fragment生命周期相关回调
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement
        // OnFragmentInteractionListener.
        mOnFragmentInteractionListener = (OnFragmentInteractionListener) getActivity();
        fetchRecentMsg();// 获取直播最新保存的弹幕文本
        checkFollow(); // 获取主播是否已关注
        fetchAnchorInfo(); // 获取主播信息
    }

    private void sendMessage() {
        if (getActivity() != null) {
            // The statistic is logged for every tap, before the empty check.
            Stats.doLiveStatistics("click_send_msg_button", "", "", "XueTangLive");
            String content = mMsgEditView.getText().toString();
            if (TextUtils.isEmpty(content)) {
                DictToast.show(getActivity(), "发送消息为空");
            } else {
                // Only one send is allowed at a time. While mMessageTask is set, further taps only
                // show a toast and the text stays in the box.
                if (mMessageTask == null) {
                    mMessageTask = new SendMessageTask(content, mCourseId, mLessonId + "-" + mSubLessonId);
                    mMessageTask.execute();
                } else {
                    DictToast.show(getActivity(), "正在发送");
                }
            }
        }
    }

    private void registerChatMessageReceiver() {
        if (chatMessageReceiver == null) {
            chatMessageReceiver = new ChatMessageReceiver();
            // The action string must match the one the push side broadcasts. Local broadcasts stay
            // inside the app process.
            IntentFilter intentFilter = new IntentFilter("broadcast_chat_message_come");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatMessageReceiver, intentFilter);
        }
    }

    private void unregisterChatMessageReceiver() {
        if (chatMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatMessageReceiver);
            chatMessageReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The button's tag drives the choice. With the tag "followed", the tap opens the anchor's
        // community home page. Otherwise a guest is sent to login and a logged-in user starts
        // FollowTask.
        if (v == mFollowView) {
            Stats.doLiveStatistics("click_live_follow", "", "", "XueTangLive");
            Object tag = mFollowView.getTag();
            if (tag instanceof String && "followed".equals(tag)) {
                // Id and nickname are URI-encoded, so a nickname with a space, such as "a b", is
                // sent as "a%20b".
                String url = CommunityContext.LocalUrl.HOMEPAGE.get() + "?id=" + Uri.encode(mTechUserId) + "&nickname=" + Uri.encode(mNickName);
                CommunityContext.getInstance().startCommunity(getActivity(),"from_live",url,null);
            } else {
                if (!User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // A failed launch is swallowed, so the tap then does nothing visible.
                    try {
                        startActivityForResult(intent, REQUEST_LOGIN);
                    } catch (Exception e) {

                    }
                } else {
                    followTalent(mFollowView);
                }
            }
        } else if (v == mAnchorHeaderIcon) {
            showAnchorDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with this request code counts once the user is logged in, whatever resultCode
        // is. The follow check, the anchor fetch and the follow request then run for the new
        // account; the anchor fetch is skipped if info is already cached.
        if (REQUEST_LOGIN == requestCode && User.getInstance().isLogin()) {
            checkFollow();
            fetchAnchorInfo();
            followTalent(mFollowView);
            //登录成功之后解绑游客推送账号
            if (mNeteasePushManager != null && mValidateInfo != null) {
                mNeteasePushManager.unbindAccount(mValidateInfo.getUserId());
            }
        }
    }

    private void quit() {
        // Sends what code 10004 to the host with no extra objects; the host decides what happens
        // next.
        mOnFragmentInteractionListener.onFragmentInteraction(10004);
    }

    public void hideSoftInputMethod(View view) {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the given view's window token, so the view must be attached to a window for the
            // keyboard to close.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * NetworkTasks拉取一些数据
     * 包括
     * fetchRecentChat 最新保存的弹幕文本
     * fetchRecentMsg  更新直播最新保存的弹幕
     * fetchOnlineNum  在线人数
     * fetchOnlineUsers 直播间实时在线用户信息
     * checkFollow    主播是否已关注
     * fetchAnchorInfo 主播信息
     * followTalent 关注主播
     */
    private void fetchRecentChat() {
        if (mFetchRecentChatTask == null) {
            // Requests entries from start 0 with length 50000. FetchRecentChatTask appends the
            // result without reversing or filtering it.
            mFetchRecentChatTask = new FetchRecentChatTask(mCourseId, mLessonId + "-" + mSubLessonId, 0, 50000);
            mFetchRecentChatTask.execute();
        }
    }

    private void fetchRecentMsg() {
        if (mFetchRecentMessageTask == null) {
            // Time 0 is passed as the start time. FetchRecentMessageTask reverses and filters the
            // result before adding it.
            mFetchRecentMessageTask = new FetchRecentMessageTask(mCourseId, mLessonId + "-" + mSubLessonId, 0L);
            mFetchRecentMessageTask.execute();
        }
    }

    private void fetchOnlineNum() {
        // This guard covers only calls made through this method. The periodic poll in
        // FetchMessageHandler creates its own FetchOnlineNumTask each round and does not touch
        // this field.
        if (mFetchOnlineNumTask == null) {
            mFetchOnlineNumTask = new FetchOnlineNumTask(mCourseId, mLessonId + "-" + mSubLessonId);
            mFetchOnlineNumTask.execute();
        }
    }

    private void fetchOnlineUsers() {
        if (mFetchOnlineUsersTask == null) {
            mFetchOnlineUsersTask = new FetchOnlineUsersTask(mCourseId, mLessonId + "-" + mSubLessonId);
            mFetchOnlineUsersTask.execute();
        }
    }

    private void checkFollow() {
        if (mCheckFollowInfoTask == null) {
            mCheckFollowInfoTask = new CheckFollowTask(mTechUserId);
            mCheckFollowInfoTask.execute();
        }
    }

    private void fetchAnchorInfo() {
        // Skips when anchor info is already cached, so a later login does not fetch it again.
        if (mFetchAnchorInfoTask == null && mAnchorInfo == null) {
            mFetchAnchorInfoTask = new FetchAnchorInfoTask(mTechUserId);
            mFetchAnchorInfoTask.execute();
        }
    }

    private void followTalent(final View followView) {
        if (mFollowTask == null) {
            // The view is cast to Button. Callers pass mFollowView even from the anchor dialog, so
            // success always updates the header button and not the dialog's button.
            mFollowTask = new FollowTask((Button) followView, mTechUserId);
            mFollowTask.execute();
        }
    }

    /**
     * 判断发言者是否是主播
     *
     * @param item 直播间弹幕文本信息
     * @return boolean
     */
    private boolean isAnchor(ChatItem item) {
        // Role 2 is the anchor. Local copies use role 1 and therefore never match.
        return SENDER_ANCHOR == item.getSenderRole();
    }

    /**
     * 判断主播是否退出直播间
     * 1. 退出直播间 quit
     *
     * @param value 直播间弹幕文本信息
     * @return
     */
    private boolean toQuit(String value) {
        return SENDER_ANCHOR_QUIT.equals(value);
    }

    /**
     * 判断是否是当前用户的弹幕发言
     *
     * @param senderId 发言者id
     * @return
     */
    private boolean isMyself(String senderId) {
        // A logged-in user is compared by account id, a guest by the validated guest id. A guest
        // before validation matches nothing, and an empty or null senderId is never the user.
        boolean bRet = false;
        if (!TextUtils.isEmpty(senderId)) {
            if (User.getInstance().isLogin()) {
                bRet = senderId.equals(User.getInstance().getUserid());
            } else {
                if (mValidateInfo != null) {
                    bRet = senderId.equals(mValidateInfo.getUserId());
                }
            }
        }
        return bRet;
    }

    /**
     * 获得用户id
     *
     * @return
     */
    private String getUserId() {
        // Returns an empty string for a guest before validation. The result becomes the sender id
        // of local message copies.
        String userId = "";
        if (User.getInstance().isLogin()) {
            userId = User.getInstance().getUserid();
        } else {
            if (mValidateInfo != null) {
                userId = mValidateInfo.getUserId();
            }
        }
        return userId;
    }

    /**
     * 获取登录用户的昵称
     *
     * @return
     */
    private String getNickName() {
        // A guest gets the fixed guest label instead of a profile nickname.
        if (User.getInstance().isLogin()) {
            return User.getInstance().getUserProfile().nickname;
        } else {
            return "游客";
        }
    }

    private void closeDialog() {
        if (mAnchorDialog != null) {
            // Cancels without clearing the field, so the same dialog can be shown again later.
            mAnchorDialog.cancel();
        }
    }

    private void showAnchorDialog() {
        // If anchor info is missing, createAnchorDialog shows a toast and returns null, so the
        // next tap tries again.
        if (mAnchorDialog == null) {
            mAnchorDialog = createAnchorDialog();
        }
        if (mAnchorDialog != null) {
            if (!mAnchorDialog.isShowing()) {
                mAnchorDialog.show();
            }
        }
    }

    private Dialog createAnchorDialog() {
        Dialog dialog = null;
        if (mAnchorInfo == null) {
            DictToast.show(getActivity(), "主播信息获取失败");
        } else {
            final View editWrapper = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_anchor_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(editWrapper);
            dialog = builder.create();

            // The show listener runs on every show, so avatar, anchor name, channel and follow
            // state are refreshed each time. The online count and fan count set below are fixed
            // when the dialog is created.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    ImageView headerIcon = (ImageView) editWrapper.findViewById(R.id.anchor_header_icon);
                    Glide.with(getActivity()).load(mAnchorInfo.user.avatar).into(headerIcon);
                    TextView anchorView = (TextView) editWrapper.findViewById(R.id.anchor);
                    TextView channelView = (TextView) editWrapper.findViewById(R.id.channel);
                    // Copies the header text, which FetchAnchorInfoTask sets to "@" plus the
                    // nickname.
                    anchorView.setText("" + mAnchorView.getText());
                    if (!TextUtils.isEmpty(mChannel)) {
                        channelView.setText("#" + mChannel + "#");
                    }
                    final Button button = (Button) editWrapper.findViewById(R.id.follow_anchor);
                    if (mFollowed) {
                        button.setText("主页");
                        button.setTag("followed");
                    } else {
                        button.setText("关注");
                    }

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The decision reads mFollowed at click time. A guest is sent to login
                            // and the follow resumes in onActivityResult; a logged-in user follows
                            // through the header button; a followed anchor opens the home page.
                            // Every path dismisses the dialog.
                            if (!mFollowed) {
                                if (!User.getInstance().isLogin()) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    try {
                                        startActivityForResult(intent, REQUEST_LOGIN);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    followTalent(mFollowView);
                                }
                            } else {
                                String url = CommunityContext.LocalUrl.HOMEPAGE.get() + "?id=" + Uri.encode(mTechUserId) + "&nickname=" + Uri.encode(mNickName);
                                CommunityContext.getInstance().startCommunity(getActivity(),"from_explore",url,null);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });

            TextView onlineUserNum = (TextView) editWrapper.findViewById(R.id.online_number);
            // Snapshot of the header count at creation time; later poll updates do not reach the
            // dialog.
            onlineUserNum.setText("" + mOnlineViewText.getText());
            if (mAnchorInfo != null) {
                TextView fans = (TextView) editWrapper.findViewById(R.id.fans);
                fans.setText("" + mAnchorInfo.follower);
            }
        }

        return dialog;
    }

    private void fetchPushSignInfo() {
        // Called only after a successful validation, because bindAccount needs mValidateInfo.
        if (mGetPushSignInfoTask == null) {
            mGetPushSignInfoTask = new GetPushSignInfoTask();
            mGetPushSignInfoTask.execute();
        }
    }

    private void registerPushManager() {
        Activity activity = getActivity();
        // Called from onCreate, after the fragment is attached, so the activity is available.
        if (activity != null) {
            mNeteasePushManager = PushManager.getNeteasePushManager();
            // Registers through the manager only when it exists, PushUtil.isMIUI() is true and the
            // named service is not running. In every other case the push service is started
            // through ServiceManager with the application context.
            if (mNeteasePushManager != null && PushUtil.isMIUI()
                    && !Utils.isServiceRun(getActivity(), "com.netease.pushservice.core.NetEasePushMessageService_V1")) {
                mNeteasePushManager.registerPush();
            } else {
                ServiceManager serviceManager = NeteasePushManager.getPushManager(activity.getApplicationContext());
                if (serviceManager != null) {
                    serviceManager.startService(activity.getApplicationContext());
                }
            }
        }
    }

    private void bindAccount(Items.PushSignInfo info) {
        if (mNeteasePushManager != null) {
            // Only guests are bound. The guest id is unbound first and then bound with the
            // server's nonce, expiry time and signature.
            if (!User.getInstance().isLogin() && mValidateInfo != null) {
                mNeteasePushManager.unbindAccount(mValidateInfo.getUserId());
                mNeteasePushManager.bindAccount(mValidateInfo.getUserId(), info.nonce, info.expireTime, info.signature);
            }
        }
    }

    private void unbindAccount() {
        if (mNeteasePushManager != null
                && !User.getInstance().isLogin() && mValidateInfo != null) {

            mNeteasePushManager.unbindAccount(mValidateInfo.getUserId());
        }
        // Push is unregistered under the same PushUtil.isMIUI() check that chose registerPush,
        // regardless of login state.
        if (mNeteasePushManager != null && PushUtil.isMIUI()) {
            mNeteasePushManager.unregisterPush();
        }
    }

    public void registerConnectionChangeReceiver() {
        // Registered on the activity rather than the application context, and called from
        // onCreate.
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mConnectionChangeReceiver, filter);
        }
    }

    public void unregisterConnectionChangeReceiver() {
        if (getActivity() != null) {
            // If the activity is already gone, unregistering is skipped.
            getActivity().unregisterReceiver(mConnectionChangeReceiver);
        }
    }

    private void isOnLiving(ValidateInfo info) {
        boolean bTeachingNow = info.isTeachingNow();
        // Runs right after validation succeeds, so a lesson that is no longer teaching ends
        // through quit().
        if (!bTeachingNow) { // 视频直播已结束
            quit();
        }
    }

    private void generateSign() {
        // Joins user id, current timestamp, courseId and lessonId, without the sub-lesson. For
        // example, user u1 with course 1011 and lesson 9 at time T gives "u1" + T + "10119".
        mCourseSign = User.getInstance().getUserid() + String.valueOf(DateUtils.getNowTimestamp()) + mCourseId + mLessonId;
        // apr1Crypt uses a random salt, so two calls with the same input give different results.
        mCourseSign = Md5Crypt.apr1Crypt(mCourseSign);
    }

    private void validateCourse() {
        if (mValidateCourseTask == null) {
            mValidateCourseTask = new ValidateCourseTask(mCourseSign, mCourseId, mLessonId + "-" + mSubLessonId);
            mValidateCourseTask.execute();
        }
    }

    private void showValidateCourseErrorDialog() {
        // Both buttons dismiss the dialog and finish the activity, so a failed validation leaves
        // the screen whichever button is pressed.
        final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle("播放提示");
        reviewDianlog.setContent("视频验证失败");
        reviewDianlog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode, String tag, int count) {
                Activity activity = getActivity();
                if (activity != null) {
                    reviewDianlog.dismiss();
                    getActivity().finish();
                }
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String tag) {
                Activity activity = getActivity();
                if (activity != null) {
                    reviewDianlog.dismiss();
                    activity.finish();
                }
            }
        });
        // The child fragment manager ties the dialog to this fragment.
        reviewDianlog.show(getChildFragmentManager(), "ValidateCourseErrorDialog");
    }

    /**
     * Any exception during the request is logged and becomes null. onPostExecute treats null the
     * same as a missing value and shows the error dialog.
     */
    class ValidateCourseTask extends UserTask<Void, Void, Items.VideoInfo> {

        private NetworkTasks.ValidateCourseTask mValidateCourse;

        public ValidateCourseTask(String sign, String courseId, String lessonId) {
            mValidateCourse = new NetworkTasks.ValidateCourseTask(sign, courseId, lessonId);
        }

        @Override
        public Items.VideoInfo doInBackground(Void... params) {
            Items.VideoInfo videoInfo = null;
            try {
                videoInfo = mValidateCourse.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return videoInfo;
        }

        @Override
        public void onCancelled() {
            // Stops the underlying request and frees the guard so validateCourse could start
            // again.
            mValidateCourse.cancel();
            mValidateCourse = null;
            mValidateCourseTask = null;
        }

        @Override
        public void onPostExecute(final Items.VideoInfo videoInfo) {
            // The guard is cleared before the attachment check, so it never stays set after the
            // task ends.
            mValidateCourseTask = null;
            if (getActivity() == null) {
                return;
            }
            // The order on success is ack ping, push sign fetch, immediate poll, then the live
            // check. The poll and push fetch have therefore already started when a finished lesson
            // calls quit().
            if (videoInfo != null && videoInfo.value != null) {
                mValidateInfo = videoInfo.value;
                mAckManager.ping();
                fetchPushSignInfo();
                mFetchMessageHandler.fetchMessageImmediately();
                isOnLiving(mValidateInfo);
            } else {
                showValidateCourseErrorDialog();
            }
        }
    }

    /**
     * Receives chat messages broadcast locally under "broadcast_chat_message_come" with the
     * ChatItem in the "extra_chat_message" extra.
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("broadcast_chat_message_come".equals(action)) {
                    ChatItem item = (ChatItem) intent.getSerializableExtra("extra_chat_message");
                    if (item != null) { // 推送过来的消息可能是视频开始、停止等类型
                        String type = item.getType();
                        // Control types are accepted and ignored; only "chat" can change the list
                        // or quit.
                        switch (type) {
                            case "android.intent.action.start_video_message":
                                break;
                            case "android.intent.action.stop_play_message":
                                break;
                            case "android.intent.action.allow_forbid_chat":
                                break;
                            case "android.intent.action.notice_all":
                                break;
                            case "com.course.question":
                                break;

                            case "chat":
                                // The user's own messages are skipped because SendMessageTask
                                // already added a local copy. Repeats are skipped through
                                // List.contains, which relies on ChatItem.equals.
                                if (!isMyself(item.getSenderId()) && !mAdapter.getMessageItems().contains(item)) {
                                    // The quit marker counts only from the anchor; the same text
                                    // from anyone else goes on to the empty check and is listed.
                                    if (isAnchor(item) && toQuit(item.getValue())) {
                                        quit();
                                    } else {
                                        // Messages with empty text are dropped.
                                        if (!TextUtils.isEmpty(item.getValue())) {
                                            mAdapter.addItem(item);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the follow request through NetworkTasks.CheckFollowInfoTask. When the result is ok,
     * the given button switches to the followed state. A null or failed result leaves everything
     * unchanged and shows no message.
     */
    class FollowTask extends UserTask<Void, Void, Items.FollowResult> {
        private NetworkTasks.CheckFollowInfoTask mCheckFollowInfo;
        private Button mFollowView;

        public FollowTask(Button followView, String talentUserId) {
            mCheckFollowInfo = new NetworkTasks.CheckFollowInfoTask(talentUserId);
            mFollowView = followView;
        }

        @Override
        public Items.FollowResult doInBackground(Void... params) {
            Items.FollowResult followResult = null;
            try {
                followResult = mCheckFollowInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return followResult;
        }

        @Override
        public void onCancelled() {
            mCheckFollowInfo.cancel();
            mCheckFollowInfo = null;
            mFollowTask = null;
        }

        @Override
        public void onPostExecute(final Items.FollowResult followResult) {
            mFollowTask = null;
            // A detached fragment ignores the result, but the guard is already cleared above.
            if (getActivity() != null && followResult != null) {
                if (followResult.isOk()) {
                    DictToast.show(getActivity(), "关注成功");
                    mFollowView.setText("主页");
                    mFollowView.setTag("followed");
                    mFollowed = true;
                }
            }
        }
    }

    /**
     * Fetches anchor details once. On success it caches them and fills the header name and avatar.
     */
    class FetchAnchorInfoTask extends UserTask<Void, Void, Items.AnchorInfo> {

        private String mAnchorId;
        private NetworkTasks.FetchAnchorInfo mFetchAnchorInfo;

        public FetchAnchorInfoTask(String anchorId) {
            mAnchorId = anchorId;
            mFetchAnchorInfo = new NetworkTasks.FetchAnchorInfo(mAnchorId);
        }

        @Override
        public Items.AnchorInfo doInBackground(Void... params) {
            Items.AnchorInfo anchorInfo = null;
            try {
                anchorInfo = mFetchAnchorInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return anchorInfo;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            mFetchAnchorInfo.cancel();
            mFetchAnchorInfo = null;
            mFetchAnchorInfoTask = null;
        }

        @Override
        public void onPostExecute(Items.AnchorInfo anchorInfo) {
            // Both fields are cleared so fetchAnchorInfo's guard depends only on whether
            // mAnchorInfo is cached.
            mFetchAnchorInfo = null;
            mFetchAnchorInfoTask = null;
            if (getActivity() != null && anchorInfo != null) {
                mAnchorInfo = anchorInfo;
                // The header shows "@" plus the nickname. The anchor dialog later copies this
                // text.
                mAnchorView.setText("@" + anchorInfo.user.nickname);
                // Glide loads the avatar into the header icon, which is also the tap target for
                // the anchor dialog.
                Glide.with(getActivity()).load(mAnchorInfo.user.avatar).into(mAnchorHeaderIcon);
            }
        }
    }

    /**
     * Fetches a list of Items.Fo for the anchor and sets mFollowed and the header button from its
     * first entry.
     */
    class CheckFollowTask extends UserTask<Void, Void, List<Items.Fo>> {
        private NetworkTasks.CheckFollowTask mCheckFollowInfo;


        public CheckFollowTask(String talentUserId) {
            mCheckFollowInfo = new NetworkTasks.CheckFollowTask(talentUserId);
        }

        @Override
        public List<Items.Fo> doInBackground(Void... params) {
            List<Items.Fo> fos = null;
            try {
                fos = mCheckFollowInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return fos;
        }

        @Override
        public void onCancelled() {
            mCheckFollowInfo.cancel();
            mCheckFollowInfo = null;
            mCheckFollowInfoTask = null;
        }

        @Override
        public void onPostExecute(final List<Items.Fo> followResult) {
            mCheckFollowInfoTask = null;
            if (getActivity() != null && followResult != null) {
                // Only the first entry is read, and an empty list changes nothing. When its fo is
                // true the button shows the home-page label with the "followed" tag; otherwise
                // mFollowed is false and the follow label is shown.
                if (followResult != null && followResult.size() > 0) {
                    if (followResult.get(0).fo) {
                        mFollowed = true;
                        mFollowView.setText("主页");
                        mFollowView.setTag("followed");
                    } else {
                        mFollowed = false;
                        mFollowView.setText("关注");
                    }
                }
            }
        }
    }

    /**
     * Shows the size of the returned user list as the online count. It does not apply the
     * multiplier used by FetchOnlineNumTask.
     */
    class FetchOnlineUsersTask extends UserTask<Void, Void, Items.OnlineUsersResult> {

        private NetworkTasks.FetchOnlineUsersTask mFetchOnlineUsers;

        public FetchOnlineUsersTask(String courseId, String lessonId) {
            mFetchOnlineUsers = new NetworkTasks.FetchOnlineUsersTask(courseId, lessonId);
        }

        @Override
        public Items.OnlineUsersResult doInBackground(Void... params) {
            Items.OnlineUsersResult onlineUsers = null;
            try {
                onlineUsers = mFetchOnlineUsers.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return onlineUsers;
        }

        @Override
        public void onCancelled() {
            mFetchOnlineUsers.cancel();
            mFetchOnlineUsers = null;
            mFetchOnlineUsersTask = null;
        }

        @Override
        public void onPostExecute(final Items.OnlineUsersResult onlineNum) {
            mFetchOnlineUsersTask = null;
            if (getActivity() != null && onlineNum != null) {
                if (onlineNum.isOk()) {
                    // Displays the list length directly; for example, 12 entries show 12.
                    mOnlineViewText.setText("" + onlineNum.value.size());
                }
            }
        }
    }

    /**
     * Run by both fetchOnlineNum and every poll round. Each result overwrites the online count
     * text.
     */
    class FetchOnlineNumTask extends UserTask<Void, Void, Items.OnlineNum> {

        private NetworkTasks.FetchOnlineNumTask mFetchOnlineNum;

        public FetchOnlineNumTask(String courseId, String lessonId) {
            mFetchOnlineNum = new NetworkTasks.FetchOnlineNumTask(courseId, lessonId);
        }

        @Override
        public Items.OnlineNum doInBackground(Void... params) {
            Items.OnlineNum onlineNum = null;
            try {
                onlineNum = mFetchOnlineNum.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return onlineNum;
        }

        @Override
        public void onCancelled() {
            mFetchOnlineNum.cancel();
            mFetchOnlineNum = null;
            mFetchOnlineNumTask = null;
        }

        @Override
        public void onPostExecute(final Items.OnlineNum onlineNum) {
            mFetchOnlineNumTask = null;
            if (getActivity() != null && onlineNum != null) {
                if (onlineNum.isOk()) {
                    // n below 1 is raised to 1, then multiplied by 7.8 and truncated by the int
                    // cast. So n=10 shows 78, and n=0 or a negative n shows 7.
                    int n = onlineNum.value.n <= 0 ? 1 : onlineNum.value.n;
                    // 显示的在线人数按固定系数放大
                    int virtualN = (int) (n * 7.8);
                    mOnlineViewText.setText("" + virtualN);
                }
            }
        }
    }

    /**
     * Loads the stored chat history once when the activity is created, then reverses and filters
     * it before it reaches the list.
     */
    class FetchRecentMessageTask extends UserTask<Void, Void, Items.ChatRecentInfo> {

        private NetworkTasks.FetchRecentMessageTask mFetchRecentMsg;

        public FetchRecentMessageTask(String courseId, String lessonId, long time) {
            mFetchRecentMsg = new NetworkTasks.FetchRecentMessageTask(courseId, lessonId, time);
        }

        @Override
        public Items.ChatRecentInfo doInBackground(Void... params) {
            Items.ChatRecentInfo chatRecentInfo = null;
            try {
                chatRecentInfo = mFetchRecentMsg.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return chatRecentInfo;
        }

        @Override
        public void onCancelled() {
            mFetchRecentMsg.cancel();
            mFetchRecentMsg = null;
            mFetchRecentMessageTask = null;
        }

        @Override
        public void onPostExecute(final Items.ChatRecentInfo chatRecentInfo) {
            mFetchRecentMessageTask = null;
            if (getActivity() != null && chatRecentInfo != null && chatRecentInfo.value != null) {
                // Reverses in place, then keeps only non-empty texts other than the quit marker.
                // For example, [c, #quit, b, "", a] becomes [a, b, c].
                Collections.reverse(chatRecentInfo.value);
                List<ChatItem> items = new ArrayList<ChatItem>();
                for (ChatItem chatItem : chatRecentInfo.value) {
                    if (!TextUtils.isEmpty(chatItem.getValue()) && !SENDER_ANCHOR_QUIT.equals(chatItem.getValue())) {
                        items.add(chatItem);
                    }
                }
                mAdapter.addItems(items);
            }
        }
    }

    /**
     * Loads a chat range and appends it to the list exactly as received.
     */
    class FetchRecentChatTask extends UserTask<Void, Void, Items.ChatRecentInfo> {

        private NetworkTasks.FetchRecentChatTask mFetchRecentChat;

        public FetchRecentChatTask(String courseId, String lessonId, int start, int length) {
            mFetchRecentChat = new NetworkTasks.FetchRecentChatTask(courseId, lessonId, start, length);
        }

        @Override
        public Items.ChatRecentInfo doInBackground(Void... params) {
            Items.ChatRecentInfo chatRecentInfo = null;
            try {
                chatRecentInfo = mFetchRecentChat.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return chatRecentInfo;
        }

        @Override
        public void onCancelled() {
            mFetchRecentChat.cancel();
            mFetchRecentChat = null;
            mFetchRecentChatTask = null;
        }

        @Override
        public void onPostExecute(final Items.ChatRecentInfo chatRecentInfo) {
            mFetchRecentChatTask = null;
            if (getActivity() != null && chatRecentInfo != null && chatRecentInfo.value != null) {
                mAdapter.addItems(chatRecentInfo.value);
            }
        }
    }

    /**
     * Sends the typed text. On success it adds a local copy to the list, since the user's own
     * broadcast copy is skipped by ChatMessageReceiver.
     */
    class SendMessageTask extends UserTask<Void, Void, Items.LiveMessageItem> {

        private NetworkTasks.SendMessageTask mSendMessage;
        private String mContent;

        public SendMessageTask(String content, String courseId, String lessonId) {
            mContent = content;
            mSendMessage = new NetworkTasks.SendMessageTask(content, courseId, lessonId);
        }

        @Override
        public Items.LiveMessageItem doInBackground(Void... params) {
            Items.LiveMessageItem liveMessageItem = null;
            try {
                liveMessageItem = mSendMessage.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return liveMessageItem;
        }

        @Override
        public void onCancelled() {
            mSendMessage.cancel();
            mSendMessage = null;
            mMessageTask = null;
        }

        @Override
        public void onPostExecute(final Items.LiveMessageItem liveMessageItem) {
            // Cleared first so the next tap can send again even if the fragment has detached.
            mMessageTask = null;
            if (getActivity() != null) {

                if (liveMessageItem != null && liveMessageItem.isOk()) {
                    Stats.doLiveStatistics("send_msg_success", "", "", "News");
                    // The local copy uses the current time as its id, role 1 and type "chat". Its
                    // text is the content that was sent.
                    ChatItem chatItem = new ChatItem("" + System.currentTimeMillis(),
                            "", getUserId(), getNickName(), 1, "chat", mContent);
                    // The box is cleared only if it still holds the sent text. Clearing it also
                    // switches the send button back to the online count through the text watcher.
                    if (mMsgEditView.getText().toString().equals(mContent)) {
                        mMsgEditView.setText("");
                    }
                    mAdapter.addItem(chatItem);
                } else {
                    // On failure the text stays in the box, so the user can tap send again.
                    DictToast.show(getActivity(), "发送消息失败");
                }
            }
        }
    }

    /**
     * Polls the online count on the handler thread. Each FETCH message starts one
     * FetchOnlineNumTask and schedules the next FETCH five seconds later.
     */
    class FetchMessageHandler extends Handler {

        // 拉取直播间在线用户人数周期
        public static final long FETCH_MESSAGE_PERIOD = 5 * 1000;
        /**
         * The only message code handled; any other what value is ignored.
         */
        private static final int FETCH = 1001;
        private String mCourseId;
        private String mLessonId;

        private FetchOnlineNumTask mFetchOnlineNumTask;

        FetchMessageHandler(Looper looper) {
            super(looper);
        }

        public void setCourseIdAndLessonId(String courseId, String lessonId) {
            this.mCourseId = courseId;
            this.mLessonId = lessonId;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("", "what=" + msg.what + " : msg=" + msg + " @ " + System.currentTimeMillis());
            switch (msg.what) {
                case FETCH:
                    // Removing pending FETCH messages first keeps a single polling chain. An
                    // immediate request arriving while a delayed one waits replaces it instead of
                    // starting a second chain.
                    removeMessages(msg.what);
                    handleFetch();
                    break;

                default:
                    break;
            }
        }

        private void handleFetch() {
            // A new task starts every round in the handler's own field, so a slow request does not
            // stop the next round from starting.
            mFetchOnlineNumTask = new FetchOnlineNumTask(mCourseId, mLessonId);
            mFetchOnlineNumTask.execute();
            // Reschedules every 5000 ms until onDestroy quits the looper.
            fetchMessageDelay(FETCH_MESSAGE_PERIOD);

        }

        public void fetchMessageDelay(long delayMillis) {
            sendEmptyMessageDelayed(FETCH, delayMillis);
        }

        public void fetchMessageImmediately() {
            // Called after validation succeeds to start the first round without waiting.
            sendEmptyMessage(FETCH);
        }
    }

    /**
     * Fetches the signing data needed to bind the guest push account.
     */
    class GetPushSignInfoTask extends UserTask<Void, Void, Items.PushSignInfo> {

        private NetworkTasks.GetPushSignInfoTask mGetPushSignInfo;

        public GetPushSignInfoTask() {
            mGetPushSignInfo = new NetworkTasks.GetPushSignInfoTask();
        }

        @Override
        public Items.PushSignInfo doInBackground(Void... params) {
            Items.PushSignInfo pushSignInfo = null;
            try {
                pushSignInfo = mGetPushSignInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return pushSignInfo;
        }

        @Override
        public void onCancelled() {
            mGetPushSignInfo.cancel();
            mGetPushSignInfo = null;
            mGetPushSignInfoTask = null;
        }

        @Override
        public void onPostExecute(final Items.PushSignInfo pushSignInfo) {
            mGetPushSignInfoTask = null;

            // Binds only when the response reports success; bindAccount then also requires a guest
            // with validation info.
            if (getActivity() != null && pushSignInfo != null && pushSignInfo.success) {
                bindAccount(pushSignInfo);
            }
        }
    }

    /**
     * Listens for connectivity changes. If Wi-Fi or mobile reports CONNECTED, it starts the push
     * service again through the application context; a disconnect does nothing.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean networkAvailable = false;
            NetworkInfo.State wifiInfo = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_WIFI);
            // Each network type is checked separately, so either one being connected is enough.
            if (NetworkInfo.State.CONNECTED == wifiInfo) {
                networkAvailable = true;
            }
            NetworkInfo.State mobileInfo = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_MOBILE);
            if (NetworkInfo.State.CONNECTED == mobileInfo) {
                networkAvailable = true;
            }
            if (networkAvailable) {
                ServiceManager neteasePushManager = NeteasePushManager.getPushManager(context.getApplicationContext());
                if (neteasePushManager != null) {
                    neteasePushManager.startService(context.getApplicationContext());
                }
            }
        }
    }

}
