// Stand-in for com.facebook.react.ReactRootView as the later React Native API has it (unmountReactApplication).
// The served react-native 0.20.1 has an older form of this class; this file shadows it. The view is the frame a
// React application would draw in; with no JavaScript engine here (see ReactInstanceManager) it stays empty. It
// attaches to its manager when started and detaches when unmounted.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle launchOptions) {
        mReactInstanceManager = reactInstanceManager;
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }
}
