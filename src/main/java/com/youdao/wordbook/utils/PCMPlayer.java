package com.youdao.wordbook.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a 16-bit mono PCM file (the recording AudioRecorder wrote) on a background thread.
 */
public class PCMPlayer {
    private final String mPcmPath;
    private final int mSampleRate;
    private volatile boolean mPlaying;
    private Thread mPlayThread;

    public PCMPlayer(String pcmPath, int sampleRate) {
        mPcmPath = pcmPath;
        mSampleRate = sampleRate;
    }

    /**
     * Starts from the beginning of the file, stopping a playback that is still running.
     */
    public synchronized void startPlay() {
        stopPlay();
        mPlaying = true;
        mPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "PCMPlayer");
        mPlayThread.start();
    }

    private void play() {
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        InputStream in = null;
        try {
            in = new FileInputStream(mPcmPath);
            track.play();
            byte[] buffer = new byte[bufferSize];
            int read;
            while (mPlaying && (read = in.read(buffer)) != -1) {
                track.write(buffer, 0, read);
            }
            track.stop();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        } finally {
            track.release();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            mPlaying = false;
        }
    }

    public synchronized void stopPlay() {
        mPlaying = false;
        if (mPlayThread != null) {
            try {
                mPlayThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mPlayThread = null;
        }
    }
}
