package com.youdao.dict.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.youdao.dict.DictApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Speech input of one language (the dictionary's language codes, "zh_CN" for Chinese), done by
 * the recognition service of the device. Without such a service the listener hears onError at
 * once.
 */
public class DictSpeechRecognizer {
    /** The dictionary's language codes and the locales the recognition service takes. */
    private static final Map<String, String> LOCALES = new HashMap<String, String>() {
        {
            put("zh_CN", "zh-CN");
            put("", "en-US");
            put("eng", "en-US");
            put("jap", "ja-JP");
            put("ko", "ko-KR");
            put("fr", "fr-FR");
            put("de", "de-DE");
            put("es", "es-ES");
            put("pt", "pt-PT");
            put("ru", "ru-RU");
        }
    };
    /** rms dB that the service reports for silence and for loud speech. */
    private static final float RMS_MIN = -2f;
    private static final float RMS_MAX = 10f;

    private static final Map<String, DictSpeechRecognizer> sRecognizers = new HashMap<String, DictSpeechRecognizer>();

    private final String mLocale;
    private SpeechRecognizer mRecognizer;

    private DictSpeechRecognizer(String language) {
        String locale = LOCALES.get(language);
        mLocale = locale == null ? LOCALES.get("zh_CN") : locale;
    }

    public static synchronized DictSpeechRecognizer getInstance(String language) {
        DictSpeechRecognizer recognizer = sRecognizers.get(language);
        if (recognizer == null) {
            recognizer = new DictSpeechRecognizer(language);
            sRecognizers.put(language, recognizer);
        }
        return recognizer;
    }

    public void start(final SpeechRecognizerListener listener) {
        stop();
        DictApplication context = DictApplication.getInstance();
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            listener.onError("recognition service not available");
            return;
        }
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                listener.onStartedRecording();
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                float volume = (rmsdB - RMS_MIN) / (RMS_MAX - RMS_MIN);
                listener.onVolumeChanged(Math.max(0f, Math.min(1f, volume)));
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onFinishedRecording();
            }

            @Override
            public void onError(int error) {
                listener.onError("recognition error " + error);
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                listener.onSuccess(texts == null || texts.isEmpty() ? "" : texts.get(0));
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mLocale);
        mRecognizer.startListening(intent);
    }

    public void stop() {
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }
}
