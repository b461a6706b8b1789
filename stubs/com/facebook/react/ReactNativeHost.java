// Stand-in for com.facebook.react.ReactNativeHost, which the served react-native 0.20.1 predates. It holds the
// host's settings (developer support, packages, bundle asset); no React instance is ever made by it, so clear()
// has nothing to tear down.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    protected ReactNativeHost(Application application) {
    }

    protected abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    public void clear() {
    }
}
