/*
 * Wraps one voice recorder, writing to a single file path, behind a lazily created singleton.
 * start() starts the recorder and schedules a task on a one-thread executor that counts elapsed
 * seconds. Each tick stores the length and posts a message to a Handler. When the count reaches
 * the maximum length, the Handler calls stop(). stop() halts the recorder, cancels the ticking
 * task, drops any queued stop message and passes the file path to the listener given to start().
 * shutdown() ends the executor, and the next start() builds a new one.
 */
package com.youdao.mdict.tools;

import android.os.Handler;
import android.os.Message;

import com.youdao.common.log.YLog;
import com.youdao.ysdk.audiorecord.AudioPathUtil;
import com.youdao.ysdk.audiorecord.AudioRecord;
import com.youdao.ysdk.audiorecord.AudioRecorder;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("ConstantConditions")
public class AudioRecordManager {

    private static final int STOP = 0;
    private static final int UPDATE = 1;
    private static final int UPDATE_VIEW_TIME_INTERVAL = 1000;  /* 更新录音时长的间隔 */
    /**
     * 120,000 ms. The recorder gets this as its own limit, and the tick task divides it by 1000,
     * so the 120th tick posts STOP.
     */
    private static final long DEFAULT_MAX_RECORD_MILLIS = 2 * 60 * 1000;  /* 默认最长录音时长 */
    private long mRecordLengthInMillis;                                 /* 当前录音时长 */
    private File mVoiceFile;                                            /* 录音文件 */
    private AudioRecorder audioRecorder;                                /* 录音实例对象 */
    /**
     * Public and not synchronized; start() refuses to run while it is true, and the Handler checks
     * it before stopping.
     */
    public boolean isRecording = false;                                 /* 是否正在录音 */
    private RecorderListener recorderListener;                          /* 录音监听 */

    private ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> future = null;

    public interface RecorderListener{
        void onRecordFinish(String voicePath);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
     * stop() from a STOP message runs there. UPDATE messages are posted but fall through this
     * switch.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP:
                    // A STOP can still arrive after a manual stop(), because a tick may already be
                    // running; this guard keeps it from stopping twice.
                    if (isRecording){
                        stop();
                    }
                    break;
            }
        }
    };

    private AudioRecordManager(){
        initAudioRecorder();
    }
    private static volatile AudioRecordManager sAudioManager;
    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static AudioRecordManager getInstance(){
        if (null == sAudioManager){
            synchronized (AudioRecordManager.class){
                if (null == sAudioManager){
                    sAudioManager = new AudioRecordManager();
                }
            }
        }
        return sAudioManager;
    }

    public int getMaxAmplitude() {
        if (audioRecorder != null ){
            return audioRecorder.getMaxAmplitude();
        } else{
            return -1;
        }
    }

    /**
     * cancel the scheduled recording length updates
     */
    public void cancelRecord(){
        if ( future != null ){
            // cancel(false) lets a tick that is already running finish, so one last message can
            // still be posted.
            future.cancel(false);
        }
    }

    /**
     * Throws while a recording is running. The recorder is started before the flags are set, so if
     * audioRecorder.start() throws, isRecording stays false and no ticks are scheduled.
     */
    public void start(final RecorderListener l) throws Exception{
        if (isRecording){
            throw new Exception("Is recording...");
        }
        // A shut-down executor rejects new tasks, so it is replaced here.
        if (scheduled.isShutdown()){
            scheduled = Executors.newScheduledThreadPool(1);
        }
        audioRecorder.start();
        this.recorderListener = l;
        this.isRecording = true;
        schedule();
    }

    public void stop(){
        audioRecorder.stop();
        cancelRecord();
        // Removes a STOP that the final tick may already have queued.
        mHandler.removeMessages(STOP);
        this.isRecording = false;
        // The listener runs after audioRecorder.stop() and gets the path of the shared voice
        // file.
        if (recorderListener != null ){
            recorderListener.onRecordFinish(mVoiceFile.getPath());
        }
    }

    public void shutdown(){
        // After shutdown, the next start() replaces the executor, which rejects new tasks.
        scheduled.shutdown();
    }

    private void initAudioRecorder(){
        // The path is read once in the constructor, so every recording and every onRecordFinish
        // call use this same file.
        mVoiceFile = new File(AudioPathUtil.getPath());
        AudioRecorder.Builder builder = new AudioRecorder.Builder(mVoiceFile.getAbsolutePath());
        builder.setOnInfoListener(new AudioRecord.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                YLog.e("recorder", "" + what);
            }
        });
        builder.setMaxTime((int) DEFAULT_MAX_RECORD_MILLIS);
        audioRecorder = builder.create();
    }

    private void schedule(){
        // Counting starts at 1 because the first tick fires after 1000 ms; that tick records 1000
        // ms.
        final AtomicInteger count = new AtomicInteger(UPDATE);
        future = scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int num = count.getAndIncrement();
                setRecordLengthInMillis(num * 1000);
                // Example: the tick with num 120 sets 120000 ms and posts STOP; ticks 1 to 119
                // post UPDATE.
                if (num == DEFAULT_MAX_RECORD_MILLIS / 1000){
                    mHandler.sendEmptyMessage(STOP);
                } else {
                    mHandler.sendEmptyMessage(UPDATE);
                }
            }
        }, UPDATE_VIEW_TIME_INTERVAL, UPDATE_VIEW_TIME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * 设置当前录音时长
     * @param time 毫秒
     */
    private synchronized void setRecordLengthInMillis(long time) {
        // Written from the executor thread; the synchronized accessors let another thread read it
        // consistently.
        mRecordLengthInMillis = time;
    }

    /**
     * 获取当前录音时长
     * @return 毫秒
     */
    private synchronized long getRecordLengthInMillis() {
        return this.mRecordLengthInMillis;
    }
}
