// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.audiorecord.AudioPathUtil: where recordings go (<cache dir>/ysdk_audio).
package com.youdao.ysdk.audiorecord;

import com.youdao.ysdk.YSDK;

import java.io.File;

public class AudioPathUtil {

    public static File getAudioDir() {
        File dir = new File(YSDK.getCacheDir(), "ysdk_audio");
        dir.mkdirs();
        return dir;
    }

    /** The file AudioRecorder writes: 16-bit mono PCM in a WAV container. */
    public static String getPath() {
        return new File(getAudioDir(), "record.wav").getPath();
    }
}
