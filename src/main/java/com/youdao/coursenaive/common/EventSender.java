package com.youdao.coursenaive.common;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends events of the app to the course pages' JavaScript.
 */
public class EventSender {
    public static final String EVENT_LOGIN_FINISH = "loginFinish";

    /** Tells the pages a sign-in ended, and whether it succeeded; nothing while no page runs. */
    public static void sendLoginFinishEvent(ReactContext reactContext, boolean success) {
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_LOGIN_FINISH, success);
    }
}
