/*
 * A media control bar driven by a MediaPlayerInterface, with a play/pause icon, a seek bar on a
 * 0–1000 scale, and current and end time labels inside a progress layout that can be shown or
 * hidden. While the layout is shown and the player is playing, a Handler re-posts UPDATE_PROGRESS
 * to refresh the bar near each whole-second boundary. Dragging the seek bar suspends these
 * refreshes and seeks the player live. It pauses playback on ringing or off-hook call states and
 * resumes on idle. setMediaControl must be called first; until then most actions return early.
 */
package com.youdao.bisheng.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youdao.bisheng.utils.MediaPlayerInterface;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.util.Formatter;
import java.util.Locale;

public class MyMediaController extends LinearLayout {

    private static final int defaultTimeout = 3000;
    /**
     * Message code of the refresh loop; removing it stops the loop.
     */
    private static final int UPDATE_PROGRESS = 2;

    @ViewId(R.id.image_view_play)
    private ImageView playView;
    @ViewId(R.id.seek_bar)
    private SeekBar seekBar;
    @ViewId(R.id.text_view_current_time)
    private TextView currentTime;
    @ViewId(R.id.text_view_end_time)
    private TextView endTime;
    @ViewId(R.id.linear_layout_progress)
    private View progressLayout;

    private MediaPlayerInterface control;
    private boolean isDragging;
    /**
     * Guards the one-time show work, so the initial setProgress runs only on the hidden-to-shown
     * transition.
     */
    private boolean isShowingProgressLayout;
    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public MyMediaController(Context context) {
        super(context);
        init(context);
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setMediaControl(MediaPlayerInterface control) {
        this.control = control;
    }

    public void showProgressLayout() {
        showProgressLayout(defaultTimeout);
    }

    public void showProgressLayout(int timeout) {
        if (!isShowingProgressLayout) {
            progressLayout.setVisibility(View.VISIBLE);
            setProgress();
            isShowingProgressLayout = true;
        }
        updatePausePlay();
        // Starts the refresh loop immediately; the handler reschedules itself only while playing
        // and not dragging.
        handler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    public void hideProgressLayout() {
        if (isShowingProgressLayout) {
            progressLayout.setVisibility(View.GONE);
            // Pending refreshes are dropped so the loop stops while the layout is hidden.
            handler.removeMessages(UPDATE_PROGRESS);
            isShowingProgressLayout = false;
        }
    }

    private void updatePausePlay() {
        if (control == null) {
            return;
        }
        if (control.isPlaying()) {
            playView.setImageResource(R.drawable.selector_bs_icon_player_pause);
        } else {
            playView.setImageResource(R.drawable.selector_bs_icon_player_start);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_my_media_controller, this, true);
        Injector.inject(this, this);
        // An empty listener makes the bar clickable, so it consumes taps that would otherwise
        // reach views beneath it.
        setOnClickListener(new OnClickListener() { // 不做任何操作
            @Override
            public void onClick(View v) {
            }
        });
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        seekBar.setOnSeekBarChangeListener(seekbarChangedListener);
    }

    public void play() {
        if (control == null) {
            return;
        }
        control.play();
        updatePausePlay();
        showProgressLayout();
    }

    public void updateProgressView() {
        setProgress();
        showProgressLayout();
    }

    /**
     * Created without a Looper, so it runs on the thread that builds this view; the UI updates in
     * handleMessage rely on that being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    pos = setProgress();
                    if (control != null && !isDragging && control.isPlaying()) {
                        Message message = obtainMessage(UPDATE_PROGRESS);
                        // The delay lines up the next refresh with the next whole second of
                        // playback. Example: pos 2350 gives 1000 - 350 = 650 ms.
                        sendMessageDelayed(message, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * 处理电话状态
     */
    public void onPhoneStateChange(int state) {
        switch (state) {
            // Resumes any paused player, not only one that was paused by a call.
            case TelephonyManager.CALL_STATE_IDLE: // idle
                if (control == null) {
                    return;
                }
                if (!control.isPlaying()) {
                    control.play();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING: // ringing
            case TelephonyManager.CALL_STATE_OFFHOOK: // offhook
                if (control == null) {
                    return;
                }
                if (control.isPlaying()) {
                    control.pause();
                }
                break;
        }
        // Other state values fall through to here as well, so the icon and layout are refreshed
        // for them too.
        updatePausePlay();
        showProgressLayout(defaultTimeout);
    }

    private void doPauseResume() {
        if (control == null) {
            return;
        }
        if (control.isPlaying()) {
            control.pause();
        } else {
            control.play();
        }
        updatePausePlay();
        showProgressLayout(defaultTimeout);
    }

    /**
     * Returns the current position in ms, or 0 when there is no control or the user is dragging,
     * so playback never overwrites the thumb mid-drag.
     */
    private int setProgress() {
        if (control == null || isDragging) {
            return 0;
        }
        int position = control.getCurrentPosition();
        int duration = control.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Long arithmetic keeps 1000 × position from overflowing int. Example: 90000 of
                // 180000 ms gives 500. A duration of 0 or less leaves the bar untouched.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        if (endTime != null) {
            endTime.setText(stringForTime(duration));
        }
        if (currentTime != null) {
            currentTime.setText(stringForTime(position));
        }
        // At or past the end, the icon is refreshed so it shows start again.
        if (position >= duration) {
            updatePausePlay();
        }
        return position;
    }

    private SeekBar.OnSeekBarChangeListener seekbarChangedListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDragging = false;
            setProgress();
            updatePausePlay();
            showProgressLayout(defaultTimeout);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // An hour-long timeout keeps the layout up for the whole drag, and the refresh loop is
            // stopped until the touch ends.
            showProgressLayout(3600 * 1000);
            isDragging = true;
            handler.removeMessages(UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            long duration = control.getDuration();
            // Maps the 0–1000 bar back to ms. Example: duration 180000 and progress 250 give
            // 45000, which shows as 00:45.
            long newposition = (duration * progress) / 1000L;
            control.seekTo((int) newposition);
            currentTime.setText(stringForTime((int) newposition));
        }
    };

    /**
     * Example: 3725000 ms gives 3725 s, shown as 1:02:05; 65000 ms is shown as 01:05. The
     * Formatter appends to formatBuilder, so the builder is cleared before each use.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
