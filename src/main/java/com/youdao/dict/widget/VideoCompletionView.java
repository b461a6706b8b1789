/*
 * Shows an end-of-video screen whose like, share, next and back buttons forward their clicks to a
 * listener. When metadata for a next video is set, it can run a five-second countdown that shows
 * the remaining seconds with the title and then asks the listener to play next. A handler message
 * ticks once a second: each tick goes through updateProgress and either reschedules itself via
 * resumeCountDown or calls notifyPlayNext at zero. Child views and the handler are set up in
 * onFinishInflate, so the layout must be inflated before setContent or the countdown calls.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;
import com.youdao.mdict.infoline.InfolineUtil;

public class VideoCompletionView extends RelativeLayout implements View.OnClickListener {

    /**
     * What the countdown handler receives; pause and resume remove it by this value so only one
     * tick is ever pending.
     */
    private static final int MSG_UPDATE_PROGRESS = 0;
    /**
     * Delay between countdown ticks, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private TextView mTitle;
    private ImageView mLike;
    private ImageView mNext;
    private ImageView mShare;
    private View mBack;
    private ViewGroup mNextConatiner;
    private TextView mLikeText;
    private Handler mHandler;

    private CompletionViewActionListener mActionListener;
    private final int MAX_PROGRESS = 5;
    /**
     * Seconds left in the countdown; it starts at MAX_PROGRESS and is restored by resetCountDown.
     */
    private int mProgress = MAX_PROGRESS;
    /**
     * Set when a tick is scheduled and cleared on pause; reaching zero and playing next leaves it
     * unchanged.
     */
    private boolean mCountdown;
    /**
     * Metadata of the next video; while null, the title and next button are hidden and no
     * countdown is scheduled.
     */
    private VideoMetaData mData;

    public VideoCompletionView(Context context) {
        super(context);
    }

    public VideoCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoCompletionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        // A tick either refreshes the text and schedules the next tick, or, when the count reaches
        // zero, hands off to the listener.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (updateProgress()) {
                    resumeCountDown();
                } else {
                    notifyPlayNext();
                }
            }
        };
        mTitle = (TextView) findViewById(R.id.completion_title);
        mLike = (ImageView) findViewById(R.id.completion_like);
        mNext = (ImageView) findViewById(R.id.completion_next);
        mShare = (ImageView) findViewById(R.id.completion_share);
        mBack = findViewById(R.id.completion_back);
        mNextConatiner = (ViewGroup) findViewById(R.id.completion_next_container);
        mLikeText = (TextView) findViewById(R.id.completion_like_text);
        mBack.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mShare.setOnClickListener(this);
        final Typeface defaultTypeface = InfolineUtil.getDefaultTypeface();
        mLikeText.setTypeface(defaultTypeface);
        ((TextView) findViewById(R.id.completion_share_text)).setTypeface(defaultTypeface);
        ((TextView) findViewById(R.id.completion_next_text)).setTypeface(defaultTypeface);
        mTitle.setTypeface(defaultTypeface);
        // Applies any metadata already set through setContent before the views existed.
        setupData();
    }

    /**
     * With data, the count is decremented before the test. From 5, ticks show 4, 3, 2 and 1 and
     * return true; the fifth tick reaches 0 and returns false, so playback of the next video is
     * requested five seconds after resuming. Without data, nothing is decremented and true is
     * returned.
     */
    private boolean updateProgress() {
        if (mData == null || (--mProgress > 0)) {
            updateText(mProgress);
            return true;
        }
        return false;
    }

    private void updateText(int progress) {
        if (mData != null) {
            // A progress of -1 selects the play-next hint without a number. Any other value is
            // formatted into the countdown text, whose first character alone gets the highlight
            // colour.
            if (progress == -1) {
                mTitle.setText(getResources().getString(R.string.video_play_next_hint, mData.getTitle()));
            } else {
                SpannableString string = new SpannableString(getResources().getString(R.string.video_next_hint_countdown, progress, mData.getTitle()));
                string.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.R1)),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTitle.setText(string);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            init();
        }
    }

    public void setContent(VideoMetaData data) {
        this.mData = data;
        setupData();
    }

    private void setupData() {
        if (mData != null) {
            // Shows the full count on the title when new data arrives, even if the countdown is
            // not running.
            updateText(MAX_PROGRESS);
            mTitle.setVisibility(VISIBLE);
            mNextConatiner.setVisibility(VISIBLE);
        } else {
            mTitle.setVisibility(GONE);
            mNextConatiner.setVisibility(GONE);
        }
        // Button backgrounds may still hold ripple state from an earlier display; restarting them
        // clears it.
        clearRippleAnimation(mShare.getBackground());
        clearRippleAnimation(mNext.getBackground());
        clearRippleAnimation(mLike.getBackground());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.completion_like:
                notifyLike();
                break;
            case R.id.completion_share:
                notifyShare();
                break;
            case R.id.completion_back:
                notifyBack();
                break;
            case R.id.completion_next:
                notifyPlayNext();
                break;
        }
    }

    public void setCompletionViewAction(CompletionViewActionListener listener) {
        this.mActionListener = listener;
    }

    private void notifyLike() {
        if (mActionListener != null) {
            mActionListener.onLikeClick();
        }
    }

    private void notifyShare() {
        if (mActionListener != null) {
            mActionListener.onShareClick();
        }
    }

    private void notifyPlayNext() {
        if (mActionListener != null) {
            mActionListener.onPlayNext();
        }
    }

    // toggling visibility resets any running ripple animation of the drawable
    private void clearRippleAnimation(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            // Hiding and then showing the layer drawable restarts its state, ending any ripple
            // still in progress.
            drawable.setVisible(false, false);
            drawable.setVisible(true, false);
        }
    }

    private void notifyBack() {
        if (mActionListener != null) {
            mActionListener.onBackClick();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any non-visible state stops the countdown. Edit mode is excluded because init, and with
        // it the handler, never runs there.
        if (visibility != VISIBLE && !isInEditMode()) {
            pauseCountDown();
        }
    }

    public void pauseCountDown() {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mCountdown = false;
    }

    public void resumeCountDown() {
        // Resuming needs the view visible and data present. Removing pending ticks first keeps
        // repeated calls from scheduling two ticks at once.
        if (getVisibility() == VISIBLE && mData != null) {
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL);
            mCountdown = true;
        }
    }

    public void resetCountDown() {
        // Cancels any pending tick and shows the full count again; a fresh resumeCountDown is
        // needed to start counting.
        pauseCountDown();
        mProgress = MAX_PROGRESS;
        updateText(mProgress);
    }

    public boolean isCountingDown() {
        return mCountdown;
    }

    public void setLike() {
        // The like image's drawable is switched by level: 1 here, 0 in setUnlike. How each level
        // looks is up to that drawable.
        mLike.getDrawable().setLevel(1);
    }

    public void setUnlike() {
        mLike.getDrawable().setLevel(0);
    }

    public void enableShowBack(boolean enable) {
        mBack.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Receives every button action from this view; onPlayNext also fires when the countdown
     * reaches zero.
     */
    public interface CompletionViewActionListener {
        void onLikeClick();
        void onShareClick();
        void onPlayNext();
        void onBackClick();
    }
}
