package com.youdao.ydpublish.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IMarkerListener;

import java.io.File;
import java.io.IOException;

/**
 * The voice part of a reply: records one voice (up to the maximum time) into the cache, plays it
 * back, deletes it. The marker shows while a voice is kept.
 */
public class PublishAudioRecorder extends LinearLayout {
    private static final long DEFAULT_MAX_RECORD_TIME = 60 * 1000;

    private final Button mRecordButton;
    private final Button mPlayButton;
    private final Button mDeleteButton;
    private IAudioRecorderActionListener mRecorderListener;
    private IAudioPlayerActionListener mPlayerListener;
    private IMarkerListener mMarkerListener;
    private long mMaxRecordTime = DEFAULT_MAX_RECORD_TIME;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private File mAudio;
    private long mRecordStart;
    private long mRecordLength;

    private final Runnable mStopAtMax = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    public PublishAudioRecorder(Context context) {
        this(context, null);
    }

    public PublishAudioRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mRecordButton = new Button(context);
        mRecordButton.setText("Record");
        mRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        mPlayButton = new Button(context);
        mPlayButton.setText("Play");
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    startPlaying();
                } else {
                    stopVoicePlaying();
                }
            }
        });
        mDeleteButton = new Button(context);
        mDeleteButton.setText("Delete");
        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
                if (mRecorderListener != null) {
                    mRecorderListener.onAudioDelete();
                }
            }
        });
        addView(mRecordButton);
        addView(mPlayButton);
        addView(mDeleteButton);
        showState();
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener listener) {
        mRecorderListener = listener;
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener listener) {
        mPlayerListener = listener;
    }

    public void setAudioMarkerListener(IMarkerListener listener) {
        mMarkerListener = listener;
    }

    public void setMaxRecordTime(long maxRecordTime) {
        mMaxRecordTime = maxRecordTime;
    }

    /** The recorded voice, or null when none is kept. */
    public File getAudio() {
        return mAudio;
    }

    public long getRecordLengthInMillis() {
        return mRecordLength;
    }

    private void startRecording() {
        clean();
        File audio = new File(getContext().getCacheDir(), "publish_audio_" + System.currentTimeMillis() + ".aac");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(audio.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mAudio = audio;
        mRecordStart = System.currentTimeMillis();
        postDelayed(mStopAtMax, mMaxRecordTime);
        if (mRecorderListener != null) {
            mRecorderListener.onRecordStart();
        }
        showState();
    }

    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        removeCallbacks(mStopAtMax);
        try {
            mRecorder.stop();
            mRecordLength = System.currentTimeMillis() - mRecordStart;
        } catch (RuntimeException e) {
            // nothing was recorded
            deleteAudio();
        }
        mRecorder.release();
        mRecorder = null;
        if (mRecorderListener != null) {
            mRecorderListener.onRecordStop();
        }
        showState();
    }

    private void startPlaying() {
        if (mAudio == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVoicePlaying();
            }
        });
        try {
            mPlayer.setDataSource(mAudio.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        }
        if (mPlayerListener != null) {
            mPlayerListener.onAudioPlay();
        }
    }

    public void stopVoicePlaying() {
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            // already stopped
        }
        mPlayer.release();
        mPlayer = null;
        if (mPlayerListener != null) {
            mPlayerListener.onAudioStop();
        }
    }

    /** Stops any recording or playing and deletes the kept voice. */
    public void clean() {
        stopVoicePlaying();
        if (mRecorder != null) {
            removeCallbacks(mStopAtMax);
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
            mRecorder.release();
            mRecorder = null;
        }
        deleteAudio();
        showState();
    }

    private void deleteAudio() {
        if (mAudio != null) {
            mAudio.delete();
            mAudio = null;
        }
        mRecordLength = 0;
    }

    private void showState() {
        boolean hasAudio = mAudio != null && mRecorder == null;
        mRecordButton.setText(mRecorder == null ? "Record" : "Stop");
        mPlayButton.setVisibility(hasAudio ? VISIBLE : GONE);
        mDeleteButton.setVisibility(hasAudio ? VISIBLE : GONE);
        if (mMarkerListener != null) {
            if (hasAudio) {
                mMarkerListener.show();
            } else {
                mMarkerListener.dismiss();
            }
        }
    }
}
