package com.youdao.bisheng.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * 视频控件: the video of an online video page with its play controls. A tap shows the controls,
 * which hide again after a while; full screen turns the page to landscape.
 */
public class VideoControllerView extends FrameLayout {

    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int HIDE_DELAY = 3000;

    private VideoView mVideoView;
    private MediaController mController;
    private int mPosition;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_CONTROLS) {
                mController.hide();
            }
        }
    };

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mController = new MediaController(context);
        mVideoView.setMediaController(mController);
    }

    /** A web address (http, rtsp) or a local file. */
    public void initPlayParams(String path) {
        if (path.startsWith("http") || path.startsWith("rtsp")) {
            mVideoView.setVideoURI(Uri.parse(path));
        } else {
            mVideoView.setVideoPath(new File(path).getAbsolutePath());
        }
        setVideoHeight(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mController.show(0);
            mHandler.removeMessages(MSG_HIDE_CONTROLS);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY);
            return true;
        }
        return false;
    }

    /** Goes on from where doPlayerStop left the video. */
    public void doPlayerStart() {
        mVideoView.seekTo(mPosition);
        mVideoView.start();
    }

    public void doPlayerStop() {
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void removeMessage() {
        mHandler.removeMessages(MSG_HIDE_CONTROLS);
    }

    /** Landscape fills the screen; portrait shows the video 16:9 over the description. */
    public void setVideoHeight(boolean fullScreen) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        setLayoutParams(lp);
    }

    public void switchFullScreen() {
        Activity activity = (Activity) getContext();
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
