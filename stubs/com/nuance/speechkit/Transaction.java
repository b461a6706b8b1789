// Stand-in for the Nuance SpeechKit (com.nuance.speechkit.Transaction, not served by any registry): one recognition
// request, and the listener its events go to. No Nuance server is here, so a stand-in transaction records nothing:
// its audio level stays 0 and it ends in Listener.onError.
package com.nuance.speechkit;

public class Transaction {
    public static final String ERROR_UNAVAILABLE = "Speech recognition service is not available";

    /** Every method does nothing unless the caller overrides it. */
    public abstract static class Listener {
        public void onStartedRecording(Transaction transaction) {
        }

        public void onFinishedRecording(Transaction transaction) {
        }

        public void onRecognition(Transaction transaction, Recognition recognition) {
        }

        public void onSuccess(Transaction transaction, String suggestion) {
        }

        public void onError(Transaction transaction, String suggestion, TransactionException e) {
        }
    }

    public float getAudioLevel() {
        return 0f;
    }
}
