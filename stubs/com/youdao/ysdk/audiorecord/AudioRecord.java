// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.audiorecord.AudioRecord: a recorder and its info callback.
package com.youdao.ysdk.audiorecord;

public interface AudioRecord {

    /** what: MEDIA_RECORDER_INFO_MAX_DURATION_REACHED when the maximum time stopped the recording. */
    int MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800;

    interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    void start();

    void stop();

    int getMaxAmplitude();
}
