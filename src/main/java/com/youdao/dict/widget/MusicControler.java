/*
 * Shows and drives audio playback from a small player bar. init inflates the bar and registers it
 * with a MusicManager for player callbacks. Each callback updates the UI through setState and
 * setProgress, then goes on to an optional MusicControlListener. Button taps and seek-bar drags go
 * the other way, as static MusicManager calls. Registration follows the window: init registers
 * once, detaching unregisters and sets detached, and the next attach registers again.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youdao.dict.R;
import com.youdao.dict.player.audio.IMusic;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.MusicStats;

import java.text.DecimalFormat;

/**
 * 音乐播放控制组件
 */
public class MusicControler extends RelativeLayout implements View.OnClickListener, IMusic.MusicListener,
        SeekBar.OnSeekBarChangeListener{

    //音乐播放状态回调接口
    public interface MusicControlListener {
        void onMusicStop();

        void onMusicPause();

        void onMusicPlay();

        void onMusicError(String msg);

        void onMusicCompeletion();

        void onMusicPre();

        void onMusicNext();

        /**
         * Called on a progress tick only when the item carries media and a non-null media URI,
         * which is passed as a string.
         */
        void onMusicUpdateProgress(long currentPosition, long total, String audio, String extras);

        void onMusicResume(boolean isPlaying, long currentPosition, long total, String audio, String extrasData,
                           String videoSource);

        void onMusicItemClick();
    }

    /**
     * Set through setMusicControlListener and may stay null, so every callback checks it before
     * forwarding.
     */
    private MusicControlListener listener;
    /**
     * Null only when init returned early in the layout editor, which is why the attach and detach
     * hooks test it.
     */
    private MusicManager musicManager;

    private TextView titleView;
    private ImageView backView;
    private ImageView iconView;
    private ImageView nextView;
    private ImageView startView;

    private SeekBar seekBar;
    private TextView allTime;
    private TextView currentTime;
    /**
     * Total length in milliseconds from the last setProgress call, kept so a seek-bar value can be
     * turned back into a time; it is stored even when zero or negative.
     */
    private long duration;

    private View musicTopLayout;

    /**
     * Last item handed to setState by a player callback; it is null until the first one arrives,
     * and while it is null the start button does nothing.
     */
    private QueueItem currentItem;

    private boolean isPlaying;

    /**
     * Set on detach so that the next attach registers again; the first attach after construction
     * sees false because init has already registered.
     */
    private boolean detached;

    private void init() {
        // In the layout editor nothing is inflated and no player is contacted, so every view field
        // stays null.
        if(isInEditMode())return;

        LayoutInflater.from(getContext())
                .inflate(R.layout.view_music_controler, this, true);
        titleView = (TextView) findViewById(R.id.music_control_title);
        backView = (ImageView) findViewById(R.id.music_back);
        iconView = (ImageView) findViewById(R.id.music_icon);
        nextView = (ImageView) findViewById(R.id.music_next);
        startView = (ImageView) findViewById(R.id.music_start);
        currentTime = (TextView) findViewById(R.id.music_current_time_view);
        allTime = (TextView) findViewById(R.id.music_all_time_view);
        seekBar = (SeekBar) findViewById(R.id.music_control_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        musicTopLayout = findViewById(R.id.music_top_layout);

        iconView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        startView.setOnClickListener(this);

        musicManager = new MusicManager();
        musicManager.registerLister(getContext(), this);
        MusicManager.getState(getContext(), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again when the view comes back after a detach, then asks for the current state.
        if (musicManager != null && detached) {
            detached = false;
            musicManager.registerLister(getContext(), this);
            MusicManager.getState(getContext(), null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (musicManager != null) {
            musicManager.unRegisterListener(getContext());
            detached = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and the title share one action, which only tells the listener that the item
            // was tapped.
            case R.id.music_icon:
            case R.id.music_control_title:
                if (listener != null) {
                    listener.onMusicItemClick();
                }
                break;
            case R.id.music_back:
                // Both stat events are recorded against currentItem as it was at the tap; it is
                // replaced only when a later callback reaches setState.
                MusicManager.playPre(getContext());

                MusicStats.doStats(currentItem, "index_detail",
                        "list_audio");

                MusicStats.doStats(currentItem, "sw_audio_play_start",
                        "list_audio");
                break;
            case R.id.music_start:
                // The branch follows the cached isPlaying flag from the last callback, not a fresh
                // query. Pausing records two stat events and starting playback records none.
                if (currentItem != null) {
                    if (isPlaying) {
                        MusicManager.pause(getContext());

                        MusicStats.doStats(currentItem, "index_detail",
                                "list_audio");

                        MusicStats.doStats(currentItem, "sw_audio_play_start",
                                "list_audio");
                    } else {
                        MusicManager.play(getContext(), currentItem);
                    }
                }
                break;
            case R.id.music_next:
                MusicManager.playNext(getContext());

                MusicStats.doStats(currentItem, "index_detail",
                        "list_audio");

                MusicStats.doStats(currentItem, "sw_audio_play_start",
                        "list_audio");
                break;
        }
    }

    @Override
    public void onError(QueueItem item, String msg) {
        // Error, completion, stop and pause all show the start image and store the reported item.
        setState(false, item);

        if (listener != null) {
            listener.onMusicError(msg);
        }
    }

    @Override
    public void onProgress(QueueItem item, long currentPostion, long total) {
        // The labels and seek bar update on every tick, even when the event is not forwarded
        // below.
        setProgress(currentPostion, total);

        if (listener != null && QueueItem.isContainMedia(item) && item.getDescription().getMediaUri() != null) {
            listener.onMusicUpdateProgress(currentPostion, total, item.getDescription().getMediaUri().toString(),
                    item.getDescription().getExtrasData());
        }
    }

    @Override
    public void onCompletion(QueueItem item) {
        setState(false, item);

        if (listener != null) {
            listener.onMusicCompeletion();
        }
    }

    @Override
    public void onPlay(QueueItem item) {
        setState(true, item);

        if (listener != null) {
            listener.onMusicPlay();
        }
    }

    @Override
    public void onStop(QueueItem item) {
        setState(false, item);

        if (listener != null) {
            listener.onMusicStop();
        }
    }

    @Override
    public void onPause(QueueItem item) {
        setState(false, item);

        if (listener != null) {
            listener.onMusicPause();
        }
    }

    @Override
    public void onMetadataChanged(QueueItem item, String action) {
        // A metadata change is always shown as playing, and the action string is not used.
        setState(true, item);
    }

    @Override
    public void getMediaState(QueueItem item, boolean isPlaying, long currentPostion, long total, String videoSource) {
        // Restores the whole bar in one step: play flag, item, time labels and seek position.
        setState(isPlaying, item);

        setProgress(currentPostion, total);

        if (listener != null && QueueItem.isContainMedia(item)) {
            listener.onMusicResume(isPlaying, currentPostion, total,
                    item.getDescription().getMediaUri().toString(), item.getDescription().getExtrasData(), videoSource);
        }
    }

    /**
     * Stores the flag and item first, then swaps the start button between its stop and start
     * images; the title takes focus only while playing.
     */
    private void setState(boolean isPlaying, QueueItem item) {
        this.isPlaying = isPlaying;
        this.currentItem = item;
        if (isPlaying) {
            startView.setImageResource(R.drawable.ic_music_control_stop_selector);
            titleView.requestFocus();
        } else {
            startView.setImageResource(R.drawable.ic_music_control_start_selector);
        }

        // For a null item or one without media, only the button changes; the title and cover keep
        // their old content even though currentItem now holds this item.
        if (item == null || !QueueItem.isContainMedia(item)) {
            return;
        }

        titleView.setText(item.getDescription().getTitle());

        // The cover loads through the application context, and any exception from the load is
        // printed and swallowed, so the state update still completes.
        if (item.getDescription().getIconUri() != null) {
            try {
                Glide.with(getContext().getApplicationContext())
                        .load(Uri.parse(item.getDescription().getIconUri().toString()))
                        .placeholder(R.drawable.ic_small_card_default)
                        .into(iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public QueueItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Formats millisecond times as mm:ss and maps the position to a seek value out of 100.
     * Example: a total of 185000 and a position of 61000 give 185 and 61 seconds, labels 03:05 and
     * 01:01, and 61 / 185 = 0.3297, so the progress is 32. A total of zero or less stores the
     * duration and leaves the labels and seek bar as they were.
     */
    private void setProgress(long currentPostion, long total) {

        duration = total;
        if (total <= 0) {
            return;
        }

        // The cast applies to total before the division, and minutes are not capped, so 6000
        // seconds shows as 100:00.
        int allSecond = (int) total / 1000;
        String allTimes = String.format("%s:%s",
                new DecimalFormat("00").format(allSecond / 60), new DecimalFormat("00").format(allSecond % 60));
        allTime.setText(allTimes);

        int currentSecond = (int) currentPostion / 1000;
        String currentTimes = String.format("%s:%s",
                new DecimalFormat("00").format(currentSecond / 60), new DecimalFormat("00").format(currentSecond % 60));
        currentTime.setText(currentTimes);

        double percent = (double) currentSecond / (double) allSecond;
        seekBar.setProgress((int) (percent * 100));
    }

    public void setMusicControlListener(MusicControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls made from callbacks report fromUser false
        // and never echo back to the player. Example: progress 50 with duration 185000 seeks to
        // 92500 ms.
        if (fromUser) {
            double seek = progress / 100.0 * duration;
            MusicManager.seekTo(getContext(), (int) seek);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Every constructor ends in init, so the bar is wired up and registered however it is created.
     */
    public MusicControler(Context context) {
        super(context);
        init();
    }

    public MusicControler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicControler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
