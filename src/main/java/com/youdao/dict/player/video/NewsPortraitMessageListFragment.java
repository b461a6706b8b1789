/*
 * A fragment that shows a live chat for one topic, with a message box, an online-user count, the
 * anchor's name and avatar, and a follow button. On creation it starts a background HandlerThread
 * and requests a chat room over HTTP. A successful room answer is kept in the static sRoomItem and
 * starts a polling loop on that thread, which runs a FetchMessageTask every seven seconds and
 * appends the new messages to the list. Sending a message posts a form built from the room's ids
 * and then asks for an immediate fetch. Follow checks, follow requests and anchor-info loads are
 * UserTasks, each guarded by a field that is non-null while the task runs.
 */
package com.youdao.dict.player.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.Items;
import com.youdao.dict.player.model.MessageItem;
import com.youdao.dict.player.model.RoomItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;

import java.io.IOException;
import java.util.List;

/**
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class NewsPortraitMessageListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MessageListFragment";
    private View mRootView;
    private RecyclerView mRecyclerView;
    private View mSendView;
    private View mCloseButton;
    private EditText mMsgEditView;
    private View mOnlineView;
    private TextView mOnlineViewText;
    private OnFragmentInteractionListener mOnFragmentInteractionListener;
    /**
     * A single OkHttp client carries the chat send, room routing and message polling requests.
     */
    private OkHttpClient client = new OkHttpClient();
    private NewsMessageListAdapter mAdapter;
    private Button mFollowView;
    private TextView mAnchorView;
    private TextView mChannelView;
    public static final int REQUEST_LOGIN = 2;
    /**
     * Static, so it survives across fragment instances. It records whether the last room request
     * was made while logged in, and CreateRoomTask reads it to decide whether to resend the stored
     * guest identity.
     */
    private static boolean sHasLoginBefore = false;
    /**
     * Static and shared by every instance. Only CreateRoomTask sets it, and only with a room whose
     * isOk() is true. sendMessage reads its ids, and it is passed to the host listener when a
     * fetched message matches the check in FetchMessageTask.
     */
    private static RoomItem sRoomItem;
    private SmoothLinearLayoutManager mLayoutManager;

    private ImageView mAnchorHeaderIcon;
    private FetchMessageHandler mFetchMessageHandler;
    private Items.AnchorInfo mAnchorInfo;

    private String mTopicId;
    private String mTechUserId;
    private String mChannel;
    private boolean mFollowed = false;
    private Dialog mAnchorDialog = null;
    /**
     * This and the other task fields below are non-null only while their task runs. Each task
     * clears its field in onPostExecute or onCancelled, so the starter methods skip a second
     * launch while one is in flight.
     */
    private CreateRoomTask mCreateRoomTask = null;
    /**
     * Offset of the next message to poll for. Room creation sets it to max_index, and each fetch
     * adds the number of messages returned; for example, a max_index of 120 followed by a fetch of
     * 5 messages gives 125.
     */
    private int mStartPosition = 0;
    private CheckFollowTask mCheckFollowInfoTask = null;
    private FollowTask mFollowTask = null;
    private FetchAnchorInfoTask mFetchAnchorInfoTask = null;

    /**
     * The argument keys written here must match the keys onCreate reads back.
     */
    public static NewsPortraitMessageListFragment newInstance(String topicId, String techUserId,
                                                        String channel) {
        NewsPortraitMessageListFragment fragment = new NewsPortraitMessageListFragment();
        Bundle args = new Bundle();
        args.putString("topicId", topicId);
        args.putString("techUserId", techUserId);
        args.putString("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The looper thread is started before createRoom, because CreateRoomTask calls
        // mFetchMessageHandler from its background thread once the room is ready.
        HandlerThread handlerThread = new HandlerThread("FetchMessageHandler");
        handlerThread.start();
        mFetchMessageHandler = new FetchMessageHandler(handlerThread.getLooper());

        Bundle args = getArguments();
        if (null != args) {
            mTopicId = args.getString("topicId");
            mTechUserId = args.getString("techUserId");
            mChannel = args.getString("channel");
        }

        // The room request starts in onCreate, before any view is inflated.
        createRoom(mTopicId);
    }

    private void setupTalentInfo() {
        if (!TextUtils.isEmpty(mChannel)) {
            mChannelView.setText("#" + mChannel + "#");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied at inflation time.
        mRootView = inflater.inflate(R.layout.fragment_portrait_message_list, null);
        mMsgEditView = (EditText) mRootView.findViewById(R.id.msg_edit);
        mOnlineView = mRootView.findViewById(R.id.online_number_container);
        mOnlineViewText = (TextView) mRootView.findViewById(R.id.online_number);
        mSendView = mRootView.findViewById(R.id.send);
        mFollowView = (Button) mRootView.findViewById(R.id.follow);
        mAnchorView = (TextView) mRootView.findViewById(R.id.anchor);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mCloseButton = mRootView.findViewById(R.id.close);
        mChannelView = (TextView) mRootView.findViewById(R.id.channel);
        mAnchorHeaderIcon = (ImageView) mRootView.findViewById(R.id.anchor_header_icon);
        mCloseButton.setOnClickListener(this);
        mFollowView.setOnClickListener(this);
        mAnchorHeaderIcon.setOnClickListener(this);
        // These setup calls use the views found above, so they must run after the findViewById
        // calls.
        setupMsgEditView();
        setupTalentInfo();
        setupSendView();
        setupRecyclerView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws a ClassCastException if the host activity does not implement the
        // listener interface.
        mOnFragmentInteractionListener = (OnFragmentInteractionListener) getActivity();
        checkFollow();
        fetchAnchorInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Quitting the looper drops any queued FETCH message, so the seven-second polling loop
        // stops once the view is gone.
        quitFetchMessage();
    }

    private void quitFetchMessage() {
        if (null != mFetchMessageHandler) {
            mFetchMessageHandler.getLooper().quit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from login, the follow state and anchor info are refreshed, a follow is
        // attempted, and the room is requested again so that the route request carries the
        // logged-in identity. Each starter is a no-op while its task is still running.
        if (REQUEST_LOGIN == requestCode) {
            if (User.getInstance().isLogin()) {
                checkFollow();
                fetchAnchorInfo();
                followTalent(mFollowView);
                createRoom(mTopicId);
            }
        }
    }

    private void setupRecyclerView() {
        if (null != getActivity()) {
            mAdapter = new NewsMessageListAdapter(getActivity());
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    Activity activity = getActivity();
                    if (null == activity) {
                        return;
                    }
                    // The list scrolls to the newest message only when it is empty of laid-out
                    // rows or the user is near the bottom. For example, with 30 items the last
                    // index is 29, so the list follows only while the last visible position is
                    // above 24.
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // This is the last index, not a count; an empty adapter gives -1.
                    int itemCount = mAdapter.getItemCount() - 1;
                    // Only follow new messages when the user is already near the bottom
                    if (lastVisiblePosition == -1 || lastVisiblePosition > itemCount - 5) {
                        // With an empty adapter there is no position to scroll to.
                        if (-1 != itemCount) {
                            linearLayoutManager.smoothScrollToPosition(mRecyclerView, null, itemCount);
                        }
                    }
                }

            });
            mRecyclerView.setAdapter(mAdapter);
            mLayoutManager = new SmoothLinearLayoutManager(getActivity());
            // stackFromEnd keeps a short list pinned to the bottom, as a chat view expects.
            mLayoutManager.setStackFromEnd(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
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
            // Tapping the list dismisses the keyboard.
            mRecyclerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInputMethod(mMsgEditView);
                }
            });
        }
    }

    private void setupSendView() {
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "send button onclick");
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
                // The send button and the online count share one slot: any text shows the send
                // button, and empty text brings the count back.
                Editable editable = mMsgEditView.getText();
                int len = editable.length();
                if (len > 0) {
                    mOnlineView.setVisibility(View.GONE);
                    mSendView.setVisibility(View.VISIBLE);
                } else {
                    mOnlineView.setVisibility(View.VISIBLE);
                    mSendView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void sendMessage() {
        String content = mMsgEditView.getText().toString();
        // A blank message is rejected with a toast and no request is made.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), "不能发送空消息", Toast.LENGTH_LONG).show();
            return;
        }
        Stats.doLiveStatistics("click_send_msg_button", "", "", "News");
        // The field is cleared before the request is made and before the room check, so the text
        // is gone even if nothing is sent or the call fails.
        mMsgEditView.setText("");
        // Before a room exists, the message is dropped without a request.
        if (null != sRoomItem) {
            // The sender identity comes from the room answer (topic, room, user id and nickname),
            // not from the logged-in User.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("topicid", sRoomItem.msg.topic_id)
                    .add("roomid", sRoomItem.msg.room_id)
                    .add("userid", sRoomItem.msg.user_id)
                    .add("nickname", sRoomItem.msg.nick_name)
                    .add("msg", content)
                    .build();
            Request request = new Request.Builder()
                    .url("http://livechat.example/chat")
                    .post(formBody)
                    .build();
            // enqueue runs the call asynchronously and delivers callbacks on an OkHttp worker
            // thread, so these callbacks touch no views. onFailure only prints the stack trace.
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        Log.d("chat", "chat = " + responseString);
                        Stats.doLiveStatistics("send_msg_success", "", "", "News");
                        if (null != sRoomItem) {
                            // The poll is triggered at once so the sent message appears without
                            // waiting up to seven seconds. Handling FETCH also restarts the
                            // periodic timer.
                            mFetchMessageHandler.setRoomItem(sRoomItem);
                            mFetchMessageHandler.fetchMessageImmediately();
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the fragment sits at the top of its FrameLayout parent. In landscape its top
        // margin is set to the screen height, which moves it below the visible area. The casts
        // assume the parent is a FrameLayout.
        if (Utils.isPortrait(getActivity())) {
            View view = getView();
            if (null != view) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.topMargin = 0;
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        } else {
            View view = getView();
            if (null != view) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.topMargin = getResources().getDisplayMetrics().heightPixels;
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        }
    }

    public void hideSoftInputMethod(View view) {
        if (null != getActivity()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding uses the given view's window token, so the view must be attached to a window
            // for the call to have an effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseButton) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
                Stats.doLiveStatistics("click_live_close", "", "", "news");
            }
        } else if (v == mFollowView) {
            Stats.doLiveStatistics("click_follow", "", mTopicId, "NewsLive");
            // The "followed" tag is set by CheckFollowTask, by FollowTask or by the dialog when it
            // shows. With the tag, a tap opens the anchor's community homepage with an URL-encoded
            // id and nickname; the nickname is empty if anchor info has not loaded yet.
            Object flag = mFollowView.getTag();
            if (flag instanceof String && "followed".equals(flag)) {
                String nickName = "";
                if (null != mAnchorInfo) {
                    nickName = mAnchorInfo.user.nickname;
                }
                String url = CommunityContext.LocalUrl.HOMEPAGE.get()
                        + "?id=" + Uri.encode(mTechUserId) + "&nickname=" + Uri.encode(nickName);
                CommunityContext.getInstance().startCommunity(getActivity(),
                        "from_explore", url, null);
            } else {
                // A logged-out user is sent to login for a result, and onActivityResult resumes
                // the follow. Any exception from starting the activity is swallowed.
                if (!User.getInstance().isLogin()) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                    try {
                                startActivityForResult(intent, REQUEST_LOGIN);
                    } catch (Exception e) {
                    }
                    return;
                }
                followTalent(mFollowView);
            }

        } else if (v == mAnchorHeaderIcon) {
            showAnchorDialog();
        }
    }

    private void createRoom(String topicid) {
        if (null == mCreateRoomTask) {
            mCreateRoomTask = new CreateRoomTask(topicid);
            mCreateRoomTask.execute();
        }
    }

    private void checkFollow() {
        if (null == mCheckFollowInfoTask) {
            mCheckFollowInfoTask = new CheckFollowTask(mTechUserId);
            mCheckFollowInfoTask.execute();
        }
    }

    private void fetchAnchorInfo() {
        // Anchor info is requested only when none is stored and no request is running, so once it
        // has loaded it is never fetched again.
        if (null == mFetchAnchorInfoTask && null == mAnchorInfo) {
            mFetchAnchorInfoTask = new FetchAnchorInfoTask(mTechUserId);
            mFetchAnchorInfoTask.execute();
        }
    }

    private void showAnchorDialog() {
        // The dialog is built once and cached. If anchor info is missing, createAnchorDialog shows
        // a toast and returns null, so the next tap tries again.
        if (null == mAnchorDialog) {
            mAnchorDialog = createAnchorDialog();
        }
        if (null != mAnchorDialog && !mAnchorDialog.isShowing()) {
            mAnchorDialog.show();
        }
    }

    private Dialog createAnchorDialog() {
        Dialog dialog = null;
        if (null == mAnchorInfo) {
            DictToast.show(getActivity(), "主播信息获取失败");
        } else {
            // The online number and fan count are filled in once when the dialog is built, so they
            // stay at the values from that moment. The avatar, name, channel and button state are
            // set in the show listener, so they refresh each time the dialog opens.
            final View editWrapper = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_anchor_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(editWrapper);
            dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    ImageView headerIcon = (ImageView) editWrapper.findViewById(R.id.anchor_header_icon);
                    Glide.with(getActivity()).load(mAnchorInfo.user.avatar).into(headerIcon);
                    TextView anchorView = (TextView) editWrapper.findViewById(R.id.anchor);
                    TextView channelView = (TextView) editWrapper.findViewById(R.id.channel);
                    // The dialog copies the name from the main anchor label instead of reading
                    // mAnchorInfo again.
                    anchorView.setText(mAnchorView.getText() + "");
                    if (!TextUtils.isEmpty(mChannel)) {
                        channelView.setText("#" + mChannel + "#");
                    }
                    final Button button = (Button) editWrapper.findViewById(R.id.follow_anchor);
                    // mFollowed is read on each show, so a follow made from the main button is
                    // reflected the next time the dialog opens.
                    if (mFollowed) {
                        button.setText("主页");
                        button.setTag("followed");
                    } else {
                        button.setText("关注");
                    }
                    // Not followed: a logged-out user goes to login, and a logged-in user follows
                    // through the main follow button, which is the button FollowTask updates.
                    // Followed: opens the homepage. The dialog closes in every case.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                                String nickName = "";
                                if (null != mAnchorInfo) {
                                    nickName = mAnchorInfo.user.nickname;
                                }
                                String url = CommunityContext.LocalUrl.HOMEPAGE.get()
                                        + "?id=" + Uri.encode(mTechUserId) + "&nickname=" + Uri.encode(nickName);
                                        CommunityContext.getInstance().startCommunity(getActivity(),
                                                "from_explore", url, null);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });
            TextView onlineUserNum = (TextView) editWrapper.findViewById(R.id.online_number);
            onlineUserNum.setText(mOnlineViewText.getText() + "");
            if (null != mAnchorInfo) {
                TextView fans = (TextView) editWrapper.findViewById(R.id.fans);
                fans.setText(mAnchorInfo.follower + "");
            }

        }
        return dialog;
    }

    private void followTalent(View followView) {
        // FollowTask updates the button passed in here; both callers pass the main follow button.
        if (null == mFollowTask) {
            mFollowTask = new FollowTask((Button) followView, mTechUserId);
            mFollowTask.execute();
        }
    }

    /**
     * Asks the server whether the current user follows the anchor. A failure is logged and yields
     * null.
     */
    class CheckFollowTask extends UserTask<Void, Void, List<Items.Fo>> {

        private NetworkTasks.CheckFollowTask mCheckFollowInfo;

        public CheckFollowTask(String talentUserId) {
            super();
            mCheckFollowInfo = new NetworkTasks.CheckFollowTask(talentUserId);
        }

        @Override
        public List<Items.Fo> doInBackground(Void... params) {
            List<Items.Fo> checkFollowResult = null;
            try {
                checkFollowResult = mCheckFollowInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return checkFollowResult;
        }

        @Override
        public void onCancelled() {
            mCheckFollowInfo.cancel();
            mCheckFollowInfo = null;
            mCheckFollowInfoTask = null;
        }

        @Override
        public void onPostExecute(List<Items.Fo> followResult) {
            // The guard is cleared before the activity check, so a later checkFollow can run even
            // if this result is ignored.
            mCheckFollowInfoTask = null;
            if (null != getActivity() && null != followResult) {
                // Only the first entry is consulted. A null or empty result leaves the button and
                // mFollowed unchanged.
                if (followResult.size() > 0) {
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
     * Sends the follow request through NetworkTasks.CheckFollowInfoTask and treats isOk() on the
     * result as success.
     */
    class FollowTask extends UserTask<Void, Void, Items.FollowResult> {

        private NetworkTasks.CheckFollowInfoTask mCheckFollowInfo;
        private Button mFollowView;

        public FollowTask(Button followView, String talentUserId) {
            super();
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
        public void onPostExecute(Items.FollowResult followResult) {
            // On a null or failed result the button stays as it was and no message is shown.
            mFollowTask = null;
            if (null != getActivity()) {
                if (null != followResult && followResult.isOk()) {
                    DictToast.show(getActivity(), "关注成功");
                    mFollowView.setText("主页");
                    mFollowView.setTag("followed");
                    mFollowed = true;
                }
            }
        }
    }

    /**
     * Requests a chat room for the topic and, on success, stores it and starts polling from the
     * background thread.
     */
    class CreateRoomTask extends UserTask<Void, Void, RoomItem> {
        /**
         * Used as the topic id when the constructor receives a null or empty one.
         */
        private String mTopicid = "79082";

        public CreateRoomTask(String topicid) {
            if (!TextUtils.isEmpty(topicid)) {
                mTopicid = topicid;
            }
        }

        @Override
        public RoomItem doInBackground(Void... params) {
            StringBuilder stringBuilder = new StringBuilder("http://livechat.example/route_room");
            stringBuilder.append("?topicid=").append(mTopicid);
            // With a stored room, its room id is resent. A logged-in user sends their own identity
            // and sets sHasLoginBefore. A guest whose previous request was logged in sends no
            // identity and resets the flag, so that request gets a fresh identity. Otherwise the
            // stored guest identity is resent. For example, guest then login then logout gives:
            // guest ids, user ids, no ids, then the ids returned by that last request.
            if (null != sRoomItem) {
                if (!TextUtils.isEmpty(sRoomItem.msg.room_id)) {
                    stringBuilder.append("&roomid=").append(sRoomItem.msg.room_id);
                }
                if (User.getInstance().isLogin()) {
                    sHasLoginBefore = true;
                    stringBuilder.append("&userid=").append(User.getInstance().getUserid());
                    stringBuilder.append("&nickname=").append(User.getInstance().getNickname());
                    stringBuilder.append("&avatar=").append(User.getInstance().getUserProfile().avatarUrl);
                } else {
                    // Reuse the previous guest identity unless the user has just logged out
                    if (!sHasLoginBefore) {
                        if (!TextUtils.isEmpty(sRoomItem.msg.user_id)) {
                            stringBuilder.append("&userid=").append(sRoomItem.msg.user_id);
                        }
                        if (!TextUtils.isEmpty(sRoomItem.msg.nick_name)) {
                            stringBuilder.append("&nickname=").append(sRoomItem.msg.nick_name);
                        }
                        if (!TextUtils.isEmpty(sRoomItem.msg.avatar)) {
                            stringBuilder.append("&avatar=").append(sRoomItem.msg.avatar);
                        }
                    }
                    sHasLoginBefore = false;
                }
            } else {
                // The first request without a stored room sends identity only when logged in; a
                // guest sends just the topic id.
                if (User.getInstance().isLogin()) {
                    sHasLoginBefore = true;
                    stringBuilder.append("&userid=").append(User.getInstance().getUserid());
                    stringBuilder.append("&nickname=").append(User.getInstance().getNickname());
                    stringBuilder.append("&avatar=").append(User.getInstance().getUserProfile().avatarUrl);
                }
            }
            Request request = new Request.Builder()
                    .url(stringBuilder.toString())
                    .build();
            Response response;
            try {
                // execute blocks, which is allowed because doInBackground runs off the main
                // thread.
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    RoomItem roomItem = gson.fromJson(response.body().string(), RoomItem.class);
                    Log.d("createRoom", "roomItem = " + roomItem);
                    if (null != roomItem && roomItem.isOk()) {
                        // The handler is given the room and kicked from this background thread,
                        // before onPostExecute fills the adapter with last_log.
                        sRoomItem = roomItem;
                        mStartPosition = sRoomItem.max_index;
                        mFetchMessageHandler.setRoomItem(roomItem);
                        mFetchMessageHandler.fetchMessageImmediately();
                    }
                    // A parsed room is returned even when isOk() is false; onPostExecute checks
                    // isOk() again. Non-success responses, IOException and null parses all give
                    // null.
                    return roomItem;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(RoomItem roomItem) {
            super.onPostExecute(roomItem);
            mCreateRoomTask = null;
            if (null != roomItem && roomItem.isOk()) {
                // The room's initial count and the first messages are shown on the main thread.
                mOnlineViewText.setText(increaseUserCount(roomItem.msg.user_count) + "");
                mAdapter.fillItems(roomItem.last_log);
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            mCreateRoomTask = null;
        }
    }

    // Scales the reported online count for display
    private int increaseUserCount(int userCount) {
        // The cast truncates toward zero: 10 users shows 78, and 3 users shows 23, since 3 × 7.8
        // is 23.4.
        return (int) (7.8 * userCount);
    }

    /**
     * One poll of the chat log from a given start offset, run with a fresh task each time.
     */
    class FetchMessageTask extends UserTask<Void, Void, MessageItem> {
        String roomId;
        String topicid;
        String userid;
        int start;

        public FetchMessageTask(String topicid, String roomId, String userid, int start) {
            super();
            this.roomId = roomId;
            this.topicid = topicid;
            this.userid = userid;
            this.start = start;
        }

        @Override
        public MessageItem doInBackground(Void... params) {
            // The query carries the room identity captured when the task was created, plus the
            // start offset read in handleFetch.
            Request request = new Request.Builder()
                    .url("http://livechat.example/chat_log?topicid=" + topicid
                            + "&roomid=" + roomId
                            + "&userid=" + userid
                            + "&start=" + start)
                    .build();
            Response response;
            try {
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    MessageItem messageItem = gson.fromJson(response.body().string(), MessageItem.class);
                    // null is returned on a non-success status, a null parse or an IOException,
                    // and onPostExecute then does nothing.
                    if (null != messageItem) {
                        return messageItem;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(MessageItem messageItem) {
            if (null != messageItem && messageItem.isOk()) {
                mOnlineViewText.setText(increaseUserCount(messageItem.user_count) + "");
                if (messageItem.msg.size() > 0) {
                    // The offset grows by the number of messages received, so the next poll asks
                    // from after them. For example, at 125 with 3 new messages the next start is
                    // 128.
                    mStartPosition = mStartPosition + messageItem.msg.size();
                    mAdapter.addItems(messageItem.msg);
                    // Every new message is scanned, so more than one match in one batch calls the
                    // listener more than once.
                    for (MessageItem.Message msg : messageItem.msg) {
                        // The anchor's "#@#" message signals the host activity
                        if ("#@#".equals(msg.msg) && mTechUserId.equals(msg.user_id)) {
                            mOnFragmentInteractionListener.onFragmentInteraction(10004, sRoomItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the fragment's HandlerThread looper and drives the polling loop. Each FETCH starts
     * one FetchMessageTask and queues the next FETCH.
     */
    class FetchMessageHandler extends Handler {
        /**
         * The polling interval in milliseconds.
         */
        public static final long FETCH_MESSAGE_PERIOD = 7000;
        private static final int FETCH = 1001;
        private RoomItem mRoomItem;
        private FetchMessageTask mFetchMessageTask;

        FetchMessageHandler(Looper looper) {
            super(looper);
        }

        public void setRoomItem(RoomItem roomItem) {
            mRoomItem = roomItem;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("", "what=" + msg.what + " : msg=" + msg + " @ " + System.currentTimeMillis());
            switch (msg.what) {
                case FETCH:
                    // Removing queued FETCH messages keeps at most one pending, so an immediate
                    // fetch resets the timer instead of adding a second loop. A task still running
                    // from the last round is cancelled.
                    removeMessages(msg.what);
                    if (null != mFetchMessageTask) {
                        mFetchMessageTask.cancel(true);
                    }
                    handleFetch();
                    break;
            }
        }

        private void handleFetch() {
            // mRoomItem must be set before the first FETCH, and every shown caller calls
            // setRoomItem before fetchMessageImmediately. mStartPosition is read at this moment.
            mFetchMessageTask = new FetchMessageTask(mRoomItem.msg.topic_id, mRoomItem.msg.room_id, mRoomItem.msg.user_id, mStartPosition);
            mFetchMessageTask.execute();
            // Each round schedules the next one, so polling continues until the looper quits.
            fetchMessageDelay(FETCH_MESSAGE_PERIOD);
        }

        public void fetchMessageDelay(long delayMillis) {
            sendEmptyMessageDelayed(FETCH, delayMillis);
        }

        public void fetchMessageImmediately() {
            sendEmptyMessage(FETCH);
        }
    }

    /**
     * Loads the anchor's profile, which is used for the name label, the avatar and the dialog.
     */
    class FetchAnchorInfoTask extends UserTask<Void, Void, Items.AnchorInfo> {

        private NetworkTasks.FetchAnchorInfo mFetchAnchorInfo;
        private String mAnchorId;

        public FetchAnchorInfoTask(String anchorId) {
            super();
            mAnchorId = anchorId;
            mFetchAnchorInfo = new NetworkTasks.FetchAnchorInfo(mAnchorId);
        }

        @Override
        public Items.AnchorInfo doInBackground(Void... params) {
            Items.AnchorInfo anchorResult = null;
            try {
                anchorResult = mFetchAnchorInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return anchorResult;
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
            mFetchAnchorInfo = null;
            mFetchAnchorInfoTask = null;
            // The result is stored only while attached to an activity. It sets the name label with
            // an "@" prefix and loads the avatar into the header icon with Glide; a null result
            // leaves fetchAnchorInfo free to try again.
            if (null != getActivity() && null != anchorInfo) {
                mAnchorInfo = anchorInfo;
                mAnchorView.setText("@" + anchorInfo.user.nickname);
                Glide.with(getActivity()).load(mAnchorInfo.user.avatar).into(mAnchorHeaderIcon);
            }
        }
    }
}
