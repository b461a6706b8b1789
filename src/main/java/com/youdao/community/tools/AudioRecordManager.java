/*
 * Drives one recorder writing into one file and times each recording in one-second ticks, stopping
 * it automatically after 120 ticks. start() begins the recorder and schedules the ticker. Each
 * tick stores the elapsed milliseconds and posts a message to a Handler, and a STOP message calls
 * stop() on the Handler's thread. stop() ends the recorder, cancels the ticker, removes pending
 * STOP messages and gives the file path to the listener passed to start(). isRecording keeps a
 * second start from running while one recording is active.
 */
package com.youdao.community.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youdao.ysdk.audiorecord.AudioPathUtil;
import com.youdao.ysdk.audiorecord.AudioRecord;
import com.youdao.ysdk.audiorecord.AudioRecorder;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecordManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AudioRecordManager sAudioManager;
    /**
     * Set true by start and false by stop; the Handler checks it, so a STOP that arrives after a
     * manual stop does nothing.
     */
    public boolean isRecording = false;
    private long mRecordLengthInMillis;

    /**
     * This is a single-threaded scheduler for the one-second ticks. After shutdown() it rejects
     * new work, so a later start() on this instance replaces it with a new one.
     */
    private ScheduledExecutorService scheduled;
    private ScheduledFuture<?> future;
    private AudioRecorder audioRecorder;
    /**
     * Fixed at construction, so every recording by this instance is written to the same path.
     */
    private File mVoiceFile;
    private RecorderListener recorderListener;
    /**
     * 120000 ms equals the 120 ticks of 1000 ms that schedule counts before sending STOP.
     */
    private static final long DEFAULT_MAX_RECORD_MILLIS = 120000;
    private static final int STOP = 0;
    private static final int UPDATE = 1;
    private static final int UPDATE_VIEW_TIME_INTERVAL = 1000;

    public static AudioRecordManager getInstance() {
        return sAudioManager == null ? (sAudioManager = new AudioRecordManager()) : sAudioManager;
    }

    private AudioRecordManager() {
        scheduled = Executors.newScheduledThreadPool(1);
        future = null;
        initAudioRecorder();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so the first
     * getInstance call must happen on a thread that has a Looper; STOP handling and stop() then
     * run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    break;
                case STOP:
                    if (isRecording) {
                        stop();
                    }
                    break;
            }
        }
    };

    public void cancelRecord() {
        if (future != null) {
            // cancel(false) lets a tick that is already running finish but stops further ticks;
            // the scheduler itself stays usable for the next start.
            future.cancel(false);
        }
    }


    public void start(RecorderListener l) throws Exception {
        if (isRecording) {
            throw new Exception("Is recording...");
        }

        if (scheduled.isShutdown()) {
            scheduled = Executors.newScheduledThreadPool(1);
        }
        // The recorder starts before any state changes, so if it throws, isRecording stays false
        // and no ticker is scheduled.
        audioRecorder.start();
        recorderListener = l;
        isRecording = true;
        schedule();
    }

    public void stop() {
        audioRecorder.stop();
        cancelRecord();
        // Drops a STOP already queued by the last tick, so it cannot reach the Handler after this
        // stop.
        mHandler.removeMessages(STOP);
        isRecording = false;
        if (recorderListener != null) {
            recorderListener.onRecordFinish(mVoiceFile.getPath());
        }
    }

    public void shutdown() {
        scheduled.shutdown();
    }

    private void initAudioRecorder() {
        mVoiceFile = new File(AudioPathUtil.getPath());
        AudioRecorder.Builder builder = new AudioRecorder.Builder(
                mVoiceFile.getAbsolutePath());
        builder.setOnInfoListener(new AudioRecord.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                Log.e("recorder", "" + what);
            }
        });
        // The recorder gets the same 120000 ms limit as its own cap, cast to int.
        builder.setMaxTime((int) DEFAULT_MAX_RECORD_MILLIS);
        audioRecorder = builder.create();

    }

    // 每秒更新一次录音时长，到达最大时长时停止录音
    private void schedule() {
        // Counting starts at 1 because the first tick fires after an initial 1000 ms delay. Tick n
        // stores n*1000, so the third tick stores 3000.
        final AtomicInteger count = new AtomicInteger(1);
        future = scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int num = count.getAndIncrement();
                setRecordLengthInMillis(num * 1000);
                // At tick 120 (120000 ms) a STOP is posted; the ticker keeps firing until stop()
                // cancels it.
                if (num == 120) {
                    mHandler.sendEmptyMessage(STOP);
                } else {
                    mHandler.sendEmptyMessage(UPDATE);
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }


    /**
     * Synchronized because ticks write the value from the scheduler thread.
     */
    private synchronized void setRecordLengthInMillis(long length) {
        mRecordLengthInMillis = length;
    }

    private synchronized long getRecordLengthInMillis() {
        return mRecordLengthInMillis;
    }


    public interface RecorderListener {
        void onRecordFinish(String voicePath);
    }
}
