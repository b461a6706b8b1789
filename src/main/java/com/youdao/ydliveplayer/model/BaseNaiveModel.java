package com.youdao.ydliveplayer.model;

/**
 * The envelope of a course server answer (read from JSON): whether the call succeeded, and its
 * data.
 */
public class BaseNaiveModel<T> {
    private boolean succ;
    private T data;

    public boolean isSucc() {
        return succ;
    }

    public T getData() {
        return data;
    }
}
