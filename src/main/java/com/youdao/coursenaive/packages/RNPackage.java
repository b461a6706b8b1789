package com.youdao.coursenaive.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.youdao.coursenaive.modules.YDEventListener;
import com.youdao.coursenaive.modules.YDRNLog;
import com.youdao.coursenaive.modules.YDUserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The native modules the course pages call from JavaScript: events, log and the user's status.
 */
public class RNPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new YDEventListener(reactContext));
        modules.add(new YDRNLog(reactContext));
        modules.add(new YDUserStatus(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
