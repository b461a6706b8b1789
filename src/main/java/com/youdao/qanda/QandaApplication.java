/*
 * Keeps a static reference to the Application set in onCreate, so code outside an Activity can get
 * the application context; getAppContext throws until onCreate has run.
 */
package com.youdao.qanda;

import android.app.Application;
import android.content.Context;

public class QandaApplication extends Application {
    private static QandaApplication sAppContext;

    public static Context getAppContext() {
        if (sAppContext == null) {
            throw new IllegalArgumentException("invoke this method after application call onCreate");
        }
        return sAppContext.getApplicationContext();
    }

    @Override
    public void onCreate() {
        sAppContext = this;
        super.onCreate();
    }
}
