package com.youdao.ydliveplayer.model;

/**
 * The answer to a live lesson's heart beat (read from JSON): issucc 1 on success, and the beat.
 */
public class HeartBeatWrapper {
    private int issucc;
    private HeartBeatModel value;

    public int getIssucc() {
        return issucc;
    }

    public HeartBeatModel getValue() {
        return value;
    }
}
