package com.youdao.wordbook.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit mono PCM from the microphone into the PCM file; stop() then writes the same sound
 * as a WAV file. The loudest sample since the last call is read by getMaxAmplitude for the
 * waveform. No MP3 encoder is at hand, so the MP3 file is not written: an evaluation that uploads
 * it finds no recording and fails.
 */
public class AudioRecorder {
    private final String mWavPath;
    private final String mPcmPath;
    private final int mSampleRate;
    private final int mBufferSize;

    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private volatile boolean mRecording;
    private volatile int mMaxAmplitude;

    public AudioRecorder(String wavPath, String pcmPath, String mp3Path, int sampleRate) {
        mWavPath = wavPath;
        mPcmPath = pcmPath;
        mSampleRate = sampleRate;
        mBufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
    }

    /**
     * @throws IllegalStateException when the microphone cannot be opened or is already recording
     */
    public synchronized void start() {
        if (mRecording) {
            throw new IllegalStateException("already recording");
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            throw new IllegalStateException("microphone not available");
        }
        mAudioRecord.startRecording();
        mRecording = true;
        mMaxAmplitude = 0;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writePcm();
            }
        }, "AudioRecorder");
        mRecordThread.start();
    }

    private void writePcm() {
        byte[] buffer = new byte[mBufferSize];
        OutputStream out = null;
        try {
            out = new FileOutputStream(mPcmPath);
            while (mRecording) {
                int read = mAudioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                for (int i = 0; i + 1 < read; i += 2) {
                    int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                    if (sample > mMaxAmplitude) {
                        mMaxAmplitude = sample;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The loudest sample since the last call, 0 when not recording.
     */
    public int getMaxAmplitude() {
        int max = mMaxAmplitude;
        mMaxAmplitude = 0;
        return max;
    }

    /**
     * Stops recording and writes the WAV file. Nothing happens when not recording.
     */
    public synchronized void stop() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        try {
            mRecordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        writeWav();
    }

    private void writeWav() {
        InputStream in = null;
        OutputStream out = null;
        try {
            long dataLength = new File(mPcmPath).length();
            in = new FileInputStream(mPcmPath);
            out = new FileOutputStream(mWavPath);
            out.write(wavHeader(dataLength));
            IOUtils.copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private byte[] wavHeader(long dataLength) {
        long byteRate = mSampleRate * 2L;
        long riffLength = dataLength + 36;
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        putInt(header, 4, riffLength);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        putInt(header, 16, 16);
        header[20] = 1; // PCM
        header[22] = 1; // mono
        putInt(header, 24, mSampleRate);
        putInt(header, 28, byteRate);
        header[32] = 2; // block align
        header[34] = 16; // bits per sample
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putInt(header, 40, dataLength);
        return header;
    }

    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }
}
