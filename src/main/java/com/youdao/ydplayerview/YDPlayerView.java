/*
 * Wraps an IjkVideoView in an inflated layout and adds a big play/pause button, a side panel with
 * speed and back-ten buttons, a buffering overlay with a percent label, a default background image
 * and horizontal-swipe seeking. After inflation, onFinishInflate finds the child views, binds the
 * click listeners and then wires the MediaController and player callbacks, so most public methods
 * need inflation to have finished first. One main-thread handler, handed to both the controller
 * and the video view, turns message codes into changes to the big button and the side panel.
 * Playback calls post an icon message, act on the video view and then notify an optional state
 * listener. Live streams that complete are retried after a delay.
 */
package com.youdao.ydplayerview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.device.YDDevice;
import com.youdao.ydplayerview.utils.StringUtils;
import com.youdao.ydplayerview.widget.MediaController;
import com.youdao.ydplayerview.widget.PlayerInterface;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class YDPlayerView extends RelativeLayout implements View.OnClickListener {

    // Message codes shared with MediaController and IjkVideoView via the main handler
    private static final int MSG_HIDE_CONTROLLER = 10;
    private static final int MSG_SHOW_CONTROLLER = 11;
    private static final int MSG_MEDIA_PAUSE = 15;
    private static final int MSG_MEDIA_START = 16;

    /**
     * Parallel arrays: index i of speedNameArray labels speed i, and currentSpeedIndex walks both
     * together, e.g. 0, 1, 2, 0 gives 1x, 1.5x, 2x, 1x.
     */
    private final static float[] speedArray = new float[] { 1f, 1.5f, 2f };
    private final static String[] speedNameArray = new String[] { "1x", "1.5x", "2x" };
	private IjkVideoView liveVideoView;
    private MediaController mediaController;

	// 播放速度编号
	private int currentSpeedIndex = 0;
	private Context mContext;
	private RelativeLayout rightControlView;
	private TextView btnSpeed;
	private ImageView btnBack;
	private RelativeLayout loadingView;
	private TextView progressTv;
	private ImageView loadingIamge;
	private TextView durationTv;
	private ImageView ffFrIv;
	private RelativeLayout ffFrGroup;
	private ImageView playBtnBig;
	private TextView loadingRateTv;
	private RelativeLayout mainBgView;
	private ImageView bgDefaultIV;
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * view, which for an inflated view is the UI thread, and may touch child views. HIDE removes
	 * the big button only while playing, so a paused video keeps its play button on screen. START
	 * and PAUSE only swap the icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_CONTROLLER:
				if (onControllerShowAndHideInterface != null) {
					onControllerShowAndHideInterface.onMediaControllerShow();
				}
				playBtnBig.setVisibility(View.VISIBLE);
				rightControlView.setVisibility(showRightController ? View.VISIBLE : View.GONE);
				break;
			case MSG_HIDE_CONTROLLER:
				if (onControllerShowAndHideInterface != null) {
					onControllerShowAndHideInterface.onMediaControllerHide();
				}
				if (liveVideoView.isPlaying()) {
					playBtnBig.setVisibility(GONE);
				}
				rightControlView.setVisibility(GONE);
				break;
            case MSG_MEDIA_START:
                playBtnBig.setImageResource(R.drawable.video_pause_big);
                break;
            case MSG_MEDIA_PAUSE:
                playBtnBig.setImageResource(R.drawable.video_play_big);
                break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private GestureDetector mGestureDetector;
    /**
     * Width over height used by setPortrait, about 16:9; a 1080-pixel-wide screen gives a height
     * of (int)(1080 / 1.7777778) = 607.
     */
    private double mRatio = 1.7777778;
	private boolean enableSwipeOnPotrait = false; //竖屏是否开启滑动手势
	private boolean isLive = false;
	private boolean showFullScreenBtn = true;
	private boolean showRightController = true;
	/**
	 * Together with DELAY_TIME: at most 3 retries of a finished live stream, each one 5000 ms
	 * after completion.
	 */
	private static int RELOAD_MAX = 3;
	private static int DELAY_TIME = 5000;
	/**
	 * Counts retries that actually ran; onPrepared resets it to 0, so the limit applies only to
	 * consecutive failures.
	 */
	private int reloadCount = 0;
	/**
	 * Milliseconds, read in onPrepared; while it is still 0, swipe seeking cannot move the target
	 * away from 0.
	 */
	private long videoDuration = 0;
	/**
	 * When true, the next seek completion pauses playback and clears this flag.
	 */
	private boolean interupttedAsPauseState = false;
	/**
	 * -1 means no swipe seek is in progress; otherwise it holds the target position in
	 * milliseconds.
	 */
	private long toProgress = -1;
	/**
	 * The URI and headers are kept so reload can replay the same source.
	 */
	private Uri uri;
	private Map<String, String> headerMap;
	private HashMap<String,String> defaultHeader = new HashMap<>();
    /**
     * Lets the first layout pass apply portrait sizing exactly once.
     */
    private Boolean ratioSet = false;
    private boolean showMediaController = true;

	public YDPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public YDPlayerView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Height is the screen width divided by mRatio. The controller width comes from the video
	 * view's current width, which is the width measured before these new params take effect.
	 */
	public void setPortrait() {
        int width = YDDevice.getDefaultDisplayMetrics(mContext).widthPixels;
        int height = (int)(width / mRatio);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        liveVideoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        bgDefaultIV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mediaController.setLayoutParams(new FrameLayout.LayoutParams(liveVideoView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mediaController != null) {
            mediaController.rotateFinish(true);
        }
        resetViewSizes();
	}

    public void setLandscape() {
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        liveVideoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bgDefaultIV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaController.setLayoutParams(new FrameLayout.LayoutParams(liveVideoView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mediaController != null) {
            mediaController.rotateFinish(false);
        }
        resetViewSizes();
    }

    //在设置了宽高之后调整其它控件的宽高
    private void resetViewSizes(){
        //todo 调整各种控件的位置和大小
    }

	/**
	 * Returns false once the limit is reached. Otherwise it schedules a check and returns true
	 * whether or not a retry later runs: when the delay ends, a player that is playing or
	 * buffering is left alone and reloadCount does not grow.
	 */
	private boolean reload(){
		if(reloadCount >= RELOAD_MAX){
			return false;
		}
		Handler reloadHandler = new Handler();
		reloadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!liveVideoView.isPlaying() && !liveVideoView.isBuffering()){
					reloadCount++;
					setVideoAddress(uri,isLive,headerMap);
					liveVideoView.start();
				}
			}
		},DELAY_TIME);

		return true;
	}

	/**
	 * Only inflates; child lookup waits for onFinishInflate, when the children exist.
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_ydplayer, this);
	}

	/**
	 * Needs setViews to have run, because it reads liveVideoView and loadingView. The layout
	 * listener calls setPortrait on the first layout only; ratioSet stops the layouts caused by
	 * setPortrait's own new params from calling it again.
	 */
	private void initPlayer() {
		mediaController = new MediaController(mContext);
		mediaController.setMainHandler(handler);
		mediaController.setOnScreenOrientationButtonClick(onScreenOrientationButtonClick);
        liveVideoView.setMediaController(mediaController);
        liveVideoView.setOnPreparedListener(onPreparedListener);
        liveVideoView.setOnCompletionListener(onCompletionListener);
        liveVideoView.setOnBufferingUpdateListener(bufferingUpdateListener);
        liveVideoView.setMediaBufferingIndicator(loadingView);
        liveVideoView.setMainHandler(handler);
        liveVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
		defaultHeader.put("Referer", "http://live.example\r\n");

        mediaController.setAnchorView(liveVideoView);
        mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
        liveVideoView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(!ratioSet){
                    setPortrait();
                    ratioSet = true;
                }
            }
        });
	}

	/**
	 * A failure to load the native libraries is logged and not rethrown, so the view lookup below
	 * still runs.
	 */
	private void setViews() {
		try {
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		} catch (Throwable e) {
			Log.e("YDplayer", "loadLibraries error", e);
		}

		liveVideoView = (IjkVideoView) findViewById(R.id.view_live_player);
		rightControlView = (RelativeLayout) findViewById(R.id.rl_right_panel);
		btnSpeed = (TextView) findViewById(R.id.iv_speed);
		btnBack = (ImageView) findViewById(R.id.iv_back_10);
		loadingView = (RelativeLayout) findViewById(R.id.loading_group);
		loadingRateTv = (TextView) findViewById(R.id.loading_rate);
		mainBgView = (RelativeLayout) findViewById(R.id.rl_main_bg);
		playBtnBig = (ImageView) findViewById(R.id.play_btn_big);
		durationTv = (TextView) findViewById(R.id.tv_duration);
		bgDefaultIV = (ImageView) findViewById(R.id.iv_default);
		ffFrGroup = (RelativeLayout) findViewById(R.id.ff_fr_group);
		progressTv = (TextView) findViewById(R.id.tv_progress);
		ffFrIv = (ImageView) findViewById(R.id.iv_ff_fr);
		loadingIamge = (ImageView)findViewById(R.id.im_loading);

	}

	private void setListeners() {
		playBtnBig.setOnClickListener(this);
		btnSpeed.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * setViews must come first, because the animation, the listeners and initPlayer all use the
	 * views it finds.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setViews();
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
		loadingIamge.startAnimation(hyperspaceJumpAnimation);
		setListeners();
		initPlayer();
		mGestureDetector = new GestureDetector(mContext, new MyGestureListener());

	}

	/**
	 * The icon and onResume are sent at once, without waiting for onSeekComplete.
	 */
	public void seekTo(long msec) {
		liveVideoView.seekTo(msec);
		handler.sendEmptyMessage(MSG_MEDIA_START);
        if(onPlayerStateChangeListener != null) {
            onPlayerStateChangeListener.onResume();
        }
	}

	/**
	 * Returns 0 until the video view has been found.
	 */
	public long getCurrentPos() {
		return liveVideoView != null ? liveVideoView.getCurrentPosition() : 0;
	}

	/**
	 * Uses mediaController, so it needs initPlayer to have run; setVideoAddress also calls it.
	 */
	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
		this.mediaController.setIsLive(isLive);
	}

	public void setShowFullScreenBtn(boolean showFullScreenBtn) {
		this.showFullScreenBtn = showFullScreenBtn;
		this.mediaController.setShowShrinkBtn(showFullScreenBtn);
	}

	public void setShowRightController(boolean showRightController) {
		this.showRightController = showRightController;
	}

	public void hideSpeedBtn() {
		btnSpeed.setVisibility(View.GONE);
	}

	/**
	 * A null header map here becomes defaultHeader in the Uri overload.
	 */
	public void setVideoAddress(String url, boolean isLive) {
		setVideoAddress(Uri.parse(url), isLive, null);
	}

	public void setVideoAddress(String url, boolean isLive, Map<String, String> headerMap) {
		setVideoAddress(Uri.parse(url), isLive, headerMap);
	}

	/**
	 * Reload also passes through here with the stored uri and headers. The background and loading
	 * overlay are shown only if the background was hidden, and the percent label restarts at 0%
	 * before loading begins.
	 */
	public void setVideoAddress(Uri uri, boolean isLive, Map<String, String> headerMap) {
		if (liveVideoView.isPlaying()) {
			liveVideoView.stopPlayback();
		}
		if(bgDefaultIV.getVisibility() != View.VISIBLE){
			bgDefaultIV.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
		}
		playBtnBig.setImageResource(R.drawable.video_pause_big);
		if (headerMap == null) {
			this.headerMap = defaultHeader;
		} else {
			this.headerMap = headerMap;
		}
		this.uri = uri;
		this.setIsLive(isLive);
		loadingRateTv.setText("0%");
		liveVideoView.setVideoURI(uri, this.headerMap);
		liveVideoView.start();
	}

	public void showController() {
		if (handler != null) {
			mediaController.show();
		}
	}

	public void hideController() {
		if (handler != null) {
			mediaController.hide();
		}
	}

	/**
	 * Shows the pause icon when the video view reports it has played, otherwise the play icon.
	 */
	public void seekBack(){
		if(liveVideoView != null){
			liveVideoView.setSeekBack(true);
			if (liveVideoView.isPlayed()) {
				playBtnBig.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_pause_big));
			} else {
				playBtnBig.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_play_big));
			}
		}
	}

	/**
	 * Scrolls that are mostly vertical go to the default handling. Horizontal ones show the
	 * fast-forward or rewind overlay and pass deltaX as a fraction of the screen height. A move
	 * under 0.1 px does not open the overlay.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// GestureDetector reports distance as previous minus current, so negating it makes a
			// rightward drag positive, which picks the fast-forward icon.
			float deltaX = - distanceX,deltaY = - distanceY;
            int windowHeight = YDDevice.getDefaultDisplayMetrics(mContext).heightPixels;
            boolean onScroll;
            if (Math.abs(deltaY) > Math.abs(deltaX)) {
                onScroll = super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				Log.d("LOG_TOUCH", "deltaX=" + deltaX + " deltaY" + deltaY);
				if (ffFrGroup.getVisibility() != View.VISIBLE) {
					if(Math.abs(deltaX) < 0.1){
                       return  super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						ffFrGroup.setVisibility(View.VISIBLE);
					}

				}
				if (deltaX > 0)
					ffFrIv.setImageResource(R.drawable.ic_video_ff);
				else
					ffFrIv.setImageResource(R.drawable.ic_video_fr);
				// E.g. a 54 px drag on a screen 1080 px high gives 0.05; on a 600000 ms video that
				// moves the target 30000 ms.
				onProgressSlide(deltaX / windowHeight);
                onScroll = super.onScroll(e1, e2, distanceX, distanceY);
			}
            return onScroll;
		}

	}

	/**
	 * The first call of a gesture starts from the current position, and each call adds and clamps
	 * to [0, videoDuration]. Only the label and the controller's progress change here; the real
	 * seek waits for endGesture.
	 */
	private void onProgressSlide(float percent) {
		if (toProgress == -1) {
			toProgress = liveVideoView.getCurrentPosition();
		}
		toProgress += (long) (videoDuration * percent);
		if (toProgress > videoDuration) {
			toProgress = videoDuration;
		} else if (toProgress < 0) {
			toProgress = 0;
		}
		progressTv.setText(StringUtils.generateTime(toProgress));
		mediaController.setmDragging(true);
		mediaController.showProgressAS(toProgress);
	}

	/**
	 * Runs on an up event; if no slide happened, it only tells the video view that nothing
	 * changed. Otherwise it seeks once, then resets toProgress to -1 so the next gesture starts
	 * from the current position again.
	 */
	private void endGesture() {
		if (toProgress == -1) {
			Log.d("END GESTURE", "END GESTURE");
			liveVideoView.setHasChangedProgress(false);
		} else {
			liveVideoView.setHasChangedProgress(true);
			liveVideoView.seekTo(toProgress);
			handler.sendEmptyMessage(MSG_MEDIA_START);
			ffFrGroup.setVisibility(View.GONE);
			toProgress = -1;
		}
	}

	public void setInterupttedAsPauseState(boolean interupttedAsPauseState) {
		this.interupttedAsPauseState = interupttedAsPauseState;
	}

	private PlayerInterface.onPlayerStateChangeListener onPlayerStateChangeListener = null;
	private PlayerInterface.playControlGroupFunctionListener playControlGroupFunctionListener = null;
	/**
	 * ****************** 播放 监听器相关代码*******************
	 */
	private PlayerInterface.OnScreenOrientationButtonClick onScreenOrientationButtonClick = new PlayerInterface.OnScreenOrientationButtonClick() {
		@Override
		public void onScreenOrientationClicked() {
		    if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
		        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
			mediaController.hide();
		}
	};

	private PlayerInterface.OnControllerShowAndHideInterface onControllerShowAndHideInterface = null;

	/**
	 * Replacing the handler also passes it to the existing controller, which kept the old one from
	 * initPlayer.
	 */
	public void setOnScreenOrientationButtonClick(PlayerInterface.OnScreenOrientationButtonClick onScreenOrientationButtonClick) {
        this.onScreenOrientationButtonClick = onScreenOrientationButtonClick;
        if (mediaController != null) {
            mediaController.setOnScreenOrientationButtonClick(this.onScreenOrientationButtonClick);
        }
    }

    public void setOnControllerShowAndHideInterface(PlayerInterface.OnControllerShowAndHideInterface onControllerShowAndHideInterface) {
        this.onControllerShowAndHideInterface = onControllerShowAndHideInterface;
    }

    public PlayerInterface.onPlayerStateChangeListener getOnPlayerStateChangeListener() {
        return onPlayerStateChangeListener;
    }

    public void setOnPlayerStateChangeListener(PlayerInterface.onPlayerStateChangeListener onPlayerStateChangeListener) {
        this.onPlayerStateChangeListener = onPlayerStateChangeListener;
    }

    public void setShowMediaController(boolean showMediaController) {
        this.showMediaController = showMediaController;
        if (mediaController != null)
        mediaController.setShowController(showMediaController);
    }

    public PlayerInterface.playControlGroupFunctionListener getPlayControlGroupFunctionListener() {
        return playControlGroupFunctionListener;
    }

    public void setPlayControlGroupFunctionListener(PlayerInterface.playControlGroupFunctionListener playControlGroupFunctionListener) {
        this.playControlGroupFunctionListener = playControlGroupFunctionListener;
    }

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            loadingRateTv.setText(String.valueOf(percent) + "%");
        }
    };

    /**
     * Resets the percent label. A pending pause request wins over the normal case of showing the
     * pause icon and hiding the big button.
     */
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            loadingRateTv.setText("0%");
            if(interupttedAsPauseState) {
                pause();
                interupttedAsPauseState = false;
            }else{
                playBtnBig.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_pause_big));
                playBtnBig.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The background fades out only on the first prepare after it was shown. Resetting reloadCount
     * here gives a reconnecting live stream a fresh set of retries.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if(bgDefaultIV.getVisibility() == View.VISIBLE){
                bgDefaultIV.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
                bgDefaultIV.setVisibility(View.GONE);
            }

            reloadCount = 0;
            videoDuration = liveVideoView.getDuration();
            durationTv.setText("/" + StringUtils.generateTime(videoDuration));
            handler.sendEmptyMessage(MSG_MEDIA_START);
            if (onPlayerStateChangeListener != null) {
                onPlayerStateChangeListener.onResume();
            }
        }
    };

    /**
     * For live streams the result of reload is ignored, so once the limit is reached nothing more
     * happens; the state listener hears onComplete either way.
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if(isLive){
                reload();
            }else {
                playBtnBig.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_MEDIA_PAUSE);
            }

            if (onPlayerStateChangeListener != null) {
                onPlayerStateChangeListener.onComplete();
            }
        }
    };

	/**
	 * && binds tighter than ||, so live playback always skips gestures, and portrait skips them
	 * unless swipe is enabled. Children receive every event in every path; an up event the
	 * detector does not consume ends the swipe seek.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = false;
		if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !enableSwipeOnPotrait || isLive) {
			b = super.dispatchTouchEvent(ev);
		} else {
			if (mGestureDetector.onTouchEvent(ev)) {
				b = super.dispatchTouchEvent(ev);
			} else {
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					endGesture();
					break;
				}
				b = super.dispatchTouchEvent(ev);
			}
		}
		return b;
	}
	
	/**
	 * Calls whichever orientation handler is set, the built-in one or the caller's.
	 */
	public void switchOrientation(){
		if(onScreenOrientationButtonClick != null){
			onScreenOrientationButtonClick.onScreenOrientationClicked();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play_btn_big) {
            if (liveVideoView.isPlaying()) {
                pause();
            } else {
                start();
            }
		} else if (id == R.id.iv_back_10) {
            if (liveVideoView != null) {
                if (playControlGroupFunctionListener != null) {
                    playControlGroupFunctionListener.onBack10Called();
                }
                back();
            }
		} else if (id == R.id.iv_speed) {
			// E.g. index 2 becomes (2 + 1) % 3 = 0, back to 1x.
			currentSpeedIndex = (currentSpeedIndex + 1) % speedNameArray.length;
			btnSpeed.setText(speedNameArray[currentSpeedIndex]);
			if (playControlGroupFunctionListener != null) {
				playControlGroupFunctionListener.onSpeedChanged(speedArray[currentSpeedIndex]);
			}
			liveVideoView.setSpeed(speedArray[currentSpeedIndex]);
		}
	}

	/**
	 * The icon message is only queued, so the icon changes after this call returns; the player
	 * acts first.
	 */
	public void start() {
		handler.sendEmptyMessage(MSG_MEDIA_START);
		liveVideoView.start();
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onStart();
		}
	}

	public void resume(){
		handler.sendEmptyMessage(MSG_MEDIA_START);
		liveVideoView.resume();
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onResume();
		}
	}

	public void pause() {
		handler.sendEmptyMessage(MSG_MEDIA_PAUSE);
		liveVideoView.pause();
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onPause();
		}
	}

	/**
	 * Posts the same play icon as pause, then stops the video view and reports onStop.
	 */
	public void stop() {
		handler.sendEmptyMessage(MSG_MEDIA_PAUSE);
		liveVideoView.stopPlayback();
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onStop();
		}
	}

    public void back(){
        handler.sendEmptyMessage(MSG_MEDIA_START);
        liveVideoView.back();
    }

	/**
	 * Any exception from the video view is printed and reported as not playing.
	 */
	public boolean isPlaying() {
		try {
			if(liveVideoView.isPlaying()){
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean isBuffering(){
		try {
			if(liveVideoView.isBuffering()){
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return the enableSwipeOnPotrait
	 */
	public boolean isEnableSwipeOnPotrait() {
		return enableSwipeOnPotrait;
	}

	public void logPauseState(){
		if(liveVideoView != null){
			liveVideoView.logPauseState();
		}
	}

	public void trySeekBack(){
		if(liveVideoView != null){
			liveVideoView.trySeekBack();
		}
	}

	/**
	 * @param enableSwipeOnPotrait
	 *            the enableSwipeOnPotrait to set
	 */
	public void setEnableSwipeOnPotrait(boolean enableSwipeOnPotrait) {
		this.enableSwipeOnPotrait = enableSwipeOnPotrait;
	}

	/**
	 * Does nothing until the video view has been found.
	 */
	public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener){
		if(liveVideoView != null) {
			liveVideoView.setOnErrorListener(errorListener);
			liveVideoView.setOnErrorListener(errorListener);
		}
	}


}
