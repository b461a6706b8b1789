package com.youdao.ydplayerview.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youdao.ydplayerview.IjkVideoView;
import com.youdao.ydplayerview.utils.StringUtils;

/**
 * The bar under the video: the progress (a seek bar with the position and the length), and the
 * button that turns the screen. It shows in a popup at the bottom of its anchor view (the video),
 * hides itself after a while, and
 * tells the main handler (YDPlayerView's) each time it shows or hides. A live stream has no
 * progress to show or seek.
 */
public class MediaController extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    // The same codes as YDPlayerView's handler
    private static final int MSG_HIDE_CONTROLLER = 10;
    private static final int MSG_SHOW_CONTROLLER = 11;

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int PROGRESS_MAX = 1000;

    private IjkVideoView mPlayer;
    private View mAnchor;
    private final PopupWindow mWindow;
    private Handler mMainHandler;
    private PlayerInterface.OnScreenOrientationButtonClick mOnScreenOrientationButtonClick;

    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final Button mShrinkButton;

    private boolean mShowing = false;
    private boolean mDragging = false;
    private boolean mIsLive = false;
    private boolean mShowController = true;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (mShowing) {
                setProgress();
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mCurrentTime = new TextView(context);
        mProgress = new SeekBar(context);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(this);
        mEndTime = new TextView(context);
        mShrinkButton = new Button(context);
        mShrinkButton.setText("Full screen");
        mShrinkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnScreenOrientationButtonClick != null) {
                    mOnScreenOrientationButtonClick.onScreenOrientationClicked();
                }
            }
        });
        bar.addView(mCurrentTime);
        bar.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mEndTime);
        bar.addView(mShrinkButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        mWindow = new PopupWindow(context);
        mWindow.setContentView(this);
        mWindow.setBackgroundDrawable(null);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMediaPlayer(IjkVideoView player) {
        mPlayer = player;
    }

    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    public void setOnScreenOrientationButtonClick(PlayerInterface.OnScreenOrientationButtonClick click) {
        mOnScreenOrientationButtonClick = click;
    }

    public void setAnchorView(View view) {
        mAnchor = view;
    }

    /** After the screen turned: the button offers the other orientation. */
    public void rotateFinish(boolean portrait) {
        mShrinkButton.setText(portrait ? "Full screen" : "Exit full screen");
    }

    public void setIsLive(boolean isLive) {
        mIsLive = isLive;
        int visibility = isLive ? GONE : VISIBLE;
        mProgress.setVisibility(visibility);
        mCurrentTime.setVisibility(visibility);
        mEndTime.setVisibility(visibility);
    }

    public void setShowShrinkBtn(boolean show) {
        mShrinkButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowController(boolean showController) {
        mShowController = showController;
        if (!showController) {
            hide();
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Shows the bar for a while; it can show only once its anchor is in a window. */
    public void show() {
        if (!mShowController || mAnchor == null || mAnchor.getWindowToken() == null) {
            return;
        }
        if (!mShowing) {
            int[] location = new int[2];
            mAnchor.getLocationInWindow(location);
            mWindow.setWidth(mAnchor.getWidth());
            measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0],
                    location[1] + mAnchor.getHeight() - getMeasuredHeight());
            mShowing = true;
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MSG_SHOW_CONTROLLER);
            }
        }
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    public void hide() {
        if (mShowing) {
            mWindow.dismiss();
            mShowing = false;
            removeCallbacks(mShowProgress);
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MSG_HIDE_CONTROLLER);
            }
        }
    }

    /** While dragging (the seek bar, or a slide over the video), the player's position is not shown. */
    public void setmDragging(boolean dragging) {
        mDragging = dragging;
    }

    /** Shows the given position as if the video were there (the position a slide leads to). */
    public void showProgressAS(long position) {
        show();
        showPosition(position);
    }

    private void setProgress() {
        if (mPlayer == null || mDragging || mIsLive) {
            return;
        }
        showPosition(mPlayer.getCurrentPosition());
    }

    private void showPosition(long position) {
        long duration = mPlayer != null ? mPlayer.getDuration() : 0;
        if (duration > 0) {
            mProgress.setProgress((int) (PROGRESS_MAX * position / duration));
        }
        mCurrentTime.setText(StringUtils.generateTime(position));
        mEndTime.setText(StringUtils.generateTime(Math.max(0, duration)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mPlayer != null) {
            mCurrentTime.setText(StringUtils.generateTime(mPlayer.getDuration() * progress / PROGRESS_MAX));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mPlayer != null) {
            mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / PROGRESS_MAX);
        }
        mDragging = false;
        show();
    }
}
