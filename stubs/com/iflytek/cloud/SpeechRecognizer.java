// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechRecognizer, not served by any registry): the
// recognizer. No iFlytek engine or server is here, so a session never starts: startListening reports
// SpeechError.ERROR_ENGINE_UNAVAILABLE to its listener afterwards on the main thread, as the SDK's callbacks come,
// and the recognizer is never listening.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    public static SpeechRecognizer createRecognizer(Context context) {
        return new SpeechRecognizer();
    }

    public boolean isListening() {
        return false;
    }

    public int startListening(final RecognizerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(SpeechError.ERROR_ENGINE_UNAVAILABLE, "speech engine is not available"));
            }
        });
        return SpeechError.ERROR_ENGINE_UNAVAILABLE;
    }

    public void stopListening() {
    }

    public void cancel() {
    }
}
