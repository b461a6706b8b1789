package com.youdao.dict.speech;

/** What a DictSpeechRecognizer tells while it listens, on the main thread. */
public interface SpeechRecognizerListener {
    /** @param normalizedVolume the loudness of the speech, from 0 to 1 */
    void onVolumeChanged(float normalizedVolume);

    void onStartedRecording();

    void onFinishedRecording();

    /** @param query the words recognized, empty when none */
    void onSuccess(String query);

    void onError(String error);
}
