/*
 * Recording panel that inflates a layout with a notice text, a waveform and a countdown label, and
 * runs a countdown timer tied to its own visibility. Showing the view starts a fresh timer of
 * mMaxCountDown milliseconds, and hiding or detaching it cancels that timer. The label stays
 * hidden until the last few seconds, then shows the whole seconds left, and at the end the
 * CountDownListener is told. Callers feed loudness through updateWavePercent, which passes it on
 * to the WaveformView.
 */
package com.youdao.ydvoicetranslator.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.ydvoicetranslator.R;

public class RecordingView extends FrameLayout {

    /**
     * Remaining time in ms below which the countdown label appears; onTick adds one interval of
     * slack to it.
     */
    private static final int COUNTDOWN_SHOW_TIME = 5000;
    private static final int COUNTDOWN_INTERVAL = 1000;
    private static final int COUNTDOWN_DEFAULT = 60000;

    /**
     * Total countdown length in ms; setMaxCountDown only affects the timer created on the next
     * show.
     */
    private int mMaxCountDown = COUNTDOWN_DEFAULT;

    private View mContainer;
    private WaveformView mWaveView;
    private TextView mNoticeTV;
    private TextView mCountDownTV;

    private CountDownListener mListener;
    private CountDownTimer mTimer;

    public RecordingView(Context context) {
        super(context);
        init(context);
    }

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContainer = LayoutInflater.from(context).inflate(R.layout.view_recording, this, true);
        mNoticeTV = (TextView) findViewById(R.id.tv_recording_notice);
        mCountDownTV = (TextView) findViewById(R.id.tv_recording_countdown);
        mWaveView = (WaveformView) findViewById(R.id.wave_recording);

        // Hidden at start so the label only appears once onTick reaches the final seconds.
        mCountDownTV.setVisibility(INVISIBLE);
    }

    public void updateWavePercent(float percent) {
        // Values outside 0..1 are dropped rather than clamped, so the wave keeps its last
        // amplitude.
        if (percent < 0 || percent > 1) {
            return;
        }
        mWaveView.updateAudioData(percent);
    }

    public void setNoticeText(String text) {
        mNoticeTV.setText(text);
    }

    public void setNoticeText(int resid) {
        mNoticeTV.setText(resid);
    }

    public void setMaxCountDown(int max) {
        mMaxCountDown = max;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public void setContainerBackgroundResource(int resid) {
        mContainer.setBackgroundResource(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            // drop a countdown still running from an earlier show
            cancelCountDown();
            mTimer = newCountDown();
            mTimer.start();
        } else {
            // Any value other than VISIBLE (INVISIBLE or GONE) stops the countdown, so onFinish
            // never fires for a hidden view.
            cancelCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer so its callbacks don't touch the views or the listener after the view
        // leaves the window.
        cancelCountDown();
    }

    private void cancelCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private CountDownTimer newCountDown() {
        // Each new countdown hides the label again, so a re-shown panel does not keep the last
        // number from an earlier run.
        mCountDownTV.setVisibility(INVISIBLE);

        return new CountDownTimer(mMaxCountDown, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The threshold is 5000 + 1000 = 6000 ms; with 5400 ms left the label shows 5400 /
                // 1000 = 5, because integer division drops the fraction.
                if (millisUntilFinished <= (COUNTDOWN_SHOW_TIME + COUNTDOWN_INTERVAL)) {
                    mCountDownTV.setVisibility(VISIBLE);
                    long max = millisUntilFinished / COUNTDOWN_INTERVAL;
                    mCountDownTV.setText(String.valueOf(max));
                }
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    // Reached only when the whole mMaxCountDown elapsed without the view being
                    // hidden or detached; the label keeps its last number.
                    mListener.onFinish();
                }
            }
        };
    }

    public interface CountDownListener {
        void onFinish();
    }

}
