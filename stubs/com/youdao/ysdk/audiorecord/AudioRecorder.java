// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.audiorecord.AudioRecorder: records the microphone with android.media.AudioRecord
// (16 kHz, mono, 16-bit) into a WAV file at the builder's path, up to the maximum time.
package com.youdao.ysdk.audiorecord;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecorder implements AudioRecord {

    private static final int SAMPLE_RATE = 16000;

    public static class Builder {
        private final String mPath;
        private OnInfoListener mListener;
        private int mMaxTime;

        public Builder(String path) {
            mPath = path;
        }

        public Builder setOnInfoListener(OnInfoListener listener) {
            mListener = listener;
            return this;
        }

        /** Maximum length in milliseconds; 0 means none. */
        public Builder setMaxTime(int maxTimeMs) {
            mMaxTime = maxTimeMs;
            return this;
        }

        public AudioRecorder create() {
            return new AudioRecorder(this);
        }
    }

    private final Builder mBuilder;
    private volatile boolean mRecording;
    private volatile int mMaxAmplitude;
    private Thread mThread;

    private AudioRecorder(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public synchronized void start() {
        stop();
        final int bufferSize = Math.max(android.media.AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        final android.media.AudioRecord record = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean maxReached = false;
                try {
                    RandomAccessFile out = new RandomAccessFile(mBuilder.mPath, "rw");
                    try {
                        out.setLength(0);
                        out.write(new byte[44]);
                        long maxBytes = mBuilder.mMaxTime > 0 ? (long) mBuilder.mMaxTime * SAMPLE_RATE * 2 / 1000 : Long.MAX_VALUE;
                        long total = 0;
                        short[] samples = new short[bufferSize / 2];
                        byte[] bytes = new byte[bufferSize];
                        while (mRecording && total < maxBytes) {
                            int n = record.read(samples, 0, samples.length);
                            if (n <= 0) {
                                continue;
                            }
                            n = (int) Math.min(n, (maxBytes - total) / 2);
                            int max = 0;
                            for (int i = 0; i < n; i++) {
                                max = Math.max(max, Math.abs(samples[i]));
                                bytes[2 * i] = (byte) samples[i];
                                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                            }
                            mMaxAmplitude = Math.max(mMaxAmplitude, max);
                            out.write(bytes, 0, 2 * n);
                            total += 2 * n;
                        }
                        maxReached = mRecording;
                        writeWavHeader(out, total);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    record.stop();
                    record.release();
                }
                if (maxReached && mBuilder.mListener != null) {
                    mBuilder.mListener.onInfo(MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                }
            }
        }, "AudioRecorder");
        mThread.start();
    }

    @Override
    public synchronized void stop() {
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    /** The largest sample since the last call, as MediaRecorder.getMaxAmplitude answers. */
    @Override
    public int getMaxAmplitude() {
        int max = mMaxAmplitude;
        mMaxAmplitude = 0;
        return max;
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
