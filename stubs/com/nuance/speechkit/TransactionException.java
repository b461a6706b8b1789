// Stand-in for the Nuance SpeechKit (com.nuance.speechkit.TransactionException, not served by any registry).
package com.nuance.speechkit;

public class TransactionException extends Exception {
    public TransactionException(String message) {
        super(message);
    }
}
