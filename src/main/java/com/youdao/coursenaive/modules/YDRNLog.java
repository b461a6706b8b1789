/*
 * React Native module, exposed as "YDRNLog", that forwards stats from JavaScript to the registered
 * NaiveLogInterface, passing the current activity as the Context.
 */
package com.youdao.coursenaive.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.youdao.coursenaive.manager.NaiveRegister;

public class YDRNLog extends ReactContextBaseJavaModule {
    public YDRNLog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "YDRNLog";
    }

    @ReactMethod
    public void logStatsWithName(String actionName, ReadableMap measurementMap) {
        // The event is dropped without any error when there is no current activity or no logger
        // registered.
        if (getCurrentActivity() != null && NaiveRegister.getLogInterface() != null) {
            NaiveRegister.getLogInterface().logWithActionName(getCurrentActivity(), actionName, measurementMap);
        }
    }

    @ReactMethod
    public void logStats(ReadableMap measurementMap) {
        // Same guard as logStatsWithName, with no action name passed.
        if (getCurrentActivity() != null && NaiveRegister.getLogInterface() != null) {
            NaiveRegister.getLogInterface().logMap(getCurrentActivity(), measurementMap);
        }
    }

}
