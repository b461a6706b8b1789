package com.youdao.ydliveplayer.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.youdao.commoninfo.Env;
import com.youdao.tools.DateUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.tools.StringUtils;
import com.youdao.tools.Toaster;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydchatroom.model.YDChatRoomUserInfo;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydliveplayer.R;
import com.youdao.ydliveplayer.consts.LiveHttpConsts;
import com.youdao.ydliveplayer.fragment.YDLiveFragment;
import com.youdao.ydliveplayer.manager.YDLiveManager;
import com.youdao.ydliveplayer.model.BaseNaiveModel;
import com.youdao.ydliveplayer.model.FullTalkInfo;
import com.youdao.ydliveplayer.model.HeartBeatModel;
import com.youdao.ydliveplayer.model.HeartBeatWrapper;
import com.youdao.ydliveplayer.model.ValidateInfo;
import com.youdao.ydliveplayer.receiver.ConnectionChangeReceiver;
import com.youdao.ydliveplayer.utils.ActivityUtils;
import com.youdao.ydliveplayer.utils.DownloadBundleUtils;
import com.youdao.ydplayerview.YDPlayerView;
import com.youdao.ydplayerview.widget.PlayerInterface;
import com.youdao.ydvolley.VolleyError;
import com.youdao.yjson.YJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Screen that plays one course lesson, either as a live stream or as a recording, beside a chat
 * room hosted in a fragment; it validates entry with the server, keeps a heartbeat running while
 * open, and watches for network changes, orientation changes and sign-ins from another session.
 */
public class YDLiveActivity extends AppCompatActivity {
    private static final String TAG = "YDLiveActivity";

    /**
     * Identifiers read from the launching intent; the live id stays null unless the intent carries
     * it, and that choice decides which validation URL is used.
     */
    private String mCourseId = null, mLessonId = null, mLiveId = null;
    /**
     * Starts from the intent extra, but is overwritten by the server's teaching-now flag once
     * validation succeeds, so the server value decides which stream address play() picks.
     */
    private boolean isLive;
    private FrameLayout flContent;
    private YDLiveFragment ydLiveFragment;
    private RelativeLayout rlLoading, rlError;
    private YDPlayerView playerView;
    private String liveUrl;
    private Toolbar toolbar;
    /**
     * True while the device is in landscape; back presses in that state rotate the player instead
     * of offering to leave.
     */
    private boolean isFullScreen;

    private FullTalkInfo fullTalkInfo;
    private HashMap<String, String> header;
    private ValidateInfo courseInfo;
    private AlertDialog loadFailDialog, networkChangeDialog;
    private ConnectionChangeReceiver mNetworkStateReceiver;

    /**
     * Cleared in onDestroy so that heartbeats already in flight neither schedule another round nor
     * show the kick dialog on a finishing screen.
     */
    private boolean running = true;
    private static final int HEART_BEAT_MSG = 0x1AC;
    /**
     * Heartbeat interval in seconds; the server may replace it with any positive value, and it is
     * multiplied by 1000 when scheduling.
     */
    private int heartbeatTime = 60;

    private Handler heartBeatHandler;
    /**
     * Session fingerprint sent with the validation request and compared against the one echoed by
     * heartbeats to detect a newer session elsewhere.
     */
    private String sign = "";
    private AlertDialog kickDialog;

    /**
     * Handed to the network receiver in setReceiver; only message code 33 is acted on, and it
     * opens the network-change dialog.
     */
    private Handler mHandler = new Handler() { //接收网络变化消息的Handler
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    showNetChangeDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ids must be read before generateSign, because the sign string is built from the course
        // and lesson ids.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_yd_live);
        readIntent();

        // The toolbar is optional in the layout; when present it becomes a transparent action bar
        // whose home arrow routes through onBackPressed.
        if (findViewById(R.id.toolbar) != null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            setSupportActionBar(toolbar);
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        generateSign();
        // Created before the validation request starts, since a successful response calls
        // sendHeartbeat, which schedules through this handler.
        heartBeatHandler = new HeartBeatHandler(this);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        flContent = (FrameLayout) findViewById(R.id.content_frame);
        // Without a connection no fragment is added and no request is sent; only the error view
        // shows, though the network receiver is still registered below.
        if (NetworkUtils.isNetworkAvailable(this)) {
            initContent();
            getLiveInfo();
        } else {
            rlLoading.setVisibility(View.GONE);
            rlError.setVisibility(View.VISIBLE);
        }
        setReceiver();
    }

    /**
     * Missing boolean extra defaults to recorded playback until the server response says
     * otherwise.
     */
    private void readIntent() {
        Intent intent = getIntent();
        isLive = intent.getBooleanExtra(YDLiveManager.IS_LIVE, false);
        mCourseId = intent.getStringExtra(YDLiveManager.COURSE_ID);
        mLessonId = intent.getStringExtra(YDLiveManager.LESSON_ID);
        if (intent.hasExtra(YDLiveManager.LIVE_ID)) {
            mLiveId = intent.getStringExtra(YDLiveManager.LIVE_ID);
        }
    }

    private void initContent() {
        ydLiveFragment = YDLiveFragment.newInstance();
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), ydLiveFragment, R.id.content_frame);
    }

    /**
     * On success the loading view is replaced by the content frame and play() is tried; on any
     * failure the loading view gives way to the error view.
     */
    private void getLiveInfo() {
        getLiveUrl(new YDLiveManager.OnGetLiveUrlListener() {
            @Override
            public void onSuccess(ValidateInfo info) {
                courseInfo = info;
                rlLoading.setVisibility(View.GONE);
                toolbar.setVisibility(View.INVISIBLE);
                flContent.setVisibility(View.VISIBLE);
                play();
            }

            @Override
            public void onError() {
                rlLoading.setVisibility(View.GONE);
                rlError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs when the fragment reports its player is created; it wires the player view to this
     * activity's listeners and then retries play(), because course info may already be stored by
     * then.
     */
    private void initPlayer() {
        header = new HashMap<>();
        // Referer header that is passed with every video address set in play().
        header.put("Referer", "http://live.course-host.example\r\n");
        if (ydLiveFragment != null) {
            playerView = ydLiveFragment.getPlayerView();
            playerView.setOnPlayerStateChangeListener(playerStateChangeListener);
            if (playerView != null) {
                // The toolbar follows the player's on-screen controls, appearing and disappearing
                // with them.
                playerView.setOnControllerShowAndHideInterface(new PlayerInterface.OnControllerShowAndHideInterface() {
                    @Override
                    public void onMediaControllerShow() {
                        toolbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onMediaControllerHide() {
                        toolbar.setVisibility(View.GONE);
                    }
                });
                playerView.setEnableSwipeOnPotrait(true);
                playerView.setShowFullScreenBtn(true);
                playerView.setShowRightController(false);
                playerView.setOnErrorListener(errorListener);
            }
            // Playback needs both the course info and the player view; this call and the one in
            // getLiveInfo make whichever of the two arrives last start the stream.
            play();
        }
    }

    /**
     * Does nothing until course info is stored; then it gives the fragment the user's nickname and
     * avatar and the chat room id, and, if a player view exists, loads the screen stream chosen by
     * isLive.
     */
    private void play() {
        if (courseInfo != null) {
            if (ydLiveFragment != null) {
                ydLiveFragment.setChatRole(new YDChatRoomUserInfo(courseInfo.getUserNickName(), courseInfo.getUserAvatar()));
                ydLiveFragment.connectChatRoom(courseInfo.getChatRoomID());
            }
            if (playerView != null) {
                // Live lessons use the pull address, recordings the recorded URL; a null or empty
                // address leaves the player untouched.
                if (isLive)
                    liveUrl = courseInfo.getPullAddressScreenRtmp();
                else
                    liveUrl = courseInfo.getRecordScreenRtmpUrl();
                if (liveUrl != null && liveUrl.length() > 0) {
                    Log.d(TAG, liveUrl);
                    playerView.setVideoAddress(liveUrl, isLive, header);
                }
            }
        }
    }

    /**
     * Returning true marks the error as handled by this listener; the check on the existing dialog
     * keeps repeated errors from stacking copies of it.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (loadFailDialog == null || !loadFailDialog.isShowing()) {
                loadFailDialog = new AlertDialog.Builder(YDLiveActivity.this)
                        .setMessage("数据加载出错")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reload resumes the current player rather than fetching the
                                // address again.
                                if (playerView != null)
                                    playerView.start();
                            }
                        }).show();
            }
            return true;
        }
    };

    private PlayerInterface.onPlayerStateChangeListener playerStateChangeListener = new PlayerInterface.onPlayerStateChangeListener() {
        @Override
        public void onStart() {/*播放开始时的动作*/}

        @Override
        public void onResume() {/*播放暂停恢复时的动作*/}

        @Override
        public void onPause() {/*播放暂停时的动作*/}

        @Override
        public void onStop() {/*playerView控件隐藏时的时候 或者视频播放完成之后的动作*/}

        @Override
        public void onComplete() {/*视频播放完成时的动作*/}

        // Buffer start and end are reported through the chat room's log interface only when one is
        // registered, each tagged with the course type from getLogType.
        public void onBufferStart() {
            if (YDChatRoomManager.getmLogInterface() != null) {
                Map<String, String> map = new HashMap<>();
                map.put("type", getLogType());
                YDChatRoomManager.getmLogInterface().logWithActionName(YDLiveActivity.this, "BufferStart", map);
            }
        }

        public void onBufferEnd() {
            if (YDChatRoomManager.getmLogInterface() != null) {
                Map<String, String> map = new HashMap<>();
                map.put("type", getLogType());
                YDChatRoomManager.getmLogInterface().logWithActionName(YDLiveActivity.this, "BufferEnd", map);
            }
        }
    };

    /**
     * get the special channel's information
     */
    private void getLiveUrl(final YDLiveManager.OnGetLiveUrlListener listener) {
        // Validation and entry request; the sign and the shared common-info query string are
        // appended so the server can tie this session to later heartbeats.
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // Example: with no live id the three-argument template is filled with course,
                // lesson and sign; with a live id the live id is placed between lesson and sign.
                return (StringUtils.isEmpty(mLiveId) ?
                        String.format(LiveHttpConsts.VALIDATE_AND_ENTRY, mCourseId, mLessonId, sign) + Env.agent().getCommonInfo()
                        :
                        String.format(LiveHttpConsts.VALIDATE_AND_ENTRY_LIVE_ID, mCourseId, mLessonId, mLiveId, sign) + Env.agent().getCommonInfo());
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDChatRoomManager.getInstance().getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "Course validate : " + result);

                try {
                    JSONObject object = new JSONObject(result);
                    // A body with "value" is a successful validation; anything else is treated as
                    // a refusal and may carry a human-readable "reason".
                    if (object.has("value")) {
                        // This local shadows the field, which is only set later when
                        // listener.onSuccess runs.
                        ValidateInfo courseInfo = YJson.getObj(object.getJSONObject("value"), ValidateInfo.class);
                        // Unparseable course info closes the screen outright instead of showing
                        // the error view.
                        if (courseInfo == null) {
                            Toast.makeText(YDLiveActivity.this, "课程信息错误，请稍候尝试。", Toast.LENGTH_LONG).show();
                            YDLiveActivity.this.finish();
                            return;
                        }
                        // Stored in the manager so other parts of the player can read the same
                        // course info.
                        YDLiveManager.getInstance().setCourseInfo(courseInfo);
                        if (listener != null) {
                            // Overrides the intent's live flag before the heartbeat URL and play()
                            // read it.
                            if (courseInfo.isTeachingNow()) isLive = true;
                            else isLive = false;
                            // Starts the heartbeat chain once per successful validation; each
                            // later round is scheduled from the heartbeat responses themselves.
                            sendHeartbeat();
                            // Fragment setup is skipped if it is not yet attached; its completion
                            // callback is what creates the player through initPlayer.
                            if (ydLiveFragment.isAdded()) {
                                ydLiveFragment.initYDLiveFragment(courseInfo, mCourseId, mLessonId, new YDLiveFragment.OnFinishCreatePlayerListener() {
                                    @Override
                                    public void init() {
                                        initPlayer();
                                    }
                                });
                            }
                            // Lesson details are fetched separately and only fill fragment text,
                            // so their failure does not block playback.
                            getLessonInfo();
                            listener.onSuccess(courseInfo);
                        }
                    } else {
                        // Reason text is shown as a toast before the error view appears.
                        if (object.has("reason")) {
                            try {
                                String reason = object.getString("reason");
                                Toaster.showMsg(YDLiveActivity.this, reason);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onError();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.e(TAG, "getLiveUrl: " + volleyError.toString());
                if (listener != null)
                    listener.onError();
            }
        });
    }

    /**
     * Loads the talk and tag details for the lesson; only the first tag is passed to the fragment,
     * and any parse failure is swallowed so the screen keeps working.
     */
    private void getLessonInfo() {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                String url;
                url = String.format("http://xue.course-host.example/course3/api/content/live/get?courseId=%s&lessonId=%s",
                        mCourseId, mLessonId) + Env.agent().getCommonInfo();

                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDChatRoomManager.getInstance().getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "Lesson info : " + result);
                try {
                    BaseNaiveModel<FullTalkInfo> baseNaiveModel = YJson.getObj(result,
                            new TypeToken<BaseNaiveModel<FullTalkInfo>>() {
                            });
                    if (baseNaiveModel.isSucc()) {
                        fullTalkInfo = baseNaiveModel.getData();
                        if (fullTalkInfo != null) {
                            ydLiveFragment.setLessonInfo(fullTalkInfo.getTalk());
                            if (fullTalkInfo.getTags() != null && fullTalkInfo.getTags().size() > 0) {
                                ydLiveFragment.setTagInfo(fullTalkInfo.getTags().get(0));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.e(TAG, "getLiveUrl: " + volleyError.toString());
                Toast.makeText(YDLiveActivity.this, R.string.lesson_info_fetch_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each call sends one heartbeat, and its response schedules the next call through
     * HeartBeatHandler, so there is at most one chain per validation.
     */
    private void sendHeartbeat() {
        if (!running)
            return;
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {

            @Override
            public String getURL() {
                // Carries the live flag, the app version and the current timestamp so every round
                // produces a distinct URL.
                String url = String.format(LiveHttpConsts.HEART_BEAT_URL, mCourseId, mLessonId
                        , String.valueOf(isLive), false, Env.agent().version(), DateUtils.getNowTimestamp());

                return url + Env.agent().getCommonInfo();
            }

            // No retries, because a lost heartbeat is simply followed by the next scheduled one.
            @Override
            public int getNumRetries() {
                return 0;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Prefers the logged-in account's cookies and falls back to the request's default
                // headers.
                return YDChatRoomManager.getAccountInfo() != null && YDChatRoomManager.getAccountInfo().getCookieHeader() != null ?
                        YDChatRoomManager.getAccountInfo().getCookieHeader() :
                        super.getHeaders();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                HeartBeatWrapper heartBeatWrapper = null;
                try {
                    heartBeatWrapper = YJson.getObj(result, HeartBeatWrapper.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduling happens only inside this branch, so a response whose success flag
                // is not 1 or which has no value ends the heartbeat chain.
                if (heartBeatWrapper != null && heartBeatWrapper.getIssucc() == 1) {
                    HeartBeatModel heartBeatModel = heartBeatWrapper.getValue();
                    if (heartBeatModel != null) {
                        // A non-positive interval from the server keeps the previous one; example:
                        // t = 30 schedules the next round 30000 ms later, while t = 0 keeps the
                        // 60-second default.
                        if (heartBeatModel.getT() > 0)
                            heartbeatTime = heartBeatModel.getT();
                        // A different non-empty sign for this same course and lesson means another
                        // session entered later, so this one is told it was signed in elsewhere.
                        if (!StringUtils.isEmpty(heartBeatModel.getSign()) && !sign.equals(heartBeatModel.getSign())
                                && mCourseId.equals(heartBeatModel.getCourseId()) && mLessonId.equals(heartBeatModel.getLessonId())) {
                            try {
                                if (running) {
                                    showKickDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (heartbeatTime > 0 && heartBeatHandler != null) {
                            heartBeatHandler.sendEmptyMessageDelayed(HEART_BEAT_MSG, heartbeatTime * 1000);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d(this.toString(), volleyError.toString());
                // Network failures keep the chain alive by scheduling the next round at the
                // current interval.
                if (heartbeatTime > 0 && heartBeatHandler != null) {
                    heartBeatHandler.sendEmptyMessageDelayed(HEART_BEAT_MSG, heartbeatTime * 1000);
                }
            }
        });
    }


    /**
     * 注册网络状态变化监听
     */
    private void setReceiver() {
        // The receiver posts to mHandler, which turns network changes into the network-change
        // dialog.
        mNetworkStateReceiver = new ConnectionChangeReceiver();
        mNetworkStateReceiver.setHandler(mHandler);
        mNetworkStateReceiver.register(this);
    }


    /**
     * 注销网络状态变化监听
     */
    @Override
    protected void onDestroy() {
        // Stopping the loop has to happen here: the flag blocks heartbeats already in flight, and
        // removing pending messages cancels the scheduled one.
        running = false;
        if (heartBeatHandler != null)
            heartBeatHandler.removeMessages(HEART_BEAT_MSG);
        // Unregistering is wrapped so a receiver that was never registered or is already gone
        // cannot break teardown.
        try {
            mNetworkStateReceiver.unRegister(this);
            mNetworkStateReceiver = null;
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground pauses the fragment's playback.
        if (ydLiveFragment != null)
            ydLiveFragment.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "ORIENTATION_CHANGED");
        // Landscape hides the status bar and switches the player layout; portrait restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
            if (playerView != null)
                playerView.setLandscape();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            isFullScreen = false;
            if (playerView != null)
                playerView.setPortrait();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen the first back press only rotates back to portrait; otherwise the user is
        // asked before leaving.
        if (isFullScreen && playerView != null) {
            playerView.switchOrientation();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * Playback is paused while the question is open; confirming finishes the activity and
     * cancelling resumes the player.
     */
    private void showLeaveDialog() {
        if (playerView != null)
            playerView.pause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.note);
        builder.setMessage(R.string.leave_course);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (playerView != null)
                    playerView.start();
            }
        });
        builder.create();
        AlertDialog dialog = builder.show();
        try {
            // Enlarging the message is best-effort; if the message view cannot be found the
            // resulting exception is ignored.
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setTextSize(16);
        } catch (Exception e) {
        }
    }

    /**
     * Only one network dialog is shown at a time; the field is cleared when a button is pressed so
     * a later change can show it again.
     */
    private void showNetChangeDialog() {
        if (networkChangeDialog != null && networkChangeDialog.isShowing())
            return;

        if (playerView != null)
            playerView.pause();
        // Captured once when the dialog opens: with a connection the user is warned about leaving
        // Wi-Fi and may continue or quit, without one the only choice is to acknowledge.
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.note);
        if (networkAvailable) {
            builder.setMessage(R.string.net_no_wifi);
        } else {
            builder.setMessage(R.string.net_no_network);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Playback resumes only if a connection existed when the dialog was built.
                if (networkAvailable && playerView != null)
                    playerView.start();
                networkChangeDialog = null;
            }
        });
        if (networkAvailable) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    networkChangeDialog = null;
                }
            });
        }
        builder.create();
        networkChangeDialog = builder.show();
        try {
            TextView messageView = (TextView) networkChangeDialog.findViewById(android.R.id.message);
            messageView.setTextSize(16);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the share request are forwarded to the fragment.
        if (requestCode == SHARE_RES) {
            ydLiveFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final static int SHARE_RES = 0x72C5;

    /**
     * Logs the download click, then offers to open the course app if the package check reports it
     * installed, or to download its APK otherwise.
     */
    public void checkDownloadOrStart(View view) {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("click", "download_click");
        logMap.put("type", getLogType());
        YDChatRoomManager.getmLogInterface().logMap(YDLiveActivity.this, logMap);
        // Shared by both buttons of the dialog; each button writes its own "click" value before
        // logging it.
        final Map<String, String> clickLogMap = new HashMap<>();
        clickLogMap.put("type", getLogType());


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A positive result counts as installed; zero or below leads to the download branch.
        if (DownloadBundleUtils.checkAppInstalled(getPackageManager(), "com.youdao.course") > 0) {
            builder.setTitle(getString(R.string.launch_couse_app))
                    .setMessage(R.string.launch_course_message)
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // Opens the app's splash screen directly through an explicit component
                            // name.
                            ComponentName cn = new ComponentName("com.youdao.course", "com.youdao.course.activity.SplashActivity");
                            intent.setComponent(cn);
                            startActivity(intent);
                        }
                    });
        } else {
            builder.setTitle(getString(R.string.download_course_app))
                    .setMessage(R.string.launch_course_message)
                    .setPositiveButton(getString(R.string.go_download_xuetang), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            clickLogMap.put("click", "APP_click");
                            YDChatRoomManager.getmLogInterface().logMap(YDLiveActivity.this, clickLogMap);
                            DownloadBundleUtils.startDownload("https://download.course-host.example/xue/course-app/apk/course_app.apk", getString(R.string.course_app_name),
                                    getString(R.string.course_app_download_message), getApplicationContext());
                        }
                    });
        }
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickLogMap.put("click", "no_APP_click");
                YDChatRoomManager.getmLogInterface().logMap(YDLiveActivity.this, clickLogMap);
            }
        }).create();
        AlertDialog dialog = builder.show();
        try {
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setTextSize(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so the only way out is the button, which closes this screen.
     */
    private void showKickDialog() {
        if (kickDialog == null || !kickDialog.isShowing()) {
            kickDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.kick_login_somewhere)
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create();
            kickDialog.show();
        }
    }

    /**
     * Static, and holding the activity only through a weak reference, so pending delayed
     * heartbeats do not keep a destroyed activity alive; if it has been collected the message is
     * dropped.
     */
    private static class HeartBeatHandler extends Handler {

        private WeakReference<YDLiveActivity> mActivity;

        public HeartBeatHandler(YDLiveActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HEART_BEAT_MSG:
                    YDLiveActivity mActivity = this.mActivity.get();
                    if (mActivity != null) {
                        mActivity.sendHeartbeat();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Before course info arrives, or for paid courses, logs are tagged as a course live; free
     * courses are tagged as a talk live.
     */
    private String getLogType() {
        return courseInfo != null && courseInfo.isFreeCourse() ? "talk_live" : "course_live";
    }

    /**
     * Concatenates user id, current timestamp, course id and lesson id; example: user "u1",
     * timestamp 1000, course "c", lesson "l" gives "u11000cl", and without a user id the same
     * string starts at the timestamp.
     */
    private void generateSign() {
        if (YDChatRoomManager.getAccountInfo() != null && YDChatRoomManager.getAccountInfo().getUserId() != null)
            sign = YDChatRoomManager.getAccountInfo().getUserId() + String.valueOf(DateUtils.getNowTimestamp()) + mCourseId + mLessonId;
        else
            sign = String.valueOf(DateUtils.getNowTimestamp()) + mCourseId + mLessonId;
    }

}
