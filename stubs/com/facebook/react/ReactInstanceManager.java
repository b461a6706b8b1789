// Stand-in for com.facebook.react.ReactInstanceManager as the later React Native API has it (onHostResume,
// onHostPause, onHostDestroy, destroy, a builder taking com.facebook.react.common.LifecycleState). The served
// react-native 0.20.1 has an older form of this class (onResume/onPause/onDestroy); this file shadows it.
// React Native's JavaScript engine is native code that does not run here, so no React context is ever made:
// the manager keeps the host's lifecycle state and the root views attached to it,
// getCurrentReactContext() stays null as it does before a context exists, and no JS app gets a back press.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    /** Takes the settings a JS engine would run with; only the initial lifecycle state is kept. */
    public static class Builder {
        private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;

        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            return this;
        }

        public Builder setBundleAssetName(String assetName) {
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(mInitialLifecycleState);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private LifecycleState mLifecycleState;

    private ReactInstanceManager(LifecycleState initialLifecycleState) {
        mLifecycleState = initialLifecycleState;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /** Ends the manager: its root views are let go; a JS engine would be shut down here. */
    public void destroy() {
        onHostDestroy();
        mAttachedRootViews.clear();
    }

    void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    /** A back press goes to the JS app; none runs here, so it is not handled. */
    public void onBackPressed() {
    }

    /** Null: the React context is made by the JavaScript engine, which does not run here. */
    public ReactContext getCurrentReactContext() {
        return null;
    }
}
