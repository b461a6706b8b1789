package com.youdao.dict.rx.exception;

/**
 * A query answered with no data for the word.
 */
public class NullDataException extends Exception {
    public NullDataException() {
        super("no data");
    }

    public NullDataException(String message) {
        super(message);
    }
}
