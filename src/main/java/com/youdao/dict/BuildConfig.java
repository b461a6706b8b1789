package com.youdao.dict;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
