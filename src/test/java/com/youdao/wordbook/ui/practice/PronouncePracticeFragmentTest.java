package com.youdao.wordbook.ui.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.ysdk.audiorecord.AudioPathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The record button of the pronunciation practice: a held press records through AudioRecorder
 * (a tone from Robolectric's microphone), the WAV is written and the recording plays back through
 * PCMPlayer; with no network the score request says so. A press under the Timer's minimum is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PronouncePracticeFragmentTest {

    private final AtomicLong played = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            played.addAndGet(data.length);
        }
    };
    private View record;
    private ActivityController<PracticeActivity> controller;

    @Before
    public void openPractice() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short sample = (short) ((i / 2) % 20 < 10 ? 8000 : -8000);
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speaker);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra(PracticeActivity.WORD_BUNDLE_KEY, YDLocalDictEntity.getEmptyEntity("banana"))
                .putExtra(PracticeActivity.PRACTICE_MODE, PracticeActivity.PRACTICE_PRON)
                .putExtra(PracticeActivity.SHOW_ONLY_FLAG, true);
        controller = Robolectric.buildActivity(PracticeActivity.class, intent).setup();
        PracticeActivity screen = controller.get();
        record = screen.findViewById(R.id.btn_record_layout);
    }

    @After
    public void closeDevices() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 200, 0));
    }

    @Test
    public void heldPressRecordsPlaysBackAndSaysThereIsNoNetwork() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        touch(MotionEvent.ACTION_DOWN);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_UP);

        File pcm = new File(AudioPathUtil.getAudioDir(), "your_file.ypcm");
        File wav = new File(AudioPathUtil.getAudioDir(), "your_file.ywav");
        assertTrue(pcm.length() >= 5 * 1024);
        assertEquals(pcm.length() + 44, wav.length());
        byte[] riff = new byte[4];
        try (FileInputStream in = new FileInputStream(wav)) {
            assertEquals(4, in.read(riff));
        }
        assertEquals("RIFF", new String(riff, "US-ASCII"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView hint = (TextView) record.getRootView().findViewById(R.id.record_main_text);
        assertEquals(record.getContext().getString(R.string.get_score_no_network), hint.getText().toString());

        View play = record.getRootView().findViewById(R.id.btn_record_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(play.performClick());
        for (int i = 0; i < 100 && played.get() < pcm.length(); i++) {
            Thread.sleep(20);
        }
        assertEquals(pcm.length(), played.get());
    }

    @Test
    public void leavingBeforeTheScoreArrivesDoesNotCrash() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        touch(MotionEvent.ACTION_DOWN);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_UP);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void pressShorterThanTheMinimumIsRefused() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        assertTrue(ShadowToast.showedCustomToast(record.getContext().getString(R.string.record_time_too_short), R.id.tv_toast));
        assertEquals(View.GONE, record.getRootView().findViewById(R.id.record_hint).getVisibility());
    }
}
