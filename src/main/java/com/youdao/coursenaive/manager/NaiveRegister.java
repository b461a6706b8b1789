/*
 * Static registry through which the host app hands the React bridge modules its account info,
 * logger, router, product name and config Builder. The modules read these back through the getters
 * on every call, so init must run before the bridge is used. Until then every getter returns null
 * and isDebug returns false.
 */
package com.youdao.coursenaive.manager;

import android.support.annotation.NonNull;

import com.youdao.commoninfo.info.base.YDBaseAccountInfo;
import com.youdao.coursenaive.interfaces.NaiveEventListener;
import com.youdao.coursenaive.interfaces.NaiveLogInterface;
import com.youdao.coursenaive.interfaces.NaiveRouter;

/**
 * <说明>
 *     Naive业务需要用到的一系列实例通过该manager传递
 */

public class NaiveRegister {
    private static String mProductName;
    private static YDBaseAccountInfo mAccountInfo;
    private static NaiveLogInterface mLogInterface;
    private static NaiveEventListener mNaiveEventListener;
    private static NaiveRouter mNaiveRouter;
    private static Builder mBuilder;

    /**
     * Sets everything except the event listener, which a screen registers separately through
     * setNaiveEventListener; calling init again replaces all five values.
     */
    public static void init(String productName, @NonNull YDBaseAccountInfo accountInfo, NaiveLogInterface logInterface, NaiveRouter naiveRouter, Builder builder) {
        mProductName = productName;
        mAccountInfo = accountInfo;
        mLogInterface = logInterface;
        mNaiveRouter = naiveRouter;
        mBuilder = builder;
    }

    public static YDBaseAccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public static NaiveLogInterface getLogInterface() {
        return mLogInterface;
    }


    public static NaiveRouter getNaiveRouter() {
        return mNaiveRouter;
    }

    /**
     * A single slot, so registering a new listener replaces the previous one.
     */
    public static void setNaiveEventListener(NaiveEventListener listener) {
        mNaiveEventListener = listener;
    }
    public static Builder getBuilder() {
        return mBuilder;
    }

    public static NaiveEventListener getNaiveEventListener() {
        return mNaiveEventListener;
    }

    public static String getmProductName() {
        return mProductName;
    }

    public static void setmProductName(String mProductName) {
        NaiveRegister.mProductName = mProductName;
    }

    /**
     * With no Builder passed to init this reports false rather than failing.
     */
    public static boolean isDebug() {
        if (getBuilder() != null) {
            return getBuilder().isDebug();
        }
        return false;
    }

    /**
     * Plain holder for config; the setters return the same Builder so calls can be chained, and
     * debug starts as false.
     */
    @SuppressWarnings("Unused")
    public static class Builder {
        private boolean debug = false;
        private String baseUrl;

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isDebug() {
            return debug;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }
}
