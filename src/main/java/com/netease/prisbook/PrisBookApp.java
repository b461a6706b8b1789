/*
 * Holds a process-wide instance, set when the application is created, along with display settings
 * kept only in fields: a background value, a font size and night mode.
 */
package com.netease.prisbook;

import android.app.Application;

public class PrisBookApp extends Application {
    private static PrisBookApp mInstance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static PrisBookApp getInstance() {
        return mInstance;
    }
 
    int mBackgroundValue = 0;
    int mFontSize = 1;
    boolean mNightMode = false;
    public static int mTitleBarHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public int getBackgroundValue() {
        return mBackgroundValue;
    }

    public void setBackgroundValue(int value) {
        mBackgroundValue = value;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int value) {
        mFontSize = value;
    }

    public boolean getNightMode() {
        return mNightMode;
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    /**
     * Restores the same values the fields start with: 0, 1 and false.
     */
    public void reset() {
        mBackgroundValue = 0;
        mFontSize = 1;
        mNightMode = false;
    }
}
