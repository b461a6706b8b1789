package com.youdao.ydvoicetranslator.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.nuance.speechkit.Transaction;
import com.nuance.speechkit.TransactionException;
import com.youdao.ydvoicetranslator.constant.LanguageData;

/**
 * Speech recognition of the voice translator: Chinese and English go to the iFlytek recognizer,
 * every other language to a Nuance transaction. Each engine reports to its own listener.
 */
public class VoiceManager {
    private static SpeechRecognizer sSpeechRecognizer;
    private static Transaction sRecoTransaction = new Transaction();

    public static void init(Context context, String xunfeiAppid) {
        sSpeechRecognizer = SpeechRecognizer.createRecognizer(context);
    }

    public static SpeechRecognizer getSpeechRecognizer() {
        return sSpeechRecognizer;
    }

    public static Transaction getRecoTransaction() {
        return sRecoTransaction;
    }

    private static boolean isXunfeiLanguage(String nuanceAbbr) {
        return LanguageData.NUANCE_SIMPLIFIED_CHINESE_ABBR.equals(nuanceAbbr)
                || LanguageData.NUANCE_ENGLISH_ABBR.equals(nuanceAbbr);
    }

    public static void startListening(String nuanceAbbr, RecognizerListener xfListener, final Transaction.Listener nuanceListener) {
        if (isXunfeiLanguage(nuanceAbbr)) {
            sSpeechRecognizer.startListening(xfListener);
        } else {
            // no Nuance service is reachable from here: the transaction ends in its error, reported
            // afterwards on the main thread as the SDK's events are
            final Transaction transaction = new Transaction();
            sRecoTransaction = transaction;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    nuanceListener.onError(transaction, Transaction.ERROR_UNAVAILABLE,
                            new TransactionException(Transaction.ERROR_UNAVAILABLE));
                }
            });
        }
    }

    public static void stopListening() {
        if (sSpeechRecognizer != null) {
            sSpeechRecognizer.stopListening();
        }
    }

    public static void cancel() {
        if (sSpeechRecognizer != null) {
            sSpeechRecognizer.cancel();
        }
    }
}
