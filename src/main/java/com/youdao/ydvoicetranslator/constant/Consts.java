package com.youdao.ydvoicetranslator.constant;

public class Consts {
    /**
     * Easter eggs: a translation containing VOICE_EGGS_KEYS[i] plays the audio at VOICE_EGGS_URLS[i]
     * after it. None ship.
     */
    public static final String[] VOICE_EGGS_KEYS = {};
    public static final String[] VOICE_EGGS_URLS = {};
}
