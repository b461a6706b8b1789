package com.youdao.dict.ijkplayer.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.Utils;
import com.youdao.common.VideoUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictVideoActivity;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.HeadsetPlugManager;
import com.youdao.dict.controller.NetworkStateManager;
import com.youdao.dict.dialog.MediaNetworkDialog;
import com.youdao.dict.event.MaskViewController;
import com.youdao.dict.event.OnMaskViewClick;
import com.youdao.dict.event.OnVideoLiked;
import com.youdao.dict.event.VideoCountdown;
import com.youdao.dict.event.VideoCountdownController;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.OrientationDetector;
import com.youdao.dict.ijkplayer.VideoStack;
import com.youdao.dict.ijkplayer.cache.MediaCacheManager;
import com.youdao.dict.ijkplayer.manager.DefaultVideoPlayerManager;
import com.youdao.dict.ijkplayer.manager.InfolineVideoPlayerManager;
import com.youdao.dict.ijkplayer.manager.VideoPlayerListener;
import com.youdao.dict.ijkplayer.manager.VideoPlayerManager;
import com.youdao.dict.ijkplayer.manager.VideoPlayerWrapper;
import com.youdao.dict.ijkplayer.manager.VideoProgress;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.ijkplayer.meta.PosterMetaData;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.VideoCompletionView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.widgets.BadgeView;
import com.youdao.wordbook.widget.CheckImageView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The widget is its own listener for child clicks, seek-bar drags, network and headset changes,
 * player events, orientation changes and seek completion, so all of these callbacks act on the
 * same fields below.
 */
public class IjkVideoWidget extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        NetworkStateManager.NetworkStateListener, HeadsetPlugManager.HeadsetStateListener, VideoPlayerListener,
        OrientationDetector.OrientationChangeListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Surface the player renders into; it is also the source of snapshot bitmaps, and cleanFrame
     * detaches and re-attaches it.
     */
    private TextureRenderView renderView;
    /**
     * Cover image loaded with Glide from the item's image URL and shown whenever the stopped look
     * is active and no snapshot is available; setupCompletionView reuses it for the next item's
     * cover.
     */
    private ImageView imageView;
    /**
     * Its checked state mirrors the started state: setPlayStatus checks it, and setupPauseStatus
     * and the cancelled network dialog uncheck it.
     */
    private CheckImageView bottomPlay;
    /**
     * Large play button. Its visibility doubles as the "stopped" marker: onClick starts play when
     * it is shown, and showVideoControlView shows nothing while it is shown.
     */
    private ImageView centerPlay;
    private TextView currentTime;
    private TextView totalTime;
    private SeekBar videoProgress;
    private ViewGroup videoBottomControl;
    private View videoMore;
    private View videoClose;
    private View adFlag;
    /**
     * The visibility of this view is the loading state itself; showingLoading reads it, and
     * onSurfaceUpdate uses it to spot the first surface update after a start.
     */
    private View videoLoading;
    private ImageView videoCollapse;
    private ImageView previous;
    private ImageView next;

    private ImageView mLike;
    private ImageView mShare;
    private View mReplay;
    /**
     * Countdown card shown after a video ends; its visibility is what showingCompletionView
     * reports.
     */
    private VideoCompletionView mCompletionView;
    private TextView moreText;

    private ViewGroup videoContainer;
    private ViewGroup commonController;
    /**
     * Group shown in the started look and hidden in the stopped look by enableMaskAndCenterPlay.
     */
    private ViewGroup playController;
    private ImageView videoBack;
    private ImageView fullScreen;
    /**
     * Overlay toggled only by MaskViewController events; while it is visible, showCompletionView
     * registers the listener but does not reveal the card.
     */
    private View mMaskView;
    /**
     * Holds the last captured frame; enableMaskAndCenterPlay prefers it over the cover image
     * whenever it has a drawable.
     */
    private ImageView mVideoSnapshot;

    private ViewGroup mPosterContainer;
    private ViewGroup mPosterBottom;
    private TextView mPosterType;
    private TextView mPosterDetail;
    private BadgeView mPosterTime;
    /**
     * Thin progress bar shown instead of the full bottom controls while playback is started and
     * the controls are hidden or in preview mode.
     */
    private SeekBar mBottomProgress;

    private TextView title;

    /**
     * True between entering and leaving in-place fullscreen; it makes the original layout width
     * and height get cached only once and restored only once.
     */
    private boolean hasCacheParams;
    private int mVideoViewLayoutWidth;
    private int mVideoViewLayoutHeight;
    /**
     * Shared previous and next queue used by playNext, playPrevious, the completion card and the
     * visibility of the next and previous buttons.
     */
    private VideoStack mVideoStack = VideoStack.getInstance();
    /**
     * Item chosen by setContent or tryPlay; it becomes currentData only when initPlayerParams
     * runs, so it can differ from currentData while a dialog or a start is pending.
     */
    private VideoMetaData dataToPlay;
    /**
     * Item the player was last started with; loggers, callbacks, like and share all report this
     * one, and it can be null before the first start.
     */
    private VideoMetaData currentData = null;
    /**
     * Item whose playback failed in onError; when the same item is prepared again,
     * checkLastErrorProgress seeks back to the saved position and then clears it.
     */
    private VideoMetaData errorData;
    /**
     * Player handed out by mVideoPlayerManager in initPlayerParams; it is null before the first
     * start and after detachPlayer, and most operations do nothing while it is null.
     */
    private VideoPlayerWrapper player;
    /**
     * Delay in ms before the controls hide themselves after being shown, and after the user lifts
     * a finger from the seek bar.
     */
    public static final int TIME_WAIT_HIDE_VIDEO_CONTROL = 3000;
    /**
     * Handler message ids: progress refresh, auto-hide of the controls, and the 30-second
     * heartbeat.
     */
    private static final int MSG_UPDATE_PROGRESS = 0;
    private static final int MSG_HIDE_VIDEO_CONTROL = 2;
    private static final int MSG_PITPAT_30 = 3;

    /**
     * One builder shared by stringForTime; it is emptied before each format so every call returns
     * only its own text.
     */
    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * True while the user drags the seek bar; the progress loop and setProgress do nothing then,
     * so the thumb is not pulled back under the finger.
     */
    private boolean isDragging = false;
    /**
     * The "should be playing" state, kept apart from player.isPlaying: it stays true while a
     * started video buffers, and onPrepared, onSeekComplete and the progress loop check it.
     */
    private boolean isStartPlay = false;
    /**
     * Target of the current drag in ms; onStartTrackingTouch sets -1, so releasing without moving
     * performs no seek.
     */
    private int mSeekPosition;

    /**
     * Feature switches set by the host through the enableShowing* methods; showVideoControlView
     * and enableMaskAndCenterPlay read them each time they lay out the controls.
     */
    private boolean mEnableShowingController = true;
    private boolean mEnableShowingDetail = false;
    private boolean mEnableShowingCollapse = false;
    private boolean mEnableShowingBack = false;
    private boolean mEnableShowingPoster = false;
    private boolean mEnableShowingClose = false;
    private boolean mEnableShowingAdFlag = false;

    /**
     * Last non-zero video size seen in onPrepared; a zero width or height keeps the previous
     * values.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private String mVideoType;

    /**
     * Passed to the fullscreen activity and used as the needProgress argument when leaving
     * FULL_SCREEN style.
     */
    private boolean mRemoveProgressAfterExit = true;
    /**
     * Set true when the fullscreen button opens the separate fullscreen activity and false when
     * the FULL_SCREEN style exits.
     */
    public boolean clickInFullSceen = false;
    private NetworkStateManager mNetworkStateManager;
    private HeadsetPlugManager mHeadsetManager;
    /**
     * Set true by initPlayerParams and by user play or resume through playOrPause.
     */
    public boolean mStartByUser = false;
    /**
     * In-place fullscreen state, written only by setupUI; updateByStyle, notifyBack and
     * showVideoControlView read it.
     */
    private boolean mFullscreen;
    private FullscreenListener mFullscreenListener;
    /**
     * Snapshot task in flight, or null; SnapshotTask.release clears it only if it still points to
     * that task.
     */
    private SnapshotTask mSnapshotTask = null;
    //设定在坚持任务比对时的时间误差
    private final int SNAPSHOT_GAP_MILLIONS = 100;
    private boolean mShowTitle;
    /**
     * Video length in ms, -1 while unknown; setProgress and onProgressChanged fill it lazily from
     * the player.
     */
    private long mVideoDuration = -1;
    /**
     * Scale of both seek bars: position 45000 of a 90000 ms video maps to 1000 * 45000 / 90000 =
     * 500.
     */
    private final long MAX_PROGRESS = 1000;


    /**
     * Told when setFullscreen has actually applied an orientation, so the host can resize its own
     * layout around the widget.
     */
    public interface FullscreenListener {
        void toggleFullscreen(boolean isFullscreen);
    }

    public interface OnLikeClickListener {
        void onLikeClick(VideoMetaData data, String location);
    }

    public interface OnShareClickListener {
        void onShareClick(VideoMetaData data, String location);
    }

    /**
     * Hides the type and visit-count labels of the poster bar while leaving the duration badge as
     * setupPoster set it.
     */
    public void setNoDetailViews() {
        mPosterDetail.setVisibility(GONE);
        mPosterType.setVisibility(GONE);
    }

    /**
     * FULL_SCREEN gives the same large icons and like or share buttons as in-place fullscreen,
     * hides previous and next, and makes the fullscreen button exit instead of enter.
     */
    public enum VideoStyle {
        NORMAL,
        FULL_SCREEN
    }

    /**
     * Chosen in setContent: the infoline manager for InfolineMeta items, the default manager for
     * everything else. It hands out players and stores per-item progress.
     */
    private VideoPlayerManager mVideoPlayerManager;

    /**
     * Host callback told about start, pause, resume, end and close by item URL; removePlayCallback
     * clears it.
     */
    OnVideoWidgetCallback callback;
    /**
     * Created without an explicit Looper, so it runs on the thread that built the view; the
     * synchronized blocks in the heartbeat code lock on this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    VideoPlayerWrapper player = getPlayer();
                    // The loop ends itself when there is no player, during a drag, or when the
                    // player is neither playing nor in the started state; setPlayStatus and
                    // onStopTrackingTouch start it again.
                    if (player == null || isDragging || (!player.isPlaying() && !isStartPlay)) {
                        return;
                    }
                    // shouldPause is false here, so reaching the end is left to onCompletion
                    // rather than to this refresh.
                    pos = setProgress(false);
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    // Aligns the next tick to the next whole second of the video: at pos 4350 the
                    // delay is 1000 - 350 = 650 ms, so the label changes as the position crosses
                    // 5000.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;

                case MSG_HIDE_VIDEO_CONTROL:
                    hideVideoControlView();
                    break;

                case MSG_PITPAT_30:
                    logPitpat();
                    break;
            }
        }
    };

    /**
     * Registered while playing or while the completion card is shown; it keeps the next button and
     * the card in step with changes to the shared stack.
     */
    private VideoStack.AutoNextListener mAutoNextListener = new VideoStack.AutoNextListener() {
        @Override
        public void onDataChanged() {
            if (mVideoStack.hasNext()) {
                IjkVideoWidget.this.next.setVisibility(View.VISIBLE);
                // The card only follows the new next item once it has been built, and its
                // countdown restarts only if the card is on screen.
                if (mIsCompletionViewSetuped) {
                    mCompletionView.setContent(mVideoStack.next());
                    if (showingCompletionView()) {
                        mCompletionView.resetCountDown();
                        mCompletionView.resumeCountDown();
                    }
                }
            }
        }

        @Override
        public void onAutoNextChanged() {
            boolean autoNext = mVideoStack.isAutoNext();
            // Turning auto-next off closes the card and also hides the controls instead of showing
            // them.
            if (!autoNext) {
                hideCompletionView(false);
            }
        }
    };

    private IMediaPlayer.OnSeekCompleteListener mDefaultOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (isStartPlay() && !mp.isPlaying()) {
                mp.start();
            }
        }
    };

    /**
     * Every constructor runs the same init, so the widget behaves the same whether it is built in
     * code or inflated from XML.
     */
    public IjkVideoWidget(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated before initViews looks up the children, and updateByStyle needs
     * those views to set icons for the default NORMAL style.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_ijkvideo_widget, this, true);
        initViews();
        bindViewListener();
        updateByStyle();
        // The network and headset managers are created here but registered only between
        // onAttachedToWindow and onDetachedFromWindow.
        mNetworkStateManager = new NetworkStateManager();
        mHeadsetManager = new HeadsetPlugManager();
    }

    /**
     * Binds every child from the inflated layout; all later code assumes these lookups succeeded.
     */
    private void initViews() {
        renderView = (TextureRenderView) findViewById(R.id.video_render);
        imageView = (ImageView) findViewById(R.id.video_mask);
        centerPlay = (ImageView) findViewById(R.id.iv_center_paly);
        bottomPlay = (CheckImageView) findViewById(R.id.video_play);
        next = (ImageView) findViewById(R.id.video_next);
        previous = (ImageView) findViewById(R.id.video_previous);
        fullScreen = (ImageView) findViewById(R.id.iv_enter_fullscreen);
        currentTime = (TextView) findViewById(R.id.tv_current_time);
        totalTime = (TextView) findViewById(R.id.tv_total_time);
        videoProgress = (SeekBar) findViewById(R.id.video_progress);
        videoClose = findViewById(R.id.video_close);
        adFlag = findViewById(R.id.video_ad_flag);
        videoMore = findViewById(R.id.video_more);
        videoBottomControl = (ViewGroup) findViewById(R.id.video_bottom_control);
        videoLoading = findViewById(R.id.video_loading);
        videoContainer = (ViewGroup) findViewById(R.id.video_container);
        videoCollapse = (ImageView) findViewById(R.id.video_collapse);
        videoBack = (ImageView) findViewById(R.id.video_back);
        title = (TextView) findViewById(R.id.title);
        moreText = (TextView) findViewById(R.id.video_more_text);
        commonController = (ViewGroup) findViewById(R.id.common_controller);
        playController = (ViewGroup) findViewById(R.id.play_controller);
        mMaskView = findViewById(R.id.mask_view);
        mVideoSnapshot = (ImageView) findViewById(R.id.video_snapshot);

        mPosterContainer = (ViewGroup) findViewById(R.id.poster_container);
        mPosterBottom = (ViewGroup) findViewById(R.id.poster_bottom);
        mPosterType = (TextView) findViewById(R.id.poster_type);
        mPosterDetail = (TextView) findViewById(R.id.poster_detail);
        mPosterTime = (BadgeView) findViewById(R.id.poster_time);
        mBottomProgress = (SeekBar) findViewById(R.id.bottom_progress);

        mLike = (ImageView) findViewById(R.id.like);
        mShare = (ImageView) findViewById(R.id.share);

        mCompletionView = (VideoCompletionView) findViewById(R.id.completion_view);
        mReplay = findViewById(R.id.iv_replay);

        // Title and poster texts share the feed's default typeface.
        final Typeface font = InfolineUtil.getDefaultTypeface();
        mPosterDetail.setTypeface(font);
        mPosterType.setTypeface(font);
        title.setTypeface(font);
    }

    /**
     * The widget itself is a click target too, so a tap anywhere on the video reaches onClick with
     * v == this.
     */
    private void bindViewListener() {
        setOnClickListener(this);
        mMaskView.setOnClickListener(this);
        centerPlay.setOnClickListener(this);
        bottomPlay.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        videoClose.setOnClickListener(this);
        videoMore.setOnClickListener(this);
        videoProgress.setOnSeekBarChangeListener(this);
        videoCollapse.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        videoBack.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mReplay.setOnClickListener(this);
        // Stops the pending auto-hide while a finger is on the seek bar and arms it again 3000 ms
        // after release. Returning false lets the SeekBar still handle the touch itself.
        videoProgress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(MSG_HIDE_VIDEO_CONTROL);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_CONTROL, TIME_WAIT_HIDE_VIDEO_CONTROL);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Checked start from a tap: with no network only a toast is shown; otherwise preview mode is
     * left first so the start runs as a full play with controls.
     */
    private void tryPlay() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            DictToast.show(getContext(), R.string.video_ad_play_no_network);
        } else {
            setPreviewMode(false);
            startPlay();
        }
    }

    /**
     * Whole-widget taps are handled first and then the same view goes through the id switch, so a
     * child click only reaches its case below.
     */
    @Override
    public void onClick(View v) {
        if (v == this) {
            // The host's interceptor can consume a tap before it starts playback, both here and on
            // the center play button.
            if (mOnPlayClickInterceptor != null && mOnPlayClickInterceptor.intercept(this)) {
                return;
            }
            // A tap while stopped with the big play button visible starts playback; in every other
            // case it toggles the controls and turns a preview into a full play.
            if (!isStartPlay() && centerPlay.isShown()) {
                tryPlay();
            } else {
                // 播放状态下点击切换视频控制的可见状态，至少显示3s
                toggleMediaControlsVisibility();
                if (mPreviewMode) {
                    setPreviewMode(false);
                }
            }
        }
        switch (v.getId()) {
            case R.id.share:
                notifyShare("video_fullscreen");
                break;
            case R.id.mask_view:
                EventBus.getDefault().post(new OnMaskViewClick());
                break;
            case R.id.like:
                notifyLike("video_fullscreen");
                break;
            // Close stops playback with needProgress set, tells the host through callback.onClose
            // and logs the close.
            case R.id.video_close:
                stopPlay(true);
                onClose();
                if (hasLogger()) {
                    currentData.getLogger().onClose(currentData, this);
                }
                break;
            case R.id.video_collapse:
                // Collapse hands control to the draggable video manager to shrink the player.
                DraggableVideoManager.getInstance().minimize();
                break;
            case R.id.video_play:
                playOrPause();
                break;
            case R.id.video_previous:
                playPrevious();
                break;
            case R.id.video_next:
                playNext(false);
                break;
            case R.id.video_back:
                notifyBack(v);
                break;
            case R.id.iv_center_paly:
                if (mOnPlayClickInterceptor != null && mOnPlayClickInterceptor.intercept(this)) {
                    return;
                }
                tryPlay();
                break;
            case R.id.iv_enter_fullscreen:
                // With orientation detection on, fullscreen is done in place by rotating the
                // activity; without it a NORMAL widget opens a separate fullscreen activity and a
                // FULL_SCREEN widget stops itself to leave.
                if (isEnableOrientation()) {
                    setFullscreen(!isFullscreen());
                } else {
                    if (videoStyle == VideoStyle.NORMAL) {
                        // 全屏
                        clickInFullSceen = true;
                        // The started state is read before stopPlay clears it, so the fullscreen
                        // activity knows whether to keep playing.
                        boolean isPlay = isStartPlay();
                        stopPlay(false);
                        // The activity from setActivity wins over the view's context, and the
                        // context is used only when no activity can be found.
                        Context context = getActivity();
                        if (context == null) {
                            context = getContext();
                        }
                        DictVideoActivity.enterFullScreenVideoActivity(context, isPlay, currentData, mEnableShowingDetail,
                                mRemoveProgressAfterExit, mVideoType);
                    } else {
                        // 退出全屏
                        VideoUtils.setFullScreenStatus(isStartPlay() ? 2 : 0);
                        // Leaving FULL_SCREEN style stops this player and keeps or removes saved
                        // progress according to mRemoveProgressAfterExit.
                        clickInFullSceen = false;
                        stopPlay(mRemoveProgressAfterExit);
                    }
                }
                if (hasLogger()) {
                    currentData.getLogger().onFullscreenClick(currentData, this);
                }
                break;
            // Replay hides the card, seeks to 0 and calls playOrPause; the stopped player is not
            // playing, so playOrPause takes its start branch and runs the network and permission
            // checks again.
            case R.id.iv_replay:
                hideCompletionView();
                VideoPlayerWrapper player = getPlayer();
                if (player != null) {
                    player.seekTo(0);
                    playOrPause();
                }
                break;
            case R.id.video_more:
                if (hasLogger()) {
                    currentData.getLogger().onMoreClick(currentData, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back first leaves in-place fullscreen; only when not fullscreen does it reach the host
     * listener. The completion card calls this with a null view.
     */
    private void notifyBack(View v) {
        if (mFullscreen) {
            setFullscreen(false);
        } else if (mOnBackClickListener != null) {
            mOnBackClickListener.onClick(v);
        }
    }

    /**
     * Like and share pass currentData, which may be null, together with a location tag naming
     * where the tap came from.
     */
    private void notifyLike(String location) {
        OnLikeClickListener l = mOnLikeClickListener;
        if (l != null) {
            l.onLikeClick(currentData, location);
        }
    }

    private void notifyShare(String location) {
        OnShareClickListener l = mOnShareClickListener;
        if (l != null) {
            l.onShareClick(currentData, location);
        }
    }

    /**
     * Reads the player field through one accessor so callers null-check one place; detachPlayer is
     * what sets it to null.
     */
    @Nullable
    private VideoPlayerWrapper getPlayer() {
        return player;
    }


    /**
     * true gives the stopped look (big play button, poster, no bar, no card); false gives the
     * started look. The backdrop is then chosen as below.
     */
    public void enableMaskAndCenterPlay(boolean isEnable) {
        if (isEnable) {
            centerPlay.setVisibility(VISIBLE);
            playController.setVisibility(GONE);
            if (mEnableShowingBack) {
                videoBack.setVisibility(VISIBLE);
            }
            if (isEnableShowingPoster()) {
                mPosterContainer.setVisibility(VISIBLE);
            }
            mBottomProgress.setVisibility(INVISIBLE);
            mCompletionView.clearAnimation();
            mCompletionView.setVisibility(GONE);
        } else {
            centerPlay.setVisibility(GONE);
            playController.setVisibility(VISIBLE);
        }
        // Started and not loading hides both backdrops; otherwise the snapshot is shown if it has
        // a drawable, else the cover. For example, a paused video with a captured frame shows the
        // frame rather than the cover image.
        if (!isEnable && !showingLoading()) {
            setVisibilityWithAnim(mVideoSnapshot, false);
            setVisibilityWithAnim(imageView, false);
        } else if (mVideoSnapshot.getDrawable() != null) {
            setVisibilityWithAnim(imageView, false);
            setVisibilityWithAnim(mVideoSnapshot, true);
        } else {
            setVisibilityWithAnim(imageView, true);
            setVisibilityWithAnim(mVideoSnapshot, false);
        }
    }

    /**
     * Only acts on a real change; hiding uses INVISIBLE so layout keeps the space, and each change
     * plays a 200 ms fade.
     */
    private void setVisibilityWithAnim(View view, boolean isVisibleWANT) {
        boolean isVisible = (view.getVisibility() == View.VISIBLE);
        if (isVisibleWANT != isVisible) {
            view.setVisibility(isVisibleWANT ? VISIBLE : INVISIBLE);
            view.clearAnimation();
            view.startAnimation(isVisibleWANT ? getAlphaAnim(0, 1) : getAlphaAnim(1, 0));
        }
    }

    private AlphaAnimation getAlphaAnim(float from, float to) {
        AlphaAnimation mAnimation = new AlphaAnimation(from, to);
        mAnimation.setDuration(200);
        return mAnimation;
    }


    /**
     * Control visibility is judged by the top controller only; toggleMediaControlsVisibility
     * relies on this.
     */
    private boolean isControlViewVisible() {
        return commonController.getVisibility() == VISIBLE;
    }

    /**
     * Also slides the bottom bar out with showBottomController(false); the thin progress bar
     * appears only when playback is started.
     */
    private void hideVideoControlView() {
        videoBack.setVisibility(View.GONE);
        commonController.setVisibility(View.GONE);
        mPosterContainer.setVisibility(GONE);
        showBottomController(false);
        if (isStartPlay()) {
            mBottomProgress.setVisibility(VISIBLE);
        }
    }

    /**
     * Ignored unless the widget is in the started state, so a pause before preparation finishes
     * does not start playback on its own.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (isStartPlay) {
            if (mp != null) {
                mp.start();
                int w = mp.getVideoWidth();
                int h = mp.getVideoHeight();
                //keep the last available size
                if (w * h != 0) {
                    videoWidth = w;
                    videoHeight = h;
                }
            }
            // Resumes an errored item at its saved position, then starts the heartbeat and logs
            // the prepare.
            checkLastErrorProgress();
            startPitpat();
            if (hasLogger()) {
                currentData.getLogger().onPrepare(currentData, this);
            }
        }
    }

    /**
     * Guards every logger call, since both currentData and its logger can be absent.
     */
    private boolean hasLogger() {
        return currentData != null && currentData.getLogger() != null;
    }

    /**
     * Only user drags act: the target is computed and shown in the time label, while the actual
     * seek waits for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (mVideoDuration == -1) {
                VideoPlayerWrapper player = getPlayer();
                if (player != null) {
                    mVideoDuration = player.getDuration();
                }
            }
            // For a 200000 ms video at progress 250 the target is 200000 * 250 / 1000 = 50000 ms.
            mSeekPosition = (int) (mVideoDuration * progress / MAX_PROGRESS);
            currentTime.setText(stringForTime(mSeekPosition));
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }
    }

    /**
     * Runs once per error: the flag and errorData are cleared whether or not the saved progress
     * was usable, and only when the prepared item equals the one that failed.
     */
    private void checkLastErrorProgress() {
        VideoPlayerWrapper player = getPlayer();
        if (mNeedResumeProgress && errorData != null && errorData.equals(currentData)
                && player != null && mVideoPlayerManager != null) {
            VideoProgress progress = mVideoPlayerManager.getCacheVideoProgress(currentData.getId());
            if (progress.isLegal()) {
                player.seekTo(progress.getPosition());
            }
            mNeedResumeProgress = false;
            errorData = null;
        }
    }

    /**
     * Halts the progress loop, sets -1 for "not moved", hides a visible completion card and marks
     * it not built so the next showCompletionView builds it again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDragging = true;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        mSeekPosition = -1;

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
        if (showingCompletionView()) {
            hideCompletionView();
        }
        mIsCompletionViewSetuped = false;
    }

    /**
     * Seeks only if the drag moved, then restarts the progress loop 150 ms later so the bar shows
     * the new position soon after.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isDragging = false;
        if (mSeekPosition >= 0) {
            VideoPlayerWrapper player = getPlayer();
            if (player != null) {
                player.seekTo(mSeekPosition);
            }
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 150L);

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * With both like and share listeners set and not in preview, the UI is kept, a snapshot is
     * taken and the completion card appears; otherwise a full stop reports a complete end to the
     * host.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (!isPreviewMode() && mOnShareClickListener != null && mOnLikeClickListener != null) {
            stopPlayWthoutChangeUi(true);
            saveVideoSnapshotAndShow();
            showCompletionView();
        } else {
            stopPlay(true, true, true);
        }
        // 修复播放不完整
        fixCompletionProgress();
        if (hasLogger()) {
            currentData.getLogger().onCompletion(currentData, this);
        }
    }

    /**
     * Sets both bars to MAX_PROGRESS and both labels to the total duration.
     */
    private void fixCompletionProgress() {
        videoProgress.setProgress((int) MAX_PROGRESS);
        mBottomProgress.setProgress((int) MAX_PROGRESS);
        currentTime.setText(stringForTime((int) mVideoDuration));
        totalTime.setText(stringForTime((int) mVideoDuration));
    }

    /**
     * Shows the upcoming item's cover in the backdrop and wires the card's buttons to like, share,
     * auto-next and back. Glide failures are caught and printed so the card is still set up.
     */
    private void setupCompletionView(VideoMetaData next) {
        try {
            Glide.with(getContext()).load(next.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.black)
                    .error(R.drawable.ic_small_card_default)
                    .into(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mCompletionView.setContent(next);
        mCompletionView.setCompletionViewAction(new VideoCompletionView.CompletionViewActionListener() {
            @Override
            public void onLikeClick() {
                notifyLike("video_completion");
            }

            @Override
            public void onShareClick() {
                notifyShare("video_completion");
            }

            @Override
            public void onPlayNext() {
                // The card's own countdown or tap starts the next item in auto-next mode.
                playNext(true);
            }

            @Override
            public void onBackClick() {
                notifyBack(null);
            }
        });
        mIsCompletionViewSetuped = true;
    }


    /**
     * Cleared by setupContent and onStartTrackingTouch; while false, VideoCountdownController
     * events are ignored and the auto-next listener does not refresh the card.
     */
    private boolean mIsCompletionViewSetuped = false;

    /**
     * The card is built once per item, the auto-next listener stays registered while it is shown,
     * and the card appears only when the mask overlay is not visible.
     */
    public void showCompletionView() {
        final VideoMetaData next = mVideoStack.next();
        if (!mIsCompletionViewSetuped) {
            setupCompletionView(next);
        }

        mVideoStack.registerAutoNextListener(mAutoNextListener);
        if (mMaskView.getVisibility() != VISIBLE) {
            // The auto-hide is cancelled and the bottom bar is forced visible, so the replay
            // button stays reachable while the countdown runs.
            handler.removeMessages(MSG_HIDE_VIDEO_CONTROL);
            mCompletionView.resetCountDown();
            setVisibilityWithAnim(mCompletionView, true);
            mCompletionView.resumeCountDown();
            hideVideoControlView();
            videoBottomControl.setVisibility(View.VISIBLE);
            mBottomProgress.setVisibility(View.INVISIBLE);
            // Tells other components through the event bus that a countdown is on screen.
            EventBus.getDefault().post(new VideoCountdown(true));
            showReplay(true);
        }
    }

    /**
     * Replay takes the place of the current-time label: one of the two is visible at a time.
     */
    private void showReplay(boolean show) {
        if (show) {
            currentTime.setVisibility(INVISIBLE);
            mReplay.setVisibility(VISIBLE);
        } else {
            currentTime.setVisibility(VISIBLE);
            mReplay.setVisibility(GONE);
        }
    }

    public void hideCompletionView() {
        hideCompletionView(true);
    }

    /**
     * The auto-next listener is dropped only when playback is not started, because setPlayStatus
     * relies on it staying registered while playing.
     */
    public void hideCompletionView(boolean showControllerView) {
        setVisibilityWithAnim(mCompletionView, false);
        showReplay(false);
        EventBus.getDefault().post(new VideoCountdown(false));
        if (!isStartPlay) {
            mVideoStack.unregisterAutoNextListener(mAutoNextListener);
        }
        if (showControllerView) {
            showVideoControlView();
        } else {
            hideVideoControlView();
        }
    }

    /**
     * Countdown control delegates straight to the completion card.
     */
    public void resetCountDown() {
        mCompletionView.resetCountDown();
    }

    public void resumeCountDown() {
        mCompletionView.resumeCountDown();
    }

    public void pauseCountDown() {
        mCompletionView.pauseCountDown();
    }

    public boolean isCountingDown() {
        return mCompletionView.isCountingDown();
    }

    /**
     * Only errors in the started state are handled. A full play, or a preview whose URL still
     * needs preloading, shows a toast, saves the position for resuming, keeps a snapshot and
     * stops; any other preview silently resets and prepares again.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (isStartPlay && currentData != null) {
            if (!isPreviewMode() || MediaCacheManager.getPreloadItem(currentData.getVideoUrl()).needPreload()) {
                DictToast.show(getContext(), R.string.video_ad_play_error);
                if (mp != null && mVideoPlayerManager != null) {
                    // The saved duration is the cached one when known, otherwise the player's own;
                    // errorData and mNeedResumeProgress let the next onPrepared of this item seek
                    // back.
                    mVideoPlayerManager.saveProgress(currentData.getId(),
                            (int) (mVideoDuration != -1 ? mVideoDuration : mp.getDuration()),
                            (int) mp.getCurrentPosition());
                    errorData = currentData;
                    mNeedResumeProgress = true;
                }
                saveVideoSnapshotAndShow();
                // Stops with cleanSnapshot false, so the frame just captured stays visible.
                stopPlay(false, false);
            } else if (mp != null) {
                try {
                    mp.reset();
                    mp.prepareAsync();
                    // The reset player is prepared again and the widget re-enters the started
                    // state; an IllegalStateException falls back to a plain stop.
                    setPlayStatus();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    stopPlay(false);
                }
            }
            if (hasLogger()) {
                currentData.getLogger().onError(currentData, this, mp, what, extra);
            }
        }
        // Returns true in every case, reporting the error as handled.
        return true;
    }

    /**
     * The item is captured at call time because the task finishes later; the bitmap is applied
     * only if playback is still stopped and the same item is current.
     */
    private void saveVideoSnapshotAndShow() {
        final VideoMetaData data = currentData;
        saveVideoSnapshot(new OnVideoSnapshotSavedListener() {
            @Override
            public void onFinished(@Nullable Bitmap bitmap) {
                if (bitmap != null && !isStartPlay() && data == currentData) {
                    mVideoSnapshot.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onCanceled(Reason reason) {
            }
        });
    }

    /**
     * Minutes and seconds are zero-padded and hours appear only when non-zero: 125000 ms gives
     * "02:05", and 3725000 ms gives 3725 s, that is "1:02:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /** A feed item plays through its InfolineMeta. */
    public void setContent(InfolineElement data, OnVideoWidgetCallback callback, String video_type) {
        setContent(InfolineMeta.create(data), callback, video_type, false);
    }

    /**
     * Wraps the feed element in an InfolineMeta, which also makes setContent pick the infoline
     * player manager.
     */
    public void setContent(InfolineElement data, OnVideoWidgetCallback callback, String video_type, boolean enableShowPoster) {
        setContent(InfolineMeta.create(data), callback, video_type, enableShowPoster);
    }

    public void setContent(VideoMetaData data, OnVideoWidgetCallback callback, String video_type) {
        setContent(data, callback, video_type, false);
    }

    /**
     * Stores the item, callback and type and resets the UI to the stopped look for it; nothing
     * plays until startPlay or a tap.
     */
    public void setContent(VideoMetaData data, OnVideoWidgetCallback callback, String video_type, boolean enableShowPoster) {
        mEnableShowingPoster = enableShowPoster;
        this.callback = callback;
        dataToPlay = data;
        mVideoType = video_type;
        mVideoPlayerManager = data instanceof InfolineMeta ? InfolineVideoPlayerManager.getInstance() : DefaultVideoPlayerManager.getInstance();
        setupContent();
    }

    public void removePlayCallback() {
        this.callback = null;
    }

    /**
     * Resets everything shown for dataToPlay: snapshot, poster, cover, frame, stopped state, card,
     * replay and like state. Since setupStopStatus runs, the host may receive onPausePlay for the
     * previous currentData.
     */
    private void setupContent() {
        if (dataToPlay != null) {
            mVideoSnapshot.setImageDrawable(null);
            if (isEnableShowingPoster()) {
                // The cast holds because isEnableShowingPoster only returns true for
                // PosterMetaData items.
                setupPoster((PosterMetaData) dataToPlay);
                mPosterContainer.setVisibility(VISIBLE);
                // The poster bar's height is known only after layout, so a one-shot listener lifts
                // the more button above it: a bar 40 px tall gives translationY -40.
                mPosterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mPosterContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (mPosterContainer.isShown()) {
                            videoMore.setTranslationY(-mPosterBottom.getHeight());
                        }
                    }
                });
            } else {
                // When the bottom controls are shown, showBottomController owns the more button's
                // offset, so it is reset only while they are hidden.
                if (!videoBottomControl.isShown()) {
                    videoMore.setTranslationY(0);
                }
                mPosterContainer.setVisibility(GONE);
            }

            try {
                Glide.with(getContext()).load(dataToPlay.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.black)
                        .error(R.drawable.ic_big_image_card_default)
                        .into(imageView);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // clear the last frame and reset to the stopped state
            cleanFrame();
            // Puts the widget in the paused and stopped look, which also stops the progress loop
            // and the heartbeat.
            setupStopStatus();
            mCompletionView.clearAnimation();
            mCompletionView.setVisibility(GONE);
            showReplay(false);
            // Makes the next showCompletionView rebuild the card for the new item's next entry.
            mIsCompletionViewSetuped = false;

            // Like state comes from the stored likes for the item id.
            if (InfolineUtil.isLiked(dataToPlay.getId())) {
                setLike();
            } else {
                setUnlike();
            }

            // An empty more-text leaves the label's previous text in place.
            if (!TextUtils.isEmpty(dataToPlay.getMoreText())) {
                moreText.setText(dataToPlay.getMoreText());
            }
        }
    }

    /**
     * Changes the style and refreshes icons at once; FULL_SCREEN also changes what the fullscreen
     * button does in onClick.
     */
    public void setStyle(VideoStyle style) {
        videoStyle = style;
        updateByStyle();
    }

    /**
     * Large icons and like or share (only when their listeners are set) are used in FULL_SCREEN
     * style or in-place fullscreen; the normal style uses small icons and always hides like and
     * share.
     */
    public void updateByStyle() {
        if (videoStyle == VideoStyle.FULL_SCREEN || mFullscreen){
            fullScreen.setBackgroundResource(R.drawable.ic_video_exit_fullscreen);
            mLike.setVisibility(mOnLikeClickListener != null ? VISIBLE : GONE);
            mShare.setVisibility(mOnShareClickListener != null ? VISIBLE : GONE);
            currentTime.setTextSize(14);
            next.setImageResource(R.drawable.ic_video_next_fullscreen);
            previous.setImageResource(R.drawable.ic_video_previous_fullscreen);
            bottomPlay.setImageResource(R.drawable.video_play_fullscreen_selector);
            centerPlay.setImageResource(R.drawable.ic_video_play_fullscreen);
        } else {
            fullScreen.setBackgroundResource(R.drawable.ic_video_enter_fullscreen);
            currentTime.setTextSize(12);
            next.setImageResource(R.drawable.ic_video_next_normal);
            previous.setImageResource(R.drawable.ic_video_previous_normal);
            bottomPlay.setImageResource(R.drawable.video_play_selector);
            centerPlay.setImageResource(R.drawable.ic_video_play_normal);
            mLike.setVisibility(GONE);
            mShare.setVisibility(GONE);
        }
    }

    /**
     * Shows a saved position without playing: if the stored progress is legal, the started look is
     * applied, the player seeks there and the bars update, but the play button stays unchecked.
     */
    public void updateByHistoryProgress() {
        VideoPlayerWrapper player = getPlayer();
        if (player == null || currentData == null || mVideoPlayerManager == null) {
            return;
        }
        VideoProgress progress = mVideoPlayerManager.getCacheVideoProgress(currentData.getId());
        if (progress.isLegal()) {
            enableMaskAndCenterPlay(false);
            player.seekTo(progress.getPosition());
            setProgress(true);
            bottomPlay.setChecked(false);
        }
    }

    /**
     * Resets the heartbeat counters, makes dataToPlay current and gets a player for it bound to
     * renderView with this widget as listener.
     */
    public void initPlayerParams() {
        mLastPitpatDuration = 0;
        mPitpatStartTime = 0;
        mStartByUser = true;
        currentData = dataToPlay;
        player = mVideoPlayerManager.playNewVideo(currentData, renderView, this);
        // A player that is already playing when handed back gets onPrepared called by doStart
        // through this flag.
        if (player.isPlaying()) {
            needCallPrepared = true;
        }
        player.setPreview(mPreviewMode, mEnableLoop);
        player.setOnSeekCompleteListener(this);
        // A snapshot stored on the player earlier by notifySnapshotChanged is shown again while
        // the new start loads.
        Bitmap snapshot = player.getSnapshot();
        if (snapshot != null) {
            mVideoSnapshot.setImageBitmap(snapshot);
        }
        mVideoDuration = player.getDuration();
        totalTime.setText(stringForTime((int) mVideoDuration));
        currentTime.setText(stringForTime(0));
        videoProgress.setProgress(0);
        mBottomProgress.setProgress(0);

        // An item remembered by playNext is pushed onto the stack as the previous entry once a
        // different item has really started, so the previous button can return to it.
        if (mLastStackData != null && mVideoStack != null && !mLastStackData.equals(currentData)) {
            mVideoStack.push(mLastStackData);
            mLastStackData = null;
        }
    }

    interface OnConfirmPlayListener {
        void onConfirm();
    }

    /**
     * Playback is allowed on Wi-Fi or for a URL already approved; otherwise it returns false and,
     * outside preview, posts the confirmation dialog, whose accept runs l.onConfirm. Callers run
     * their action in both places, because false does not mean refused.
     */
    private boolean checkWhetherAllowPlay(final VideoMetaData data, final OnConfirmPlayListener l, boolean showSize) {
        boolean allowed = true;
        if (!NetworkUtils.isConnectWifi(getContext()) && !VideoUtils.isAllowPlay(data.getVideoUrl())) {
            allowed = false;
            if (!mPreviewMode) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showConfirmDialog(data, l, showSize);
                    }
                });
            }
        }
        return allowed;
    }

    /**
     * Returns true only when playback started at once; a missing or empty URL, no network or a
     * pending confirmation dialog all return false. Toasts are skipped in preview mode.
     */
    public boolean startPlay() {
        boolean started = false;
        if (dataToPlay != null && isValidVideoUrl(dataToPlay.getVideoUrl())) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if (!mPreviewMode) {
                    DictToast.show(getContext(), R.string.video_ad_play_no_network);
                }
            } else {
                // The same doStart runs either now or later from the dialog's confirm, and only
                // the immediate path counts as started.
                if (checkWhetherAllowPlay(dataToPlay, new OnConfirmPlayListener() {
                    @Override
                    public void onConfirm() {
                        doStart();
                    }
                }, true)) {
                    doStart();
                    started = true;
                }

            }
        } else if (!mPreviewMode){
            DictToast.show(getContext(), "播放失败,初始化错误");
        }
        return started;
    }

    /**
     * Does nothing when the same item is already playing. Other media preloading is paused for the
     * run and resumed in doStop.
     */
    private void doStart() {
        if (!isPlaying() || !dataToPlay.equals(currentData)) {
            if (mVideoPlayerManager != null) {
                MediaCacheManager.pausePreload();
                initPlayerParams();
                // A preview that is not set to start from the beginning continues from the saved
                // position.
                if (mPreviewMode && !mPreviewFromBegin) {
                    VideoProgress progress = mVideoPlayerManager.getCacheVideoProgress(currentData.getId());
                    VideoPlayerWrapper player = getPlayer();
                    if (progress.isLegal() && player != null) {
                        player.seekTo(progress.getPosition());
                    }
                }
                title.setText(currentData.getTitle());
                if (callback != null) {
                    callback.onStartPlay(currentData.getVideoUrl());
                }
                // The loading view stays up until onSurfaceUpdate sees the first surface update
                // and hides it.
                showVideoLoading();
                setPlayStatus();
                if (needCallPrepared) {
                    onPrepared(player.getMediaPlayer());
                    needCallPrepared = false;
                }
                // Start time for the prepare-latency stat written once by logVideoPrepare.
                mVideoStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Default preview continues from the saved position and loops.
     */
    public void startPreview() {
        startPreview(false, true);
    }

    /**
     * A preview that actually started shows its compact controls for 5000 ms instead of the usual
     * 3000.
     */
    public void startPreview(boolean fromBegin, boolean enableLoop) {
        setPreviewMode(true, fromBegin, enableLoop);
        startPlay();
        if (isStartPlay()) {
            showVideoControlView(5000);
        }
    }

    private void setPreviewMode(boolean previewMode) {
        setPreviewMode(previewMode, false, false);
    }

    /**
     * Logs only on leaving preview (true to false). The mode and loop flag are also pushed to the
     * current player, and the controls are refreshed if playback is started.
     */
    private void setPreviewMode(boolean previewMode, boolean fromBegin, boolean enableLoop) {
        if (mPreviewMode != previewMode && mPreviewMode && hasLogger()) {
            currentData.getLogger().onPreviewModeChange(currentData, this);
        }
        mPreviewMode = previewMode;
        mPreviewFromBegin = fromBegin;
        mEnableLoop = enableLoop;
        VideoPlayerWrapper player = getPlayer();
        if (player != null) {
            player.setPreview(previewMode, enableLoop);
        }
        if (isStartPlay()) {
            showVideoControlView();
        }
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    private boolean mNeedResumeProgress = false;
    private boolean mPreviewMode = false;
    private boolean mPreviewFromBegin = false;
    private boolean mEnableLoop = false;

    /**
     * True only when a player exists, reports playing and the widget is in the started state.
     */
    public boolean isPlaying() {
        return getPlayer() != null && getPlayer().isPlaying() && isStartPlay;
    }

    public boolean isStartPlay() {
        return isStartPlay;
    }

    public boolean isPausing() {
        VideoPlayerWrapper player = getPlayer();
        return player != null && player.isPausing();
    }

    /**
     * The loading indicator and the small play button take turns: one is visible while the other
     * is hidden.
     */
    public void showVideoLoading() {
        videoLoading.setVisibility(VISIBLE);
        bottomPlay.setVisibility(INVISIBLE);
    }

    private void hideVideoLoading() {
        videoLoading.setVisibility(GONE);
        bottomPlay.setVisibility(VISIBLE);
    }

    private void onClose() {
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * Public stop clears the snapshot by default.
     */
    public void stopPlay(boolean needProgress) {
        stopPlay(needProgress, true);
    }

    private void stopPlay(boolean needProgress, boolean cleanSnapshot) {
        stopPlay(needProgress, cleanSnapshot, false);
    }

    /**
     * Stops the player, optionally clears the snapshot, applies the stopped look and tells the
     * host the play ended, with isComplete marking a natural end.
     */
    private void stopPlay(boolean needProgress, boolean cleanSnapshot, boolean isComplete) {
        doStop();
        if (cleanSnapshot) {
            cleanSnapshot();
        }
        setupStopStatus();
        if (needProgress && currentData != null && !isPreviewMode()) {
        }
        if (callback != null && currentData != null) {
            callback.onEndPlay(currentData.getVideoUrl(), isComplete);
        }
    }

    /**
     * Only acts while started: the paused state is set and the player stopped, while the controls
     * and completion card are left as they are.
     */
    public void stopPlayWthoutChangeUi(boolean needProgress) {
        if (isStartPlay) {
            setupPauseStatus();
            doStop();
            if (needProgress && currentData != null && mVideoPlayerManager != null) {
                mVideoPlayerManager.getCacheVideoProgress(currentData.getId());
            }
        }
    }

    /**
     * Stops the player and detaches it from renderView, then resumes the preloading paused in
     * doStart.
     */
    private void doStop() {
        VideoPlayerWrapper player = getPlayer();
        if (player != null) {
            player.stopPlayback();
            player.setRenderView(null);
        }
        MediaCacheManager.resumePreload();
    }


    private void toggleMediaControlsVisibility() {
        if (isControlViewVisible()) {
            hideVideoControlView();
        } else {
            showVideoControlView();
        }
    }

    /**
     * Pauses when playing; otherwise resumes after the network check and the mobile-data
     * permission check, running play either at once or from the dialog's confirm.
     */
    private void playOrPause() {
        VideoPlayerWrapper player = getPlayer();
        if (player != null && player.isPlaying()) {
            pause();
            if (hasLogger()) {
                currentData.getLogger().onPause(currentData, this);
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                DictToast.show(getContext(), R.string.video_ad_play_no_network);
                // The button is unchecked so it shows the paused icon again after a failed resume.
                bottomPlay.setChecked(false);
            } else {
                if (checkWhetherAllowPlay(currentData, new OnConfirmPlayListener() {
                    @Override
                    public void onConfirm() {
                        mStartByUser = true;
                        play(false);
                    }
                }, true)) {
                    mStartByUser = true;
                    play(false);
                }
            }
        }
    }

    /**
     * The listener and render view are attached again because doStop detached the render view.
     * With needSeek the player first jumps to the saved position; the started state, host callback
     * and heartbeat follow.
     */
    public void play(boolean needSeek) {
        VideoPlayerWrapper player = getPlayer();
        if (player != null && currentData != null) {
            player.setVideoPlayerListener(this);
            player.setRenderView(renderView);
            if (needSeek && mVideoPlayerManager != null) {
                VideoProgress progress = mVideoPlayerManager.getCacheVideoProgress(currentData.getId());
                if (progress != null) {
                    player.seekTo(progress.getPosition());
                }
                player.start();
            } else {
                player.start();
            }
            setProgress(true);
            setPlayStatus();
            if (callback != null) {
                callback.onResumePlay(currentData.getVideoUrl());
            }
            startPitpat();
        }
    }

    /**
     * Only when the texture is available: the view is removed from its parent and added back as
     * the parent's last child.
     */
    private void cleanFrame() {
        if (renderView.isAvailable()) {
            ViewGroup parent = (ViewGroup) renderView.getParent();
            parent.removeView(renderView);
            parent.addView(renderView);
        }
    }

    /**
     * Enters the started state: sets the flag, restarts the progress loop after 150 ms, shows the
     * controls and the started look, and keeps the auto-next listener registered.
     */
    public void setPlayStatus() {
        isStartPlay = true;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 150);
        showVideoControlView();
        enableMaskAndCenterPlay(false);
        bottomPlay.setChecked(true);
        mVideoStack.registerAutoNextListener(mAutoNextListener);
        showReplay(false);
    }

    /**
     * The player pauses first, then the widget leaves the started state.
     */
    public void pause() {
        VideoPlayerWrapper player = getPlayer();
        if (player != null) {
            player.pause();
        }
        setupPauseStatus();
    }

    /**
     * Leaves the started state: stops the progress loop and the auto-hide (the controls stay as
     * they are), stashes heartbeat time and tells the host. The auto-next listener stays while the
     * card is shown.
     */
    private void setupPauseStatus() {
        isStartPlay = false;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_HIDE_VIDEO_CONTROL);
        bottomPlay.setChecked(false);
        stopPitpat();
        if (callback != null && currentData != null) {
            callback.onPausePlay(currentData.getVideoUrl());
        }
        if (!showingCompletionView()) {
            mVideoStack.unregisterAutoNextListener(mAutoNextListener);
        }
    }

    /**
     * Paused state plus the stopped look: loading hidden, big play button, top controller gone,
     * bottom bar invisible, more button back in place and the size from onVideoSizeChanged reset.
     */
    private void setupStopStatus() {
        setupPauseStatus();
        hideVideoLoading();
        enableMaskAndCenterPlay(true);
        commonController.setVisibility(GONE);
        videoBottomControl.setVisibility(INVISIBLE);
        videoMore.setTranslationY(0);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public void onResume() {

    }

    /**
     * Returns the player's position, or 0 while dragging, with no player, or while the duration is
     * unknown; the handler uses it to time the next tick.
     */
    private int setProgress(boolean shouldPause) {
        int position = 0;
        VideoPlayerWrapper player = getPlayer();
        if (!isDragging && player != null) {
            position = player.getCurrentPosition();
            if (mVideoDuration == -1) {
                mVideoDuration = player.getDuration();
            }
            if (mVideoDuration == -1) {
                position = 0;
                return position;
            }
            if (videoProgress != null && mVideoDuration > 0) {
                // The position is scaled to the 0..1000 bar range: 30000 ms of 120000 ms gives
                // 1000 * 30000 / 120000 = 250.
                long pos = MAX_PROGRESS * position / mVideoDuration;
                videoProgress.setProgress((int) pos);
                mBottomProgress.setProgress((int) pos);
            }
            if (currentTime != null) {
                currentTime.setText(stringForTime(position));
            }
            if (totalTime != null) {
                totalTime.setText(stringForTime((int) mVideoDuration));
            }
            // With shouldPause, a position at or past the end also pauses the widget.
            if (position >= mVideoDuration && shouldPause) {
                pause();
            }
        }
        return position;
    }

    /**
     * The warning names the file size when the video URL carries a videoSize query parameter.
     * Accepting records the URL as approved, so later checks pass; cancelling unchecks the play
     * button.
     */
    private void showConfirmDialog(VideoMetaData data, final OnConfirmPlayListener l, boolean showSize) {
        Context context = getActivity();
        if (context == null) {
            context = getContext();
        }
        Resources resources = context.getResources();
        String content = null;
        if (showSize) {
            String size = UrlUtils.getParams(data.getVideoUrl()).get("videoSize");
            if (!TextUtils.isEmpty(size)) {
                content = resources.getString(R.string.video_network_warning_with_size, size);
            }
        }
        if (content == null) {
            content = resources.getString(R.string.video_network_warning);
        }
        MediaNetworkDialog dialog = new MediaNetworkDialog(context, content);
        // The item rides on the dialog as its tag, and the accept handler reads its URL from
        // there.
        dialog.setTag(data);
        dialog.setMediaNetworkListener(new MediaNetworkDialog.MediaNetworkListener() {
            @Override
            public void onMediaNetworkSure(Object tag) {
                VideoUtils.setAllowPlay(((VideoMetaData) tag).getVideoUrl());
                bottomPlay.setChecked(true);
                if (l != null) {
                    l.onConfirm();
                }
            }

            @Override
            public void onMediaNetworkCancel(Object tag) {
                bottomPlay.setChecked(false);
            }
        });
        // Any exception from showing the dialog is swallowed, so play simply does not start.
        try {
            dialog.getDialog().show();
        } catch (Exception e) {

        }
    }

    private boolean isValidVideoUrl(String videoUrl) {
        return !TextUtils.isEmpty(videoUrl);
    }

    /**
     * Disabling sends the hide message at once; enabling takes effect the next time the controls
     * are shown.
     */
    public void enableShowingController(boolean shouldShowingCotroller) {
        mEnableShowingController = shouldShowingCotroller;
        if (!shouldShowingCotroller) {
            handler.sendEmptyMessage(MSG_HIDE_VIDEO_CONTROL);
        }
    }

    public boolean showingCompletionView() {
        return mCompletionView.getVisibility() == VISIBLE;
    }

    /**
     * Runs 400 ms animations. Showing fades the bottom bar in, slides it to 0 and lifts the more
     * button by the bar's height; hiding fades and slides the bar down by that height and returns
     * the more button to 0, without changing the bar's visibility.
     */
    private void showBottomController(boolean show) {
        Util.dip2px(getContext(), 12);
        int distance = videoBottomControl.getHeight();
        if (show) {
            final AnimatorSet bottomAnimatorSet = new AnimatorSet();
            Animator[] bottomAnimator = {ObjectAnimator.ofFloat(videoBottomControl, "alpha", 0.f, 1f),
                    ObjectAnimator.ofFloat(videoBottomControl, "translationY", videoBottomControl.getTranslationY(), 0)};
            bottomAnimatorSet.setDuration(400);
            bottomAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomAnimatorSet.playTogether(bottomAnimator);
            bottomAnimatorSet.start();
            videoBottomControl.setVisibility(VISIBLE);

            final AnimatorSet moreAnimatorSet = new AnimatorSet();
            Animator[] moreAnimator = {ObjectAnimator.ofFloat(videoMore, "translationY", videoMore.getTranslationY(), -distance)};
            moreAnimatorSet.setDuration(400);
            moreAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            moreAnimatorSet.playTogether(moreAnimator);
            moreAnimatorSet.start();
        } else {
            final AnimatorSet bottomAnimatorSet = new AnimatorSet();
            Animator[] bottomAnimator = {ObjectAnimator.ofFloat(videoBottomControl, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(videoBottomControl, "translationY", videoBottomControl.getTranslationY(), (float) distance)};
            bottomAnimatorSet.setDuration(400);
            bottomAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomAnimatorSet.playTogether(bottomAnimator);
            bottomAnimatorSet.start();

            final AnimatorSet moreAnimatorSet = new AnimatorSet();
            Animator[] moreAnimator = {ObjectAnimator.ofFloat(videoMore, "translationY", videoMore.getTranslationY(), 0)};
            moreAnimatorSet.setDuration(400);
            moreAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            moreAnimatorSet.playTogether(moreAnimator);
            moreAnimatorSet.start();
        }
    }

    /**
     * Needs both the switch and an item that carries poster data.
     */
    private boolean isEnableShowingPoster() {
        return mEnableShowingPoster && dataToPlay instanceof PosterMetaData;
    }

    public void showVideoControlView() {
        showVideoControlView(TIME_WAIT_HIDE_VIDEO_CONTROL);
    }

    /**
     * Nothing changes while the completion card is visible. In the started look, preview shows
     * only the poster and thin bar, while full play shows the bars, title, collapse, stack-driven
     * previous and next, back and close. The auto-hide is armed after hideTime ms in both cases.
     */
    public void showVideoControlView(int hideTime) {
        if (!showingCompletionView()) {
            handler.removeMessages(MSG_HIDE_VIDEO_CONTROL);
            if (mEnableShowingController && !centerPlay.isShown()) {
                if (isPreviewMode()) {
                    if (isEnableShowingPoster()) {
                        mPosterContainer.setVisibility(VISIBLE);
                    }
                    commonController.setVisibility(GONE);
                    mBottomProgress.setVisibility(VISIBLE);
                    videoBottomControl.setVisibility(INVISIBLE);
                } else {
                    mPosterContainer.setVisibility(GONE);
                    showBottomController(true);
                    commonController.setVisibility(View.VISIBLE);
                    title.setVisibility(mShowTitle || mFullscreen ? VISIBLE : GONE);
                    videoCollapse.setVisibility(mEnableShowingCollapse && !mFullscreen ? View.VISIBLE : View.GONE);
                    bottomPlay.setVisibility(showingLoading() ? INVISIBLE : VISIBLE);
                    // FULL_SCREEN style never shows previous or next, whatever the stack holds.
                    if (mVideoStack != null && videoStyle != VideoStyle.FULL_SCREEN) {
                        previous.setVisibility(mVideoStack.hasPrevious() ? View.VISIBLE : View.GONE);
                        next.setVisibility(mVideoStack.hasNext() ? View.VISIBLE : View.GONE);
                    } else {
                        previous.setVisibility(View.GONE);
                        next.setVisibility(View.GONE);
                    }
                    videoBack.setVisibility(mEnableShowingBack ? VISIBLE : GONE);
                    videoClose.setVisibility(isEnableShowingClose() ? VISIBLE :GONE);
                    mBottomProgress.setVisibility(INVISIBLE);
                }

            }
            handler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_CONTROL, hideTime);

        }
    }

    /**
     * The more button's visibility follows this switch directly; the flag is also handed to the
     * fullscreen activity.
     */
    public void enableShowingDetail(boolean enableShowingDetail) {
        mEnableShowingDetail = enableShowingDetail;
        videoMore.setVisibility(enableShowingDetail ? VISIBLE : GONE);
    }

    public boolean isEnableShowingDetail() {
        return mEnableShowingDetail;
    }

    public void enableShowingCollapse(boolean enableShowingCollapse) {
        mEnableShowingCollapse = enableShowingCollapse;
    }

    /**
     * Also tells the completion card, and shifts the title's left margin to 52 dp when a back
     * button is shown, or 11 dp when not.
     */
    public void enableShowingBack(boolean enableShowingBack) {
        mEnableShowingBack = enableShowingBack;
        mCompletionView.enableShowBack(enableShowingBack);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        params.setMargins(mEnableShowingBack ? Util.dip2px(DictApplication.getInstance(), 52) : Util.dip2px(DictApplication.getInstance(), 11),
                params.topMargin, params.rightMargin, params.bottomMargin);
        title.setLayoutParams(params);
    }


    /**
     * Only for the ijk player: buffering pauses the play-time heartbeat, and it resumes after
     * buffering only if playback is really running.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        VideoPlayerWrapper player = getPlayer();
        if (player != null && player.isIjkMediaPlayer()) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    stopPitpat();
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    if (isPlaying()){
                        startPitpat();
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * These size fields are separate from videoWidth and videoHeight; a layout is requested only
     * when the reported size actually changes.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        if (mVideoHeight != height || mVideoWidth != width) {
            mVideoHeight = height;
            mVideoWidth = width;
            requestLayout();
        }
    }

    /**
     * The first surface update while loading counts as the video appearing: loading is hidden, the
     * started state applied and prepare latency logged. Later updates do nothing, since loading is
     * then hidden.
     */
    @Override
    public void onSurfaceUpdate(IRenderView.ISurfaceHolder iSurfaceHolder) {
        if (showingLoading()) {
            hideVideoLoading();
            setPlayStatus();
            logVideoPrepare();
        }
    }

    /**
     * Logs how far the video was watched (the player's position, in ms) when it is stopped or
     * leaves the view for the reason type.
     */
    public void doDurationStats(String type) {
        // Reported only for feed items (InfolineMeta) with a player present.
        VideoPlayerWrapper player = getPlayer();
        if (player != null && currentData instanceof InfolineMeta) {
            InfolineElement data = ((InfolineMeta) currentData).getInfolineElement();
            Stats.doVideoOtherStatistics("video_duration", type, String.valueOf(data.id),
                    data.style, data.videourl, data.url, player.getCurrentPosition(), mVideoType);
        }
    }

    /**
     * Logs the time from doStart to the first frame once per start; resetting the start time to 0
     * blocks repeats.
     */
    private void logVideoPrepare() {
        if (mVideoStartTime != 0 && currentData instanceof InfolineMeta) {
            InfolineElement data = ((InfolineMeta) currentData).getInfolineElement();
            Stats.doVideoOtherStatistics("video_prepare", null, String.valueOf(data.id),
                    data.style, data.videourl, data.url,
                    System.currentTimeMillis() - mVideoStartTime, mVideoType);
            mVideoStartTime = 0;
        }
    }

    private boolean showingLoading() {
        return videoLoading.getVisibility() == VISIBLE;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * Optional host listener that receives the user's seek-bar events after the widget handles
     * them.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private View.OnClickListener mOnBackClickListener;
    private VideoStyle videoStyle = VideoStyle.NORMAL;
    private OnPlayClickInterceptor mOnPlayClickInterceptor;
    /**
     * Item that was current when playNext ran; initPlayerParams pushes it onto the stack as
     * previous and clears it.
     */
    private VideoMetaData mLastStackData;

    public void setOnBackClickListener(View.OnClickListener l) {
        mOnBackClickListener = l;
    }

    public void removeProgressAfterExit(boolean shouldRemove) {
        mRemoveProgressAfterExit = shouldRemove;
    }

    public boolean isRemoveProgressAfterExit() {
        return mRemoveProgressAfterExit;
    }


    /**
     * Set in doStart and consumed by logVideoPrepare.
     */
    private long mVideoStartTime;
    private boolean needCallPrepared;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Heartbeat state: one log per 30 s of actual playing. mLastPitpatDuration carries partial
     * time, stashed per URL when stopped and popped when started again, and stopPitpat tells
     * whether a heartbeat is scheduled.
     */
    private long mPitpatStartTime = 0;
    private long mLastPitpatDuration = 0;
    private boolean stopPitpat = true;
    private final long PITPAT_30_TIME = 30000;

    /**
     * Runs only when stopped. Carried time beyond 30 s is logged at once in whole periods: 65000
     * ms logs twice and keeps 5000 ms; exactly 60000 ms logs once and keeps 30000, which
     * sendPitpatMessage then fires with zero delay.
     */
    private void startPitpat() {
        synchronized (handler) {
            if (stopPitpat && currentData != null) {
                mLastPitpatDuration = VideoUtils.popPitpatTemp(currentData.getVideoUrl());
                stopPitpat = false;
                while (mLastPitpatDuration > PITPAT_30_TIME) {
                    mLastPitpatDuration -= PITPAT_30_TIME;
                    if (hasLogger()) {
                        currentData.getLogger().onPitpat30(currentData, this);
                    }
                }
                sendPitpatMessage();
            }
        }
    }

    /**
     * The first delay covers only what is left of the period: carried 5000 ms gives 30000 - 5000 =
     * 25000 ms, and carried time of 30000 ms or more gives 0. The schedule time is recorded for
     * stopPitpat.
     */
    private void sendPitpatMessage() {
        long duration = PITPAT_30_TIME;
        if (mLastPitpatDuration > 0) {
            if (duration - mLastPitpatDuration > 0) {
                duration -= mLastPitpatDuration;
            } else {
                duration = 0;
            }
        }
        handler.removeMessages(MSG_PITPAT_30);
        handler.sendEmptyMessageDelayed(MSG_PITPAT_30, duration);
        mPitpatStartTime = System.currentTimeMillis();
    }

    /**
     * Each fired heartbeat logs, clears the carried time and, if still running, schedules a full
     * 30000 ms period.
     */
    private void logPitpat() {
        synchronized (handler) {
            if (hasLogger()) {
                currentData.getLogger().onPitpat30(currentData, this);
            }
            mLastPitpatDuration = 0;
            if (!stopPitpat) {
                sendPitpatMessage();
            }
        }
    }

    /**
     * Adds the time since the last schedule to the carried time and stashes it for the URL: 5000
     * ms carried and a stop 12000 ms after scheduling stashes 17000 ms.
     */
    private void stopPitpat() {
        synchronized (handler) {
            if (!stopPitpat) {
                handler.removeMessages(MSG_PITPAT_30);
                if (mPitpatStartTime > 0) {
                    if (mLastPitpatDuration > 0) {
                        mLastPitpatDuration += System.currentTimeMillis() - mPitpatStartTime;
                    } else {
                        mLastPitpatDuration = System.currentTimeMillis() - mPitpatStartTime;
                    }
                }
                mPitpatStartTime = 0;
                stopPitpat = true;
                if (currentData != null) {
                    VideoUtils.stashPitpatTemp(currentData.getVideoUrl(), mLastPitpatDuration);
                    mLastPitpatDuration = 0;
                }
            }
        }
    }

    /**
     * Scale type of the cover image only; the snapshot view is not affected.
     */
    public void setMaskViewFitCenter() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setMaskViewFitXY() {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Read by showVideoControlView; fullscreen shows the title whatever this says.
     */
    public void setTitleVisibility(boolean shouldShowTitle) {
        this.mShowTitle = shouldShowTitle;
    }

    public void setOnPlayClickInterceptor(OnPlayClickInterceptor l) {
        mOnPlayClickInterceptor = l;
    }

    /**
     * The current item is remembered so it becomes the previous entry once the next one starts;
     * with no network only a toast is shown.
     */
    public void playNext(boolean isAutoNextMode) {
        if (mVideoStack != null) {
            VideoMetaData next = mVideoStack.next();
            if (next != null) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    DictToast.show(getContext(), R.string.video_ad_play_no_network);
                } else {
                    mLastStackData = currentData;
                    tryPlay(next, isAutoNextMode);
                }
            }
        }
    }

    /**
     * The popped item is pushed back when there is no network, so a failed attempt leaves the
     * stack as it was.
     */
    public void playPrevious() {
        if (mVideoStack != null) {
            VideoMetaData previous = mVideoStack.popPrevious();
            if (previous != null) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    DictToast.show(getContext(), R.string.video_ad_play_no_network);
                    mVideoStack.push(previous);
                } else {
                    tryPlay(previous, false);
                }
            }
        }
    }

    /**
     * Clears the stack's next entry when it is the item about to play, so next does not point at
     * the current video.
     */
    private void eatNext() {
        VideoMetaData next = mVideoStack.next();
        if (next != null && next.equals(dataToPlay)) {
            mVideoStack.setNext(null);
        }
    }

    /**
     * Ignores null and the very same currentData object. After the purchase check, the current
     * play is stopped and the UI set up for the new item; playback then starts now or after the
     * confirmation dialog. Only an immediate start returns true.
     */
    private boolean tryPlay(final VideoMetaData item, final boolean isAutoNextMode) {
        boolean started = false;
        if (item != null && item != currentData) {
            if (!needPurchase(item, isAutoNextMode)) {
                final VideoMetaData old = currentData;
                dataToPlay = item;
                // Despite its name this runs a full stopPlay, so the host gets onEndPlay for the
                // old item before the switch.
                stopPlayWithoutChangeUi(true);
                setupContent();
                boolean playNow = checkWhetherAllowPlay(item, new OnConfirmPlayListener() {
                    @Override
                    public void onConfirm() {
                        dataToPlay = item;
                        eatNext();
                        startPlay();
                        notifyOnPlayChanged(old, item, isAutoNextMode);
                    }
                }, true);
                if (playNow) {
                    // The cover is hidden right away on an immediate start, so the old backdrop
                    // does not fade over the new video.
                    imageView.clearAnimation();
                    imageView.setVisibility(GONE);
                    dataToPlay = item;
                    eatNext();
                    if (startPlay()) {
                        notifyOnPlayChanged(old, item, isAutoNextMode);
                        started = true;
                    }
                }

            }

        }
        return started;
    }

    /**
     * Only feed items are checked; an item that needs buying opens the column purchase dialog,
     * tagged as auto-next or manual next, and blocks this start.
     */
    private boolean needPurchase(VideoMetaData item, boolean isAutoNextMode) {
        boolean needPurchase = false;
        String style = null, columName = null, title = null;
        if (item instanceof InfolineMeta) {
            InfolineElement data = ((InfolineMeta) item).getInfolineElement();
            needPurchase = InfolineUtil.isNeedPurchase(data);
            style = data.style;
            columName = data.type;
            title = getResources().getString(R.string.prepare_to_play, data.title);
        }
        if (needPurchase) {
            Activity activity = getActivity();
            if (activity != null) {
                String from = isAutoNextMode ? "video_auto_next" : "video_next";
                InfolineUtil.showColumnPurchaseDialog(activity, style, columName, title, from,
                        isAutoNextMode ? "video_auto_next" : "video_next");
            }
        }
        return needPurchase;
    }

    private void notifyOnPlayChanged(VideoMetaData from, VideoMetaData to, boolean isAutoNextMode) {
        OnPlayChangedListener l = mOnPlayChangedListener;
        if (l != null) {
            l.onChange(from, to, isAutoNextMode);
        }
    }

    private OnPlayChangedListener mOnPlayChangedListener;

    public void setOnPlayChangedListener(OnPlayChangedListener onPlayChangedListener) {
        this.mOnPlayChangedListener = onPlayChangedListener;
    }

    public interface OnPlayChangedListener {
        void onChange(VideoMetaData from, VideoMetaData to, boolean fromAutoNext);
    }

    public interface OnPlayClickInterceptor {
        boolean intercept(IjkVideoWidget widget);
    }

    /**
     * The applied orientation is forgotten so the next setFullscreen call takes effect. EventBus
     * rejects a second registration of the same subscriber, hence the unregister first. The
     * attached flag feeds the overridden isAttachedToWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCurrentOrientation = -1;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        mNetworkStateManager.registerNetworkListener(getContext(), this);
        mHeadsetManager.registerHeadsetStateListener(getContext(), this);
        mAttachedToWindow = true;
    }

    /**
     * Undoes every registration made on attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        mNetworkStateManager.unRegisterNetworkListener(getContext());
        mHeadsetManager.unRegisterNetworkListener(getContext());
        mAttachedToWindow = false;
    }

    @Subscribe
    public void onEvent(MaskViewController maskView) {
        mMaskView.setVisibility(maskView.show ? VISIBLE : GONE);
    }

    /**
     * Acts only for the current item's id and only once the card is built, showing or hiding it to
     * match the event.
     */
    @Subscribe
    public void onEvent(VideoCountdownController controller) {
        if (currentData != null && currentData.getId() == controller.id) {
            if (mIsCompletionViewSetuped) {
                if (controller.enableCountdown) {
                    if (!showingCompletionView()) {
                        showCompletionView();
                    }
                } else {
                    if (showingCompletionView()) {
                        hideCompletionView();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(OnVideoLiked like) {
        // Compares with dataToPlay, so a like event updates the item shown even before it starts
        // playing.
        if (dataToPlay != null && like.id == dataToPlay.getId()) {
            if (like.like) {
                setLike();
            } else {
                setUnlike();
            }
        }
    }

    @Override
    public void onWifiConnect() {

    }

    /**
     * On a switch to mobile data mid-play with an unapproved URL, playback pauses and the dialog
     * (without size) can resume it. Preview falls back to the stopped look, while full play keeps
     * its started look in the paused state.
     */
    @Override
    public void onMobileDataConnect() {
        if (isStartPlay() && currentData != null) {
            boolean allowPlay = checkWhetherAllowPlay(currentData, new OnConfirmPlayListener() {
                @Override
                public void onConfirm() {
                    play(false);
                }
            }, false);
            if (!allowPlay) {
                pause();
                if (isPreviewMode()) {
                    hideVideoLoading();
                    enableMaskAndCenterPlay(true);
                    commonController.setVisibility(GONE);
                    videoBottomControl.setVisibility(INVISIBLE);
                } else {
                    hideVideoLoading();
                    enableMaskAndCenterPlay(false);
                }
            }
        }
    }

    @Override
    public void onNetworkDisConnect() {

    }

    /**
     * Unplugging headphones pauses a started video; no resume is done on plug-in.
     */
    @Override
    public void onHeadsetUnplugged() {
        if (isStartPlay()) {
            pause();
        }
    }

    /**
     * Performs a full stopPlay, including the stopped UI and the onEndPlay callback.
     */
    public void stopPlayWithoutChangeUi(boolean needProgress) {
        stopPlay(needProgress);
    }

    /**
     * Needs a player in playback state at a position above 0. A task already running within 100 ms
     * of that position is reused (at 12000 and 12080, ALREADY_RUN); otherwise any old task is
     * cancelled and a new one is sized to renderView. Failure reasons are reported at once.
     */
    public void saveVideoSnapshot(OnVideoSnapshotSavedListener listener) {
        VideoPlayerWrapper player = getPlayer();
        OnVideoSnapshotSavedListener.Reason reason = OnVideoSnapshotSavedListener.Reason.NOT_PLAYING;
        if (player != null && player.isInPlaybackState()) {
            int position = player.getCurrentPosition();
            if (position > 0) {
                if (mSnapshotTask != null &&
                        Math.abs(mSnapshotTask.getPosition() - position) <= SNAPSHOT_GAP_MILLIONS) {
                    reason = OnVideoSnapshotSavedListener.Reason.ALREADY_RUN;
                } else {
                    if (renderView.isAvailable()) {
                        int width = renderView.getWidth();
                        int height = renderView.getHeight();
                        if (width > 0 && height > 0) {
                            if (mSnapshotTask != null) {
                                mSnapshotTask.cancel(true);
                            }
                            mSnapshotTask = new SnapshotTask(listener, currentData, position, width, height);
                            mSnapshotTask.execute();
                            return;
                        }
                    }
                    reason = OnVideoSnapshotSavedListener.Reason.NO_DISPLAY;
                }
            }
        }
        notifySnapshotChanged(listener, null, reason);
    }

    /**
     * Always stores the result on the player, null included, which initPlayerParams reads back. A
     * reason leads to onCanceled; no reason leads to onFinished, even with a null bitmap.
     */
    private void notifySnapshotChanged(OnVideoSnapshotSavedListener listener, Bitmap snapshot,
                                       OnVideoSnapshotSavedListener.Reason cancelReason) {
        VideoPlayerWrapper player = getPlayer();
        if (player != null) {
            player.setSnapshot(snapshot);
        }
        if (listener != null) {
            if (cancelReason != null) {
                listener.onCanceled(cancelReason);
            } else {
                listener.onFinished(snapshot);
            }
        }
    }


    /**
     * Captures one frame of renderView in the background and reports it through
     * notifySnapshotChanged.
     */
    class SnapshotTask extends UserTask<Void, Void, Bitmap> {
        private OnVideoSnapshotSavedListener listener;
        private VideoMetaData data;
        private int position;
        private int width;
        private int height;

        public SnapshotTask(OnVideoSnapshotSavedListener listener, VideoMetaData data, int position,
                            int width, int height) {
            this.data = data;
            this.position = position;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Skips the capture if another item has been chosen since the task was created.
            if (data != null && data.equals(dataToPlay)) {
                try {
                    if (renderView.isAvailable()) {
                        // ARGB_4444 keeps the capture at two bytes per pixel; getBitmap fills this
                        // bitmap at the render size.
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                        return renderView.getBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Clears the field only if it still points to this task, so a newer task stays tracked.
         */
        private void release() {
            try {
                if (mSnapshotTask == this) {
                    mSnapshotTask = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * A cancelled task reports no reason, so the listener receives onFinished(null), not
         * onCanceled.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            release();
            notifySnapshotChanged(listener, null, null);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            release();
            notifySnapshotChanged(listener, bitmap, null);
        }
    }

    /**
     * onFinished follows a capture attempt, with a possibly null bitmap; onCanceled explains why
     * no capture was started.
     */
    public interface OnVideoSnapshotSavedListener {
        enum Reason {
            ALREADY_RUN,
            NOT_PLAYING,
            NO_DISPLAY
        }

        void onFinished(@Nullable Bitmap bitmap);

        void onCanceled(Reason reason);
    }

    /**
     * The detector is created once and enabled only while auto rotation is on; mEnableOrientation
     * then makes the fullscreen button rotate in place.
     */
    public void enableOrientationDetect() {
        if (mAutoRotation) {
            if (mOrientationDetector == null) {
                mOrientationDetector = new OrientationDetector(getContext());
                mOrientationDetector.setOrientationChangeListener(this);
            }
            mOrientationDetector.enable();
            mEnableOrientation = true;
        }
    }

    public void disableOrientationDetect() {
        if (mOrientationDetector != null) {
            mOrientationDetector.disable();
            mEnableOrientation = false;
        }
    }

    /**
     * mCurrentOrientation holds the last applied ActivityInfo constant, -1 for none; setFullscreen
     * ignores repeats of it.
     */
    private boolean mEnableOrientation;
    private OrientationDetector mOrientationDetector;
    private boolean mAutoRotation = true;
    private int mCurrentOrientation = -1;

    /**
     * Maps the four sensed directions to fullscreen on or off with a matching orientation. A
     * landscape turn logs an auto-fullscreen stat only for a feed item not already in fullscreen.
     */
    @Override
    public void onOrientationChanged(int orientation, OrientationDetector.Direction direction) {
        if (mAutoRotation) {
            if (direction == OrientationDetector.Direction.PORTRAIT) {
                setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (direction == OrientationDetector.Direction.REVERSE_PORTRAIT) {
                setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (direction == OrientationDetector.Direction.LANDSCAPE) {
                if (currentData != null && !mFullscreen && currentData instanceof InfolineMeta) {
                    final InfolineElement item = ((InfolineMeta) currentData).getInfolineElement();
                    Stats.doVideoStatistics("full_screen_auto", null, "index",
                            String.valueOf(item.id), item.style, item.videourl, item.url, mVideoType,
                            item.media, item.getKeywordsStatsString(), item.channelId, "",
                            InfolineUtil.getPaidStatsString(item));
                }
                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (direction == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
                if (currentData != null && !mFullscreen && currentData instanceof InfolineMeta) {
                    final InfolineElement item = ((InfolineMeta) currentData).getInfolineElement();
                    Stats.doVideoStatistics("full_screen_auto", null, "index",
                            String.valueOf(item.id), item.style, item.videourl, item.url, mVideoType,
                            item.media, item.getKeywordsStatsString(), item.channelId, "",
                            InfolineUtil.getPaidStatsString(item));
                }
                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    /**
     * Uses plain landscape for entering and portrait for leaving.
     */
    public void setFullscreen(boolean fullscreen) {
        setFullscreen(fullscreen, fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Needs an activity, an attached widget and an orientation different from the last applied
     * one, so repeated sensor events do nothing. Entering caches the layout size and sets the
     * fullscreen window flag; leaving restores the size and clears the flag.
     */
    public void setFullscreen(boolean fullscreen, int orientation) {
        View rootView = getRootView();
        if (rootView != null) {
            Activity activity = getActivity();
            if (activity != null && isAttachedToWindow() && mCurrentOrientation != orientation) {
                if (fullscreen) {
                    if (!hasCacheParams) {
                        ViewGroup.LayoutParams params = getLayoutParams();
                        mVideoViewLayoutWidth = params.width;
                        mVideoViewLayoutHeight = params.height;
                        hasCacheParams = true;
                    }
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.setRequestedOrientation(orientation);
                } else {
                    if (hasCacheParams) {
                        ViewGroup.LayoutParams params = IjkVideoWidget.this.getLayoutParams();
                        params.width = mVideoViewLayoutWidth;
                        params.height = mVideoViewLayoutHeight;
                        IjkVideoWidget.this.setLayoutParams(params);
                        hasCacheParams = false;
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.setRequestedOrientation(orientation);
                }
                // Recorded only after the change is applied, then the UI and the host listener
                // follow.
                mCurrentOrientation = orientation;
                setupUI(fullscreen);
                if (mFullscreenListener != null) {
                    mFullscreenListener.toggleFullscreen(fullscreen);
                }
            }
        }
    }

    /**
     * Records the fullscreen state and refreshes collapse and icons; collapse never shows in
     * fullscreen.
     */
    private void setupUI(boolean fullscreen) {
        mFullscreen = fullscreen;
        videoCollapse.setVisibility(mEnableShowingCollapse && !fullscreen ? View.VISIBLE : View.GONE);
        updateByStyle();
    }

    public void setFullScreenListener(FullscreenListener l) {
        mFullscreenListener = l;
    }

    /**
     * Drops the fullscreen listener and calls destroy on both player manager types.
     */
    public void destroy() {
        mFullscreenListener = null;
        DefaultVideoPlayerManager.destroy();
        InfolineVideoPlayerManager.destroy();
    }

    /**
     * The item duration is in seconds; a negative one falls back to the cached progress duration
     * in ms divided by 1000 (95000 ms gives 95 s and "01:35"). Zero hides the badge, an empty
     * visit count keeps its space as INVISIBLE, and the type is shown as #type#.
     */
    private void setupPoster(PosterMetaData item) {
        int duration = (int) item.getDuration();
        String timeString = null;
        if (duration < 0 && item instanceof VideoMetaData && mVideoPlayerManager != null) {
            VideoProgress p = mVideoPlayerManager.getCacheVideoProgress(((VideoMetaData) item).getId());
            if (p != null) {
                duration = p.getDuration() / 1000;
            }
        }
        if (duration > 0) {
            timeString = stringForTime(duration * 1000);
        }
        if (!TextUtils.isEmpty(timeString)) {
            mPosterTime.setText(timeString);
            mPosterTime.setVisibility(VISIBLE);
        } else {
            mPosterTime.setVisibility(GONE);
        }
        String visitNum = Utils.getVisitNumFormat(item.getVisitNum());
        if (TextUtils.isEmpty(visitNum)) {
            mPosterDetail.setVisibility(INVISIBLE);
        } else {
            String visit = getResources().getString(R.string.infoline_visit_num, visitNum);
            mPosterDetail.setText(visit);
            mPosterDetail.setVisibility(VISIBLE);
        }
        mPosterType.setText(String.format("#%s#", item.getType()));
    }

    /**
     * A seek that completes while started but not playing restarts the player, and setPlayStatus
     * restarts the progress loop and the controls.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mediaPlayer) {
        if (isStartPlay() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            setPlayStatus();
        }
    }

    /**
     * Answers from the flag set in onAttachedToWindow and onDetachedFromWindow, which
     * setFullscreen checks.
     */
    @Override
    public boolean isAttachedToWindow() {
        return mAttachedToWindow;
    }

    private boolean mAttachedToWindow = false;

    /**
     * Drops the player reference and its render view without stopping playback; afterwards the
     * methods that need a player do nothing until initPlayerParams runs again.
     */
    public void detachPlayer() {
        if (player != null) {
            player.setRenderView(null);
            player = null ;
        }
    }

    public void cleanSnapshot() {
        mVideoSnapshot.setImageDrawable(null);
    }

    private WeakReference<Activity> mActivityRef;

    /**
     * Prefers the activity held weakly from setActivity and falls back to the view's context when
     * that is an Activity; otherwise returns null.
     */
    public Activity getActivity() {
        Activity activity = null;
        if (mActivityRef != null) {
            activity = mActivityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * A null argument is ignored, leaving any earlier reference in place.
     */
    public void setActivity(Activity activity) {
        if (activity != null) {
            mActivityRef = new WeakReference<>(activity);
        }
    }

    private OnLikeClickListener mOnLikeClickListener;
    private OnShareClickListener mOnShareClickListener;

    public void setOnLikeClickListener(OnLikeClickListener l) {
        mOnLikeClickListener = l;
    }

    public void setOnShareClickListener(OnShareClickListener l) {
        mOnShareClickListener = l;
    }

    /**
     * The like state lives in the like drawable's level, 1 for liked and 0 for not, and isLike
     * reads it back.
     */
    public void setLike() {
        mCompletionView.setLike();
        mLike.getDrawable().setLevel(1);
    }

    public void setUnlike() {
        mLike.getDrawable().setLevel(0);
        mCompletionView.setUnlike();
    }

    public boolean isLike() {
        return mLike.getDrawable().getLevel() == 1;
    }

    public VideoStyle getVideoStyle() {
        return videoStyle;
    }

    public String getVideoType() {
        return mVideoType;
    }

    /**
     * Reports an incomplete end for currentData without stopping anything.
     */
    public void notifyOnEndPlay() {
        if (callback != null && currentData != null) {
            callback.onEndPlay(currentData.getVideoUrl(), false);
        }
    }

    /**
     * Host hooks keyed by the item's video URL; onEndPlay's flag is true only after a natural
     * completion.
     */
    public interface OnVideoWidgetCallback {
        void onClose();

        void onEndPlay(String url, boolean complete);

        void onPausePlay(String url);

        void onResumePlay(String url);

        void onStartPlay(String url);
    }

    public boolean isEnableOrientation() {
        return mEnableOrientation;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * Close shows only when neither collapse nor back is enabled, so the three never appear
     * together.
     */
    public boolean isEnableShowingClose() {
        return mEnableShowingClose && !mEnableShowingCollapse && !mEnableShowingBack;
    }

    public void enableShowingClose(boolean enableShowingClose) {
        mEnableShowingClose = enableShowingClose;
        videoClose.setVisibility(isEnableShowingClose() ? VISIBLE : GONE);
    }

    public boolean isEnableShowingAdFlag() {
        return mEnableShowingAdFlag;
    }

    /**
     * The ad flag's visibility follows the switch at once.
     */
    public void enableShowingAdFlag(boolean enableShowingAdFlag) {
        mEnableShowingAdFlag = enableShowingAdFlag;
        adFlag.setVisibility(mEnableShowingAdFlag ? VISIBLE : GONE);
    }
}
